/*
 * Runs the camera tab. A click on a tile first checks Wi-Fi, fine location, GPS, storage and
 * camera. If anything is missing, the click shows a PermissionGuide dialog listing it. Otherwise
 * it starts the chosen action at once: create a P2P group, scan a QR code, or open the local,
 * receive or send camera screen. The mode stored on the dialog comes back through
 * permissionListener, which resumes that same action after success. EventBus strings, parsed by
 * the CountReport singleton, and CameraConfig device events switch which tiles are visible and can
 * open the file-transfer or sender screens. Bus registration in onCreate pairs with unregistration
 * in onDestroy, and every view field is null until onCreateView has run.
 */
package app.camera.ui;

import app.wifi.p2p.WifiDevice;

import app.camera.model.CameraConfig;
import app.crash.Logger;
import app.device.info.CountReport;
import app.device.info.ModInfo;
import app.device.info.TimingInfo;
import app.device.info.TransferInfo;
import app.dialog.DialogUtil;
import app.dialog.ValueHolder;
import app.location.LocationHelper;
import app.media.scan.FileUtils;
import app.media.scan.MediaItem;
import app.network.NetworkManager;
import app.sensor.orientation.OrientationSensor;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.video.codec.ScreenInfo;
import app.wifi.WifiHotspotManager;
import app.wifi.p2p.CancelConnectListener;
import app.wifi.p2p.WifiP2pController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.R;
import com.lantevan.paipai.act.CubeCameraActivity;
import com.lantevan.paipai.act.CubeSenderActivity;
import com.lantevan.paipai.act.QRCodeScannerActivity;
import com.lantevan.paipai.act.QRCodeShowActivity;
import com.lantevan.paipai.act.UserReadmeActivity;
import com.lantevan.paipai.act.WddCameraActivity;
import com.lantevan.paipai.act.WddCameraRecvActivity;
import com.lantevan.paipai.act.WddCameraSendActivity;
import com.lantevan.paipai.act.WddFilesTransActivity;
import com.lantevan.paipai.act.WddMediaSettingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tile visibility doubles as connection state here: onClick and openQrScanner read whether
 * remoteCameraLayout is visible to decide if a peer is connected. Any code that shows or hides
 * that tile therefore changes what later clicks do.
 */
public class CameraFragment extends Fragment implements View.OnClickListener {

    /**
     * Tag for every log call in this class except the sensor teardown and cancelConnect messages,
     * which use their own tags.
     */
    private static final String TAG = "FragmentCamera";

    public Context context;
    public View rootView;
    public LinearLayout groupCreateLayout;
    public LinearLayout groupOwnerLayout;
    public LinearLayout clientInfoLayout;
    public TextView groupOwnerText;
    public TextView clientInfoText;
    public TextView groupCreateText;
    public ImageView groupCreateIcon;
    public LinearLayout wifiStateLayout;
    public LinearLayout wiseConnectLayout;
    public ImageView wiseConnectIcon;
    public TextView wiseConnectText;
    public LinearLayout remoteCameraLayout;
    public ImageView remoteCameraIcon;
    public TextView remoteCameraText;
    public ImageView myselfCameraIcon;
    public TextView myselfCameraText;
    public TextView roadsignText;
    /**
     * Taken from NetworkManager in onCreate and may be null there. onCreateView, createGroup and
     * openQrScanner each retry it, falling back to NetworkManager.reinitialize.
     */
    public WifiP2pController p2pManager;
    /**
     * Set by the group-create tile and cleared in onCreate. applyGroupState consumes it to show
     * the group QR code once the group reports itself available.
     */
    public boolean qrPending = false;
    /**
     * Created lazily on first need and then reused. Every caller overwrites its mode just before
     * showDialog, so permissionListener resumes the action of the most recent caller.
     */
    public PermissionGuide permissionDialog;
    /**
     * Read from ScreenInfo.screenWidth when the fragment object is constructed, then passed to
     * showDialog by the click handlers. In onRequestPermissionsResult a parameter of the same name
     * hides it.
     */
    public int requestCode = ScreenInfo.screenWidth;
    /**
     * The local, send and receive screen classes stay null until onCreate fills them in, so any
     * click before onCreate would build an intent with no target class.
     */
    public Class<?> localActivityClass;
    public Class<?> sendActivityClass;
    public Class<?> recvActivityClass;
    /**
     * Read only in onCreate, so it must be set before that call to choose the cube activities over
     * the default ones.
     */
    public boolean cubeMode = false;

    /**
     * Several view ids share each case because a tile's layout, icon and text all act as the same
     * button. Any case that needs prerequisites stores a mode on the dialog that
     * permissionListener maps back to this action.
     */
    @Override
    public void onClick(View v) {
        Intent inLocal;
        switch (v.getId()) {
            case R.id.wise_connect_ll:
            case R.id.wise_connect_iv:
            case R.id.wise_connect_tv: {
                // Holds one entry per unmet prerequisite. An empty list means the scanner opens
                // immediately, without any dialog.
                List<ValueHolder> items = new ArrayList<>();
                if (!WifiDevice.getInstance().isWifiEnabled()) {
                    ValueHolder item = new ValueHolder(32);
                    // With Wi-Fi off the entry carries 33 when the hotspot is on and 32 otherwise.
                    // Both values are removed together when event 201 reports status 3.
                    item.value = !WifiHotspotManager.getInstance().isWifiApEnabled() ? 32 : 33;
                    items.add(item);
                }
                if (!PermissionGuide.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                    ValueHolder item = new ValueHolder(12);
                    item.value = 12;
                    items.add(item);
                }
                if (!LocationHelper.getInstance(context).isGpsEnabled()) {
                    ValueHolder item = new ValueHolder(31);
                    item.value = 31;
                    items.add(item);
                }
                if (!PermissionGuide.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    ValueHolder item = new ValueHolder(11);
                    item.value = 11;
                    items.add(item);
                }
                if (!PermissionGuide.hasPermission("android.permission.CAMERA")) {
                    ValueHolder item = new ValueHolder(13);
                    item.value = 13;
                    items.add(item);
                }
                if (items.size() > 0) {
                    if (permissionDialog == null) {
                        permissionDialog = new PermissionGuide(this, permissionListener);
                    }
                    // Mode 12 makes permissionListener call openQrScanner once the dialog
                    // succeeds.
                    permissionDialog.mode = 12;
                    permissionDialog.showDialog(items, requestCode);
                } else {
                    openQrScanner();
                }
                break;
            }
            case R.id.group_create_ll:
            case R.id.group_create_iv:
            case R.id.group_create_tv: {
                // Set before the checks so the QR code still appears after the group comes up,
                // even when the user first passes through the permission dialog.
                qrPending = true;
                // Same checks as the scanner tile except the camera permission, which group
                // creation does not ask for.
                List<ValueHolder> items = new ArrayList<>();
                if (!WifiDevice.getInstance().isWifiEnabled()) {
                    ValueHolder item = new ValueHolder(32);
                    item.value = !WifiHotspotManager.getInstance().isWifiApEnabled() ? 32 : 33;
                    items.add(item);
                }
                if (!PermissionGuide.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                    ValueHolder item = new ValueHolder(12);
                    item.value = 12;
                    items.add(item);
                }
                if (!LocationHelper.getInstance(context).isGpsEnabled()) {
                    ValueHolder item = new ValueHolder(31);
                    item.value = 31;
                    items.add(item);
                }
                if (!PermissionGuide.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    ValueHolder item = new ValueHolder(11);
                    item.value = 11;
                    items.add(item);
                }
                if (items.size() > 0) {
                    if (permissionDialog == null) {
                        permissionDialog = new PermissionGuide(this, permissionListener);
                    }
                    // Mode 11 makes permissionListener call createGroup on success.
                    permissionDialog.mode = 11;
                    permissionDialog.showDialog(items, requestCode);
                } else {
                    createGroup();
                }
                break;
            }
            case R.id.group_owner_info_ll:
            case R.id.group_owner_info_iv: {
                // Captured before the branch so the log line below reports the SSID whether or not
                // the QR code was shown.
                NetworkManager.ConnectionState state = NetworkManager.getInstance().connectionInfo;
                if (NetworkManager.getInstance().connectionInfo.connected) {
                    showGroupOwnerQr();
                } else {
                    AppUtils.showToast(context, "error");
                }
                String desc = "Ssid:" + state.ssid;
                Logger.debug(TAG, "Click groupowner " + desc);
                break;
            }
            case R.id.remote_camera_ll:
            case R.id.remote_camera_iv:
            case R.id.remote_camera_tv: {
                // Enforces a 600 ms gap after the last video stop. For example, a stop 400 ms ago
                // shows the interval toast, while a stop 700 ms ago opens the receiver screen.
                // REORDER_TO_FRONT brings an existing instance of that screen forward.
                if ((System.currentTimeMillis() - NativeVideoRtc.getInstance().getVideoStopTime()) > 600) {
                    Intent intent = new Intent().setClass(context, recvActivityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    AppUtils.showToast(context, getString(R.string.video_time_interval));
                }
                break;
            }
            case R.id.myself_camera_iv:
            case R.id.myself_camera_tv: {
                // The prerequisite list comes from PermissionGuide.buildItems. Mode 13 makes the
                // success callback open the local camera screen.
                List<ValueHolder> items = PermissionGuide.buildItems();
                if (items.size() > 0) {
                    if (permissionDialog == null) {
                        permissionDialog = new PermissionGuide(this, permissionListener);
                    }
                    permissionDialog.mode = 13;
                    permissionDialog.showDialog(items, requestCode);
                } else {
                    inLocal = new Intent().setClass(context, localActivityClass);
                    startActivity(inLocal);
                }
                break;
            }
            case R.id.roadsign_tv: {
                // Matches the icon set elsewhere: while the remote tile is shown this button
                // carries the settings icon and opens media settings, otherwise it carries the
                // help icon and opens the readme.
                if (remoteCameraLayout.getVisibility() == View.VISIBLE) {
                    inLocal = new Intent().setClass(context, WddMediaSettingActivity.class);
                    startActivity(inLocal);
                } else {
                    inLocal = new Intent().setClass(context, UserReadmeActivity.class);
                    startActivity(inLocal);
                }
                break;
            }
            case R.id.bar_delete:
                // The confirmation text depends on whether the remote tile is visible. Only the OK
                // choice calls disconnect; Cancel just logs.
                boolean isClient = (remoteCameraLayout.getVisibility() == View.VISIBLE);
                String msg = isClient ? getString(R.string.surce_connected_close) : getString(R.string.surce_group_close);
                DialogUtil.showTwoChoiceDialog(getContext(), msg,
                        ContextCompat.getColor(getContext(), R.color.dialog_font),
                        getString(R.string.cancel), getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Logger.debug(TAG, "onClick = Cancel");
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NetworkManager.getInstance().disconnect();
                                Logger.debug(TAG, "bar_delete mbGroupOwner:" + NetworkManager.getInstance().connectionInfo.connected);
                            }
                        }
                );
        }
    }

    /**
     * Maps a dialog mode back to the action that opened the dialog: 11 creates a group, 12 opens
     * the scanner, 13 opens the local camera and 16 opens the sender. Any other mode is ignored.
     */
    public PermissionGuide.PermissionCallback permissionListener =
            new PermissionGuide.PermissionCallback() {
                // Everything the dialog listed is now in place: the action that opened it runs.
                @Override
                public void onSuccess(int mode) {
                    switch (mode) {
                        case 11:
                            createGroup();
                            break;
                        case 12:
                            openQrScanner();
                            break;
                        case 13:
                            startActivity(new Intent().setClass(context, localActivityClass));
                            break;
                        case 16:
                            openSendActivity();
                            break;
                    }
                }
            };


    /**
     * Chooses the local and send screen classes from cubeMode, while the receive screen is the
     * same in both modes. It then clears qrPending, fetches the P2P controller and subscribes to
     * the bus. Subscriber methods touch view fields, so events that arrive before onCreateView
     * would find them null.
     */
    @RequiresApi(api = 21)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.warn(TAG, "onCreate");
        // The hosting activity serves as the context for every later intent and toast, so it must
        // be stored before any click or event is handled.
        context = getActivity();
        if (cubeMode) {
            localActivityClass = CubeCameraActivity.class;
            sendActivityClass = CubeSenderActivity.class;
        } else {
            localActivityClass = WddCameraActivity.class;
            sendActivityClass = WddCameraSendActivity.class;
        }
        recvActivityClass = WddCameraRecvActivity.class;


        qrPending = false;
        p2pManager = NetworkManager.getInstance().p2pDevice;
        EventBus.getDefault().register(this);
    }

    /**
     * Inflates the tab layout and wires each clickable view to onClick. Once the controller is
     * available, it shows the connected state if this device is already connected.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.warn(TAG, "onCreateView");

        // Inflates from the saved context with no parent, so the layout's root parameters are not
        // applied against the container.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.tab_fragment_camera, null);

        //目录中 ： 创建组
        groupCreateLayout = rootView.findViewById(R.id.group_create_ll);
        groupCreateLayout.setOnClickListener(this);
        groupCreateIcon = rootView.findViewById(R.id.group_create_iv);
        groupCreateIcon.setOnClickListener(this);
        groupCreateText = rootView.findViewById(R.id.group_create_tv);
        groupCreateText.setOnClickListener(this);
        groupCreateText.setFocusable(true);

        //目录中 ： 组所有者info
        groupOwnerLayout = rootView.findViewById(R.id.group_owner_info_ll);
        groupOwnerLayout.setOnClickListener(this);
        groupOwnerText = rootView.findViewById(R.id.group_owner_info_tv);
        rootView.findViewById(R.id.group_owner_info_iv).setOnClickListener(this);



        //目录中 ： 客户info
        clientInfoLayout = rootView.findViewById(R.id.group_client_info_ll);
        clientInfoLayout.setOnClickListener(this);
        clientInfoText = rootView.findViewById(R.id.group_client_info_tv);
        rootView.findViewById(R.id.group_client_info_iv).setOnClickListener(this);

        //目录中 ： 连接好
        wiseConnectLayout = rootView.findViewById(R.id.wise_connect_ll);
        wiseConnectLayout.setOnClickListener(this);
        wiseConnectIcon = rootView.findViewById(R.id.wise_connect_iv);
        wiseConnectIcon.setOnClickListener(this);
        wiseConnectText = rootView.findViewById(R.id.wise_connect_tv);
        wiseConnectText.setOnClickListener(this);


        //成像-目录
        wifiStateLayout = rootView.findViewById(R.id.wifi_state_ll);

        //成像-目录: 远程摄像
        remoteCameraLayout = rootView.findViewById(R.id.remote_camera_ll);
        remoteCameraLayout.setOnClickListener(this);
        remoteCameraIcon = rootView.findViewById(R.id.remote_camera_iv);
        remoteCameraIcon.setOnClickListener(this);
        remoteCameraText = rootView.findViewById(R.id.remote_camera_tv);
        remoteCameraText.setOnClickListener(this);

        //成像-目录: 自我拍摄
        myselfCameraIcon = rootView.findViewById(R.id.myself_camera_iv);
        myselfCameraIcon.setOnClickListener(this);
        myselfCameraText = rootView.findViewById(R.id.myself_camera_tv);
        myselfCameraText.setOnClickListener(this);


        //底部 -工具条
        rootView.findViewById(R.id.bar_delete).setOnClickListener(this);
        roadsignText = rootView.findViewById(R.id.roadsign_tv);
        roadsignText.setOnClickListener(this);


        // onCreate may have found no controller. Reinitializing here gives the connected-state
        // check below a chance to run.
        if (p2pManager == null) {
            p2pManager = NetworkManager.reinitialize(getContext()).p2pDevice;
        }
        // Only the CONNECTED status changes the initial layout: the state area appears with the
        // device model as the owner name. Every other tile keeps its layout default.
        if (p2pManager != null && p2pManager.thisDevice != null) {
            if (p2pManager.thisDevice.status == WifiP2pDevice.CONNECTED) {
                wifiStateLayout.setVisibility(View.VISIBLE);
                groupOwnerText.setText(Build.MODEL);
            }
        }
        return rootView;
    }

    /**
     * Resolves the controller through the getInstance and reinitialize fallbacks and returns
     * silently if none exists. When the device is not connected it asks the controller to create a
     * group; the QR code for that new group is shown later by applyGroupState, and only if
     * qrPending is set.
     */
    public final void createGroup() {
        if (p2pManager == null) {
            p2pManager = NetworkManager.getInstance().p2pDevice;
            if (p2pManager == null) {
                p2pManager = NetworkManager.reinitialize(getContext()).p2pDevice;
            }
            if (p2pManager == null) {
                return;
            }
        }
        if (!p2pManager.isDeviceConnected()) {
                p2pManager.createGroup();
        } else if(NetworkManager.getInstance().connectionInfo.connected) {
                showGroupOwnerQr();
        }
    }

    /**
     * Passes the stored device name as the first argument of showQrCode, which that method places
     * in the mn field of the QR payload.
     */
    public final void showGroupOwnerQr() {
        NetworkManager.ConnectionState state = NetworkManager.getInstance().connectionInfo;
        showQrCode(state.deviceName, state.ssid, state.password, state.frequency);
        String desc = "Ssid:" + state.ssid;
        Logger.debug(TAG, "Click groupowner " + desc);
    }

    /**
     * Builds the share URL carried by the QR code and opens QRCodeShowActivity with it plus
     * readable SSID and password text. The payload includes a per-install six-character id kept in
     * preferences.
     */
    public final void showQrCode(String gatewayAddress, String ssid, String passwd, int freq) {
        int version = AppUtils.getVersionCode(context);
        //显示二维码
        String unknown = "";
        SharedPreferences shp = PrefsHelper.getInstance().preferences;
        String unique = shp.getString("pre_unique_bssid_key", unknown);
        // The id is generated only when the preference is absent or empty. It is six picks, each
        // uniform over the 62 letters and digits: a draw of 0 gives 'a' and a draw of 61 gives
        // '9'. It is written with commit, so later QR codes reuse the same value.
        if (unique == null || unique.equals(unknown)) {
            Random r = new Random();
            int numberOrLetter = 0;
            StringBuffer tmpString = new StringBuffer();
            String strTable = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            for (int j = 0; j < 6; j++) {
                numberOrLetter = r.nextInt(62);
                tmpString.append(strTable.charAt(numberOrLetter));
            }
            unique = tmpString.toString();
            shp.edit().putString("pre_unique_bssid_key", unique).commit();
        }
        String base = "http://www.sharelink.example/w?";
        // The fields in order are mn for the gateway argument, vc for the app version code, un for
        // the stored id, sn for the SSID and ps for the password.
        String url = base + "mn=" + gatewayAddress + "&vc=" + version + "&un=" + unique + "&sn=" + ssid + "&ps=" + passwd;
        // The ar, po and dt fields are fixed, while fr carries the frequency argument.
        url += "&ar=0&po=0&dt=1&fr=" + freq;
        String desc = "Ssid : " + ssid + "\nPass: " + passwd;
        Intent intent = new Intent().setClass(getContext(), QRCodeShowActivity.class);
        intent.putExtra("qrcode", url);
        intent.putExtra("qrtext", desc);
        startActivity(intent);
        Logger.info(TAG, "Ssid : " + ssid);
    }

    /**
     * Before opening the scanner, tears down any current group or peer link. When the remote tile
     * shows a peer, it first asks the user to confirm.
     */
    public final void openQrScanner() {
        if (p2pManager == null) {
            p2pManager = NetworkManager.getInstance().p2pDevice;
            if (p2pManager == null) {
                p2pManager = NetworkManager.reinitialize(getContext()).p2pDevice;
            }
            if (p2pManager == null) {
                return;
            }
        }
        // Read once, before the dialog, so the OK handler acts on the connection state at the time
        // of the click, not when OK is pressed.
        final boolean available = p2pManager.isDeviceConnected();
        final boolean connected = remoteCameraLayout.getVisibility() == View.VISIBLE;
        if (connected) {
            DialogUtil.showTwoChoiceDialog(getContext(), getString(R.string.barcode_open_ask),
                    ContextCompat.getColor(getContext(), R.color.dialog_font),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If this side is connected or the controller reports a connection,
                            // the group is removed locally. Otherwise a report with code 1017 goes
                            // to the peer, whose onString handler removes its group while
                            // connected.
                            if (NetworkManager.getInstance().connectionInfo.connected || available) {
                                p2pManager.removeGroup();
                            } else {
                                // ask the peer to drop the connection
                                String countRpt = CountReport.getInstance().
                                        buildCodeJson(1017);
                                NativeVideoRtc.getInstance().commSendString(countRpt, countRpt.length());
                            }
                            startActivity(new Intent().setClass(context, QRCodeScannerActivity.class));
                        }
                    }
            );
        } else {
            // No peer tile is shown, so there is no dialog: any local group is removed and the
            // scanner opens straight away.
            if (NetworkManager.getInstance().connectionInfo.connected || available) {
                p2pManager.removeGroup();
            }
            startActivity(new Intent().setClass(context, QRCodeScannerActivity.class));
        }
    }

    /**
     * For each granted entry, the dialog is asked to drop the item keyed by the incoming request
     * code. A request code of 11 also creates the app folders. Denied entries change nothing. The
     * loop assumes both arrays have the same length.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int i = 0;
        while (i < permissions.length) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (permissionDialog != null) {
                    permissionDialog.removeGranted(requestCode);
                }
                if (11 == requestCode) {
                    FileUtils.createAppFolders();
                }
            }
            i++;
        }
    }

    /**
     * On every return to the foreground, the dialog is given items 31 and 51 to remove. 31 is
     * added when GPS is off and 51 on event 540.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (permissionDialog != null) {
            permissionDialog.removeGranted(31);
            permissionDialog.removeGranted(51);
        }
        Logger.warn(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.warn(TAG, "onPause");
    }

    /**
     * Copies the codT, rsoT and gccT values of the latest CountReport content into the shared
     * TimingInfo. Missing keys become 0 through optInt, and unparsable content leaves the earlier
     * values in place. That same instance then travels to the send screen as the OpenInfo extra.
     */
    public void openSendActivity() {
        if (TimingInfo.instance == null) {
            TimingInfo.instance = new TimingInfo();
        }
        TimingInfo timing = TimingInfo.instance;
        String json = CountReport.getInstance().content;
        try {
            JSONObject jo = new JSONObject(json);
            timing.codecTime = jo.optInt("codT");
            timing.rsoTime = jo.optInt("rsoT");
            timing.gccTime = jo.optInt("gccT");
        } catch (JSONException je) {
            je.printStackTrace();
        }
        Intent inLocal = new Intent().setClass(context, sendActivityClass);
        if (TimingInfo.instance == null) {
            TimingInfo.instance = new TimingInfo();
        }
        TimingInfo info = TimingInfo.instance;
        inLocal.putExtra("OpenInfo", info);
        inLocal.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(inLocal);
    }

    /**
     * Stops the shared orientation sensor only if both its manager and its sensor are set. It
     * clears the static samples and sets orientation to -1 and the sample count to 0, so the next
     * registration starts fresh. The bus subscription is dropped last.
     */
    @Override
    public void onDestroy() {
        Logger.warn(TAG, "onDestroy");
        super.onDestroy();
        OrientationSensor sensor = OrientationSensor.getInstance();
        if (sensor.sensorManager != null && sensor.sensor != null) {
            if (OrientationSensor.samples.size() > 0) {
                OrientationSensor.samples.clear();
            }
            sensor.sensorManager.unregisterListener(sensor, sensor.sensor);
            sensor.sensorManager = null;
            sensor.sensor = null;
            OrientationSensor.orientation = -1;
            OrientationSensor.sampleCount = 0;
            Logger.debug("SensorControler", "unRegisterSensor done.");
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every String posted on the bus is parsed into the CountReport singleton first. The code is
     * copied into a final local before posting, so a later parse cannot change which branch this
     * run takes. Codes not listed below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(String event) {
        if (event == null) return;
        CountReport.getInstance().parseJson(event);
        final int code = CountReport.getInstance().code;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    // Removes the group only while NetworkManager reports connected, and logs the
                    // flag either way.
                    case 1017: {
                        if (NetworkManager.getInstance().connectionInfo.connected) {
                            p2pManager.removeGroup();
                        }
                        Logger.debug(TAG, "CMD_EXIT_CONNED_SYN mbGroupOwner:" +
                                NetworkManager.getInstance().connectionInfo.connected);
                    }
                    break;
                    // Codes 1011 and 1012 both switch the tab to the connected layout. Only 1011
                    // also shows the group-owner tile.
                    case 1011:
                        applyDeviceMode(true);
                        break;
                    case 1012:
                        applyDeviceMode(false);
                        break;
                    // Rebuilds the shared transfer list from the farr array. Each element is
                    // parsed into static FileInfo fields and copied into a fresh MediaItem right
                    // away, so the next parse overwrites nothing already stored. Without farr, or
                    // after a parse error, the file screen still opens with a cleared or partial
                    // list and send value 210.
                    case 1301:
                        String json = CountReport.getInstance().content;
                        TransferInfo v = TransferInfo.getInstance();
                        v.files.clear();
                        try {
                            JSONObject jo = new JSONObject(json);
                            jo.optInt("port");
                            jo.optInt("total");
                            jo.optInt("index");
                            if (jo.has("farr")) {
                                JSONArray ar = jo.optJSONArray("farr");
                                for (int i = 0; i < ar.length(); i++) {
                                    String fi = ar.get(i).toString();
                                    TransferInfo.FileInfo.parseJson(fi);
                                    MediaItem fitem = new MediaItem();
                                    fitem.path = TransferInfo.FileInfo.path;
                                    fitem.fileSize = TransferInfo.FileInfo.size;
                                    v.files.add(fitem);
                                }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        Intent i = new Intent().setClass(getContext(), WddFilesTransActivity.class);
                        i.putExtra("send", 210);
                        i.putParcelableArrayListExtra("sfiles", TransferInfo.getInstance().files);
                        startActivity(i);
                        break;
                    // Same as code 1301, except each entry is parsed with parseNamed and also
                    // carries a display name. The file screen opens with send value 211.
                    case 1306: {
                        String namedJson = CountReport.getInstance().content;
                        TransferInfo namedTransfer = TransferInfo.getInstance();
                        namedTransfer.files.clear();
                        try {
                            JSONObject jo = new JSONObject(namedJson);
                            jo.optInt("port");
                            jo.optInt("total");
                            jo.optInt("index");
                            if (jo.has("farr")) {
                                JSONArray namedFiles = jo.optJSONArray("farr");
                                for (int j = 0; j < namedFiles.length(); j++) {
                                    String fi = namedFiles.get(j).toString();
                                    TransferInfo.FileInfo.parseNamed(fi);
                                    MediaItem namedItem = new MediaItem();
                                    namedItem.path = TransferInfo.FileInfo.path;
                                    namedItem.displayName = TransferInfo.FileInfo.name;
                                    namedItem.fileSize = TransferInfo.FileInfo.size;
                                    namedTransfer.files.add(namedItem);
                                }
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                        Intent namedIntent = new Intent().setClass(getContext(), WddFilesTransActivity.class);
                        namedIntent.putExtra("send", 211);
                        namedIntent.putParcelableArrayListExtra("sfiles", TransferInfo.getInstance().files);
                        startActivity(namedIntent);
                    }
                    break;
                    // Collects missing prerequisites. Mode 16 makes the success callback open the
                    // sender; with nothing missing, the sender opens at once.
                    case 1101: {
                        final List<ValueHolder> items = PermissionGuide.buildItems();
                        if (items.size() > 0) {
                            if (permissionDialog == null) {
                                permissionDialog = new PermissionGuide(CameraFragment.this, permissionListener);
                            }
                            permissionDialog.mode = 16;
                            permissionDialog.showDialog(items, ScreenInfo.screenWidth);
                        } else {
                            openSendActivity();
                        }
                    }
                }
            }
        });
    }

    /**
     * Both branches read mod from the latest report into ModInfo, show it on the client tile, hide
     * the create tile, show the remote tile and set the settings icon. optString yields an empty
     * text when mod is absent. They differ only in that true shows the group-owner tile and false
     * hides it.
     */
    public void applyDeviceMode(boolean ap) {
        if (ap) {
            wifiStateLayout.setVisibility(View.VISIBLE);
            roadsignText.setBackgroundResource(R.drawable.ic_settings_color_24);
            ModInfo modInfo = ModInfo.getInstance();
            String json = CountReport.getInstance().content;
            try {
                modInfo.mod = new JSONObject(json).optString("mod");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            clientInfoLayout.setVisibility(View.VISIBLE);
            clientInfoText.setText(ModInfo.getInstance().mod);
            groupCreateLayout.setVisibility(View.GONE);
            remoteCameraLayout.setVisibility(View.VISIBLE);
            groupOwnerLayout.setVisibility(View.VISIBLE);
        } else {
            wifiStateLayout.setVisibility(View.VISIBLE);
            ModInfo modInfo = ModInfo.getInstance();
            String json = CountReport.getInstance().content;
            try {
                modInfo.mod = new JSONObject(json).optString("mod");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            clientInfoText.setText(ModInfo.getInstance().mod);
            clientInfoLayout.setVisibility(View.VISIBLE);
            groupOwnerLayout.setVisibility(View.GONE);
            groupCreateLayout.setVisibility(View.GONE);
            remoteCameraLayout.setVisibility(View.VISIBLE);
            roadsignText.setBackgroundResource(R.drawable.ic_settings_color_24);
        }
    }


    /**
     * Category 500 handles the group status ids 501/504, 502 and 540. Category 200 handles ids 201
     * and 202, while id 203, other ids and other categories do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicesEvent(final CameraConfig event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.category) {
                    case 500: {
                        int status;
                        switch (event.id) {
                            case 501:
                            case 504: {
                                status = event.status;
                                // Status 0 switches to the owner layout. Status 3 resets to the
                                // create layout and cancels any pending connect on the controller
                                // singleton, not on the p2pManager field. Other statuses change
                                // nothing.
                                if (status == 0) {
                                    applyGroupState(true, event);
                                } else if (status == 3) {
                                    applyGroupState(false, event);
                                    WifiP2pController controller = WifiP2pController.getInstance();
                                    controller.wifiP2pManager.cancelConnect(controller.channel, new CancelConnectListener(controller));
                                    Logger.debug("PPPDevice", "cancelConnect done.");
                                }
                                return;
                            }
                            case 502: {
                                // Status 2 restores the create tile and help icon and hides the
                                // client and remote tiles. Unlike applyGroupState(false), it
                                // leaves the Wi-Fi state area as it was.
                                if (event.status == 2) {
                                    clientInfoLayout.setVisibility(View.GONE);
                                    remoteCameraLayout.setVisibility(View.GONE);
                                    groupCreateLayout.setVisibility(View.VISIBLE);
                                    roadsignText.setBackgroundResource(R.drawable.ic_outline_help_24);
                                }
                                return;
                            }
                            case 540: {
                                // Status 2 while the hotspot is on opens the dialog with the
                                // single item 51. Mode 11 makes success run createGroup.
                                if (event.status == 2 && WifiHotspotManager.getInstance().isWifiApEnabled()) {
                                    List<ValueHolder> items = new ArrayList<>();
                                    ValueHolder item = new ValueHolder(51);
                                    item.value = 51;
                                    items.add(item);
                                    if (items.size() > 0) {
                                        if (permissionDialog == null) {
                                            permissionDialog = new PermissionGuide(CameraFragment.this, permissionListener);
                                        }
                                        permissionDialog.mode = 11;
                                        permissionDialog.showDialog(items, ScreenInfo.screenWidth);
                                    }
                                    String password = NetworkManager.getInstance().connectionInfo.password;
                                    return;
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    case 200: {
                        switch (event.id) {
                            case 201: {
                                // Status 3 removes both Wi-Fi entries, 32 and 33, from an open
                                // dialog.
                                if (event.status == 3 && permissionDialog != null) {
                                    permissionDialog.removeGranted(32);
                                    permissionDialog.removeGranted(33);
                                }
                                return;
                            }
                            case 202: {
                                // WifiManager returns an SSID that is a valid UTF-8 name wrapped
                                // in double quotes. Stripping them keeps the logged name readable.
                                String ssid = WifiDevice.getInstance().wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                                if (ssid != null) {
                                    int status = event.status;
                                    if (status == 1) {
                                        Logger.debug(TAG, "Current connected wifi name:" + ssid);
                                        // Only when NetworkManager's connection mode is 2 do these
                                        // Wi-Fi events change the tiles. Status 1 shows the state
                                        // area and remote tile, and status 4 hides them and
                                        // restores the create tile with the help icon.
                                        if (2 == NetworkManager.getInstance().connectionMode) {
                                            wifiStateLayout.setVisibility(View.VISIBLE);
                                            remoteCameraLayout.setVisibility(View.VISIBLE);
                                            groupCreateLayout.setVisibility(View.GONE);
                                        }
                                    } else if (status == 4) {
                                        Logger.debug(TAG, "WIFI DISCONNECTED:" + ssid);
                                        if (2 == NetworkManager.getInstance().connectionMode) {
                                            wifiStateLayout.setVisibility(View.GONE);
                                            remoteCameraLayout.setVisibility(View.GONE);
                                            groupCreateLayout.setVisibility(View.VISIBLE);
                                            roadsignText.setBackgroundResource(R.drawable.ic_outline_help_24);
                                        }
                                    }
                                }
                                return;
                            }
                            case 203: {
                                return;
                            }
                            default:
                                return;
                        }
                    }
                    default:
                        return;
                }
            }
        });
    }

    /**
     * When available, shows the owner tile labelled with this device's model and, if a
     * group-create click is pending, the QR code built from the event's gateway, SSID, password
     * and frequency. Otherwise it returns the tab to the create-group layout.
     */
    public void applyGroupState(boolean available, CameraConfig event) {
        if (available) {
            wifiStateLayout.setVisibility(View.VISIBLE);
            groupOwnerLayout.setVisibility(View.VISIBLE);
            groupOwnerText.setVisibility(View.VISIBLE);
            groupOwnerText.setText(Build.MODEL);
            if (qrPending) {
                // Cleared before showQrCode, so a repeated available event does not open a second
                // QR screen.
                qrPending = false;
                showQrCode(event.gateway, event.ssid, event.password, event.frequency);
            }
            Logger.error(TAG, "onGroupInfoAvailable ssid:" + event.ssid);
        } else {
            wifiStateLayout.setVisibility(View.GONE);
            clientInfoLayout.setVisibility(View.GONE);
            groupCreateLayout.setVisibility(View.VISIBLE);
            remoteCameraLayout.setVisibility(View.GONE);
            roadsignText.setBackgroundResource(R.drawable.ic_outline_help_24);
            Logger.debug(TAG, "WifiP2pDevice.AVAILABLE 1");
        }
    }


}
