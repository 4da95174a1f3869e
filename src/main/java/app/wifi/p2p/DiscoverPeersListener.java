/*
 * Handles the result of a peer-discovery request: on success it empties the controller's shared
 * peers collection and then logs; failure only logs the reason code.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.crash.Logger;

public class DiscoverPeersListener implements WifiP2pManager.ActionListener {
    public DiscoverPeersListener(WifiP2pController device){
        this.device = device;
    }


    public final WifiP2pController device;

    @Override
    public void onSuccess() {
        device.peers.clear();
        Logger.error("PPPDevice","wifip2p discoverPeers successful.");
    }

    @Override
    public void onFailure(int reasonCode) {
        Logger.error("PPPDevice","wifip2p discoverPeers failed reasonCode:" + reasonCode);
    }
}
