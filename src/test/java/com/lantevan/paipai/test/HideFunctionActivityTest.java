/*
 * setUp builds the list screen with fresh preferences and finds its ListView. position() turns a
 * row name into its index in the screen's items. pick() makes a full round trip: it taps the row,
 * takes the intent started for a result, builds the picker from it, optionally taps a choice,
 * closes the picker if it is still open, and hands the picker's result code back through
 * receiveResult. The tests cover the 23 rows, switch toggling, the bitrate row's stored value, and
 * the extras a select row sends.
 */
package com.lantevan.paipai.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lantevan.paipai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.core.App;
import app.core.debug.test.HideFunctions.HideFunctionItem;
import app.debug.test.AnetTypeOption;
import app.debug.test.ToggleSwitchOption;
import app.util.AppUtils;
import app.util.PrefsHelper;

/** The hidden-function list: rows, and a tap applying its value directly or through the picker. */
@RunWith(RobolectricTestRunner.class)
public class HideFunctionActivityTest {
    HideFunctionActivity list;
    ListView listView;

    @Before
    public void setUp() {
        App.context = RuntimeEnvironment.getApplication();
        PrefsHelper.instance = null;
        list = Robolectric.buildActivity(HideFunctionActivity.class).setup().get();
        listView = list.findViewById(R.id.hide_func_list);
    }

    /**
     * A linear search by item name; an unknown name fails the test with that name as the message
     * instead of returning an index.
     */
    int position(String name) {
        for (int i = 0; i < list.items.size(); i++) {
            if (list.items.get(i).name.equals(name)) return i;
        }
        throw new AssertionError(name);
    }

    /** Taps the row; a picker row's picker is run with the tapped position and its result handed back. */
    int pick(String name, Integer choice) {
        // The same index is passed as both the position and the row id.
        listView.performItemClick(null, position(name), position(name));
        // This call takes the intent off the queue, so each pick consumes exactly one started
        // activity.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        HideFunctionSelectActivity picker = Robolectric.buildActivity(HideFunctionSelectActivity.class, started.intent).setup().get();
        if (choice != null) {
            ((ListView) picker.findViewById(R.id.hide_func_list)).performItemClick(null, choice, choice);
        }
        // A choice picker finishes as soon as it is tapped; otherwise close or Save ends it, and
        // pressing that only when the picker is still open avoids a second finish.
        if (!picker.isFinishing()) {
            picker.findViewById(R.id.hide_close).performClick();
        }
        // The result code is the chosen position, or -1 when nothing was chosen, as the picker's
        // own tests require.
        int result = shadowOf(picker).getResultCode();
        // Delivers that code to the list's onActivityResult with no data, the same way the
        // platform would.
        shadowOf(list).receiveResult(started.intent, result, null);
        return result;
    }

    @Test
    public void everyRowShowsItsNameAndSwitchRowsTheirState() {
        // 23 rows, headers included.
        assertEquals(23, listView.getAdapter().getCount());
        for (int i = 0; i < list.items.size(); i++) {
            TextView tag = listView.getAdapter().getView(i, null, listView).findViewById(R.id.hide_list_item_tag);
            assertEquals(list.items.get(i).name, tag.getText().toString());
        }
        // After one tap the item reports on, and a row view built afresh shows its Switch checked;
        // a second tap turns it off.
        int log = position("日志开关");
        listView.performItemClick(null, log, log);
        assertTrue(((ToggleSwitchOption) list.items.get(log)).isOn());
        Switch sw = listView.getAdapter().getView(log, null, listView).findViewById(R.id.hide_list_item_switch);
        assertTrue(sw.isChecked());
        listView.performItemClick(null, log, log);
        assertFalse(((ToggleSwitchOption) list.items.get(log)).isOn());
        // a header applies nothing and opens no picker
        listView.performItemClick(null, 0, 0);
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void switchRowsTurnOffAgain() {
        for (String name : new String[]{"进程抓包", "视频动态抖动缓冲区"}) {
            int row = position(name);
            // The start state is read rather than assumed, since it comes from stored values; each
            // tap must flip it and the second tap must restore it.
            boolean first = ((HideFunctionItem.SwitchItem) list.items.get(row)).isOn();
            listView.performItemClick(null, row, row);
            Switch sw = listView.getAdapter().getView(row, null, listView).findViewById(R.id.hide_list_item_switch);
            assertEquals(name, !first, sw.isChecked());
            listView.performItemClick(null, row, row);
            sw = listView.getAdapter().getView(row, null, listView).findViewById(R.id.hide_list_item_switch);
            assertEquals(name, first, sw.isChecked());
        }
    }

    @Test
    public void choiceTakesThePickersPositionAndKeepsItWhenLeftUnchosen() {
        // Position 2 is expected to set anetType to 20 in three places (the item, "pre_anet_type"
        // and AppUtils.anetType) and to show "REMB" as the summary.
        assertEquals(2, pick("码率自适应", 2));
        AnetTypeOption anet = (AnetTypeOption) list.items.get(position("码率自适应"));
        assertEquals(20, anet.anetType);
        assertEquals(20, PrefsHelper.getInstance().preferences.getInt("pre_anet_type", 0));
        assertEquals(20, AppUtils.anetType);
        assertEquals("REMB", anet.getSummary());

        // Closing without a choice returns -1, and the earlier 20 stays.
        assertEquals(-1, pick("码率自适应", null));
        assertEquals(20, anet.anetType);
        // position 0 is a choice like the others
        assertEquals(0, pick("码率自适应", 0));
        assertEquals(0, anet.anetType);
    }

    @Test
    public void selectRowOpensThePickerSavingAndReturnsEvenTheFirstEntry() {
        // Tapping row 1 is expected to start the picker with funcType 2 and nine values; that
        // intent is popped here, so pick() below starts a new one.
        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(2, intent.getIntExtra("funcType", 0));
        assertEquals(9, intent.getStringArrayExtra("funcValues").length);
        // In a select picker, saving with the first entry must return 0 and not the -1 of no
        // change.
        assertEquals(0, pick("日志等级", 0));
    }
}
