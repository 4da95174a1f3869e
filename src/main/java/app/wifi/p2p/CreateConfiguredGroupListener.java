/*
 * Handles the result of a group-creation request: success is only logged, while a failure whose
 * reason is BUSY first asks the shared controller to remove its group, then logs.
 */
package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.crash.Logger;

public class CreateConfiguredGroupListener implements WifiP2pManager.ActionListener {

    public final WifiP2pController device;

    public CreateConfiguredGroupListener(WifiP2pController device) {
        this.device = device;
    }

    @Override
    public void onSuccess() {
        Logger.debug("PPPDevice","wifip2p createGroupPara onSuccess");
    }

    @Override
    public void onFailure(int reason) {
        if (reason == WifiP2pManager.BUSY){
            device.removeGroup();
        }
        Logger.debug("PPPDevice","wifip2p createGroupPara onFailure: " + reason);
    }
}
