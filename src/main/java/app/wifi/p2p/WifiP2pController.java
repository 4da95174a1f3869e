/*
 * Drives Wi-Fi Direct for the app through one lazily made shared controller that gets the
 * WifiP2pManager, opens a channel on the main looper, registers an inner receiver for five P2P
 * broadcasts and starts an AutoAcceptManager. createGroup makes this device a group owner, and
 * once the owner's group is known the receiver hands its name, SSID, passphrase and frequency to
 * the listener's startGroupClient. As a client, each peers broadcast compares peer names with
 * fixDeviceName and sends a connect for a match, with the connected flag stopping repeat attempts
 * until it is cleared. Results and status changes go to the listener, which every call casts to
 * NetworkManager. fixDeviceName, networkName, passphrase and listener are public fields that this
 * class only reads.
 */
package app.wifi.p2p;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.MacAddress;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.core.App;
import app.crash.Logger;
import app.camera.model.CameraConfig;
import app.network.NetworkManager;

/**
 * WifiP2p 连接控制器
 */
@SuppressLint("MissingPermission")
public class WifiP2pController {

    /**
     * Obtained once in the constructor; it is null when the system offers no P2P service.
     */
    public WifiP2pManager wifiP2pManager;

    /**
     * Bound to the main looper, so every P2P callback in this class runs on the main thread.
     */
    public WifiP2pManager.Channel channel;

    public Context context;

    /**
     * Registered on the constructor's context for the state, peers, connection, this-device and
     * discovery actions.
     */
    public P2pBroadcastReceiver receiver;

    /**
     * Every use casts it to NetworkManager, so the object assigned here has to be one.
     */
    public WifiP2pListener listener;

    /**
     * Stops the peer-matching code from sending a second connect. It is set when a connect is
     * sent, and cleared on a successful removeGroup, on disconnect, when connection info shows
     * this device as a client, and when this device is connected as group owner.
     */
    public boolean connected = false;

    /**
     * The same list object is kept for the controller's lifetime; the receiver clears and refills
     * it in place.
     */
    public List<WifiP2pDevice> peers = null;

    /**
     * 当前频率
     */
    public int frequency = -1;

    /**
     * Name of the peer to connect to, used only by the peer matching in the receiver; while it is
     * null no peer matches and no connect is sent.
     */
    public String fixDeviceName;

    /**
     * Used with passphrase only on the SDK 39 and above connect path, where the builder joins that
     * exact group; below 39 the connect goes by address alone.
     */
    public String networkName;

    public String passphrase;

    /**
     * Started in its own initialState right after construction.
     */
    public AutoAcceptManager p2pHelper;

    /**
     * Identity and status of this device, filled by DeviceInfoCallback and by each this-device
     * broadcast; isDeviceConnected and the group-owner path read it.
     */
    public WifiP2pDevice thisDevice;


    public static WifiP2pController instance = null;

    /**
     * Created on the first call from App.context; if that context is null, the instance has no
     * manager, channel or helper, and later calls still return that same instance.
     */
    public static WifiP2pController getInstance() {
        if (instance == null) {
            instance = new WifiP2pController( App.context);
        }

        return instance;
    }

    public WifiP2pController(Context context) {

        // An early return here leaves every field null, p2pHelper included.
        if (context == null) {
            return;
        }

        this.context = context;

        //测试代码,获取Wifip2p是否支持方法
        Logger.error("PPPDevice", "wifip2p methodsSupport begin.");
        // Writes the name of every public WifiP2pManager method to the log at error level; a
        // reflection failure is printed and construction goes on.
        try {
            Method[] methods = WifiP2pManager.class.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Logger.error("PPPDevice", "wifip2p methodsSupport:" + methods[i].getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The channel, receiver and peers list are created only when the P2P service exists. So
        // the receiver never runs with a null wifiP2pManager or peers.
        wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (wifiP2pManager != null) {
            // No channel listener is given, so a lost channel is not reported back here.
            channel = wifiP2pManager.initialize(context, context.getMainLooper(), null);

            receiver = new P2pBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
            filter.addAction(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION);
            // From here on the receiver can run for any of the five actions, reading the fields
            // set above.
            context.registerReceiver(receiver, filter);

            // requestDeviceInfo exists only from Android Q. On older versions thisDevice is filled
            // only by the this-device broadcast.
            if(thisDevice == null && Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.Q ){
                if(wifiP2pManager!=null) {
                    wifiP2pManager.requestDeviceInfo(channel, new DeviceInfoCallback(this));
                }
                else {
                    Logger.error("PPPDevice", "wifip2p getDeviceStatus failed,"
                            + "WifiP2pManager is null.");
                }
            }

            // Created after registration, so the list exists before any peers callback can refill
            // it.
            if (peers == null) {
                peers = new ArrayList<WifiP2pDevice>();
            }

        } else {
            Logger.error("PPPDevice", "wifip2p construct failed,"
                    + "WifiP2pManager is null.");
        }

         // Built even when wifiP2pManager and channel are null.
         p2pHelper = new AutoAcceptManager( context, wifiP2pManager,
                channel);
        // Runs even when the P2P service is missing, so the helper always starts once a context is
        // given.
        p2pHelper.init(p2pHelper.initialState);

        Logger.error("PPPDevice", "wifip2p P2pManager construct end.");

    }




    //创建Wifi Group
    public void createGroup() {
        // Without a P2P service nothing is requested and no listener is called.
        if (wifiP2pManager == null) {
            return;
        }
        // At API 39 and above the group gets a fixed network name and band, a passphrase drawn
        // afresh for each group (the group info hands it to the QR code), and is not persistent.
        // The result goes to CreateConfiguredGroupListener.
        if (Build.VERSION.SDK_INT >= 39) {

            // "%016x" pads the random 64-bit value to 16 hex digits, and negative values are
            // printed in their two's-complement form; for example 255 becomes 00000000000000ff, so
            // the passphrase is always 16 characters long.
            WifiP2pConfig config = new WifiP2pConfig.Builder()
                    .setNetworkName("DIRECT-Ci-happy123")
                    .setPassphrase(String.format("%016x", new SecureRandom().nextLong()))
                    .enablePersistentMode(false)
                    .setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_5GHZ)
                    .build();

            wifiP2pManager.createGroup(channel, config, new CreateConfiguredGroupListener(this));
        } else {
            // Below SDK 39 the current group is looked up first, and a new default group is
            // started only after an existing one has been removed. If the removal fails, no group
            // is created and only the reason is logged.
            wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {
                    if (group != null) {
                        wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
                            @Override
                            public void onSuccess() {
                                startGroup(WifiP2pController.this);
                                Logger.debug("PPPDevice",
                                        "wifip2p removeGroup onSuccess");
                            }

                            @Override
                            public void onFailure(int reason) {
                                Logger.debug("PPPDevice",
                                        "wifip2p removeGroup onFailure reason:" + reason);
                            }
                        });
                    } else {
                        // With no current group the new group is started at once.
                        startGroup(WifiP2pController.this);
                    }
                }
            });
        }
        // Logged as soon as the requests are queued; the group itself is created later, inside a
        // callback.
        Logger.debug("PPPDevice", "wifip2p createGroup done.");
    }

    /**
     * Static, taking the controller, so the removal callback above can call it; it creates a group
     * without a config and leaves failures to CreateGroupListener.
     */
    public static void startGroup(WifiP2pController instance) {
        if (instance.wifiP2pManager != null && instance.channel != null) {
            instance.wifiP2pManager.createGroup(instance.channel,
                    new CreateGroupListener(instance));
        } else {
            Logger.error("PPPDevice", "wifip2p createGroup failed,"
                    + "WifiP2pManager is null.");
        }
    }

    /**
     * Removes only an existing group; when none exists nothing else happens. A successful removal
     * clears connected, so a matching peer can be connected again.
     */
    public void removeGroup() {
        if (wifiP2pManager != null && channel != null) {
            wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
                @Override
                public void onGroupInfoAvailable(WifiP2pGroup group) {
                    if (group != null) {
                        wifiP2pManager
                                .removeGroup(channel,
                                        new WifiP2pManager.ActionListener() {
                                            @Override
                                            public void onSuccess() {
                                                connected = false;
                                                Logger.debug("PPPDevice",
                                                        "wifip2p removeGroup onSuccess");
                                            }

                                            @Override
                                            public void onFailure(int reason) {
                                                Logger.debug("PPPDevice",
                                                        "wifip2p removeGroup onFailure reason:"
                                                                + reason);
                                            }
                                        });
                    }
                }
            });
        } else {
            Logger.error("PPPDevice", "wifip2p removeGroup failed,"
                    + "WifiP2pManager is null.");
        }
    }

    /**
     * 本机P2P设备是否已连接
     *
     * @return true表示已连接
     */
    public boolean isDeviceConnected() {
        // True only when thisDevice is known and its status is CONNECTED.
        return thisDevice != null
                && thisDevice.status == WifiP2pDevice.CONNECTED;
    }

    /**
     * An inner class, so it reads and writes the controller's fields directly; it runs on the main
     * thread because it was registered without a handler.
     */
    public class P2pBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.error("PPPDevice",
                    "P2pBroadcast onReceive------ action:" + action);

            // A broadcast with no action is ignored after logging.
            if (action == null) {
                return;
            }

            // Each known action string is mapped to a local code so that one switch can handle it;
            // an unknown action keeps ACTION_DEFAULT and matches no case.
            final int ACTION_DEFAULT = 0;
            final int ACTION_THIS_DEVICE = 1;
            final int ACTION_CONNECTION = 2;
            final int ACTION_PEERS = 3;
            final int ACTION_DISCOVERY = 4;
            final int ACTION_STATE = 5;

            int index = ACTION_DEFAULT;
            if (TextUtils.equals(action, WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)) {
                index = ACTION_STATE;
            } else if (TextUtils.equals(action, WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)) {
                index = ACTION_THIS_DEVICE;
            } else if (TextUtils.equals(action, WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)) {
                index = ACTION_CONNECTION;
            } else if (TextUtils.equals(action, WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)) {
                index = ACTION_PEERS;
            } else if (TextUtils.equals(action,
                    WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)) {
                index = ACTION_DISCOVERY;
            }

            switch (index) {
                case ACTION_STATE:
                    // -100 is used when the extra is absent, and it leads to the disabled branch
                    // below.
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -100);
                    Logger.error("PPPDevice",
                            "WIFI_P2P_STATE_CHANGED_ACTION__ state:" + state);
                    if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        // The group details are queried only from Q; below Q only the connection
                        // info request further down runs.
                        if (wifiP2pManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            wifiP2pManager.requestGroupInfo(channel,
                                    new WifiP2pManager.GroupInfoListener() {
                                        @Override
                                        public void onGroupInfoAvailable(WifiP2pGroup group) {
                                            if (group != null) {
                                                String ssid = group.getNetworkName();
                                                String pass = group.getPassphrase();

                                                // Only a group owner hands its name, SSID,
                                                // passphrase and frequency to the listener. The name
                                                // falls back to the SSID while thisDevice is
                                                // unknown.
                                                if (group.isGroupOwner()) {
                                                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                                        frequency = group.getFrequency();
                                                    } else {
                                                        frequency = WifiDevice
                                                                .getInstance()
                                                                .getFrequency();
                                                    }
                                                    ((NetworkManager) listener).startGroupClient(
                                                            thisDevice != null ? thisDevice.deviceName : ssid,
                                                                    ssid,
                                                            pass,frequency);
                                                }
                                                Logger.error("PPPDevice",
                                                        "state onGroupInfoAvailable ssid:" + ssid + " groupowner:" + group.isGroupOwner() + "fre:"
                                                        + frequency);
                                            } else {
                                                Logger.debug("PPPDevice",
                                                        "group is null.");
                                            }
                                        }
                                    });
                            Logger.debug("PPPDevice",
                                    "state change sdk:" + Build.VERSION.SDK_INT);
                        }

                        // Runs each time P2P turns on, on every SDK level: if this device is
                        // already a client in a formed group, the owner's address is reported to
                        // the listener.
                        wifiP2pManager.requestConnectionInfo(channel,
                                new WifiP2pManager.ConnectionInfoListener() {
                                    @Override
                                    public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                        boolean isOwner = info.isGroupOwner;

                                        if (!isOwner && info.groupOwnerAddress != null) {
                                            // The address's toString here starts with a slash
                                            // before the numeric form, which substring(1) removes.
                                            String address = info.groupOwnerAddress.toString().substring(1);
                                            ((NetworkManager) listener).onConnectResult(500, isOwner, "0.0.0.0", address);
                                        }
                                    }
                                });

                        Logger.debug("PPPDevice", "wifip2p enabled.");
                    } else {
                        Logger.debug("PPPDevice", "wifip2p disenabled.");
                    }
                    break;
                case ACTION_THIS_DEVICE:
                    Logger.error("PPPDevice", "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION__");
                    // Each broadcast replaces thisDevice, overwriting what DeviceInfoCallback
                    // stored earlier.
                    WifiP2pDevice device = intent
                            .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    Logger.debug("PPPDevice",
                            "wifip2p self DeviceName:" + device.deviceName
                                    + " DeviceAddress:" + device.deviceAddress
                                    + " Status:" + device.status);
                    Logger.debug("PPPDevice", "WifiP2pDevice info toString:"
                            + device.toString());
                    thisDevice = device;

                    // The cases here cover every WifiP2pDevice status: CONNECTED, INVITED, FAILED,
                    // UNAVAILABLE and AVAILABLE.
                    switch (device.status) {
                        case WifiP2pDevice.CONNECTED: {
                            // Returns from onReceive rather than breaking; with no manager there
                            // is nothing to query.
                            if (wifiP2pManager == null || channel == null) {
                                return;
                            }
                            wifiP2pManager.requestGroupInfo(channel,
                                    new WifiP2pManager.GroupInfoListener() {
                                        @Override
                                        public void onGroupInfoAvailable(WifiP2pGroup group) {
                                            // A group that has no owner role for this device is
                                            // only logged; startGroupClient is called only when
                                            // this device owns the group.
                                            if (group != null) {

                                                String ssid = group.getNetworkName();
                                                String pass = group.getPassphrase();
                                                if (group.isGroupOwner()) {
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                                        frequency = group.getFrequency();
                                                    } else {
                                                        // Below Q the frequency comes from WifiDevice
                                                        // instead of from the group.
                                                        frequency = WifiDevice.getInstance()
                                                                .getFrequency();
                                                    }

                                                    ((NetworkManager) listener).startGroupClient(
                                                            device.deviceName,
                                                            ssid,
                                                            pass,
                                                            frequency);
                                                    // Cleared so that the peer-matching path can send a
                                                    // connect again later.
                                                    connected = false;
                                                    Logger.error("PPPDevice",
                                                            "onGroupInfoAvailable ssid:" + ssid
                                                                    + " fre:" + frequency);
                                                }
                                                Logger.error("PPPDevice",
                                                        "group toString:"
                                                                + group.toString());
                                            }
                                        }
                                    });
                            break;
                        }
                        // These three statuses are passed to the listener as status event 501,
                        // together with the status value.
                        case WifiP2pDevice.INVITED:
                        case WifiP2pDevice.FAILED:
                        case WifiP2pDevice.UNAVAILABLE: {
                            ((NetworkManager) listener).postStatusEvent(501, device.status);
                            Logger.error("PPPDevice",
                                    "PP failed Status:" + device.status);
                            break;
                        }
                        // When this device goes back to AVAILABLE, any running videoRtc stream is
                        // stopped, the connection info is marked disconnected, and a
                        // CameraConfig(501, 3) event is posted.
                        case WifiP2pDevice.AVAILABLE: {

                            if(((NetworkManager)listener).videoRtc.isCommStarted())
                                ((NetworkManager)listener).videoRtc.commRecvStop_();
                            ((NetworkManager)listener).connectionInfo.connected = false;
                            ((NetworkManager)listener).postEvent(new CameraConfig(501, 3));
                            break;
                        }
                    }

                    break;
                case ACTION_CONNECTION:
                    Logger.error("PPPDevice",
                            "WIFI_P2P_CONNECTION_CHANGED_ACTION__");
                    // The group extra is used only to log its clients and their count.
                    WifiP2pGroup p2pGroup = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                    if (p2pGroup != null) {

                        int size = p2pGroup.getClientList().size();
                        if (size > 0) {
                            for (WifiP2pDevice dev : p2pGroup.getClientList()) {
                                String address = dev.deviceAddress;
                                if (dev.status == WifiP2pDevice.CONNECTED) {
                                    Logger.error("PPPDevice",
                                            "__device:" + dev.deviceName
                                                    + " connected.");
                                }
                                Logger.error("PPPDevice",
                                        "device toString:" + dev.toString());
                            }
                        }
                        Logger.error("PPPDevice", "wifip2p client size:" + size);
                    }
                    NetworkInfo networkInfo = intent
                            .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    // A missing manager or channel, missing network info, or a network that is not
                    // connected is treated as a disconnect: peers are emptied and connected is
                    // cleared, so the next matching peer gets a new connect.
                    if (wifiP2pManager == null || channel == null
                            || networkInfo == null || !networkInfo.isConnected()) {
                        peers.clear();
                        connected = false;
                        Logger.error("PPPDevice", "wifip2p 与p2p设备已断开连接 info toString:"
                                + networkInfo);
                        break;
                    }

                    // Only a connected network reaches this request for the roles and the owner's
                    // address.
                    wifiP2pManager.requestConnectionInfo(channel,
                            new WifiP2pManager.ConnectionInfoListener() {
                                @Override
                                public void onConnectionInfoAvailable(WifiP2pInfo info) {
                                    if (info == null) {
                                        return;
                                    }
                                    if (thisDevice != null) {
                                        Logger.debug("PPPDevice",
                                                "wifip2p onConnectionInfoAvailable myname:"
                                                        + thisDevice.deviceName
                                                        + " myaddr:"
                                                        + thisDevice.deviceAddress);
                                    }

                                    // Without an owner address nothing is reported to the
                                    // listener.
                                    if (info.groupOwnerAddress!=null) {
                                        // A client clears connected while an owner keeps its flag;
                                        // both then report the owner's address with their role
                                        // through onConnectResult.
                                        if(!info.isGroupOwner){
                                            connected = false;
                                        }
                                        String address = info.groupOwnerAddress.toString().substring(1);
                                        ((NetworkManager) listener).onConnectResult(500, info.isGroupOwner,"0.0.0.0",address);
                                        Logger.debug("PPPDevice",
                                                "wifip2p isGroupOwner:" + info.isGroupOwner
                                                        + " groupFormed:" + info.groupFormed
                                                        + " groupOwnerAddress:"
                                                        + info.groupOwnerAddress.toString().substring(1));

                                        String groupIP = info.groupOwnerAddress.toString().substring(1);
                                    }
                                }
                            });
                    Logger.error("PPPDevice", "wifip2p 已连接p2p设备");

                    break;
                case ACTION_PEERS:
                    Logger.error("PPPDevice",
                            "WIFI_P2P_PEERS_CHANGED_ACTION__");

                    if (wifiP2pManager != null && channel != null) {
                        // The list carried in the intent is used only for its size in the log
                        // below.
                        WifiP2pDeviceList deviceList = intent
                                .getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                        Logger.warn("PPPDevice",
                                "EXTRA_P2P_DEVICE_LIST device size:"
                                        + deviceList.getDeviceList().size());

                        // The list that is actually matched comes from a fresh requestPeers
                        // answer.
                        wifiP2pManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
                            @RequiresApi(api = Build.VERSION_CODES.Q)
                            @Override
                            public void onPeersAvailable(WifiP2pDeviceList peersList) {
                                // Cleared and refilled in place, so other references to peers see
                                // the new contents.
                                peers.clear();
                                peers.addAll(peersList.getDeviceList());
                                Logger.debug("PPPDevice", "wifip2p onPeersAvailable,"
                                        + "size:" + peers.size() + " list size:"
                                        + peersList.getDeviceList().size());
                                for (WifiP2pDevice peerDevice : peers) {
                                    if (peerDevice.status == WifiP2pDevice.CONNECTED) {
                                        Logger.debug("PPPDevice", "wifip2p client CONNECTED:"
                                                + peerDevice.deviceAddress);
                                    }

                                    Logger.debug("PPPDevice",
                                            "discover mFixDeviceName:" + fixDeviceName
                                                    + " find deviceName:" + peerDevice.deviceName);

                                    // The whole name must match: fixDeviceName is the owner's
                                    // device name, or its group SSID "DIRECT-xy-<device name>"
                                    // while that name was unknown. An empty name or a part of
                                    // the name matches nothing.
                                    String peerName = peerDevice.deviceName.trim();
                                    // Worked case: fixDeviceName "DIRECT-ab-Cam" with a peer named
                                    // " Cam " trims to "Cam"; the pattern "DIRECT-..-" plus the
                                    // quoted "Cam" matches, and "Ca" does not, because matches
                                    // needs the whole string. Pattern.quote keeps characters such
                                    // as "." in a device name literal.
                                    if (fixDeviceName != null && !peerName.isEmpty()
                                            && (fixDeviceName.equals(peerName)
                                            || fixDeviceName.matches("DIRECT-..-" + Pattern.quote(peerName)))) {
                                        Logger.debug("PPPDevice",
                                                "__find device by name successful" + " toString:"
                                                        + peerDevice.toString());
                                        // connected is set as soon as the request is sent, not on
                                        // success, so later matching peers in this loop and later
                                        // broadcasts send no further connect until one of the
                                        // resets listed on the field clears it.
                                        if (!connected) {
                                            ((NetworkManager) listener).postStatusEvent(503, 3);
                                            connectMacAddress(peerDevice.deviceAddress,
                                                    networkName, passphrase);
                                            connected = true;
                                        }
                                    }
                                }
                            }
                        });
                    }
                    break;
                case ACTION_DISCOVERY:
                    // The discovery state is only logged; it changes no field.
                    int stateExtra = intent.getIntExtra(
                            WifiP2pManager.EXTRA_DISCOVERY_STATE, -100);
                    Logger.error("PPPDevice",
                            "WIFI_P2P_DISCOVERY_CHANGED_ACTION__ state:" + stateExtra);
                    break;
            }
        }
    }

    /**
     * Below SDK 39 the peer is connected by its address with push-button WPS, and ssid and pass
     * are not used. From 39 on, a builder config with the network name, passphrase and address is
     * sent. Results go to ConnectStatusListener or ConnectListener.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void connectMacAddress(final String macAddress,
                                   final String ssid,
                                   final String pass) {
        if (wifiP2pManager == null) {
            return;
        }

        Logger.error("PPPDevice", "connectMacAddressQ:" + macAddress
                + " ssid:" + ssid);

        if (Build.VERSION.SDK_INT < 39) {
            if (wifiP2pManager != null) {
                Logger.debug("PPPDevice", "connectMacAddress:"
                        + macAddress);
                WifiP2pConfig config = new WifiP2pConfig();

                config.deviceAddress = macAddress;
                config.wps.setup = android.net.wifi.WpsInfo.PBC;

                wifiP2pManager.connect(channel, config, new ConnectStatusListener(WifiP2pController.this));
            }
        } else {
            WifiP2pConfig.Builder config = new WifiP2pConfig.Builder();
            config.setNetworkName(ssid);
            config.setPassphrase(pass);
            // fromString parses the peer's colon-separated deviceAddress into a MacAddress; a
            // malformed string throws IllegalArgumentException.
            config.setDeviceAddress(MacAddress.fromString(macAddress));

            wifiP2pManager.connect(channel, config.build(), new ConnectListener(WifiP2pController.this));
        }
    }
}
