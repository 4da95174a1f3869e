package com.lantevan.paipai.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.util.ActivityHelper;

import com.lantevan.paipai.R;

/**
 * The start page TabMainActivity opens on the first run and after a pause, where the ad SDK's
 * splash ad would show. No ad comes, so the app's mark shows for a moment and the page returns
 * to the main screen.
 */
public class SplashActivity extends Activity {
    public static final long SHOW_MS = 1000;
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActivityHelper.setupStatusBar(this);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
