/*
 * Opens the picker directly with a built intent and checks the result code it hands back. Type 1
 * finishes on a tap with the tapped position. Type 2 waits for Save and then returns the tapped
 * position. Back or a bare finish() report -1.
 */
package com.lantevan.paipai.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.lantevan.paipai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The picker of the hidden-function list: what it hands back as the result code. */
@RunWith(RobolectricTestRunner.class)
public class HideFunctionSelectActivityTest {

    /**
     * Each picker gets three values; only type 2 also gets "selectTag" 3. The controller returned
     * has already been through setup().
     */
    static ActivityController<HideFunctionSelectActivity> open(int type, int selectValue) {
        Intent intent = new Intent().putExtra("funcName", "name").putExtra("funcType", type)
                .putExtra("funcValues", new String[]{"a", "b", "c"}).putExtra("selectValue", selectValue);
        if (type == 2) intent.putExtra("selectTag", 3);
        return Robolectric.buildActivity(HideFunctionSelectActivity.class, intent).setup();
    }

    /**
     * The position doubles as the row id.
     */
    static void tap(HideFunctionSelectActivity a, int position) {
        ListView list = a.findViewById(R.id.hide_func_list);
        list.performItemClick(null, position, position);
    }

    @Test
    public void choiceReturnsTappedPositionAtOnce() {
        HideFunctionSelectActivity a = open(1, 0).get();
        // One row per value passed in "funcValues".
        assertEquals(3, ((ListView) a.findViewById(R.id.hide_func_list)).getAdapter().getCount());
        tap(a, 2);
        assertTrue(a.isFinishing());
        assertEquals(2, shadowOf(a).getResultCode());
    }

    @Test
    public void selectReturnsFirstPositionOnSave() {
        // the list sends no position for a select row, so picking the first entry is a change
        HideFunctionSelectActivity a = open(2, -1).get();
        // For type 2 the close button reads "Save".
        assertEquals("Save", ((android.widget.Button) a.findViewById(R.id.hide_close)).getText().toString());
        tap(a, 0);
        // A tap alone does not end a type 2 picker.
        assertTrue(!a.isFinishing());
        a.findViewById(R.id.hide_close).performClick();
        assertEquals(0, shadowOf(a).getResultCode());
    }

    @Test
    public void leavingWithoutChoiceReportsNoChange() {
        HideFunctionSelectActivity back = open(2, 1).get();
        // Even after tapping position 1, leaving with Back must give -1 and not the tapped
        // position.
        tap(back, 1);
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(-1, shadowOf(back).getResultCode());
        // finishing by other means than close/Back must not read as position 0 (RESULT_CANCELED)
        HideFunctionSelectActivity other = open(1, 1).get();
        other.finish();
        assertEquals(-1, shadowOf(other).getResultCode());
    }
}
