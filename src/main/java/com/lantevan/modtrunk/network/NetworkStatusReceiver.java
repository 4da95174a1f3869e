/*
 * A broadcast receiver that logs Wi-Fi broadcasts and asks the access point controller to refresh
 * when an AP state broadcast carries a state whose last digit is 1.
 */
package com.lantevan.modtrunk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import app.crash.Logger;
import com.lantevan.modtrunk.network.wifi.ap.WifiApController;

public class NetworkStatusReceiver extends BroadcastReceiver{

    private final String logTag = "NetworkStatusReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
            WifiApController apController = WifiApController.getInstance(context);
            int wifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            // The state is tested by its last digit, so 1 and 11 both pass; a missing extra yields
            // -1, and in Java -1 % 10 is -1, so no update follows.
            if(1 == wifiApState%10) {
                apController.update();
            }
        }
        // Runs for every action received, not only AP state changes, with -1 logged when the state
        // extra is absent.
        Logger.debug(logTag, "wifi__" + intent.getAction() + " status:" + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
        // Only some broadcasts carry network info, so its subtype name is logged only when the
        // extra is present.
        if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
            NetworkInfo
                    networkInfo =
                    intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Logger
                    .debug(logTag,
                            "wifi__ info--------------------"
                                    + networkInfo.getSubtypeName()
                    );
        }
    }
}
