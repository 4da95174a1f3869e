package app.debug.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.lantevan.paipai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.App;
import app.util.PrefsHelper;

/** The test screens' setting tab: the codec and resolution the viewer asks for. */
@RunWith(RobolectricTestRunner.class)
public class TestSettingFragmentTest {

    @Test
    public void radioButtonsShowAndWriteTheResolutionType() {
        App.context = RuntimeEnvironment.getApplication();
        PrefsHelper.instance = null;
        PrefsHelper.getInstance().preferences.edit().putInt("pre_reso_type", 340).commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestSettingFragment tab = new TestSettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        RadioGroup group = tab.rootView.findViewById(R.id.rg_reslution);
        assertEquals(10, group.getChildCount());
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        group.getChildAt(8).performClick();
        assertEquals(120, PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1));
        group.getChildAt(0).performClick();
        assertEquals(350, PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1));
    }
}
