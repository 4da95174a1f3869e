/*
 * Keeps one shared controller that reads from a hotspot manager whether the Wi-Fi access point is
 * on. Each update call copies that reading into apEnabled and logs it.
 */
package com.lantevan.modtrunk.network.wifi.ap;

import android.content.Context;

import app.crash.Logger;
import app.wifi.WifiHotspotManager;

/**
 * Keeps the Wi-Fi access point state that NetworkStatusReceiver refreshes on the AP broadcast.
 */
public class WifiApController {
    public static WifiApController instance;

    public final WifiHotspotManager hotspot;
    /**
     * Stays false until the first update call.
     */
    public boolean apEnabled;

    /**
     * Only the first call's context builds the instance; later calls ignore their context.
     */
    public static WifiApController getInstance(Context context) {
        if (instance == null) {
            instance = new WifiApController(context);
        }
        return instance;
    }

    public WifiApController(Context context) {
        hotspot = new WifiHotspotManager(context);
    }

    public void update() {
        apEnabled = hotspot.isWifiApEnabled();
        Logger.debug("WifiApController", "ap enabled:" + apEnabled);
    }
}
