package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point (com.qq.e.comm.managers.GDTAdSdk), which cannot be had.
 * It accepts the calls GApplication makes, shows no ad and starts nothing; start() reports
 * success to the listener at once.
 */
public class GDTAdSdk {
    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        listener.onStartSuccess();
    }

    public interface OnStartListener {
        void onStartFailed(Exception e);

        void onStartSuccess();
    }
}
