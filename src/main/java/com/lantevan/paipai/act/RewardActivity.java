/*
 * Shows a reward screen with a titled toolbar whose back button closes it, and a QR code with a
 * caption sized from the shorter screen side. onCreate wires up the views, then showQrCode builds
 * the bitmap and resizes the image view to match it.
 */
package com.lantevan.paipai.act;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.util.BitmapUtil;
import app.util.ActivityHelper;

import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;

public class RewardActivity extends Activity implements View.OnClickListener{

    public TextView titleView;
    public ImageView backButton;
    public ImageView qrImage;
    public TextView qrText;

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other clicks do nothing.
        int id = v.getId();
        if (id == R.id.turn_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        ActivityHelper.setupStatusBar(this);

        View toolbar = findViewById(R.id.toolbar);
        ActivityHelper.setupToolbar(this, toolbar);
        backButton = findViewById(R.id.turn_back);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.nav_title);
        titleView.setText(this.getResources().getString(R.string.reward));
        titleView.setVisibility(View.VISIBLE);

        qrImage = findViewById(R.id.imgqr);
        qrText = findViewById(R.id.txtqr);

        // The image side is 60% of the shorter screen side: 1080 by 1920 gives 648; a size of 0 or
        // below skips the code.
        int shortSide = GApplication.screenWidth < GApplication.screenHeight ? GApplication.screenWidth : GApplication.screenHeight;
        int imageSize = (int) (shortSide * 0.6);
        if (imageSize > 0) {
            showQrCode(this, "http://www.qrshare.example/share", getString(R.string.barcode_reward), imageSize, imageSize);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showQrCode(Context context, String barcodeText, String text, int width, int height) {
        Bitmap qrcode = BitmapUtil.createQrCode(context,barcodeText, width, height);
        if (qrcode != null) {

            // The cast needs qrImage to sit in a LinearLayout; when createQrCode returns null, the
            // image and caption keep their layout defaults.
            LinearLayout.LayoutParams qrImageParams = (LinearLayout.LayoutParams) qrImage.getLayoutParams();
            qrImageParams.width = width;
            qrImageParams.height = height;
            // Reassigning the params makes the view lay out again at the bitmap's size.
            qrImage.setLayoutParams(qrImageParams);
            qrImage.setImageBitmap(qrcode);

            qrText.setText(text);
        }
    }
}
