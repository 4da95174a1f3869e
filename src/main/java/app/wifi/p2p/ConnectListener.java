/*
 * Receives the result of a Wi-Fi Direct connect request and logs it at error level, with the
 * platform's numeric reason on failure.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.crash.Logger;

public class ConnectListener implements WifiP2pManager.ActionListener {

    public ConnectListener(WifiP2pController device) {
    }

    @Override
    public void onSuccess() {
        Logger.error("PPPDevice", "wifip2p connect onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        Logger.error("PPPDevice", "wifip2p connect onFailure reason:" + reason);
    }
}
