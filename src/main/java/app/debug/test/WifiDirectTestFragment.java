/*
 * Runs a Wi-Fi and Wi-Fi Direct test screen. onCreateView inflates the layout, shows the current
 * Wi-Fi and peer-to-peer state and points each button at onClick, which calls WifiP2pController,
 * WifiDevice or NativeVideoRtc, or starts another activity. onCreate registers the fragment with
 * the default EventBus and onDestroy unregisters it; in between, onDevicesEvent rewrites the texts
 * and button labels from CameraConfig events on the main thread. The ssid and password fields link
 * the parts: onCreateView, showQrCode and connected events fill them, and btn_bar_code hands them
 * back to showQrCode.
 */
package app.debug.test;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.device.info.CountReport;
import app.camera.model.BaseModel;
import app.camera.model.CameraConfig;
import app.crash.Logger;
import app.util.AppUtils;
import app.network.NetworkManager;
import app.wifi.p2p.ConnectActionListener;
import app.wifi.p2p.DiscoverPeersListener;
import app.wifi.p2p.WifiDevice;
import app.wifi.p2p.WifiP2pController;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;
import com.lantevan.paipai.act.QRCodeScannerActivity;
import com.lantevan.paipai.act.QRCodeShowActivity;
import com.lantevan.paipai.act.WddCameraActivity;
import com.lantevan.paipai.act.WddCameraRecvActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiDirectTestFragment extends Fragment implements View.OnClickListener{

    /**
     * Status lines: wifiText for the station link, p2pText for the peer-to-peer state, p2pInfoText
     * for the 5G support mark and frequency.
     */
    public TextView wifiText;
    public TextView p2pText;
    public TextView p2pInfoText;

    /**
     * All are set as click listeners in onCreateView; btnOk has no case in onClick, so it serves
     * only as a label that onDevicesEvent rewrites.
     */
    public Button btnWifi;
    public Button btnOk;
    public Button btnCreateGo;
    public Button btnDestroyGo;
    public Button btnDiscover;
    public Button btnConnect;
    public Button btnBarCode;
    public Button btnScanner;

    /**
     * Image views used as buttons that open the two camera activities from onClick.
     */
    public ImageView btnVideoRecv;
    public ImageView btnVideoSend;

    /**
     * Container of the two video buttons, made visible in onCreateView.
     */
    public LinearLayout videoLayout;

    /**
     * Credentials for the QR code. They stay null until a connected state or showQrCode sets them,
     * and string concatenation in showQrCode would then write the word null into both extras.
     */
    public String ssid;
    public String password;

    /**
     * View from onCreateView; every widget field is looked up in it there, so those fields are
     * null before that call.
     */
    public View rootView;

    /**
     * Empty public no-argument constructor, which the Fragment framework needs to recreate the
     * fragment after a configuration change or process restart.
     */
    public WifiDirectTestFragment() {

    }

    /**
     * Stores the credentials, enables the QR button, then opens QRCodeShowActivity with two
     * extras: qrcode, the link text to encode with ssid and pass as query values, and qrtext, a
     * caption. For ssid AB and pass 12 the caption is two lines, Ssid : AB then Pass: 12.
     */
    public void showQrCode(String ssid, String pass){
        this.ssid = ssid;
        this.password = pass;
        btnBarCode.setEnabled(true);
        Intent intent = new Intent().setClass(getContext(), QRCodeShowActivity.class);
        // Query parameters sn and ps carry the SSID and password, and dt is always 1.
        String dataStr = "http://www.app.example" + "?sn=" + ssid + "&ps=" + pass + "&dt=1";
        String textInfo = ("Ssid : " + ssid + "\nPass: " + pass);
        intent.putExtra("qrcode", dataStr);
        intent.putExtra("qrtext", textInfo);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(final BaseModel model) {
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case; only the cases that start an activity give it a target
        // class.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.btn_craete_go:
                // Group creation and removal go to WifiP2pController; this handler does not wait
                // for or show their outcome.
                WifiP2pController.getInstance().createGroup();
                break;
            case R.id.btn_destroy_go:
                WifiP2pController.getInstance().removeGroup();
                break;
            case R.id.btn_discover: {
                WifiP2pController controller = WifiP2pController.getInstance();
                WifiP2pManager manager = controller.wifiP2pManager;
                // Discovery only starts when the controller holds a manager; results go to
                // DiscoverPeersListener.
                if (manager != null) {
                    manager.discoverPeers(controller.channel, new DiscoverPeersListener(controller));
                }
                break;
            }
            case R.id.btn_connect: {
                WifiP2pController controller = WifiP2pController.getInstance();
                // Connecting needs at least one discovered peer and always targets the first entry
                // of controller.peers; with an empty list the tap does nothing.
                if (controller.peers.size() == 0) {
                    break;
                }
                WifiP2pConfig config = new WifiP2pConfig();
                config.deviceAddress = controller.peers.get(0).deviceAddress;
                config.wps.setup = WpsInfo.PBC; // push-button configuration
                controller.wifiP2pManager.connect(controller.channel, config, new ConnectActionListener(controller));
                break;
            }
            case R.id.btn_wifi:
                // Flips Wi-Fi to the opposite of its state at the time of the tap, then logs the
                // state read after the call along with the call's return value.
                boolean isOpen = WifiDevice.getInstance().isWifiEnabled();
                boolean result = false;
                if (isOpen) {
                    result = WifiDevice.getInstance().setWifiEnabled(false);
                } else {
                    result = WifiDevice.getInstance().setWifiEnabled(true);
                }
                Logger.info("TestFragmentWiFiDirect", "wifi status:"+WifiDevice.getInstance().isWifiEnabled() + " res:" + result);
                break;
            case R.id.btn_scanner:
                intent.setClass(getActivity(), QRCodeScannerActivity.class);
                startActivity(intent);
                break;
            // Reopens the QR screen with whatever ssid and password are stored.
            case R.id.btn_bar_code:
                showQrCode(ssid, password);
                break;
            case R.id.btn_video_recv:
                intent.setClass(getActivity(), WddCameraActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_video_send:
                intent.setClass(getActivity(), WddCameraRecvActivity.class);
                startActivity(intent);
                // Only while the native communication channel is started, also sends a JSON built
                // by CountReport for request type 1101, passing the Java string length in chars as
                // the length.
                if(NativeVideoRtc.getInstance().isCommStarted()) {
                    int reqType = 1101;
                    String json = CountReport.getInstance().buildCodeJson(reqType);
                    NativeVideoRtc.getInstance().commSendString(json, json.length());
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.test_fragment_wifi_direct, container, false);
        videoLayout = rootView.findViewById(R.id.layout_video);

        WifiP2pDevice wpDevice;

        videoLayout.setVisibility(View.VISIBLE);
        wifiText = rootView.findViewById(R.id.tv_wifi);
        p2pText = rootView.findViewById(R.id.tv_wp2p);
        p2pInfoText = rootView.findViewById(R.id.tv_wp2p_info);

        // The line shows the yes or no mark from is5GSupported, then " @ " and the frequency only
        // when it is above zero; for 2437 it ends in @ 2437, for 0 the frequency part is left out.
        int frequency = WifiDevice.getInstance().getFrequency();
        StringBuilder sbFrequency = new StringBuilder();
        sbFrequency.append("是否支持5g:").append(WifiDevice.getInstance().is5GSupported()?"是":"否");
        if(frequency > 0) {
            sbFrequency.append(" @ ").append(frequency);
        }
        p2pInfoText.setText(sbFrequency.toString());

        btnWifi = rootView.findViewById(R.id.btn_wifi);
        btnWifi.setOnClickListener(this);
        btnOk = rootView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCreateGo = rootView.findViewById(R.id.btn_craete_go);
        btnCreateGo.setOnClickListener(this);
        btnDestroyGo = rootView.findViewById(R.id.btn_destroy_go);
        btnDestroyGo.setOnClickListener(this);
        btnDiscover = rootView.findViewById(R.id.btn_discover);
        btnDiscover.setOnClickListener(this);
        btnConnect = rootView.findViewById(R.id.btn_connect);
        btnConnect.setOnClickListener(this);
        btnBarCode = rootView.findViewById(R.id.btn_bar_code);
        btnBarCode.setOnClickListener(this);
        btnScanner = rootView.findViewById(R.id.btn_scanner);
        btnScanner.setOnClickListener(this);

        btnVideoRecv = rootView.findViewById(R.id.btn_video_recv);
        btnVideoRecv.setOnClickListener(this);

        btnVideoSend = rootView.findViewById(R.id.btn_video_send);
        btnVideoSend.setOnClickListener(this);

        Logger.info("WifiDevice_", "wifi frequency:" + WifiDevice.getInstance().getFrequency());

        // check wifi stat and display
        if(WifiDevice.getInstance().isWifiEnabled()) {
            WifiInfo wifiInfo = WifiDevice.getInstance().wifiManager.getConnectionInfo();
            StringBuilder sbWifiText = new StringBuilder();
            // getSSID returns the name in double quotes, which are stripped, so the quoted name
            // "Lab" becomes Lab; this local shadows the ssid field, which is left alone.
            String ssid = wifiInfo.getSSID().replace("\"", "");
            sbWifiText.append("wifi:").append(ssid).append("\n").append("WIP:").append(WifiDevice.getInstance().intToIp(wifiInfo.getIpAddress()));
            wifiText.setText(sbWifiText.toString());
        } else {
            wifiText.setText("wifi:closed");
        }

        // check p2p stat and display
        wpDevice = WifiP2pController.getInstance().thisDevice;
        // With no known device, p2pText keeps whatever the layout gave it.
        if(wpDevice != null) {
            switch (wpDevice.status) {
                // Connected shows the stored group credentials and keeps them for the QR code;
                // available disables it.
                case WifiP2pDevice.CONNECTED:
                    // Credentials come from NetworkManager's connection state rather than the
                    // device, and overwrite the fields used by btn_bar_code.
                    NetworkManager.ConnectionState state = NetworkManager.getInstance().connectionInfo;
                    this.ssid = state.ssid;
                    this.password = state.password;
                    p2pText.setText("ssid:"+state.ssid + " ps:" + state.password +" | connected");
                    btnBarCode.setEnabled(true);
                    break;
                case WifiP2pDevice.AVAILABLE:
                    p2pText.setText("p2p:"+wpDevice.deviceName.replace("\"","") + " | available");
                    btnBarCode.setEnabled(false);
                    break;
                // Failed, invited and unavailable leave the text and QR button as they are.
                case WifiP2pDevice.FAILED:
                case WifiP2pDevice.INVITED:
                case WifiP2pDevice.UNAVAILABLE:
                    break;
            }
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registration here pairs with unregistration in onDestroy, so the subscription lasts from
        // creation to destruction of the fragment, not only while its view exists.
        EventBus.getDefault().register(this);
        Logger.debug("TestFragmentWiFiDirect", "onCreate--------- onSuccess192.168.49");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the default EventBus would keep delivering to, and holding a reference to,
        // the destroyed fragment.
        EventBus.getDefault().unregister(this);
        Logger.debug("TestFragmentWiFiDirect", "onDestroy--------- onSuccess");
    }

    /**
     * Main-thread handler that selects on category, then id, then status; any combination not
     * matched is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicesEvent(final CameraConfig config) {
        WifiManager wifiManager;
        // These locals shadow the ssid and password fields; in this handler only showQrCode writes
        // the fields.
        String ssid;
        String password;

        switch (config.category){
            // Category 500, id 501: status is a WifiP2pDevice status for this device.
            case 500:
                switch (config.id){
                    case 501:
                        switch (config.status){
                            case WifiP2pDevice.CONNECTED:
                                ssid = config.ssid;
                                password = config.password;
                                // showQrCode stores the event's credentials in the fields and
                                // opens QRCodeShowActivity, so each connected event brings up the
                                // QR screen again.
                                showQrCode(ssid, password);
                                btnBarCode.setEnabled(true);
                                p2pText.setText("ssid:" + ssid + " ps:" + password + " | connected");
                                Logger.info("TestFragmentWiFiDirect", "onGroupInfoAvailable ssid:" + ssid);
                                AppUtils.showToast(getActivity(), "ssid:" + ssid + " pass:" + password);
                                break;
                            case WifiP2pDevice.AVAILABLE:
                                btnBarCode.setEnabled(false);
                                // Expects WifiP2pController.thisDevice to be non-null whenever
                                // this status arrives.
                                String name = WifiP2pController.getInstance().thisDevice.deviceName;
                                p2pText.setText("p2p:" + name + " | available");
                                // Resets the status label to the same text a 202 event with status
                                // 4 sets.
                                btnOk.setText("...");
                                break;
                        }
                        break;
                }
                break;
            // Category 200: id 201 sets the Wi-Fi button label, 202 reacts to the connection,
            // and 203 toasts status as rssi.
            case 200:
                switch (config.id){
                    case 201:
                        switch (config.status){
                            // status 0 to 3 each pick a label; any other value leaves the button
                            // unchanged.
                            case 0:
                                btnWifi.setText("Wifi Closing");
                                break;
                            case 1:
                                btnWifi.setText("Wifi Closed");
                                wifiText.setText("wifi:closed");
                                break;
                            case 2:
                                btnWifi.setText("Wifi Opening");
                                break;
                            case 3:
                                btnWifi.setText("Wifi Opened");
                                break;
                        }
                        break;
                    case 202:
                        // Case 202 reads the live connection from WifiDevice's manager instead of
                        // using fields of the event.
                        wifiManager = WifiDevice.getInstance().wifiManager;
                        switch (config.status) {
                            case 1:
                                // Quotes are stripped first, so the SSID compared below is the
                                // bare name.
                                ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                                wifiText.setText("wifi:"+ssid);

                                // Equal to NetworkManager.ownerAddr gives the label ok_, anything
                                // else .._; e.g. an SSID that differs by one character gets .._.
                                if(ssid != null && ssid.equals(NetworkManager.getInstance().ownerAddr)){
                                    btnOk.setText("ok_");
                                    Logger.debug("TestFragmentWiFiDirect", "menu commRecvStart");
                                } else {
                                    btnOk.setText(".._");
                                }
                                break;
                            case 4:
                                btnOk.setText("...");
                                break;
                        }
                        break;
                    case 203:
                        AppUtils.showToast(getActivity(),"test rssi:" + config.status);
                        break;
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
