/*
 * Checks the media-setting screen's resolution group. With fresh preferences it shows four
 * options, none of them checked, and each tap stores its code under "pre_reso_type". When
 * "pre_remote_modsdk" holds "9@28", only two options are left and the stored code decides which
 * one is checked.
 */
package com.lantevan.paipai.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lantevan.paipai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.App;
import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class WddMediaSettingActivityTest {
    @Before
    public void setUp() {
        App.context = RuntimeEnvironment.getApplication();
        // Clearing the static helper makes the next getInstance() build a new one, so no test sees
        // a helper cached by an earlier test.
        PrefsHelper.instance = null;
    }

    @Test
    public void choosingAClarityStoresItsCode() {
        WddMediaSettingActivity activity = Robolectric.setupActivity(WddMediaSettingActivity.class);
        RadioGroup group = activity.findViewById(R.id.rg_reslution);
        assertEquals(4, group.getChildCount());
        // RadioGroup gives -1 when no button is checked, so nothing is preselected while no code
        // is stored.
        assertEquals(-1, group.getCheckedRadioButtonId());
        ((RadioButton) group.getChildAt(3)).performClick();
        // The last child (index 3) is expected to store 140 and the first (index 0) to store 350,
        // so codes fall as the index rises.
        assertEquals(140, PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1));
        ((RadioButton) group.getChildAt(0)).performClick();
        assertEquals(350, PrefsHelper.getInstance().preferences.getInt("pre_reso_type", -1));
    }

    @Test
    public void anOldPeerHidesTheFirstTwoAndTheStoredCodeIsChecked() {
        // commit() writes synchronously, so both values are stored before setupActivity lets the
        // screen read them.
        PrefsHelper.getInstance().preferences.edit().putString("pre_remote_modsdk", "9@28").putInt("pre_reso_type", 150).commit();
        WddMediaSettingActivity activity = Robolectric.setupActivity(WddMediaSettingActivity.class);
        RadioGroup group = activity.findViewById(R.id.rg_reslution);
        assertEquals(2, group.getChildCount());
        // Lookups are by button id rather than child index: id 0 is gone, and stored code 150 is
        // expected to check the button with id 2.
        assertNull(group.findViewById(0));
        assertTrue(((RadioButton) group.findViewById(2)).isChecked());
        assertFalse(((RadioButton) group.findViewById(3)).isChecked());
        // The back control is expected to finish the screen.
        activity.findViewById(R.id.turn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
