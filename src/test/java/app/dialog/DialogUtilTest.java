/*
 * Exercises DialogUtil's static show methods on a Robolectric activity, finding each dialog's
 * views by resource id. DialogUtil keeps two static slots, mainDialog and secondDialog, which the
 * @Before method empties so every test starts the same way. The last test traces how new dialogs
 * fill those slots while the main one is still showing.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantevan.paipai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DialogUtil's dialogs on a running activity, found through the pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and its own
     * tap list.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Records which listener ran, in order.
     */
    final List<String> taps = new ArrayList<>();

    @Before
    public void clearSlots() {
        DialogUtil.mainDialog = null;
        DialogUtil.secondDialog = null;
    }

    @Test
    public void twoChoiceDialogRunsTheTappedListenerThenCloses() {
        AlertDialog dialog = DialogUtil.showTwoChoiceDialog(activity, "Exit the app?", Color.RED, "No", "Yes",
                v -> taps.add("cancel"), v -> taps.add("ok"));
        TextView ok = dialog.getWindow().findViewById(R.id.btnOK);
        assertEquals("Yes", ok.getText().toString());
        assertEquals("No", ((TextView) dialog.getWindow().findViewById(R.id.btnCancel)).getText().toString());
        assertEquals("Exit the app?", ((TextView) dialog.getWindow().findViewById(R.id.tvMsg)).getText().toString());

        ok.performClick();
        // Idling lets work posted by the click run before the taps and isShowing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ok"), taps);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneButtonDialogHidesTitleAndInfoDialogListsRows() {
        // The title view ends up GONE even though a title string is passed with these arguments.
        AlertDialog dialog = DialogUtil.showOneButtonDialog(activity, "ignored", 0, "Version 2", Color.BLUE, v -> taps.add("ok"));
        assertEquals(View.GONE, dialog.getWindow().findViewById(R.id.oneBtnTitle).getVisibility());
        assertEquals("Version 2", ((TextView) dialog.getWindow().findViewById(R.id.oneBtnMsg)).getText().toString());
        dialog.getWindow().findViewById(R.id.oneBtnOK).performClick();
        assertEquals(Arrays.asList("ok"), taps);
        assertFalse(dialog.isShowing());

        DialogUtil.showWorkNoticeDialog(activity, "Peer", Arrays.asList(new DetailItem("name", "Phone"), new DetailItem("ip", "127.0.0.1")));
        // The notice is read from the mainDialog slot, which @Before left empty, so the notice is
        // the one that fills it.
        AlertDialog notice = (AlertDialog) DialogUtil.mainDialog;
        assertEquals("Peer", ((TextView) notice.getWindow().findViewById(R.id.work_notice_title)).getText().toString());
        ListView rows = notice.getWindow().findViewById(R.id.selector_dialog_listview);
        // Asking the adapter for position 1 builds the second row, the ip item, without laying out
        // the list.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.tv_info)).getText().toString());
        // The notice window is half transparent; alpha 0.5 is compared with zero tolerance.
        assertEquals(0.5f, notice.getWindow().getAttributes().alpha, 0f);
    }

    @Test
    public void saveDialogKeepsTheShowingMainAndReplacesTheSecond() {
        AlertDialog main = DialogUtil.showOneButtonDialog(activity, null, 0, "first", 0, v -> {});
        AlertDialog second = DialogUtil.showOneButtonDialog(activity, null, 0, "second", 0, v -> {});
        // With both slots empty, the first dialog fills mainDialog and the second fills
        // secondDialog.
        assertSame(main, DialogUtil.mainDialog);
        assertSame(second, DialogUtil.secondDialog);

        AlertDialog third = DialogUtil.showOneButtonDialog(activity, null, 0, "third", 0, v -> {});
        // A third dialog, shown while main is still showing, takes the second slot and closes the
        // dialog that held it; main stays open.
        assertSame(third, DialogUtil.secondDialog);
        assertFalse(second.isShowing());
        assertTrue(main.isShowing());
    }
}
