package com.lantevan.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.network.NetworkManager;
import app.wifi.p2p.DiscoverPeersListener;
import app.wifi.p2p.WifiDevice;
import app.wifi.p2p.WifiP2pController;

/**
 * The app's service for the peer link. Its context is the one NetworkManager is built from, and
 * its binder runs the connect jobs the QR scanner asks for.
 */
public class RealTimeService extends Service {
    public static Context serviceContext;

    public final IBinder binder = new RemoteBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static class RemoteBinder extends Binder implements IRealTimeService {
        /**
         * P2P path (mode 1): looks for the peer named in the code; the peer list handler connects
         * to it with this group name and passphrase. Returns 0 without the P2P service.
         */
        @Override
        public int connect(String name, String ssid, String pass, int mode) {
            NetworkManager.getInstance().connectionMode = 1;
            WifiP2pController controller = NetworkManager.getInstance().p2pDevice;
            if (controller == null || controller.wifiP2pManager == null) {
                return 0;
            }
            controller.fixDeviceName = name;
            controller.networkName = ssid;
            controller.passphrase = pass;
            controller.wifiP2pManager.discoverPeers(controller.channel, new DiscoverPeersListener(controller));
            return 1;
        }

        /**
         * Wi-Fi path (mode 2): joins the peer's group as a Wi-Fi network by ssid and password (addr
         * is the peer's device name, no BSSID); its CONNECTED event starts the command channel
         * towards the gateway.
         */
        @Override
        public void connectWifi(String addr, String ssid, String pass, int mode) {
            NetworkManager.getInstance().connectionMode = 2;
            NetworkManager.getInstance().ownerAddr = ssid;
            WifiDevice.getInstance().connectWifi(ssid, pass, null, false);
        }
    }
}
