/*
 * Receives a live video stream from a peer device and shows it on a GestureSurfaceView, with a
 * CameraControlPanel handling the controls, thumbnail and realtime stats. onCreate turns the saved
 * resolution code into the panel's camera parameters. surfaceCreated then binds the RTP receiver
 * and file server and sends timing info to the peer, and surfaceDestroyed or onDestroy stop them;
 * cameraReady records whether streaming is up. EventBus delivers peer messages as strings, file
 * transfer progress as RecordInfo and network stats as ImageInfo, each handled on the UI thread.
 */
package com.lantevan.paipai.act;

import app.camera.cube.CameraControlPanel;
import app.camera.cube.CameraServerStopper;
import app.camera.model.ImageInfo;
import app.camera.model.RecordInfo;
import app.crash.Logger;
import app.device.info.CountReport;
import app.device.info.ReportInfo;
import app.device.info.TimingInfo;
import app.device.info.TransferInfo;
import app.media.scan.FileUtils;
import app.media.scan.MediaReader;
import app.sensor.orientation.CameraInfo;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.util.TextBuilder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lantevan.modtrunk.media.khronos.cube.GestureSurfaceView;
import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CubeRecverActivity extends Activity implements SurfaceHolder.Callback {
    public RelativeLayout videoLayout;
    public GestureSurfaceView gestureSurfaceView;
    public CameraControlPanel cubeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_cube_surface);
        gestureSurfaceView = findViewById(R.id.glsurfaceview_camera);
        SurfaceHolder holder = gestureSurfaceView.getHolder();
        // Registering here routes surfaceCreated and surfaceDestroyed to this activity, which
        // start and stop the stream.
        holder.addCallback(this);

        videoLayout=findViewById(R.id.cube_video);
        int format= CameraInfo.PREVIEW_FORMAT;
        // Uses the preview format, unlike CubeCameraActivity, which passes the video format.
        cubeReceiver=new CameraControlPanel(this,videoLayout,format);
        cubeReceiver.initLayout(cubeReceiver.filterListener);
        cubeReceiver.setShutterMode(cubeReceiver.pageIndex);

        // The hundreds digit of the code picks the codec and the last two digits give the
        // resolution. A value outside 0..350, including the missing default -1, is reset to 140
        // and saved. For example, 140 gives codeType 10 and resoType 40, and 250 gives 20 and 50.
        // Only hundreds digit 1 picks 10, so 0..99 also picks 20.
        int codeReso=PrefsHelper.getInstance().preferences.getInt("pre_reso_type",-1);
        if(codeReso<0 || codeReso>350){
            codeReso=140;
            PrefsHelper.getInstance().preferences.edit().putInt("pre_reso_type",140).commit();
        }
        int codeType=10;
        if(codeReso/100==1){
            codeType=10;
        }else{
            codeType=20;
        }
        int resoType=codeReso%100;

        // anetType comes from the network setting GApplication read at startup.
        cubeReceiver.cameraParams.buildJson(codeType,resoType,AppUtils.anetType);

        if(cubeReceiver.cameraParams!=null){
            TextBuilder.appendAndLog(TextBuilder.newBuilder("recv codecType:").append(cubeReceiver.cameraParams.codecTime)
                    .append(" resoType:"), cubeReceiver.cameraParams.rsoTime, "CubeRecvUI");
        }

        // zoomEnabled follows the debug mode set in GApplication, and the log labels it as the
        // realtime info switch.
        cubeReceiver.zoomEnabled=AppUtils.debugMode;
        Logger.info("CubeRecvUI", TextBuilder.newBuilder("show realtime info:").append(cubeReceiver.zoomEnabled).toString());
        Logger.debug("CubeRecvUI","startView");
        gestureSurfaceView.setGestureListener(cubeReceiver);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 通知对端离开,并停止接收
        String data = CountReport.getInstance().buildCodeJson(1111);
        cubeReceiver.rtc.commSendString(data, data.length());
        // cameraReady keeps surfaceDestroyed and onDestroy from both running CameraServerStopper
        // for one session; whichever runs first clears it.
        if (cubeReceiver.cameraReady) {
            cubeReceiver.activity.runOnUiThread(new CameraServerStopper(cubeReceiver));
            cubeReceiver.cameraReady = false;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(final String value) {
        if(value==null){
            return;
        }
        // CountReport is a shared singleton, so its code is read into a final local before the
        // Runnable captures it.
        CountReport.getInstance().parseJson(value);
        final int code=CountReport.getInstance().code;


        CubeRecverActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code){
                    case 1111:{
                        finish();
                        break;
                    }
                    case 1181:{
                        ReportInfo reportInfo= ReportInfo.getInstance();
                        reportInfo.parseJson(value);
                        // A 1181 message carries a ReportInfo whose key switches the panel's
                        // shutter mode.
                        cubeReceiver.setShutterMode(reportInfo.key);
                        break;
                    }
                    case 1321:{
                        // A 1321 message names a remote file. Its name is saved to
                        // "prefer_nail_to_photo", and its thumbnail is fetched from port 19889
                        // into lastnail.jpg in the received-thumbnail folder. That is the same
                        // port surfaceCreated binds the local file server on, and the same file
                        // that case 101 in onFileTransportEvent reads.
                        TransferInfo.getInstance().parseJson(CountReport.getInstance().content);
                        PrefsHelper.getInstance().preferences.edit().putString("prefer_nail_to_photo",TransferInfo.getInstance().name).commit();
                        //主动发起连接获取指定文件名的缩略图
                        String filePath=TransferInfo.getInstance().path;

                        String storePath=FileUtils.getRecvnailDirPath()+"/"+"lastnail.jpg";
                        cubeReceiver.rtc.actorFileFetchAuto(cubeReceiver.rtc.getRemoteAddr(), 19889, 100, 101, filePath,storePath);
                        Logger.debug("CubeRecvUI", TextBuilder.newBuilder("actorFile actorFileFetchAuto remoteAddr:").
                                append(cubeReceiver.rtc.getRemoteAddr()).append(" port:").append(19889).toString());
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Starts streaming on each new surface. surfaceDestroyed and onDestroy clear cameraReady.
        if(cubeReceiver.cameraReady==false) {
            int codeType=10;
            // The codec type comes from the parameters only when it lies in 10..20; otherwise it
            // stays 10.
            if(cubeReceiver.cameraParams!=null) {
                int codeSet = cubeReceiver.cameraParams.codecTime;
                if (codeSet <= 20 && codeSet >= 10) {
                    codeType = codeSet;
                }
            }

            int gccSetting=cubeReceiver.cameraParams.gccTime;
            int rsoSettings=cubeReceiver.cameraParams.rsoTime;
            // 低 8 位编码类型,8 位起分辨率,16 位起 gcc 设置
            int codecReso = rsoSettings > 0 ? (rsoSettings << 8) | codeType : codeType;
            int codeConfig = gccSetting > 0 && gccSetting <= 30 ? (gccSetting << 16) | codecReso : codecReso;
            // The receiver binds port 19665 on all interfaces and decodes into this surface, then
            // connects to the peer's address on the same port.
            cubeReceiver.rtc.rtpBindCreate("0.0.0.0",19665, codeConfig);
            cubeReceiver.rtc.rtpRecvStart(surfaceHolder.getSurface());

            String remoteAddr=cubeReceiver.rtc.getRemoteAddr();
            cubeReceiver.rtc.rtpRemoteConnect(remoteAddr, 19665);

            // Timing info under code 1101 is sent only when the comm channel is already started.
            if(NativeVideoRtc.getInstance().isCommStarted()){
                String data= CountReport.getInstance().buildJson(1101, TimingInfo.json.toString());
                NativeVideoRtc.getInstance().commSendString(data, data.length());
            }
            // Local file server on 19889, the port also used for thumbnail fetches in onString;
            // the returned bind port is only logged.
            int fileBindPort=cubeReceiver.rtc.actorFileServerCreate("0.0.0.0",19889);
            Logger.debug("CubeRecvUI","recv surfaceCreated codeType:"+ codeType+" fileBindPort:"+fileBindPort);
            // Set last, so a second surfaceCreated before surfaceDestroyed logs an error instead
            // of binding again.
            cubeReceiver.cameraReady=true;
        }else{
            Logger.error("CubeRecvUI","error:now is stream receiving...");
        }
        Log.d("CubeRecverActivity__", "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d("CubeRecverActivity__", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The decoder is bound to this surface, so the stream stops with it; the next
        // surfaceCreated starts it again on the new one.
        if (cubeReceiver.cameraReady) {
            cubeReceiver.activity.runOnUiThread(new CameraServerStopper(cubeReceiver));
            cubeReceiver.cameraReady = false;
        }
        Log.d("CubeRecverActivity__", "surfaceDestroyed");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileTransportEvent(final RecordInfo info) {
        CubeRecverActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (info.x){
                    case 101:{//缩略图传输结果
                        // For status 621, the thumbnail is cleared when storage permission is
                        // missing. Otherwise lastnail.jpg, fetched in onString, is decoded if
                        // present, and MediaReader's local thumbnail is shown when the file is
                        // missing.
                        if(info.width ==621){
                            if(!MediaReader.hasStoragePermission(cubeReceiver.activity)) {
                                cubeReceiver.thumbnailView.setImageBitmap(null);
                            }else{
                                File nailFile=new File(FileUtils.getRecvnailDirPath()+"/"+"lastnail.jpg");
                                if(nailFile.exists()) {
                                    String filePath = nailFile.getPath();
                                    String ext = filePath.substring(filePath.lastIndexOf(".") + 1);
                                    if (ext.equals("jpg")) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                        cubeReceiver.thumbnailView.setImageBitmap(bitmap);
                                    }
                                }else{//文件不存在时加载本地缩略图
                                    cubeReceiver.thumbnailView.setImageBitmap(MediaReader.getInstance().loadThumbnail(cubeReceiver.activity));
                                }
                            }
                        }
                        break;
                    }
                    case 102:{
                        // Case 102 drives the thumbnail view's progress: 601 sets the maximum from
                        // ratio, 611 sets the current value and redraws, and 621 opens the photo
                        // and resets progress to 0. Casting ratio to int drops any fraction.
                        if(info.width ==601){
                            cubeReceiver.thumbnailView.maxProgress = (int) info.ratio;
                        }else if(info.width ==611){
                            cubeReceiver.thumbnailView.progress = (int) info.ratio;
                            cubeReceiver.thumbnailView.invalidate();
                        }else if(info.width ==621){//传输完成,打开照片查看
                            // The photo is looked up in the history folder under the panel's
                            // photoName and opened in PhotoesViewActivity with the extras view = 1
                            // and filepath.
                            String photoPath=FileUtils.getHistoryDirPath()+"/"+cubeReceiver.photoName;
                            Intent intent=new Intent().setClass(cubeReceiver.activity, PhotoesViewActivity.class);
                            intent.putExtra("view",1);
                            intent.putExtra("filepath",photoPath);
                            cubeReceiver.activity.startActivity(intent);

                            cubeReceiver.thumbnailView.progress = 0;
                            cubeReceiver.thumbnailView.invalidate();
                        }
                        break;
                    }
                }
                Logger.debug("CubeRecverActivity__","onFileTransportEvent fileType:"+info.x+" status:"+info.width+" totalsize:"+info.ratio);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetStatusEvent(final ImageInfo info) {
        CubeRecverActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stats line shows fps from right and rtt as left divided by 1000. A bitrate
                // line from top is added only when top is nonzero.
                String status=TextBuilder.newBuilder("fps:").append(info.right)
                        .append(" rtt:").append(info.left/1000)
                        .toString();

                if(info.top!=0){
                    status=TextBuilder.concatBuilder(status,"\nbitrate:").append(info.top).toString();
                }
                cubeReceiver.realtimeText.setText(status);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
