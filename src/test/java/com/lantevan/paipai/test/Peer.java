package com.lantevan.paipai.test;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.core.App;
import app.device.info.CountReport;

/**
 * The other phone, for tests of the screens that talk to it: its end of the command channel as a
 * UDP socket on loopback, with the app's channel (the native stand-in) opened towards it.
 */
public class Peer implements AutoCloseable {
    public final DatagramSocket socket;
    public final int appPort;

    public Peer() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        NativeVideoRtc.mInstance = null;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(20);
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            appPort = free.getLocalPort();
        }
        System.setProperty("native.comm.port", "" + appPort);
        System.setProperty("native.peer.comm.port", "" + socket.getLocalPort());
        NativeVideoRtc rtc = NativeVideoRtc.getInstance();
        rtc.commRecvStart_("0.0.0.0", 12369);
        rtc.commConnectSet("192.168.49.1", 12369);
    }

    public void send(String json) throws Exception {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), appPort));
    }

    public void send(int code, String cnt) throws Exception {
        send(new CountReport().buildJson(code, cnt));
    }

    /** The app's next command with this code; others on the way are passed over. */
    public JSONObject expect(int code) throws Exception {
        return expect(socket, code);
    }

    /** The next command with this code that reaches the socket, running the main looper meanwhile. */
    public static JSONObject expect(DatagramSocket socket, int code) throws Exception {
        byte[] buf = new byte[65507];
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            }
            JSONObject json = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            if (json.getInt("c") == code) {
                return json;
            }
        }
        fail("no " + code + " from the app");
        return null;
    }

    /** Runs the main looper until the condition holds (commands arrive on the stand-in's thread). */
    public static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void close() {
        NativeVideoRtc.getInstance().commRecvStop_();
        socket.close();
        System.clearProperty("native.comm.port");
        System.clearProperty("native.peer.comm.port");
    }
}
