package com.lantevan.paipai.act;

import app.util.ActivityHelper;
import app.util.AppUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevan.paipai.R;

public class AboutActivity extends Activity implements View.OnClickListener {
    public ImageView turnBackView;
    public TextView titleView;
    public TextView versionView;
    public TextView copyrightView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ActivityHelper.setupStatusBar(this);
        ActivityHelper.setupToolbar(this, findViewById(R.id.toolbar));

        turnBackView=findViewById(R.id.turn_back);
        turnBackView.setOnClickListener(this);
        titleView=findViewById(R.id.nav_title);
        titleView.setText(getResources().getString(R.string.app_about));
        titleView.setVisibility(View.VISIBLE);

        versionView=findViewById(R.id.app_version_tv);
        // The version text is the versionName from this app's package info, read through AppUtils.
        versionView.setText(AppUtils.getPackageInfo(this).versionName);

        copyrightView=findViewById(R.id.copy_right_tv);
        copyrightView.setText(getString(R.string.copy_right));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the back view has this activity as its click listener here, so any other id does
        // nothing.
        int id = v.getId();
        if (id == R.id.turn_back) {
            finish();
            return;
        }
    }
}
