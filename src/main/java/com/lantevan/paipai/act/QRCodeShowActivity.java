/*
 * Shows a QR code built from the "qrcode" extra with the "qrtext" caption, and closes itself when
 * an event shows the other side has connected. It listens for two EventBus posts: a CameraConfig
 * of category 500, id 501 or 504 with status 3, and a JSON string whose code, parsed into
 * CountReport, is 1011.
 */
package com.lantevan.paipai.act;

import app.common.util.BitmapUtil;
import app.crash.Logger;
import app.device.info.CountReport;
import app.camera.model.CameraConfig;
import app.util.ActivityHelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QRCodeShowActivity extends Activity implements View.OnClickListener {
    public String tag = "QRCodeShowActivity";

    public ImageView qrImageView;
    public TextView qrTextView;

    public TextView titleText;
    public ImageView turnBackView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_show);

        qrImageView = findViewById(R.id.imgqr);
        qrTextView = findViewById(R.id.txtqr);

        turnBackView = findViewById(R.id.turn_back);
        turnBackView.setOnClickListener(this);
        titleText = findViewById(R.id.nav_title);
        titleText.setText(getString(R.string.barcode_generated));
        titleText.setVisibility(View.VISIBLE);

        ActivityHelper.setupStatusBar(this);
        ActivityHelper.setupToolbar(this, findViewById(R.id.toolbar));

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String qrContent = extras.getString("qrcode");
            String qrText = extras.getString("qrtext");

            int width = 0;
            int height = 0;
            // The code is square and sized by the shorter screen side: on a 1080 x 2340 screen
            // both bitmap and view get 1080 * 0.95 = 1026 pixels.
            if(GApplication.screenWidth < GApplication.screenHeight){
                width = GApplication.screenWidth;
                height = width;
            }else{
                height = GApplication.screenHeight;
                width = height;
            }

            Bitmap bitmap = BitmapUtil.createQrCode(this, qrContent, (int)(width * 0.95), (int)(height*0.95));
            // When no bitmap is built, the image view and caption keep their layout values.
            if (bitmap != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)qrImageView.getLayoutParams();
                layoutParams.width = (int)(width * 0.95);
                layoutParams.height = layoutParams.width;
                qrImageView.setLayoutParams(layoutParams);
                qrImageView.setImageBitmap(bitmap);
                qrTextView.setText(qrText);
            }
        }
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicesEvent(final CameraConfig event) {
        // The subscriber already runs on the main thread, so runOnUiThread runs the block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.category == 500) {
                    int eventType = event.id;
                    if ((eventType == 501 || eventType == 504) && event.status == 3) {
                        Logger.debug(tag, "WifiP2pDevice.AVAILABLE 1");
                        QRCodeShowActivity.this.finish();
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(final String msg) {
        if(msg == null)
            return;

        // CountReport is a shared singleton; parseJson fills it and code is read straight after.
        CountReport.getInstance().parseJson(msg);
        final int code = CountReport.getInstance().code;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code == 1011) {
                    QRCodeShowActivity.this.finish();
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register at the end of onCreate.
        EventBus.getDefault().unregister(this);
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
