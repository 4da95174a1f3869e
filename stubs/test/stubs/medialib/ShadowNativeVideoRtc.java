package stubs.medialib;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the native library "MediaEvent" behind NativeVideoRtc (a Robolectric shadow named
 * in robolectric.properties). Command channel: each JSON string is a UDP datagram on loopback, and
 * each one received goes to onCommString. Files: the file server and actorFileFetchAuto move the
 * file over TCP on loopback and report through onFilesStatus (601 total size, 611 bytes so far, 621
 * done, 680 missing), carrying the fetch tag; the file server reports each file it sent whole (51,
 * with its path). Stopping the command channel or the file server returns once its port is free
 * again, so a start right after binds it. RTP video is a device: its calls return success.
 *
 * Settings (system properties), so that a second party on this machine can act as the peer:
 * native.peer.host (default 127.0.0.1) replaces every peer address the code names; native.comm.port
 * and native.file.port are the ports this side binds, native.peer.comm.port and
 * native.peer.file.port the peer's (each defaults to the port the code gives: 12369, 19889).
 */
@Implements(NativeVideoRtc.class)
public class ShadowNativeVideoRtc {
    @RealObject
    NativeVideoRtc real;

    volatile DatagramSocket comm;
    Thread commThread;
    volatile InetSocketAddress commPeer;
    volatile String clientAddr;
    ServerSocket fileServer;
    Thread fileServerThread;
    final List<Transfer> transfers = new ArrayList<>();

    static int port(String key, int given) {
        return Integer.getInteger(key, given);
    }

    static InetAddress peer() throws IOException {
        return InetAddress.getByName(System.getProperty("native.peer.host", "127.0.0.1"));
    }

    static Thread start(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Waits for the thread blocked on a socket just closed: the port is free only once it has left
     * its receive or accept, so a start right after a stop binds it again.
     */
    static void leave(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Implementation
    protected int commRecvStart(String ip, int port) {
        DatagramSocket socket;
        try {
            socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    port("native.comm.port", port)));
        } catch (IOException e) {
            return -1;
        }
        comm = socket;
        commThread = start("comm-recv", () -> {
            byte[] buf = new byte[65507];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    return;
                }
                clientAddr = packet.getAddress().getHostAddress();
                real.onCommString(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        });
        return 0;
    }

    @Implementation
    protected int commRecvStop() {
        if (comm != null) {
            comm.close();
            comm = null;
            leave(commThread);
        }
        return 0;
    }

    @Implementation
    protected int commConnectSet(String ip, int port) {
        try {
            commPeer = new InetSocketAddress(peer(), port("native.peer.comm.port", port));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected int commSendStringRdp(String value, int length, int fromCls) {
        DatagramSocket socket = comm;
        if (socket == null || commPeer == null) {
            return -1;
        }
        byte[] bytes = value.substring(0, length).getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, commPeer));
            return bytes.length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected String commClientAddr() {
        return clientAddr;
    }

    @Implementation
    protected int actorFileServerCreate(String ip, int port) {
        ServerSocket server;
        try {
            server = new ServerSocket(port("native.file.port", port), 8, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return -1;
        }
        fileServer = server;
        fileServerThread = start("file-server", () -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    start("file-send", () -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server.getLocalPort();
    }

    /** One request: the path; the answer: the size (-1 when missing), then the bytes; then 51. */
    void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            String path = in.readUTF();
            File file = new File(path);
            if (!file.isFile()) {
                out.writeLong(-1);
                return;
            }
            out.writeLong(file.length());
            Files.copy(file.toPath(), out);
            out.flush();
            real.onFilesStatus(path, 0, 0, file.length(), 100, 51);
        } catch (IOException e) {
            System.err.println("file send: " + e);
        }
    }

    @Implementation
    protected int actorFileServerRelease() {
        try {
            if (fileServer != null) {
                fileServer.close();
                leave(fileServerThread);
            }
        } catch (IOException e) {
            return -1;
        }
        fileServer = null;
        return 0;
    }

    @Implementation
    protected int actorFileFetchAuto(String ip, int port, int sliceSize, int tag, String srcFile, String dstFile) {
        Transfer transfer = new Transfer();
        synchronized (transfers) {
            transfers.add(transfer);
        }
        start("file-fetch", () -> transfer.fetch(port("native.peer.file.port", port), sliceSize, tag, srcFile, dstFile));
        return 0;
    }

    /** Acts on the position-th transfer this side started: 40 pause, 50 resume, 60 cancel. */
    @Implementation
    protected int actorFileTransControl(int parid, int position, int code) {
        Transfer transfer;
        synchronized (transfers) {
            if (position < 0 || position >= transfers.size()) {
                return -1;
            }
            transfer = transfers.get(position);
        }
        synchronized (transfer) {
            if (code == 40) {
                transfer.paused = true;
            } else if (code == 50) {
                transfer.paused = false;
            } else if (code == 60) {
                transfer.cancelled = true;
            }
            transfer.notifyAll();
        }
        return 0;
    }

    class Transfer {
        boolean paused;
        boolean cancelled;

        void fetch(int port, int sliceSize, int tag, String src, String dst) {
            try (Socket socket = new Socket(peer(), port)) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out.writeUTF(src);
                out.flush();
                long total = in.readLong();
                if (total < 0) {
                    real.onFilesStatus(src, tag, 0, 0, 0, 680);
                    return;
                }
                real.onFilesStatus(src, tag, 0, total, 0, 601);
                byte[] buf = new byte[Math.max(sliceSize, 1) * 1024];
                long done = 0;
                try (OutputStream file = new FileOutputStream(dst)) {
                    while (done < total) {
                        synchronized (this) {
                            while (paused && !cancelled) {
                                wait();
                            }
                            if (cancelled) {
                                break;
                            }
                        }
                        int n = in.read(buf, 0, (int) Math.min(buf.length, total - done));
                        if (n < 0) {
                            break;
                        }
                        file.write(buf, 0, n);
                        done += n;
                        real.onFilesStatus(src, tag, 0, done, (int) (done * 100 / total), 611);
                    }
                }
                if (done == total) {
                    real.onFilesStatus(src, tag, 0, total, 100, 621);
                } else {
                    new File(dst).delete();
                }
            } catch (IOException | InterruptedException e) {
                System.err.println("file fetch: " + e);
            }
        }
    }

    @Implementation
    protected int rtpBindCreate(String ip, int port, int config) {
        return 0;
    }

    @Implementation
    protected int rtpRecvStart(android.view.Surface surface) {
        return 0;
    }

    @Implementation
    protected int rtpRemoteConnect(String ip, int port) {
        return 0;
    }

    @Implementation
    protected int rtpRecvStop() {
        return 0;
    }

    @Implementation
    protected int rtpBindDestroy() {
        return 0;
    }

    @Implementation
    protected int sendSampleData(ByteBuffer buffer, int offset, int size, long time, int flags, int rand) {
        return 0;
    }

    @Implementation
    protected int setLogLevel(int level) {
        return 0;
    }

    @Implementation
    protected int setPcapRole(int role, String path) {
        return 0;
    }

    @Implementation
    protected int setWriteLog(int enable, String path) {
        return 0;
    }
}
