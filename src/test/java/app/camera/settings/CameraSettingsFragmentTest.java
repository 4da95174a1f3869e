/*
 * Checks the camera settings fragment against the test cameras: how it lists camera ids and JPEG
 * sizes, which camera and size it picks when nothing is stored, and that sizes are stored per
 * camera in CameraPrefs. The second test swaps in a shadow camera manager that can refuse the id
 * list or one camera's characteristics, and checks the fragment still opens with empty lists and
 * still writes a support report. Each fragment is attached with commitNow so its preferences exist
 * before the assertions run.
 */
package app.camera.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;

import app.camera.helper.CameraTestRig;
import app.sensor.orientation.CameraPrefs;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingsFragmentTest {
    @Test
    public void listsTheCamerasAndKeepsSizesPerCamera() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The cameras are added after the activity starts but before the fragment is attached
        // below.
        CameraTestRig.addCameras(activity);
        CameraSettingsFragment fragment = new CameraSettingsFragment();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ListPreference cameras = (ListPreference) fragment.findPreference("pref_camera_id");
        // Each entry carries the camera id in brackets after a label that differs between the two
        // cameras.
        assertEquals("后置摄像头(ID:0)", cameras.getEntries()[0].toString());
        assertEquals("前置摄像头(ID:1)", cameras.getEntries()[1].toString());
        // nothing stored yet: the last camera, its largest JPEG size
        assertEquals("1", cameras.getValue());
        CameraPrefs store = new CameraPrefs(activity);
        // 4000x3000 is the larger of camera 1's two JPEG sizes from CameraTestRig.
        assertEquals("4000x3000", store.getString("1", "pref_picture_size", null));
        assertEquals(CameraPrefs.DEFAULT_FORMAT, store.getString("1", "pref_picture_format", null));

        // a size chosen for camera 1 is stored for camera 1 only
        ((ListPreference) fragment.findPreference("pref_picture_size")).setValue("1600x1200");
        assertEquals("1600x1200", store.getString("1", "pref_picture_size", null));
        // Camera 0's key stays unset, which shows the stored key includes the camera id.
        assertEquals(null, store.getString("0", "pref_picture_size", null));

        // A one-element array lets the lambda record the click; the back button must call
        // backListener.
        final boolean[] back = {false};
        fragment.backListener = () -> back[0] = true;
        fragment.getView().findViewById(com.lantevan.paipai.R.id.iv_menu_back).performClick();
        assertTrue(back[0]);
    }

    /** A camera service that refuses the id list while refuseList is set, and refused's characteristics. */
    @Implements(CameraManager.class)
    public static class RefusingCameraManager extends ShadowCameraManager {
        /**
         * Static because Robolectric creates the shadow itself; the test sets these fields and
         * resets them in finally so later tests see normal behaviour.
         */
        static boolean refuseList;
        static String refused;

        @Implementation
        @Override
        protected String[] getCameraIdList() throws CameraAccessException {
            if (refuseList) throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED);
            return super.getCameraIdList();
        }

        @Implementation
        @Override
        protected CameraCharacteristics getCameraCharacteristics(String id) {
            // the real method declares the access exception; the shadow it extends does not
            if (refused != null && refused.equals(id)) {
                // raise throws the checked exception through a method that does not declare it,
                // with T taken as RuntimeException.
                RefusingCameraManager.<RuntimeException>raise(new CameraAccessException(CameraAccessException.CAMERA_DISABLED));
            }
            return super.getCameraCharacteristics(id);
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> void raise(Throwable e) throws T {
            // The cast to T is erased at run time, so the original Throwable is thrown unchanged.
            throw (T) e;
        }
    }

    @Test
    @Config(shadows = RefusingCameraManager.class)
    public void camerasTheServiceRefusesOpenWithNothingToChoose() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CameraTestRig.addCameras(activity);
        try {
            RefusingCameraManager.refuseList = true;
            CameraSettingsFragment fragment = new CameraSettingsFragment();
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            // With the id list refused, both the camera list and the size list come up empty
            // instead of the fragment failing.
            assertEquals(0, ((ListPreference) fragment.findPreference("pref_camera_id")).getEntries().length);
            assertEquals(0, ((ListPreference) fragment.findPreference("pref_picture_size")).getEntries().length);
            // The fragment is removed so the next one is built fresh under the new refusal
            // settings.
            activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();

            // the last camera, chosen when nothing is stored, can't be read
            RefusingCameraManager.refuseList = false;
            // Only camera 1, the default pick, now fails.
            RefusingCameraManager.refused = "1";
            fragment = new CameraSettingsFragment();
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            ListPreference cameras = (ListPreference) fragment.findPreference("pref_camera_id");
            ListPreference sizes = (ListPreference) fragment.findPreference("pref_picture_size");
            // Camera 1 is still listed, under a third label, since its facing could not be read.
            assertEquals("其他摄像头(ID:1)", cameras.getEntry().toString());
            assertEquals(0, sizes.getEntries().length);
            // the readable camera lists its sizes, and going back to the other lists none again
            cameras.setValue("0");
            assertEquals(2, sizes.getEntries().length);
            cameras.setValue("1");
            assertEquals(0, sizes.getEntries().length);

            fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("pref_support_info"));
            // The support info click adds a dialog tagged SupportInfoDialog; pending transactions
            // run so it can be found.
            activity.getFragmentManager().executePendingTransactions();
            String info = ((SupportInfoDialog) activity.getFragmentManager().findFragmentByTag("SupportInfoDialog")).message;
            // Camera 0's block includes its FULL hardware level, while camera 1's block stops
            // after its id line.
            assertTrue(info, info.contains("Camera ID: 0\nHardware Support Level:\nFULL"));
            assertTrue(info, info.endsWith("Camera ID: 1\n"));
        } finally {
            RefusingCameraManager.refuseList = false;
            RefusingCameraManager.refused = null;
        }
    }
}
