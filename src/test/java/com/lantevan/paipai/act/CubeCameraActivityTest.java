package com.lantevan.paipai.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lantevan.paipai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.camera.cube.CubeCameraView;
import app.camera.helper.CameraTestRig;
import app.core.App;

/**
 * The cube-mode local camera: shutter, camera switch and the thumbnail of a saved photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeCameraActivityTest {
    @Test
    public void shutterSwitchAndTheNewPhotosThumbnail() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        CameraTestRig.addCameras(App.context);
        CubeCameraActivity activity = Robolectric.setupActivity(CubeCameraActivity.class);
        CubeCameraView camera = activity.cubeCameraController;

        activity.findViewById(R.id.btn_shutter).performClick();
        assertTrue(camera.captureRequested);
        activity.findViewById(R.id.btn_camera_switch).performClick();
        CameraTestRig.waitFor(() -> camera.cameraController.facing == 1);
        assertEquals(1, camera.cameraController.facing);

        // the GL thread reports a saved photo: it becomes the thumbnail, through Thumbnail 301
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        camera.messageHandler.obtainMessage(8, photo).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(photo, ((BitmapDrawable) camera.thumbnailView.getDrawable()).getBitmap());

        // the view collected while the handler's pending tasks run: the next result is dropped
        camera.messageHandler.pendingTasks.add(camera.messageHandler.viewRef::clear);
        camera.messageHandler.obtainMessage(18).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        // the video page, with a plain file where the camera folder goes: no recording is shown
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PPCamera");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        camera.onCameraIndexChanged(0);
        activity.findViewById(R.id.btn_shutter).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.record_time).getVisibility());
    }
}
