/*
 * Receives the result of a Wi-Fi P2P createGroup request: success is only logged, while failure
 * posts status event 540 with the reason through the owner's listener, cast to NetworkManager, and
 * then logs it.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.crash.Logger;
import app.network.NetworkManager;

public class CreateGroupListener implements WifiP2pManager.ActionListener {

    public final WifiP2pController owner;

    public CreateGroupListener(WifiP2pController owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        Logger.debug("PPPDevice", "BUSYwifip2p createGroup onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        ((NetworkManager)owner.listener).postStatusEvent(540, reason);
        Logger.error("PPPDevice", "wifip2p createGroup onFailure: " + reason);
    }
}
