package app.wifi.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.annotation.Nullable;

import app.crash.Logger;

/**
 * Used from Android Q to fill the controller's thisDevice at construction.
 */
public class DeviceInfoCallback implements WifiP2pManager.DeviceInfoListener {

    public final WifiP2pController owner;

    public DeviceInfoCallback(WifiP2pController owner) {
        this.owner = owner;
    }

    @Override
    public void onDeviceInfoAvailable(@Nullable WifiP2pDevice device) {
        // Stored even when null, so this can clear thisDevice. A later this-device broadcast
        // overwrites it.
        owner.thisDevice = device;
        if (device != null) {
            Logger.debug("PPPDevice", "wifip2p getDeviceStatus status is:" + device.status);
        }
    }
}
