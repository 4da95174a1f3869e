package stubs.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the update servers the app asks: https://version.example/rv (the version JSON) and
 * https://www.updates.example/up (the APK bytes). A small HTTPS server on 127.0.0.1 answers each
 * GET with the file root/host/path (404 when there is none), honouring "Range: bytes=a-b" (206, or
 * 416 past the end); a test may have it cut, ignore the range, fail or leave out the length.
 * start() points the JVM's https.proxyHost/https.proxyPort at it, so the app's fixed URLs reach it
 * as a proxy's CONNECT tunnel, without root (no port 443) and without name lookup; loopback
 * addresses stay direct (the default http.nonProxyHosts). In the tunnel it speaks TLS as the host
 * asked for, with a key and certificate (for both names) that keytool makes once per run; while
 * it runs that certificate is the JVM's trust store (javax.net.ssl.trustStore), which the
 * platform's trust manager reads, and the name is checked by the default verifier Robolectric
 * sets (Android's). The default files are in src/test/resources/update-server.
 */
public class UpdateServer {
    public static final File FILES = new File("src/test/resources/update-server");
    static final String PASS = "stand-in";
    static File keys;

    public final File root;
    public final ServerSocket server;
    final SSLContext tls;
    /** "GET host/path range" of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** For the next answers, in order: bytes sent before the connection is dropped. */
    public final Deque<Integer> cuts = new ConcurrentLinkedDeque<>();
    /**
     * For the next answers to a file, in order: 206 answers as asked, 200 sends the whole file
     * whatever the range, any other status comes with a short error page instead of the file.
     */
    public final Deque<Integer> statuses = new ConcurrentLinkedDeque<>();
    /** Answers carry no Content-Length (chunked), so a cut ends the body cleanly. */
    public volatile boolean chunked;

    public UpdateServer(File root) throws Exception {
        this.root = root;
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys())) {
            store.load(in, PASS.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASS.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** The key and its self-signed certificate for both names, made once. */
    static synchronized File keys() throws Exception {
        if (keys == null) {
            File file = File.createTempFile("update-server", ".p12");
            file.delete();
            file.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", "update-server",
                    "-keyalg", "EC", "-validity", "2", "-dname", "CN=version.example",
                    "-ext", "SAN=dns:version.example,dns:www.updates.example").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            keys = file;
        }
        return keys;
    }

    public static UpdateServer start(File root) throws Exception {
        UpdateServer s = new UpdateServer(root);
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = s.server.accept();
                    Thread connection = new Thread(() -> s.serve(client));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.server.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", keys.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        return s;
    }

    public void stop() {
        for (String key : new String[]{"https.proxyHost", "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword"}) {
            System.clearProperty(key);
        }
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** The proxy's part (CONNECT host:443), then one GET over TLS as that host. */
    void serve(Socket client) {
        try (Socket raw = client) {
            String[] connect = head(raw.getInputStream()).get(0).split(" ");
            if (!connect[0].equals("CONNECT")) return;
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String host = connect[1].replaceAll(":.*", "");
            try (SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(raw, host, 443, true)) {
                socket.setUseClientMode(false);
                answer(host, head(socket.getInputStream()), socket.getOutputStream());
            }
        } catch (IOException | RuntimeException dropped) {
            // the client went away, or a cut closed the connection
        }
    }

    /** The request line and header lines, up to the empty line; read byte by byte, so that nothing past them is taken. */
    static List<String> head(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1; c = in.read()) {
            if (c != '\n') {
                line.append((char) c);
            } else if (line.toString().trim().isEmpty()) {
                return lines;
            } else {
                lines.add(line.toString().trim());
                line.setLength(0);
            }
        }
        throw new IOException("no request");
    }

    void answer(String host, List<String> head, OutputStream out) throws IOException {
        String[] request = head.get(0).split(" ");
        String range = null;
        for (String line : head) {
            if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
        }
        requests.add(request[0] + " " + host + request[1] + " " + range);
        File file = new File(new File(root, host), request[1]);
        if (!file.isFile()) {
            send(out, 404, "", new byte[0], 0, 0);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0, to = data.length - 1, code = 200;
        Integer status = statuses.poll();
        if (status != null && status != 200 && status != 206) {
            byte[] page = ("<html>" + status + "</html>").getBytes(StandardCharsets.US_ASCII);
            send(out, status, "", page, 0, page.length);
            return;
        }
        String headers = "";
        Matcher m = range == null || Integer.valueOf(200).equals(status) ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                send(out, 416, "Content-Range: bytes */" + data.length + "\r\n", data, 0, 0);
                return;
            }
            code = 206;
            headers = "Content-Range: bytes " + from + "-" + to + "/" + data.length + "\r\n";
        }
        Integer cut = cuts.poll();
        int length = to - from + 1;
        send(out, code, headers, data, from, cut == null ? length : Math.min(cut, length), length);
    }

    void send(OutputStream out, int code, String headers, byte[] data, int from, int length) throws IOException {
        send(out, code, headers, data, from, length, length);
    }

    /**
     * Sends the head and the first sent bytes of a body of length; the caller then closes the
     * connection, which a cut short of the length drops (chunked, the body ends cleanly).
     */
    void send(OutputStream out, int code, String headers, byte[] data, int from, int sent, int length) throws IOException {
        out.write(("HTTP/1.1 " + code + " Stand-in\r\n" + headers + "Connection: close\r\n"
                + (chunked ? "Transfer-Encoding: chunked\r\n" : "Content-Length: " + length + "\r\n") + "\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        if (chunked && sent > 0) out.write((Integer.toHexString(sent) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(data, from, sent);
        if (chunked) out.write(((sent > 0 ? "\r\n" : "") + "0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
