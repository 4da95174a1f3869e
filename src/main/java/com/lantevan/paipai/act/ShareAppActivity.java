/*
 * Shows a share screen holding a QR code for a fixed share link. onCreate sets up the status bar,
 * toolbar, title and back button. It then sizes a square QR bitmap from the screen dimensions kept
 * in GApplication and makes the image view match it. The back button is the only click handled,
 * and it finishes the activity.
 */
package com.lantevan.paipai.act;

import app.util.ActivityHelper;
import app.common.util.BitmapUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;

public class ShareAppActivity extends Activity implements View.OnClickListener {

    public ImageView turnBack;
    public TextView navTitle;

    public ImageView qrImage;
    public TextView qrText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        ActivityHelper.setupStatusBar(ShareAppActivity.this);

        ActivityHelper.setupToolbar(ShareAppActivity.this, findViewById(R.id.toolbar));

        turnBack = findViewById(R.id.turn_back);
        turnBack.setOnClickListener(this);

        navTitle = findViewById(R.id.nav_title);
        navTitle.setText(getResources().getString(R.string.share_app));
        navTitle.setVisibility(View.VISIBLE);

        qrImage = findViewById(R.id.imgqr);
        qrText = findViewById(R.id.txtqr);

        // Screen size comes from GApplication. If it is still 0 there, qrSize is 0, the QR block
        // below is skipped and the layout defaults stay.
        int screenWidth = GApplication.screenWidth;
        int screenHeight = GApplication.screenHeight;

        // 二维码边长取屏幕较短边的60%
        int shortSide = screenWidth < screenHeight ? GApplication.screenWidth : screenHeight;
        // Example: 1080x1920 gives shortSide = 1080 and qrSize = 648, the square side in pixels.
        int qrSize = (int) (shortSide * 0.6);
        if(qrSize > 0){
            String des = getString(R.string.barcode_share_app);
            // createQrCode encodes the fixed link at qrSize by qrSize pixels; a null result leaves
            // the image, its size and the caption at their layout defaults.
            Bitmap qrcode = BitmapUtil.createQrCode(ShareAppActivity.this, "http://www.qrshare.example/share", qrSize, qrSize);
            if(qrcode != null){
                // The cast needs imgqr to sit in a LinearLayout; its width and height are set to
                // qrSize so the view matches the bitmap side.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)qrImage.getLayoutParams();
                params.width = qrSize;
                params.height = qrSize;
                qrImage.setLayoutParams(params);
                qrImage.setImageBitmap(qrcode);
                qrText.setText(des);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // turn_back is the only view given this listener, so its case is the only one handled.
        switch (view.getId()){
            case R.id.turn_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
