package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.camera.helper.CameraTestRig;
import app.sensor.orientation.CameraPrefs;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsFragmentTest {
    @Test
    public void listsTheCamerasAndKeepsSizesPerCamera() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CameraTestRig.addCameras(activity);
        CameraSettingsFragment fragment = new CameraSettingsFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListPreference cameras = (ListPreference) fragment.findPreference("pref_camera_id");
        assertEquals("后置摄像头(ID:0)", cameras.getEntries()[0].toString());
        assertEquals("前置摄像头(ID:1)", cameras.getEntries()[1].toString());
        // nothing stored yet: the last camera, its largest JPEG size
        assertEquals("1", cameras.getValue());
        CameraPrefs store = new CameraPrefs(activity);
        assertEquals("4000x3000", store.getString2("1", "pref_picture_size", null));
        assertEquals(CameraPrefs.MAX_SIZE, store.getString2("1", "pref_picture_format", null));

        // a size chosen for camera 1 is stored for camera 1 only
        ((ListPreference) fragment.findPreference("pref_picture_size")).setValue("1600x1200");
        assertEquals("1600x1200", store.getString2("1", "pref_picture_size", null));
        assertEquals(null, store.getString2("0", "pref_picture_size", null));

        final boolean[] back = {false};
        fragment.backListener = () -> back[0] = true;
        fragment.getView().findViewById(com.lantevan.paipai.R.id.iv_menu_back).performClick();
        assertTrue(back[0]);
    }
}
