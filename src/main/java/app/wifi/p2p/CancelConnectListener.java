/*
 * Receives the result of a Wi-Fi Direct cancel-connect request and only logs, at debug level,
 * whether it succeeded or failed.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.crash.Logger;

public class CancelConnectListener implements WifiP2pManager.ActionListener {

    public CancelConnectListener(WifiP2pController device) {
    }

    @Override
    public void onSuccess() {
        Logger.debug("PPPDevice", "cancelConnect success.");
    }

    @Override
    public void onFailure(int reason) {
        Logger.debug("PPPDevice", "cancelConnect failed.");
    }
}
