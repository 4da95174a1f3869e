/*
 * Logs the outcome of a Wi-Fi Direct action request at error level, using the connect messages and
 * the numeric failure reason on failure.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.crash.Logger;

public class ConnectStatusListener implements WifiP2pManager.ActionListener {

    public ConnectStatusListener(WifiP2pController device) {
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
