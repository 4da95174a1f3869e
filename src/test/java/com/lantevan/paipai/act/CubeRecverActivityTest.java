package com.lantevan.paipai.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.camera.helper.CameraTestRig;
import com.lantevan.paipai.test.Peer;
import app.core.App;
import app.device.info.ReportInfo;
import app.media.scan.FileUtils;
import app.util.PrefsHelper;

/**
 * The cube-mode viewer: opens the peer's last photo when it is here, asks for it otherwise, and
 * follows the peer's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CubeRecverActivityTest {
    Peer peer;
    CubeRecverActivity activity;

    @Before
    public void start() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        PrefsHelper.instance = null;
        CameraTestRig.addCameras(App.context);
        peer = new Peer();
        activity = Robolectric.setupActivity(CubeRecverActivity.class);
    }

    @After
    public void stop() throws Exception {
        // the photo's fetch ends and its report reaches the main thread before the next test, as
        // EventBus posts there again only once the last post is delivered
        Peer.until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("file-fetch")));
        shadowOf(Looper.getMainLooper()).idle();
        peer.close();
    }

    @Test
    public void thumbnailOpensThePhotoOnlyWhenItIsHere() throws Exception {
        PrefsHelper.getInstance().preferences.edit().putString("prefer_nail_to_photo", "IMG_1.jpg").commit();
        File photo = new File(FileUtils.getHistoryDirPath(), "IMG_1.jpg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        activity.findViewById(R.id.thumbnail).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo.getPath(), viewer.getStringExtra("filepath"));

        photo.delete();
        activity.findViewById(R.id.thumbnail).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void followsThePeersPageAndAsksForTheStreamOnEachSurface() throws Exception {
        EventBus.getDefault().post(new ReportInfo().buildJson(1181, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.cubeReceiver.modeFilter, activity.cubeReceiver.currentMode);
        activity.surfaceCreated(activity.gestureSurfaceView.getHolder());
        peer.expect(1101);
        // back from the photo viewer: a new surface, and the stream is asked for again
        activity.surfaceDestroyed(activity.gestureSurfaceView.getHolder());
        activity.surfaceCreated(activity.gestureSurfaceView.getHolder());
        peer.expect(1101);
    }
}
