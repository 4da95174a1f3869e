/*
 * Keeps a Wi-Fi P2P or plain Wi-Fi link paired with the native comm channel on port 12369, and
 * relays link status as CameraConfig events on the default EventBus. One shared instance sits in
 * the static field. getInstance builds it lazily, and reinitialize releases the old one before
 * building a new one. Connects arrive through onConnectResult, where this object is the P2P
 * controller's listener, and through category 200 events in onDevicesEvent. Both lead to
 * connectGroup, which restarts the receiver, starts the one-second heartbeat loop and sends device
 * info. Incoming JSON strings reach onString, which dispatches on the code parsed into the shared
 * CountReport.
 */
package app.network;

import app.sensor.orientation.JobExecutor;
import app.sensor.orientation.JobTask;
import app.camera.model.CameraConfig;
import app.device.info.CountReport;
import app.device.info.DeviceInfo;
import app.device.info.ModInfo;
import app.crash.Logger;
import app.wifi.p2p.WifiDevice;
import app.wifi.p2p.WifiP2pController;
import app.wifi.p2p.WifiP2pListener;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.os.Handler;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.service.RealTimeService;

import java.util.concurrent.ThreadPoolExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(Build.VERSION_CODES.O)
public class NetworkManager implements WifiP2pListener {
    /**
     * Shared singleton. getInstance fills it when null, and reinitialize replaces it after
     * releasing the previous object.
     */
    public static NetworkManager instance;

    /**
     * Shared WifiP2pController.instance. release sets this reference to null but leaves the static
     * one alone.
     */
    public WifiP2pController p2pDevice;

    /**
     * Shared WifiDevice.instance. Besides release, it is used only by the mode 2 branch of
     * disconnect.
     */
    public WifiDevice wifiController;
    public ConnectionState connectionInfo;

    public Context context;

    /**
     * Counts heartbeats sent by heartbeatTask and heartbeats received in onString code 1011,
     * wrapping to 0 at 10. A 1012 reply also resets it to 0.
     */
    public int heartbeatCounter = 0;
    /**
     * Chooses the disconnect path: 1 tears down the P2P group, 2 disconnects plain Wi-Fi, and any
     * other value does nothing.
     */
    public int connectionMode = 1;
    public String ownerAddr = "";

    public Handler handler;
    public final JobExecutor jobExecutor;
    public NativeVideoRtc videoRtc;
    public Runnable heartbeatTask;

    /**
     * Filled by startGroupClient and onConnectResult. A 502 event with status 2 clears status and
     * clientAddress again.
     */
    public static class ConnectionState {
        public int status;
        public int frequency;
        public boolean connected;
        public String ssid;
        public String password;
        public String deviceName;
        public String clientAddress;
        public String ownerAddress;
    }

    /**
     * With a null ctx the handler, executor, videoRtc, state and heartbeat task are still created.
     * context, wifiController and p2pDevice stay null, and the object is never registered with
     * EventBus.
     */
    public NetworkManager(Context ctx) {
        handler = new Handler();
        jobExecutor = new JobExecutor();
        videoRtc = NativeVideoRtc.getInstance();
        connectionInfo = new ConnectionState();
        // Sends a heartbeat once per second until removed from the handler.
        heartbeatTask = new Runnable() {
            // Built once when the runnable is created, so every send from this task carries the
            // same payload.
            private String heartJson = CountReport.getInstance().buildJson(
                    1011,
                    ModInfo.getInstance().buildJson(Build.MODEL));

            @Override
            public void run() {
                // Sends only while connected is false. startGroupClient is the only place that
                // sets it true, so a group client never sends from this task.
                if (!connectionInfo.connected&& videoRtc.isCommStarted()) {
                    videoRtc.commSendStringRdp(heartJson, heartJson.length(), 0);
                    // For example, after ten sends with no 1012 reply in between, the counter goes
                    // back to 0 and a warning is logged. Sending goes on.
                    if (++heartbeatCounter == 10) {
                        heartbeatCounter = 0;
                        Logger.warn("NetworkManager", "heartbeat stop, counter out.");
                    }
                }
                // Reposts whether or not anything was sent, so the loop runs until stopHeartbeat
                // removes it.
                handler.postDelayed(this, 1000);
            }
        };

        if (ctx == null)
            return;

        context = ctx;

        // Reuses an existing static controller, so every manager built in this process shares the
        // same WifiDevice and WifiP2pController.
        if (WifiDevice.instance == null) {
            WifiDevice.instance = new WifiDevice(context);
        }
        this.wifiController = WifiDevice.instance;

        if (WifiP2pController.instance == null) {
            WifiP2pController.instance = new WifiP2pController(context);
        }
        this.p2pDevice = WifiP2pController.instance;
        // The newest manager replaces any earlier listener on the shared P2P controller.
        this.p2pDevice.listener = this;

        // Registering lets onDevicesEvent and onString receive posts on the main thread. release
        // undoes this.
        EventBus.getDefault().register(this);
    }

    /**
     * When RealTimeService.serviceContext is null, the instance is built through the null-context
     * path of the constructor.
     */
    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager(RealTimeService.serviceContext);
        }

        return instance;
    }

    /**
     * The old instance is released first so that its receivers, queued heartbeat and EventBus
     * subscription are gone before the new one registers.
     */
    public static NetworkManager reinitialize(Context context) {
        if (instance != null) {
            instance.release();
        }

        instance = new NetworkManager(context);
        Logger.debug("NetworkManager", "reflashInstance.");
        return instance;
    }

    public void postStatusEvent(int messageId, int status) {
        // Only ids 501, 503 and 540 are forwarded. Any other id is dropped.
        if (messageId != 501 && messageId != 503 &&
                messageId != 540)
            return;

        // postEvent stamps the event with category 500 before posting it.
        this.postEvent(new CameraConfig(messageId, status));
    }

    public void onConnectResult(int result, boolean isOwner, String localIp, String ownerAddress) {
        // The owner address is stored and sent as gateway, while localIp is sent as localIp. A
        // non-owner passes them on as host and gateway.
        this.connectionInfo.ownerAddress = ownerAddress;
        // A group owner does not call connectGroup here. The 502 event posted below is category
        // 500, so onDevicesEvent does not connect on it either.
        if (!isOwner) {
            this.connectGroup(localIp, ownerAddress);
        }

        CameraConfig config = new CameraConfig(502, 1);
        config.isOwner = isOwner;
        config.localIp = localIp;
        config.gateway = ownerAddress;
        this.postEvent(config);
    }

    /**
     * Stores the group credentials, marks the link connected, which keeps heartbeatTask from
     * sending, and starts the receiver on all interfaces if it is not already running. No peer
     * address is set here. The posted 501 event carries deviceName in its gateway field.
     */
    public void startGroupClient(String deviceName, String ssid, String password, int frequency) {
        this.connectionInfo.frequency = frequency;
        this.connectionInfo.ssid = ssid;
        this.connectionInfo.password = password;
        this.connectionInfo.deviceName = deviceName;
        this.connectionInfo.connected = true;
        if (!videoRtc.isCommStarted()) {
            videoRtc.commRecvStart_("0.0.0.0", 12369);
        }

        CameraConfig config = new CameraConfig(501, 0);
        config.frequency = frequency;
        config.ssid = ssid;
        config.password = password;
        config.gateway = deviceName;
        this.postEvent(config);
    }

    /**
     * Always stops and restarts the receiver, so a repeated call rebinds to the new host and
     * gateway. It then queues the heartbeat loop, sends one heartbeat at once, and sends this
     * device's info as code 1031 on the job executor. A peer running onString answers 1031 with
     * its own info as 1032.
     */
    public final void connectGroup(String host, String gateway) {
        if (videoRtc.isCommStarted()) {
            videoRtc.commRecvStop_();
        }
        // also when comm was stopped elsewhere (disconnect, the P2P device AVAILABLE) and the
        // heartbeat left posted
        stopHeartbeat();
        // Normally true because of the stop above, so the receiver is rebound on every call.
        if (!videoRtc.isCommStarted()) {
            if (gateway == null)
                gateway = "192.168.49.1";

            String bindAddr = host;
            // A null or empty host falls back to binding on all interfaces.
            if (host == null || host.equals(""))
                bindAddr = "0.0.0.0";

            int port = 12369;
            int rest = videoRtc.commRecvStart_(bindAddr, port);
            // The peer is addressed on the same port 12369 that is bound locally.
            videoRtc.commConnectSet(gateway, port);

            Logger.debug("NetworkManager", "bind address:" + host +
                    " groupOwnerOrGatewayAddr:" + gateway + " bindAddr:" + bindAddr + " rest:" + rest);
        }

        if (handler != null) {
            // stopHeartbeat above removed any queued copy, so only one loop runs. Without that
            // removal, each call would add another self-reposting copy and multiply the send rate.
            handler.postDelayed(heartbeatTask, 1000);
        }
        String modJson = ModInfo.getInstance().buildJson(Build.MODEL);
        String heartJson = CountReport.getInstance().buildJson(1011, modJson);
        int size = videoRtc.commSendString(heartJson, heartJson.length());

        // Device info is built and sent on the executor, not on the calling thread, and the time
        // it takes is logged.
        JobExecutor.Job job = new JobExecutor.Job() {
            @Override
            public Object run() {
                long begin = System.currentTimeMillis();
                String info = DeviceInfo.getInstance().buildInfo(context);
                String devJson = CountReport.getInstance().buildJson(1031, info);
                int size = videoRtc.commSendString(devJson, devJson.length());

                Logger.debug("NetworkManager", "send device ablity:" + info +
                        " rest size:" + size + " useTime:" + (System.currentTimeMillis() - begin) + " ms");
                return null;
            }
        };
        ThreadPoolExecutor executor = jobExecutor.executor;
        // When the executor is null, no device info is sent and nothing reports it.
        if (executor != null) {
            executor.execute(new JobTask(jobExecutor, job));
        }

        Logger.debug("NetworkManager", "menu commRecvStart:"
                + videoRtc.isCommStarted() + " commSend rest size:" + size);
    }

    /**
     * Always returns 0, whatever the mode or outcome.
     */
    public int disconnect() {
        switch (connectionMode) {
            case 1:
                if (this.p2pDevice != null) {
                    // A group client, marked by startGroupClient, only removes the group.
                    // Otherwise stop code 1017 is sent while comm may still be started, and only
                    // then is the receiver stopped.
                    if (connectionInfo.connected) {
                        this.p2pDevice.removeGroup();
                    } else {
                        String stopCode = CountReport.getInstance().buildCodeJson(1017);

                        NativeVideoRtc.getInstance().commSendString(stopCode, stopCode.length());
                        if (videoRtc.isCommStarted()) {
                            videoRtc.commRecvStop_();
                        }
                        Logger.debug("PPPDevice", "disconnect begin.");
                        // removeGroup here is guarded on the manager and channel, unlike the
                        // connected branch above.
                        if (this.p2pDevice.wifiP2pManager != null && this.p2pDevice.channel != null) {
                            this.p2pDevice.removeGroup();
                            Logger.debug("PPPDevice", "disconnect end.");
                        }
                    }
                }
                break;
            case 2:
                if (this.wifiController != null && this.wifiController.wifiManager != null){
                    this.wifiController.wifiManager.disconnect();
                }
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Tears down this manager's use of the shared controllers: it removes the P2P group,
     * unregisters both broadcast receivers, stops the heartbeat and leaves EventBus. The static
     * controller instances themselves stay alive.
     */
    public void release() {
        if (this.p2pDevice != null) {
            this.p2pDevice.removeGroup();
            if (this.p2pDevice.wifiP2pManager != null) {
                Context p2pContext = this.p2pDevice.context;
                // an earlier release of the shared controller may have unregistered it already
                if (p2pContext != null && this.p2pDevice.receiver != null) {
                    p2pContext.unregisterReceiver(this.p2pDevice.receiver);
                    // Clearing the field stops a later release from unregistering the same
                    // receiver again, which Android rejects with IllegalArgumentException.
                    this.p2pDevice.receiver = null;
                }
            }
            this.p2pDevice = null;
        }

        if (this.wifiController != null) {
            if (this.wifiController.receiver != null) {
                Context wifiContext = this.wifiController.context;
                if (wifiContext != null) {
                    wifiContext.unregisterReceiver(this.wifiController.receiver);
                    // Cleared for the same reason as the P2P receiver above.
                    this.wifiController.receiver = null;
                }
            }
            this.wifiController = null;
        }
        this.stopHeartbeat();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every CameraConfig on the main thread, including the category 500 events this class
     * posts through postEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevicesEvent(CameraConfig config) {
        WifiP2pDevice device = WifiP2pController.getInstance().thisDevice;
        switch (config.category) {
            case 500:
                switch (config.id) {
                    case 501:
                    case 504:
                        if (config.status == 0) {
                            Logger.error("NetworkManager",
                                    "onGroupInfoAvailable ssid:" + connectionInfo.ssid + " pass:***");
                        }
                        break;
                    case 502:
                        // onConnectResult posts 502 with status 1, so only a status 2 event clears
                        // the stored state.
                        if (config.status != 2)
                            break;
                        connectionInfo.status = 0;
                        connectionInfo.clientAddress = null;
                        break;
                    default:
                        break;
                }
                break;
            case 200:
                if (config.id == 202) {
                    // Status 1 connects, using localIp as host and the gateway.
                    // Status 4 stops comm and the heartbeat.
                    if (config.status == 1) {
                        // This is the only event path into connectGroup.
                        connectGroup(config.localIp, config.gateway);
                    } else if (config.status == 4) {
                        if (videoRtc.isCommStarted()) {
                            videoRtc.commRecvStop_();
                        }
                        stopHeartbeat();
                    }
                }
                break;
            default:
                return;
        }
    }

    /**
     * Removes every queued run of heartbeatTask. Calling it when nothing is queued has no effect.
     */
    public final void stopHeartbeat() {
        if (handler != null) {
            handler.removeCallbacks(heartbeatTask);
        }
    }

    /**
     * Overwrites any category already set, so every event posted from here is handled by the 500
     * branch of onDevicesEvent.
     */
    public final void postEvent(CameraConfig config) {
        config.category = 500;
        EventBus.getDefault().post(config);
    }

    /**
     * The code and content read below come from the shared CountReport singleton that parseJson
     * just filled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onString(String json) {
        if (json == null)
            return;

        CountReport.getInstance().parseJson(json);

        switch (CountReport.getInstance().code) {
            // A 1011 heartbeat is answered with 1012. First the send target is pointed at the
            // address the last packet came from, on port 12369.
            case 1011:
                if (videoRtc.isCommStarted()) {

                    String heartbeat = ModInfo.getInstance().buildJson(Build.MODEL);
                    String heartJson =
                            CountReport.getInstance().buildJson(1012, heartbeat);

                    videoRtc.commConnectSet(videoRtc.commClientAddr(), 12369);

                    videoRtc.commSendStringRdp(heartJson, heartJson.length(), 0);

                    if (++heartbeatCounter == 10) {
                        heartbeatCounter = 0;
                        videoRtc.commClientAddr();
                    }
                }

                Logger.warn("NetworkManager", "client_:" + videoRtc.commClientAddr());
                break;
            // An ack resets the counter that both the heartbeat task and the 1011 branch
            // increment.
            case 1012:
                heartbeatCounter = 0;
                Logger.warn("NetworkManager", "heartbeat sender get heartbeat act.");
                break;
            // Stores the peer's info and replies with this device's info as 1032. Code 1032 only
            // stores and never replies, so the exchange ends after one round trip.
            case 1031:
                DeviceInfo.getInstance().parseJson(CountReport.getInstance().content);
                DeviceInfo.getInstance().savePrefs();

                JobExecutor.Job job = new JobExecutor.Job() {
                    @Override
                    public Object run() {
                        long begin = System.currentTimeMillis();
                        String info = DeviceInfo.getInstance().buildInfo(context);
                        String devJson = CountReport.getInstance().buildJson(
                                1032, info);
                        int size = videoRtc.commSendString(devJson, devJson.length());

                        Logger.debug("NetworkManager", "getVideoCodec ablity:" + info +
                                " rest size:" + size + " useTime:"
                                + (System.currentTimeMillis() - begin) + " ms");
                        return null;
                    }
                };
                // As in connectGroup, a null executor means the 1032 reply is never sent.
                ThreadPoolExecutor executor = jobExecutor.executor;
                if (executor != null) {
                    executor.execute(new JobTask(jobExecutor, job));
                }

                Logger.warn("NetworkManager", "GroupOwner getVideoCodec:"
                        + DeviceInfo.getInstance().describeCodecs());
                break;
            case 1032:
                DeviceInfo.getInstance().parseJson(CountReport.getInstance().content);
                DeviceInfo.getInstance().savePrefs();

                Logger.warn("NetworkManager", "GroupClient getVideoCodec:"
                        + DeviceInfo.getInstance().describeCodecs());
                break;
            default:
                break;
        }
    }
}
