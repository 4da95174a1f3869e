/*
 * Logs the result of a Wi-Fi P2P connect request at error level, with the reason code on failure;
 * the owner passed to the constructor is not kept.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.crash.Logger;

public class ConnectActionListener implements WifiP2pManager.ActionListener {

    public ConnectActionListener(WifiP2pController owner) {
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
