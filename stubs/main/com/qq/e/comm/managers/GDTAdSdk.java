package com.qq.e.comm.managers;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point: it takes the app id and reports a successful start at
 * once. No ad is ever fetched or shown.
 */
public class GDTAdSdk {
    public static String appId;
    public static boolean started;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        started = true;
        if (listener != null) {
            listener.onStartSuccess();
        }
    }
}
