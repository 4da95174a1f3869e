/*
 * Reports GDTAdSdk start results to Logger.
 */
package app.listener;

import com.qq.e.comm.managers.GDTAdSdk;

import app.crash.Logger;

/**
 * @desc : 广点通的启动监听
 */
public class AdSdkStartListener implements GDTAdSdk.OnStartListener {

    @Override
    public void onStartFailed(Exception e) {
        // Only the exception's toString text is passed to Logger, so the stack trace is not
        // included.
        Logger.error("gdt onStartFailed:", e.toString());
    }

    @Override
    public void onStartSuccess() {
        Logger.info("onStartSuccess---------", "");
    }
}
