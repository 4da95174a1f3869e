/*
 * Wraps the platform WifiManager in a lazily created singleton that joins a WPA2 network, reads
 * the current address, gateway, frequency and band support, and turns Wi-Fi broadcasts into
 * CameraConfig events on the default EventBus. Construction registers a WifiStateReceiver, which
 * maps broadcasts to event types under category 200: 201 for radio state, 202 for connection state
 * and 203 for signal strength. On Android Q and later connectWifi adds a network suggestion and
 * requests a specifier-bound network, posting the connected 202 event from its callback. Below Q
 * the connected event comes from the receiver instead, and only for networks that look like the
 * peer-to-peer group. The accessors return null, -1 or false when no WifiManager is held.
 */
package app.wifi.p2p;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import androidx.annotation.NonNull;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.camera.model.CameraConfig;
import app.crash.Logger;
import app.network.NetworkManager;
import app.core.App;
import app.common.util.BitmapUtil;

/**
 * Lint's missing-permission warnings are silenced for the whole class; the platform still checks
 * its permissions when each call runs.
 */
@SuppressLint("MissingPermission")
public class WifiDevice {
    /**
     * Stays null when the constructor got a null context; each accessor and the receiver check it
     * before use.
     */
    public WifiManager wifiManager;
    public Context context;
    /**
     * Built on the first getInstance call; the constructor is public, so further instances can
     * exist, each registering its own receiver.
     */
    public static WifiDevice instance;

    /**
     * Posts a CameraConfig with category 200 and the given type and code, e.g. type 203 with an
     * RSSI of -60 as the code.
     */
    public static void postEvent(WifiDevice device, int type, int code) {
        EventBus.getDefault().post(new CameraConfig(200, type, code));
    }

    /**
     * If App.context is null on the first call, the kept instance has no WifiManager and no
     * receiver, and later calls return that same instance.
     */
    public static WifiDevice getInstance() {
        if (instance == null)
            instance = new WifiDevice(App.context);
        return instance;
    }

    /**
     * A null context leaves every field null and registers nothing.
     */
    public WifiDevice(Context context) {
        if (context == null)
            return;
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        receiver = new WifiStateReceiver();
        // WIFI_STATE, NETWORK_STATE, SCAN_RESULTS and RSSI are handled in onReceive; NETWORK_IDS
        // and SUPPLICANT_STATE match no case there and only reach its final log line.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentfilter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        intentfilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentfilter.addAction("android.net.wifi.RSSI_CHANGED");

        // Registered without a handler, so onReceive runs on the main thread of the given context.
        context.registerReceiver(receiver, intentfilter);

        // is5GSupported reads wifiManager, so it must run after the assignment above.
        Logger.debug("WifiDevice_","WifiDevice created 5gband:"+is5GSupported());
    }


    /**
     * Does nothing below API 29 (Q). A null bssid accepts any access point with the SSID;
     * isRetried removes a matching suggestion before adding it. The outcome is reported later as
     * an event, not through a return value.
     */
    public final void connectWifi(String ssid, String pwd, String bssid, boolean isRetried) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Logger.debug("WifiDevice_","connectWifiQ ssid:"+ssid);
            WifiNetworkSuggestion networkSuggestion =
                    new WifiNetworkSuggestion.Builder()
                            .setSsid(ssid)
                            .setWpa2Passphrase(pwd)
                            .setIsAppInteractionRequired(false)
                            .build();

            final List<WifiNetworkSuggestion> list = new ArrayList<>();
            list.add(networkSuggestion);

            // A local WifiManager from the application context shadows the field, so this path
            // does not depend on the field being set.
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(isRetried)
                wifiManager.removeNetworkSuggestions(list);

            int status = wifiManager.addNetworkSuggestions(list);

            // A duplicate status recurses with isRetried true, which removes the suggestion first
            // and then does the whole connection; this outer call keeps its duplicate status and
            // so stops after the switch.
            switch (status) {
                case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE:
                    // replace the already registered suggestion and try again
                    connectWifi(ssid, pwd, bssid,true);
                    break;
            }

            // Success means the suggestion was accepted; any other status ends the call without a
            // network request.
            if(status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS)
            {
                // The specifier pins the request to this SSID and passphrase, plus the BSSID when
                // given; MacAddress.fromString throws IllegalArgumentException for a malformed
                // string.
                WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
                builder.setSsid(ssid);
                builder.setWpa2Passphrase(pwd);
                if(bssid != null) {
                    builder.setBssid(MacAddress.fromString(bssid));
                }
                WifiNetworkSpecifier wifiNetworkSpecifier = builder.build();
                // Removing the INTERNET capability lets a Wi-Fi link with no Internet access still
                // satisfy the request.
                NetworkRequest.Builder request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .setNetworkSpecifier(wifiNetworkSpecifier);
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // The request is answered asynchronously; connectWifi returns before any of these
                // callbacks run.
                connectivityManager.requestNetwork(request.build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        super.onAvailable(network);
                        // Binding routes the process's new sockets over this network even when the
                        // system default network is a different one.
                        connectivityManager.bindProcessToNetwork(network);
                        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                        // The first DNS server is reported as the gateway. A link with none (or no
                        // link properties) reports a null gateway, and connectGroup falls back to
                        // the group owner's fixed address.
                        InetAddress gateway = linkProperties == null || linkProperties.getDnsServers().isEmpty()
                                ? null : linkProperties.getDnsServers().get(0);
                        // Type 202 with CONNECTED's ordinal, 1 in NetworkInfo.State (CONNECTING 0,
                        // CONNECTED 1, ...), the same event shape the receiver posts below Q.
                        CameraConfig config = new CameraConfig(200, 202, NetworkInfo.State.CONNECTED.ordinal());
                        config.ssid = ssid;
                        config.localIp = getLocalIp();
                        config.gateway = gateway == null ? null : gateway.toString().substring(1);
                        EventBus.getDefault().post(config);
                        Logger.debug("WifiDevice_","onAvailable ssid:" + ssid + " localip:" + getLocalIp() + " gateway:" + config.gateway);
                    }

                    // These remaining callbacks only log; losing the network or failing the
                    // request posts no event.
                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        Logger.debug("WifiDevice_","The default network changed capabilities: " + networkCapabilities);
                    }

                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                        Logger.debug("WifiDevice_","The default network changed link properties: " + linkProperties);
                    }

                    @Override
                    public void onLost(Network network) {
                        Logger.debug("WifiDevice_","The application no longer has a default network. The last default network was " + network);
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        Logger.debug("WifiDevice_","onUnavailable.");
                    }
                });
            }
        }
    }

    public String getLocalIp(){
        if (wifiManager == null)
            return null;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return intToIp(wifiInfo.getIpAddress());
    }

    /**
     * WifiInfo reports the frequency in MHz; -1 means no WifiManager is held. The full WifiInfo is
     * also logged at error level.
     */
    public int getFrequency(){
        if (wifiManager == null)
            return -1;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int freq = wifiInfo.getFrequency();

        Logger.error("WifiDevice_", "wifi info:" + wifiInfo.toString());
        return freq;
    }

    /**
     * Takes the gateway from the legacy DhcpInfo and formats it the same way as the local address.
     */
    public String getGatewayIp(){
        if (wifiManager == null)
            return null;
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            return intToIp(dhcpInfo.gateway);
        }
        return null;
    }

    public String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }



    /**
     * With no WifiManager this reports no 5 GHz support.
     */
    public boolean is5GSupported(){
        if (wifiManager != null)
            return wifiManager.is5GHzBandSupported();
        return false;
    }

    public boolean isWifiEnabled(){
        if (wifiManager == null)
            return false;
        return wifiManager.isWifiEnabled();
    }

    /**
     * Returns the platform's result; from API 29 the platform refuses this for apps targeting that
     * level and returns false.
     */
    public boolean setWifiEnabled(boolean enabled){
        if (wifiManager == null)
            return false;

        return wifiManager.setWifiEnabled(enabled);
    }


    /**
     * An inner class, so it reads the enclosing object's wifiManager and context and posts events
     * through WifiDevice.this.
     */
    public class WifiStateReceiver extends BroadcastReceiver {
        public WifiStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with no action, or a missing WifiManager, are dropped without even the final
            // log. WifiInfo is read once here and shared by the connected and RSSI branches.
            if (intent.getAction() != null && wifiManager!= null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                String action = intent.getAction();
                byte actionType;
                // The literals equal the WifiManager action constants registered in the
                // constructor; each maps to a small type code for the second switch, with -1 for
                // anything else.
                switch (action) {
                    case "android.net.wifi.WIFI_STATE_CHANGED":
                        actionType = 0;
                        break;
                    case "android.net.wifi.RSSI_CHANGED":
                        actionType = 3;
                        break;
                    case "android.net.wifi.STATE_CHANGE":
                        actionType = 1;
                        break;
                    case "android.net.wifi.SCAN_RESULTS":
                        actionType = 2;
                        break;
                    default:
                        actionType = -1;
                        break;
                }

                String statemsg = "";
                switch (actionType) {
                    case 0:
                        // "wifi_state" is the WifiManager state extra; a missing extra yields -1,
                        // which is still posted as a 201 event but logs nothing because no case
                        // matches.
                        int state = intent.getIntExtra("wifi_state", -1);

                        postEvent(WifiDevice.this, 201, state);
                        switch (state) {
                            case WifiManager.WIFI_STATE_ENABLING:
                                statemsg = "networkInfo=WIFI_STATE_ENABLING";
                                break;
                            case WifiManager.WIFI_STATE_ENABLED:
                                statemsg = "networkInfo=WIFI_STATE_ENABLED";
                                break;
                            case WifiManager.WIFI_STATE_DISABLING:
                                statemsg = "networkInfo=WIFI_STATE_DISABLING";
                                break;
                            case WifiManager.WIFI_STATE_DISABLED:
                                statemsg = "networkInfo=WIFI_STATE_DISABLED";
                                break;
                            case WifiManager.WIFI_STATE_UNKNOWN:
                                statemsg = "networkInfo= WIFI_STATE_UNKNOWN";
                                break;
                        }
                        if (!statemsg.isEmpty())
                            Logger.debug("WifiDevice_", statemsg);
                        break;
                    case 1:
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        if (networkInfo != null) {
                            // getSSID wraps a UTF-8 name in double quotes; stripping them gives
                            // plain text for comparison and reporting.
                            String SSID = wifiInfo.getSSID().replace("\"", "");
                            String localip = BitmapUtil.intToIp(wifiInfo.getIpAddress());
                            Logger.warn("WifiDevice_", "networkInfo= NETWORK_STATE_CHANGED_ACTION status:" + networkInfo.getState() + " name:" + SSID);
                            // States other than CONNECTED are posted as 202 events, except
                            // DISCONNECTED, which is posted only while NetworkManager's
                            // connectionInfo reports not connected. E.g. CONNECTING posts code 0,
                            // while DISCONNECTED (code 4) with connected true posts nothing.
                            if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                                // Set only before Q, when the SSID equals NetworkManager's
                                // ownerAddr, contains "DIRECT", or the local address contains
                                // "192.168.49"; any one of the three is enough.
                                boolean wifiNameLegal = false;
                                // before Q, only report networks that look like the peer-to-peer group
                                if ((android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && SSID != null && (SSID.equals(NetworkManager.getInstance().ownerAddr) || SSID.contains("DIRECT") || localip.contains("192.168.49")))
                                    wifiNameLegal = true;
                                // On Q and later the connected event comes from connectWifi's
                                // network callback, so this branch only logs there.
                                if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    if (wifiNameLegal) {
                                        // Same shape as connectWifi's event, but the gateway here
                                        // comes from DHCP info rather than the first DNS server.
                                        CameraConfig config = new CameraConfig(200, 202, networkInfo.getState().ordinal());
                                        config.ssid = SSID;
                                        config.localIp = localip;
                                        config.gateway = getGatewayIp();
                                        EventBus.getDefault().post(config);
                                    }
                                }

                                String address = BitmapUtil.getLocalAddress(WifiDevice.this.context);
                                statemsg = "networkInfo=" + networkInfo.toString() + " localAddr:" + address + " gateway:" + getGatewayIp() + " wifiInfo=" + wifiInfo.toString();
                                Logger.debug("WifiDevice_", statemsg);
                            } else if ((networkInfo.getState() != NetworkInfo.State.DISCONNECTED) || (NetworkManager.getInstance().connectionInfo.connected == false))
                                postEvent(WifiDevice.this, 202, networkInfo.getState().ordinal());
                        }
                        break;
                    case 2:
                        if (wifiManager != null) {
                            Logger.debug("WifiDevice_","scan wifi begin.");
                            List<ScanResult> scanResultList = null;
                            // getScanResults returns the latest completed scan; the entries are
                            // only logged and no event is posted.
                            scanResultList = wifiManager.getScanResults();
                            for(ScanResult scanResult : scanResultList)
                            {
                                Logger.debug("WifiDevice_","scan wifi ssid:"+scanResult.SSID + " bssid:"+scanResult.BSSID);
                            }
                        }
                        break;
                    case 3:
                        // The RSSI, in dBm, comes from the WifiInfo read above rather than from
                        // the broadcast's extras.
                        postEvent(WifiDevice.this, 203, wifiInfo.getRssi());
                        statemsg = "networkInfo= rssi:" + wifiInfo.getRssi();
                        Logger.debug("WifiDevice_", statemsg);
                        break;
                    default:
                        break;
                }
                Logger.debug("WifiDevice_", "wifi status receive action:" + action);
            }
        }
    }

    /**
     * Set and registered in the constructor; stays null when that got a null context.
     */
    public WifiStateReceiver receiver;

}
