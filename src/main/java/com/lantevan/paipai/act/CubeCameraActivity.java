/*
 * Runs the camera screen full screen with the display kept on, and hands the cube_video layout and
 * CameraInfo.VIDEO_FORMAT to a CubeCameraView that builds the view. The activity is subscribed to
 * EventBus from onCreate to onDestroy, so Thumbnail events can update the controller's thumbnail
 * view.
 */
package com.lantevan.paipai.act;

import app.camera.cube.CubeCameraView;
import app.camera.model.Thumbnail;
import app.crash.Logger;
import app.sensor.orientation.CameraInfo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CubeCameraActivity extends Activity {
    public RelativeLayout videoLayout;
    public CubeCameraView cubeCameraController;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_cube_glsurface);
        videoLayout=findViewById(R.id.cube_video);
        int format= CameraInfo.VIDEO_FORMAT;
        cubeCameraController=new CubeCameraView(this,videoLayout,format);
        cubeCameraController.initView();

        EventBus.getDefault().register(this);
        Logger.debug("CubeCameraActivity", "onCreate..");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The camera view is released first, then the EventBus registration made in onCreate is
        // removed.
        cubeCameraController.release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileChangeEvent(final Thumbnail event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 301: 收到新的缩略图
                if (event.id == 301) {
                    Bitmap bitmap = event.thumbnail;
                    CubeCameraActivity.this.cubeCameraController.thumbnailView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
