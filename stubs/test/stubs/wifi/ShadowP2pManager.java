package stubs.wifi;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Stands in for the Wi-Fi Direct framework calls that Robolectric's ShadowWifiP2pManager leaves
 * out (they would reach the system service): the device info answers device (set by a test, null
 * at first), discovery and cancel succeed, and the peer list holds peers (empty until a test adds
 * to it, and it clears them).
 */
@Implements(WifiP2pManager.class)
public class ShadowP2pManager extends ShadowWifiP2pManager {
    public static WifiP2pDevice device;
    public static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Implementation
    protected void requestDeviceInfo(WifiP2pManager.Channel channel, WifiP2pManager.DeviceInfoListener listener) {
        post(() -> listener.onDeviceInfoAvailable(device));
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        post(listener::onSuccess);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        post(listener::onSuccess);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = new WifiP2pDeviceList(new ArrayList<>(peers));
        post(() -> listener.onPeersAvailable(list));
    }
}
