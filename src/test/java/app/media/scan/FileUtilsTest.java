/*
 * Checks that FileUtils.formatElapsed turns microseconds into hour, minute and second text, with
 * only the minutes past the hour shown beside the hours.
 */
package app.media.scan;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FileUtils' elapsed-time text (microseconds in). */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Test
    public void elapsedTimeCountsWholeMinutesAndTheMinutesPastTheHour() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("2min50s", FileUtils.formatElapsed(context, 170_000_000L));
        // 3,900,000,000 µs is 3,900 s, or 65 min, so it reads 1h5min0s. The next line's 7,140 s is
        // 119 min, so it reads 1h59min0s.
        assertEquals("1h5min0s", FileUtils.formatElapsed(context, 3_900_000_000L));
        assertEquals("1h59min0s", FileUtils.formatElapsed(context, 7_140_000_000L));
    }
}
