/*
 * Checks the permission dialog that PermissionGuide builds from a list of ValueHolder items. It
 * covers the grid rows' labels, what each row's button starts, and the Sure and Cancel buttons.
 * The guide is given a plain fragment attached to a FragmentActivity, and LocationHelper's
 * singleton is cleared first.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantevan.paipai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.camera.ui.PermissionGuide;
import app.location.LocationHelper;

/** The permission dialog's rows, their buttons, Cancel and Sure, as PermissionGuide shows it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {

    @Test
    public void rowsShowTheirItemAndTheirButtonOpensItsSetting() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // Added without a container id, so the fragment has no view and is only attached to the
        // activity.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        LocationHelper.instance = null;
        PermissionGuide guide = new PermissionGuide(fragment, mode -> {});
        // The list is passed as a mutable ArrayList. The second argument becomes the dialog
        // window's width, 600 as asserted below.
        guide.showDialog(new ArrayList<>(Arrays.asList(new ValueHolder(31), new ValueHolder(51), new ValueHolder(16))), 600);
        PermissionDialog dialog = guide.dialog;
        GridView grid = dialog.findViewById(R.id.gridview);
        assertEquals(600, dialog.getWindow().getAttributes().width);

        View gpsRow = grid.getAdapter().getView(0, null, grid);
        PermiInfoAdapter.ViewHolder gps = (PermiInfoAdapter.ViewHolder) gpsRow.getTag();
        assertEquals(activity.getString(R.string.permi_open_gps), gps.grantText.getText().toString());
        // Button labels are padded with four spaces on each side. The gps row's button says
        // setting, while the audio row's button says grant.
        assertEquals("    " + activity.getString(R.string.permi_setting) + "    ", gps.openText.getText().toString());
        PermiInfoAdapter.ViewHolder audio = (PermiInfoAdapter.ViewHolder) grid.getAdapter().getView(2, null, grid).getTag();
        assertEquals(activity.getString(R.string.permi_readme_audio), audio.readmeText.getText().toString());
        assertEquals("    " + activity.getString(R.string.permi_grant) + "    ", audio.openText.getText().toString());

        gps.openText.performClick();
        // Tapping the gps row's button starts the location-source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // the gps row, recycled for the hotspot row, opens the hotspot's setting
        PermiInfoAdapter.ViewHolder hotspot = (PermiInfoAdapter.ViewHolder) grid.getAdapter().getView(1, gpsRow, grid).getTag();
        // Rebinding the recycled view must also move the click target; otherwise this tap would
        // open the location settings again.
        hotspot.openText.performClick();
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"),
                shadowOf(activity).getNextStartedActivity().getComponent());

        dialog.findViewById(R.id.btn_sure).performClick();
        assertEquals(activity.getString(R.string.permi_toast_grant), ShadowToast.getTextOfLatestToast());
        // Sure shows the grant toast and leaves the dialog open; only Cancel closes it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
