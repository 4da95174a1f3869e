/*
 * Runs a full-screen camera preview at 0.6 window brightness, with the screen kept on. Rendering
 * goes into the cube_video layout through a CameraPreviewFragment built with this activity. The
 * activity registers on the default EventBus in onCreate and unregisters in onDestroy, so events
 * arrive for its whole life. Only thumbnail events with id 301 have an effect: their bitmap is
 * passed to the preview controller. Size and status events are received but do nothing.
 */
package com.lantevan.paipai.act;

import app.camera.model.CameraParams;
import app.camera.model.DataSlot;
import app.camera.model.Thumbnail;
import app.crash.Logger;
import app.camera.cube.CameraPreviewFragment;
import app.common.util.BitmapUtil;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WddCameraActivity extends Activity {

    public RelativeLayout videoLayout;

    public CameraPreviewFragment cubeController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        BitmapUtil.setWindowBrightness(0.6f, WddCameraActivity.this);

        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_cube_surface);
        videoLayout = findViewById(R.id.cube_video);
        cubeController = new CameraPreviewFragment(WddCameraActivity.this, videoLayout, 3);

        cubeController.startRender();
        Logger.debug("WddCameraActivity", "onCreate__");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the register call in onCreate; otherwise the bus keeps delivering events
        // to this destroyed activity.
        EventBus.getDefault().unregister(WddCameraActivity.this);
        Logger.debug("WddCameraActivity", "onDestroy__");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 文件变化事件
     * @param thumbnail 事件数据，id为301时携带缩略图
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChangeEvent(final Thumbnail thumbnail) {
        // With ThreadMode.MAIN this already runs on the main thread, where runOnUiThread runs the
        // Runnable at once instead of posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Thumbnail events with any other id are ignored, and the preview keeps its
                // current thumbnail.
                if(thumbnail.id == 301) {
                    //在此缓冲缩略图
                    cubeController.setThumbnail(thumbnail.thumbnail);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewSizeChangeEvent(final CameraParams cameraParams) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusEvent(final DataSlot statusChanged) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

}
