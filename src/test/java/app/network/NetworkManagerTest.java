/*
 * Plays the peer's end of NetworkManager's command channel. send builds each command as JSON with
 * CountReport and sends it to the app's port, while expect and waiting read the app's datagrams
 * off the peer socket by their code. setUp clears each static singleton and passes both ports as
 * system properties before the service and NetworkManager are built; tearDown stops the receive
 * channel and releases the manager. Wi-Fi Direct state comes in through shadowed managers and
 * broadcasts, each followed by a main-looper idle, and EventBus posts are gathered into two lists
 * that the tests poll.
 */
package app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;

import app.camera.model.CameraConfig;
import app.camera.model.RecordInfo;
import app.core.App;
import app.crash.Logger;
import app.device.info.CountReport;
import app.device.info.DeviceInfo;
import app.util.PrefsHelper;
import app.wifi.p2p.WifiDevice;
import app.wifi.p2p.WifiP2pController;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.test.Peer;
import com.lantevan.service.RealTimeService;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.wifi.ShadowP2pManager;

/**
 * The link between the app and a peer on loopback: the test plays the peer's side of the command
 * channel with a UDP socket, and the native stand-in (stubs/test) carries the app's side.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Application app;
    DatagramSocket peer;
    int appPort;
    NetworkManager manager;
    WifiP2pController controller;
    /**
     * Copy-on-write lists, because the conditions passed to Peer.until iterate over them while
     * EventBus handlers may be adding to them.
     */
    final List<CameraConfig> events = new CopyOnWriteArrayList<>();
    final List<RecordInfo> records = new CopyOnWriteArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfig(CameraConfig config) {
        events.add(config);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecord(RecordInfo info) {
        // the fetch's reports; the peer's file server, in this JVM too, reports 51 on its side
        if (info.width != 51) {
            records.add(info);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shared application becomes App.context, and every singleton below is cleared, so
        // each test builds its own after its own port properties are set.
        App.context = app;
        App.instance = null;
        PrefsHelper.instance = null;
        DeviceInfo.self = null;
        NetworkManager.instance = null;
        WifiP2pController.instance = null;
        WifiDevice.instance = null;
        NativeVideoRtc.mInstance = null;
        peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        peer.setSoTimeout(20);
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            appPort = free.getLocalPort();
        }
        // The ports are set before the service and NetworkManager are created. This way the app's
        // channel listens on appPort and sends to the peer socket, which send and expect rely on.
        System.setProperty("native.comm.port", "" + appPort);
        System.setProperty("native.peer.comm.port", "" + peer.getLocalPort());
        Robolectric.setupService(RealTimeService.class);
        manager = NetworkManager.getInstance();
        controller = manager.p2pDevice;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Logging goes back to level 0 because the group-owner test raises it to 6. The static
        // peer list is emptied so discovery peers do not carry into the next test.
        Logger.level = 0;
        ShadowP2pManager.peers.clear();
        EventBus.getDefault().unregister(this);
        NativeVideoRtc.getInstance().commRecvStop_();
        // The manager is released and all four port properties are cleared, including the file
        // ones that only the file test sets.
        NetworkManager.instance.release();
        peer.close();
        for (String key : new String[]{"native.comm.port", "native.peer.comm.port", "native.file.port", "native.peer.file.port"}) {
            System.clearProperty(key);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void send(int code, String payload) throws Exception {
        // The payload is wrapped in the app's JSON command format and sent as one UTF-8 datagram
        // to the app's port, as a peer phone would send it.
        byte[] bytes = new CountReport().buildJson(code, payload).getBytes(StandardCharsets.UTF_8);
        peer.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), appPort));
    }

    JSONObject expect(int code) throws Exception {
        return Peer.expect(peer, code);
    }

    CameraConfig awaitEvent(int id) throws Exception {
        Peer.until(() -> events.stream().anyMatch(c -> c.id == id));
        return events.stream().filter(c -> c.id == id).findFirst().get();
    }

    void p2pStateEnabled() {
        // Reports P2P as enabled; the tests then expect the app to act on the group and connection
        // info set in the shadow. The idle lets the receiver run before the caller goes on.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        idle();
    }

    static final String PEER_CAPS = "{\"version\":7,\"modsdk\":\"PeerPhone@33\",\"brt\":80,"
            + "\"ds\":\"1080x2340\",\"rs\":\"1080x2400\",\"avcenc\":\"1920x1080\"}";

    void assertPeerCapsStored() {
        android.content.SharedPreferences prefs = PrefsHelper.getInstance().preferences;
        // modsdk and rs are stored as given and brt as an int. avcenc ends up inside the vcodec
        // string as avcenc:1920x1080, so only containment is checked; ds is not checked at all.
        assertEquals("PeerPhone@33", prefs.getString("pre_remote_modsdk", null));
        assertEquals(80, prefs.getInt("pre_remote_brightness", -1));
        assertEquals("1080x2400", prefs.getString("pre_remote_rs", null));
        assertTrue(prefs.getString("pre_remote_vcodec", "").contains("avcenc:1920x1080"));
    }

    @Test
    public void groupOwnerAnswersTheClientAndStoresItsCapabilities() throws Exception {
        // Level 6 makes the app log, so the loop below checks that the passphrase reaches no log
        // line even with logging on.
        Logger.level = 6; // as the debug setting turns logging on
        WifiP2pGroup group = new WifiP2pGroup();
        group.setIsGroupOwner(true);
        group.setNetworkName("DIRECT-ab-Owner");
        group.setPassphrase("secret12");
        group.setFrequency(2437);
        shadowOf(controller.wifiP2pManager).setGroupInfo(controller.channel, group);
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = true;
        shadowOf(controller.wifiP2pManager).setConnectionInfo(controller.channel, info);

        // With the group formed and this device as its owner, enabling P2P must post event 501
        // with the group's ssid, passphrase and frequency, and must start the command channel.
        p2pStateEnabled();
        CameraConfig groupInfo = awaitEvent(501);
        assertEquals(500, groupInfo.category);
        assertEquals(0, groupInfo.status);
        assertEquals("DIRECT-ab-Owner", groupInfo.ssid);
        assertEquals("secret12", groupInfo.password);
        assertEquals(2437, groupInfo.frequency);
        assertTrue(manager.videoRtc.isCommStarted());
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("secret12"));
        }

        // The peer plays the client, and the app must answer each of its commands: 1011 with 1012,
        // and 1031 with 1032. The cnt of the 1032 is a JSON string holding this phone's own
        // capabilities.
        send(1011, "{\"mod\":\"PeerPhone\"}");
        expect(1012);
        send(1031, PEER_CAPS);
        JSONObject own = new JSONObject(expect(1032).getString("cnt"));
        assertTrue(own.getString("modsdk").startsWith(Build.MODEL + "@"));
        assertPeerCapsStored();
    }

    @Test
    public void clientReportsToTheOwnerDisconnectsAndRejoinsWithOneHeartbeat() throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = false;
        info.groupOwnerAddress = InetAddress.getByName("192.168.49.1");
        shadowOf(controller.wifiP2pManager).setConnectionInfo(controller.channel, info);

        // As a client, the app opens the exchange itself: it sends 1011 with Build.MODEL as mod,
        // then 1031 with its capabilities, and the peer answers both.
        p2pStateEnabled();
        assertEquals(Build.MODEL, new JSONObject(expect(1011).getString("cnt")).getString("mod"));
        JSONObject own = new JSONObject(expect(1031).getString("cnt"));
        assertTrue(own.getString("modsdk").startsWith(Build.MODEL + "@"));
        send(1012, "{\"mod\":\"PeerPhone\"}");
        send(1032, PEER_CAPS);
        // The answers are handled some time after they arrive, so the test waits for one stored
        // key before checking the rest.
        Peer.until(() -> PrefsHelper.getInstance().preferences.contains("pre_remote_modsdk"));
        assertPeerCapsStored();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        expect(1011);

        manager.disconnect();
        expect(1017);
        assertFalse(manager.videoRtc.isCommStarted());

        // joined again: one heartbeat a second, as before
        p2pStateEnabled();
        expect(1031);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the app has rejoined, a second of looper time must leave exactly one 1011 waiting.
        // Two would show a repeat from the first join still running beside the new one.
        assertEquals(1, waiting(1011));
    }

    /** How many commands with this code the app has sent that wait at the peer's socket. */
    int waiting(int code) throws Exception {
        int count = 0;
        // 65507 bytes is the largest UDP payload over IPv4, so no datagram is cut short.
        byte[] buf = new byte[65507];
        // The loop ends only when no datagram arrives within the 20 ms socket timeout. Every
        // datagram read is consumed, whether or not its c field matches.
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                peer.receive(packet);
            } catch (SocketTimeoutException e) {
                return count;
            }
            count += new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)).getInt("c") == code ? 1 : 0;
        }
    }

    static WifiP2pDevice p2pPeer(String name, String address) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = WifiP2pDevice.AVAILABLE;
        return device;
    }

    void peersChanged() {
        // The broadcast carries an empty list, so the peers the app sees are the ones the test
        // puts into ShadowP2pManager.peers.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList()));
        idle();
    }

    @Test
    public void discoveryJoinsOnlyThePeerWithTheWholeNameTheCodeGives() throws Exception {
        // The app must not join a nameless peer or one whose name is only a prefix of Phone: after
        // the connect request and a peers change, no event 503 may have been posted.
        ShadowP2pManager.peers.add(p2pPeer("", "02:00:00:00:00:01"));
        ShadowP2pManager.peers.add(p2pPeer("Pho", "02:00:00:00:00:02"));
        new RealTimeService.RemoteBinder().connect("Phone", "DIRECT-ab-Phone", "secret12", 1);
        idle();
        peersChanged();
        assertFalse(events.stream().anyMatch(c -> c.id == 503));

        ShadowP2pManager.peers.add(p2pPeer("Phone", "02:00:00:00:00:03"));
        peersChanged();
        // Once a peer named exactly Phone is listed, 503 is posted with status 3, the value of
        // WifiP2pDevice.AVAILABLE that p2pPeer gives each device.
        assertEquals(3, awaitEvent(503).status);
    }

    @Test
    public void withoutTheP2pServiceCreatingAGroupDoesNothing() {
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        // With no P2P system service, a rebuilt controller has no WifiP2pManager. The controller
        // instance is cleared first so that reinitialize creates it anew, and createGroup followed
        // by an idle must finish without throwing.
        base.removeSystemService(Context.WIFI_P2P_SERVICE);
        WifiP2pController.instance = null;
        WifiP2pController none = NetworkManager.reinitialize(app).p2pDevice;
        none.createGroup();
        idle();
        assertTrue(none.wifiP2pManager == null);
    }

    @Test
    public void reinitializedTwiceReleasesTheSharedControllerWithoutThrowing() {
        NetworkManager.reinitialize(app);
        NetworkManager second = NetworkManager.reinitialize(app);
        assertTrue(NetworkManager.instance == second);
    }

    @Test
    public void fileOfferedByThePeerArrivesWholeWithProgressAndAMissingOneReports680() throws Exception {
        int filePort;
        // A free TCP port is found by binding to port 0 and closing the socket. Both file ports
        // get this same value because the server and the fetch run in this one JVM.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            filePort = free.getLocalPort();
        }
        System.setProperty("native.file.port", "" + filePort);
        System.setProperty("native.peer.file.port", "" + filePort);
        byte[] photo = new byte[300 * 1024];
        new Random(7).nextBytes(photo);
        File offered = tmp.newFile("peer.jpg");
        Files.write(offered.toPath(), photo);
        File received = new File(tmp.getRoot(), "recv.jpg");

        // A separate NativeVideoRtc acts as the peer's file server on port 19889, and the
        // singleton fetches from it. The server's own reports carry width 51, which onRecord
        // drops.
        NativeVideoRtc peerRtc = new NativeVideoRtc();
        peerRtc.actorFileServerCreate("0.0.0.0", 19889);
        NativeVideoRtc rtc = NativeVideoRtc.getInstance();
        rtc.actorFileFetchAuto(rtc.getRemoteAddr(), 19889, 120, 102, offered.getPath(), received.getPath());

        // The fetch has ended once a record with width 621 appears. The first record, 601, carries
        // the full length in ratio, and so does the one just before the last, 611; the fetch's 102
        // comes back as x on each record.
        Peer.until(() -> records.stream().anyMatch(r -> r.width == 621));
        assertArrayEquals(photo, Files.readAllBytes(received.toPath()));
        assertEquals(601, records.get(0).width);
        assertEquals(photo.length, (int) records.get(0).ratio);
        RecordInfo lastProgress = records.get(records.size() - 2);
        assertEquals(611, lastProgress.width);
        assertEquals(photo.length, (int) lastProgress.ratio);
        for (RecordInfo record : records) {
            assertEquals(102, record.x);
        }

        records.clear();
        File none = new File(tmp.getRoot(), "none.jpg");
        // A path the server lacks must produce 680 as the first record, carry this fetch's 101 as
        // x, and leave no local file.
        rtc.actorFileFetchAuto(rtc.getRemoteAddr(), 19889, 100, 101, "/no/such/file.jpg", none.getPath());
        Peer.until(() -> !records.isEmpty());
        RecordInfo missing = records.get(0);
        assertEquals(680, missing.width);
        assertEquals(101, missing.x);
        assertFalse(none.exists());
        peerRtc.actorFileServerRelease();
    }

    @Test
    public void qrConnectThroughTheServiceJoinsTheGroupAndOpensTheChannelToItsGateway() throws Exception {
        RealTimeService service = Robolectric.setupService(RealTimeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RealTimeService.class), service.onBind(null));
        App.init();
        idle();
        assertNotNull(App.getInstance().service);

        // After connectWifi, a network whose link lists one DNS server is faked, and every
        // registered callback is told it is available. The app must then send 1011 to the peer,
        // start the channel and be in connection mode 2.
        App.getInstance().service.connectWifi("02:00:00:00:00:01", "DIRECT-ab-Owner", "secret12", 1);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(7);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName("192.168.49.1"));
        shadowOf(cm).setLinkProperties(network, link);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }

        expect(1011);
        assertTrue(manager.videoRtc.isCommStarted());
        assertEquals(2, manager.connectionMode);
    }

    @Test
    public void wifiJoinedOnALinkWithoutDnsServersStillOpensTheChannelToTheOwner() throws Exception {
        WifiDevice.getInstance().connectWifi("DIRECT-ab-Owner", "secret12", null, false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(8);
        shadowOf(cm).setLinkProperties(network, new LinkProperties());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        expect(1011);
    }

    @Test
    public void deviceStatesReachTheScreensAndWifiLossStopsOnlyAClientsChannel() throws Exception {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Phone";
        device.status = WifiP2pDevice.FAILED;
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, device));
        assertEquals(WifiP2pDevice.FAILED, awaitEvent(501).status);

        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED));
        manager.startGroupClient("Phone", "DIRECT-ab-Owner", "secret12", 2437);
        // The DISCONNECTED Wi-Fi broadcast, sent while connectionInfo.connected is as
        // startGroupClient left it, must not stop the command channel; once connected is cleared,
        // the same broadcast does stop it.
        app.sendBroadcast(lost);
        idle();
        assertTrue(manager.videoRtc.isCommStarted());

        manager.connectionInfo.connected = false;
        app.sendBroadcast(lost);
        idle();
        assertFalse(manager.videoRtc.isCommStarted());
    }
}
