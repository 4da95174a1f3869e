/*
 * Builds the main test screen next to a Peer and checks that its pager has four pages and that all
 * four fragments are added. A 2001 talk request with codT 123 must make it start the callee screen
 * with a "TalkInfo" extra whose level is 123. The back control finishes the screen.
 */
package com.lantevan.paipai.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.lantevan.paipai.R;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.info.Brightness;

/** The test screens' main page: its four tabs, and the peer's talk request. */
@RunWith(RobolectricTestRunner.class)
public class TestMainActivityTest {

    @Test
    public void fourTabsOpenAndATalkRequestOpensTheCalleeWithItsCodec() throws Exception {
        try (Peer peer = new Peer()) {
            TestMainActivity main = Robolectric.buildActivity(TestMainActivity.class).setup().get();
            ViewPager pager = main.findViewById(R.id.vp);
            assertEquals(4, pager.getAdapter().getCount());
            // Only the wifi-direct and debug fragments are required to have views; all four must
            // be in the fragment manager.
            assertTrue(main.wifiDirectFragment.getView() != null && main.debugFragment.getView() != null);
            assertTrue(main.getSupportFragmentManager().getFragments().containsAll(Arrays.asList(
                    main.wifiDirectFragment, main.settingFragment, main.mediaFragment, main.debugFragment)));

            // The content is a JSON string with codT and gccT, which send() wraps into a command
            // with code 2001.
            peer.send(2001, new JSONObject().put("codT", 123).put("gccT", 0).toString());
            // peek leaves the intent queued, so the next line still receives it.
            Peer.until(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent talk = shadowOf(main).getNextStartedActivity();
            assertEquals(TalkCalleeActivity.class.getName(), talk.getComponent().getClassName());
            // The request's codT is expected to arrive as the Brightness level.
            assertEquals(123, ((Brightness) talk.getSerializableExtra("TalkInfo")).level);

            main.findViewById(R.id.turn_back).performClick();
            assertTrue(main.isFinishing());
        }
    }
}
