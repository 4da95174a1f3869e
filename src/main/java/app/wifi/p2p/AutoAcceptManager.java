package app.wifi.p2p;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import java.lang.reflect.Proxy;

import app.crash.Logger;

/**
 * Accepts incoming Wi-Fi Direct connection requests without the system dialog. It installs a proxy
 * (PeerAutoAcceptHandler) as the framework's hidden WifiP2pManager.DialogListener; where the
 * framework has no such listener, nothing is installed and the system dialog stays.
 */
public class AutoAcceptManager {
    public interface AcceptListener {
        void onConnectionRequested(WifiP2pDevice device, WifiP2pConfig config);
    }

    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    public boolean initialState = true;

    public AutoAcceptManager(Context context, WifiP2pManager manager, WifiP2pManager.Channel channel) {
        this.manager = manager;
        this.channel = channel;
    }

    /**
     * true installs the accepting listener, false removes it.
     */
    public void init(boolean accept) {
        if (manager == null || channel == null) {
            return;
        }
        AcceptListener acceptor = new AcceptListener() {
            @Override
            public void onConnectionRequested(WifiP2pDevice device, WifiP2pConfig config) {
                manager.connect(channel, config, new ConnectActionListener(null));
            }
        };
        try {
            Class<?> dialogListener = Class.forName("android.net.wifi.p2p.WifiP2pManager$DialogListener");
            Object proxy = accept ? Proxy.newProxyInstance(dialogListener.getClassLoader(),
                    new Class<?>[]{dialogListener}, new PeerAutoAcceptHandler(this, acceptor)) : null;
            WifiP2pManager.class.getMethod("setDialogListener", WifiP2pManager.Channel.class, dialogListener)
                    .invoke(manager, channel, proxy);
        } catch (Exception e) {
            Logger.debug("PPPWifiDirectAutoAccept", "no dialog listener: " + e);
        }
    }
}
