/*
 * Scans a QR code through a camera preview and follows Wi-Fi connection events until the phone
 * reports being connected, then closes. onResume picks a camera and posts an OpenCameraTask to the
 * scanner's CameraThread; onPause stops the preview, releases the camera and quits that thread, so
 * each resume starts on a fresh thread. Camera events of category 500 and 200 update the title,
 * set readyToConnect, ask the app service to join the network in ssid with password and
 * deviceAddress, and finish on success. The flash state survives recreation through the saved
 * instance state.
 */
package com.lantevan.paipai.act;

import app.core.App;
import app.camera.model.CameraConfig;
import app.dialog.DialogUtil;
import app.scan.BaseScannerView;
import app.scan.CameraPreview;
import app.scan.CameraThread;
import app.scan.OpenCameraTask;
import app.scan.QrScannerView;
import app.util.ActivityHelper;
import app.wifi.p2p.WifiDevice;
import app.wifi.p2p.WifiP2pController;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QRCodeScannerActivity extends Activity implements  QrScannerView.ResultHandler, View.OnClickListener {
    public QrScannerView scanner;
    public int connectAttempts = 0;
    public int lastStatus = 0;

    public String ssid;
    public String password;
    public String deviceAddress;
    public String pinCode;
    public String devType;
    public int versionCode;
    public int frequency;
    public TextView snView;
    public boolean testMode = false;
    /**
     * Set by a category 500, id 503 event with status 3; until then, status 0 and 3 events on ids
     * 501 and 504 do nothing.
     */
    public boolean readyToConnect = false;

    public TextView titleText;
    public ImageView turnBackView;
    public boolean flashOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrcode_scanner);

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            this.testMode = extras.getBoolean("test");
        }

        ViewGroup contentFrame = findViewById(R.id.content_frame);
        scanner = new QrScannerView(this);
        contentFrame.addView(scanner);

        ActivityHelper.setupStatusBar(this);
        ActivityHelper.setupToolbar(this, findViewById(R.id.toolbar));

        turnBackView = findViewById(R.id.turn_back);
        turnBackView.setOnClickListener(this);
        titleText = findViewById(R.id.nav_title);
        titleText.setText(getString(R.string.barcode_to_connect));
        titleText.setVisibility(View.VISIBLE);
        snView = findViewById(R.id.tv_sn);
        if (savedInstanceState != null) {
            // Restored here and applied to the scanner in onResume.
            flashOn = savedInstanceState.getBoolean("FLASH_STATE");
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register ourselves as a handler for scan results.
        scanner.setResultHandler(this);

        // Configure how long we say to try to detect aspect ratio
        scanner.setAspectTolerance(0.2f);

        BaseScannerView scannerView = this.scanner;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // First back-facing camera, otherwise the last one
        int cameraId = -1;
        for (int i = 0; i < numberOfCameras; i++) {
            cameraId = i;
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // Created lazily, since onPause quits the thread and clears the field.
        if (scannerView.cameraThread == null) {
            scannerView.cameraThread = new CameraThread(scannerView);
        }
        CameraThread cameraThread = scannerView.cameraThread;
        // The camera is opened on the camera thread's looper instead of the main thread.
        new Handler(cameraThread.getLooper()).post(new OpenCameraTask(cameraThread, cameraId));
        scanner.setFlash(flashOn);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("FLASH_STATE", flashOn);
    }

    /**
     * Splits contents on split, which is a regular expression, then each part on "=", and returns
     * the value of the first part whose key matches; "a=1&b=2" with "&" and "b" gives "2". Parts
     * such as "c=1=2" or "d" are skipped, and no match gives null.
     */
    public final String getQueryValue(String contents, String split, String key){
        String[] params = contents.split(split);
        String value = null;
        if(params.length > 0){
            for(int i = 0; i < params.length; i++){
                String[] keyValue = params[i].split("=");
                if(keyValue.length == 2 && keyValue[0].equals(key)){
                    value = keyValue[1];
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Shows a scanned text (test mode) or a reason the scan cannot connect, under the preview.
     */
    public void showResult(String text) {
        snView.setText(text);
    }

    public void toggleFlash(View v) {
        flashOn = !flashOn;
        scanner.setFlash(flashOn);
    }

    public void showErrorDialog(String message) {
        // The dialog cannot be cancelled, so its one button, which finishes the activity, is the
        // only way out.
        DialogUtil.showOneButtonDialog(this, null, getResources().getColor(R.color.admiral_blue)
                               , message, getResources().getColor(R.color.black),
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        }).setCancelable(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicesEvent(final CameraConfig event) {
        int category = event.category;
        if (category != 200) {
            if (category != 500) {
                return;
            }
            // Within category 500 only ids 501 to 504 are handled.
            switch(event.id){
                case 501:
                case 504: {
                    int state = event.status;
                    // Status 3 joins the scanned network through the app service, but only once
                    // readyToConnect is set; status 0 with readyToConnect removes the current
                    // group first.
                    if (state != 0) {
                        if (state != 3 || !readyToConnect) {
                            return;
                        }
                        App app = App.getInstance();
                        try {
                            if (app.service != null) {
                                app.service.connectWifi(deviceAddress, ssid, password, 1);
                            }
                        } catch (RemoteException e) {
                            // A failed service call is logged and the screen stays open.
                            e.printStackTrace();
                        }
                        return;
                    }
                    if(readyToConnect){
                        titleText.setText(getString(R.string.barcode_effort_connecting));
                        WifiP2pController.getInstance().removeGroup();
                    }
                    return;
                }
                case 502:
                    // Finishes only when state is 1 and this phone is not the group owner.
                    if(event.status != 1 || event.isOwner){
                        return;
                    }

                    titleText.setText(getString(R.string.barcode_is_connected));
                    finish();
                    return;
                case 503:
                    if(3 == event.status){
                        readyToConnect = true;
                        // The break leads to the "is connecting" title at the end of the method.
                        break;
                    }
                    return;
                default:
                    return;
            }
        } else {
            if (event.id != 202) {
                return;
            }
            // WifiManager reports the SSID wrapped in double quotes, so they are stripped before
            // comparing with ssid, which is null until a code is scanned.
            String connectedSsid = WifiDevice.getInstance().wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            if(!connectedSsid.equals(ssid)) {
                return;
            }

            // Status 1 on the scanned network closes the screen; status 0 leads to the "is
            // connecting" title, and other values are ignored.
            int state = event.status;
            if (state != 0) {
                if (state != 1) {
                    return;
                }
                titleText.setText(getString(R.string.barcode_is_connected));
                finish();
                return;
            }
        }

        titleText.setText(getString(R.string.barcode_is_connecting));
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseScannerView scannerView = this.scanner;
        // The preview is stopped and its references dropped before the camera is released; the
        // thread is then quit and cleared so onResume makes a new one.
        if (scannerView.cameraWrapper != null) {
            scannerView.preview.stopCameraPreview();
            CameraPreview preview = scannerView.preview;
            preview.cameraWrapper = null;
            preview.previewCallback = null;
            scannerView.cameraWrapper.camera.release();
            scannerView.cameraWrapper = null;
        }
        HandlerThread cameraThread = scannerView.cameraThread;
        if (cameraThread != null) {
            cameraThread.quit();
            scannerView.cameraThread = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.turn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
