/*
 * Drives the camera activity under Robolectric against the two cameras from CameraTestRig and
 * checks that its controls reach the Camera2 helper and the preview renderer. Before each test,
 * start() calls the surface callbacks by hand so the helper opens a camera and builds a capture
 * session. helper() then reaches that helper through the preview fragment's texture camera. Tests
 * click views by id, fire swipes and filter picks on the fragment, and idle the main looper so
 * posted work runs before they assert. The last test saves a JPEG through JpegSaveTask and checks
 * that the album lists it from the camera folder.
 */
package app.camera.cube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.hardware.camera2.CaptureRequest;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.WddCameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;

import app.camera.helper.CameraHelperRef;
import app.camera.helper.CameraTestRig;
import app.camera.helper.CameraTwoHelper;
import app.camera.helper.JpegSaveTask;
import app.camera.ui.AlbumFragment;
import app.gallery.adapter.AlbumAdapterTest;
import app.core.App;
import app.media.render.FrameDispatcher;
import app.media.scan.FileUtils;
import stubs.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class WddCameraActivityTest {
    WddCameraActivity activity;
    /**
     * The activity's preview fragment, taken from cubeController after setup; every test reaches
     * the surface, the modes and the helper through it.
     */
    CameraPreviewFragment camera;

    /**
     * Order matters here: App.context and the cameras must exist before the activity is created.
     */
    @Before
    public void start() throws InterruptedException {
        App.context = RuntimeEnvironment.getApplication();
        CameraTestRig.addCameras(App.context);
        // Write permission is granted up front so the save and folder tests reach external
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The stub store's files list is reached through the class and outlives one test, so it is
        // emptied; the album test then sees only its own photo.
        MediaStoreProvider.files.clear();
        activity = Robolectric.setupActivity(WddCameraActivity.class);
        camera = activity.cubeController;
        SurfaceHolder holder = camera.surfaceView.getHolder();
        // Robolectric gives no real surface, so created and changed are called by hand, with the
        // 1080x1440 size the page test restores after its swipes.
        camera.surfaceCreated(holder);
        camera.surfaceChanged(holder, 0, 1080, 1440);
        // The open runs on the helper's pool, so the main looper is pumped until a session exists;
        // waitFor gives up silently after 200 rounds, so a timeout shows up as a later assertion
        // failure.
        CameraTestRig.waitFor(() -> helper().session.captureSession != null);
    }

    CameraTwoHelper helper() {
        // The backend is cast to CameraTwoHelper, and every test fails here if the fragment uses
        // another backend.
        return (CameraTwoHelper) camera.textureCamera.surfaceConfig.backend;
    }

    @Test
    public void opensTheBackCameraOnThePhotoPage() {
        // Camera "0" is the back camera added by CameraTestRig, so the activity starts on the back
        // camera.
        assertEquals("0", helper().cameraDevice.getId());
        assertEquals(camera.modeCapture, camera.currentMode);
        assertNotNull(helper().session.requestBuilder);
    }

    @Test
    public void torchZoomAndSwitchGoToTheCamera() throws InterruptedException {
        activity.findViewById(R.id.btn_flashlight).performClick();
        // The torch is checked on the helper's request builder, not on the button's state.
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) helper().session.requestBuilder.get(CaptureRequest.FLASH_MODE));
        activity.findViewById(R.id.tv_zoom).performClick();
        // One tap on the zoom label shows 2x.
        assertEquals("2x", ((TextView) activity.findViewById(R.id.tv_zoom)).getText().toString());
        activity.findViewById(R.id.btn_camera_switch).performClick();
        // A switch reopens the device asynchronously, so each one waits for the id to change; the
        // second proves the toggle returns to the back camera.
        CameraTestRig.waitFor(() -> "1".equals(helper().cameraDevice.getId()));
        assertEquals("1", helper().cameraDevice.getId());
        activity.findViewById(R.id.btn_camera_switch).performClick();
        CameraTestRig.waitFor(() -> "0".equals(helper().cameraDevice.getId()));
        assertEquals("0", helper().cameraDevice.getId());
    }

    @Test
    public void pagesAndFiltersReachThePreview() {
        // to the video page and back: the surface is laid out anew, the camera stays
        camera.onSwipe(1);
        // Each swipe is followed by the resize its page's layout would cause, since no real layout
        // runs here.
        camera.surfaceChanged(camera.surfaceView.getHolder(), 0, 1080, 1920);
        camera.onSwipe(2);
        camera.surfaceChanged(camera.surfaceView.getHolder(), 0, 1080, 1440);
        shadowOf(Looper.getMainLooper()).idle();
        // facing 0 shows the helper still holds the back camera after the page changes.
        assertEquals(0, helper().facing);

        FrameDispatcher preview = camera.textureCamera.surfaceConfig.renderer.dispatcher;
        camera.filterListener.onFilterSelected(3);
        // The filter pick reaches the renderer through the main looper, so it is idled before
        // filterType is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, preview.filterType);
        ((SeekBar) activity.findViewById(R.id.seekbar_beauty)).setProgress(4);
        ((SeekBar) activity.findViewById(R.id.seekbar_bright)).setProgress(120);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, preview.beauty.level);
        // Beauty progress 4 shows up as level 4, and brightness progress 120 gives 0.125 at the
        // dispatcher's current curve index, within 0.0001.
        assertEquals(0.125f, preview.beauty.values[preview.curve], 0.0001f);
    }

    @Test
    public void theVideoPageShowsNoRecordingWhenItsFolderCanNotBeMade() throws Exception {
        camera.onSwipe(2);
        // a plain file where the camera folder goes
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PPCamera");
        folder.getParentFile().mkdirs();
        // createNewFile returning true proves the path was free, so the folder now exists only as
        // a plain file.
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.btn_shutter).performClick();
        // The failed start must leave both the recording flag and the timer view idle.
        assertFalse(camera.mRecording);
        assertEquals(View.GONE, activity.findViewById(R.id.record_time).getVisibility());
    }

    @Test
    public void aPhotoLandsInTheCameraFolderThroughTheStoreAndTheAlbumListsIt() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64x48 bitmap compressed at quality 90 gives a real JPEG; its byte count is
        // compared with the saved file at the end.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // the camera's JPEG, saved as the camera's pool saves it
        new JpegSaveTask(new CameraHelperRef(new WeakReference<>(helper())), 64, 48, jpeg.toByteArray()).run();

        AlbumFragment album = AlbumAdapterTest.openAlbum();
        // Exactly one entry shows the store started empty and the save added one file.
        assertEquals(1, album.files.size());
        File photo = new File(album.files.get(0).path);
        assertEquals(new File(FileUtils.getCameraDirPath()), photo.getParentFile());
        // Equal length shows the bytes were written unchanged.
        assertEquals(jpeg.size(), photo.length());
    }
}
