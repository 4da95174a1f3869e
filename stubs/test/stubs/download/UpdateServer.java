package stubs.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the update servers the app asks: http://version.example/rv (the version JSON) and
 * http://www.updates.example/up (the APK bytes). A small HTTP server on 127.0.0.1 answers each GET
 * with the file root/host/path (404 when there is none), honouring "Range: bytes=a-b" (206, or
 * 416 past the end); a test may have it cut, ignore the range, fail or leave out the length.
 * start() points the JVM's http.proxyHost/http.proxyPort at it, so the app's fixed URLs reach it
 * without root (no port 80) and without name lookup; loopback addresses stay direct (the default
 * http.nonProxyHosts). The default files are in src/test/resources/update-server.
 */
public class UpdateServer {
    public static final File FILES = new File("src/test/resources/update-server");

    public final File root;
    public final HttpServer server;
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

    public UpdateServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
    }

    public static UpdateServer start(File root) throws IOException {
        UpdateServer s = new UpdateServer(root);
        s.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(s.server.getAddress().getPort()));
        return s;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    void answer(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        String range = ex.getRequestHeaders().getFirst("Range");
        requests.add(ex.getRequestMethod() + " " + host + uri.getPath() + " " + range);
        File file = new File(new File(root, host), uri.getPath());
        if (!file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0, to = data.length - 1, code = 200;
        Integer status = statuses.poll();
        if (status != null && status != 200 && status != 206) {
            byte[] page = ("<html>" + status + "</html>").getBytes();
            ex.sendResponseHeaders(status, page.length);
            ex.getResponseBody().write(page);
            ex.close();
            return;
        }
        Matcher m = range == null || Integer.valueOf(200).equals(status) ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = (int) Math.min(to, Long.parseLong(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        ex.sendResponseHeaders(code, chunked ? 0 : to - from + 1);
        OutputStream out = ex.getResponseBody();
        Integer cut = cuts.poll();
        out.write(data, from, cut == null ? to - from + 1 : Math.min(cut, to - from + 1));
        out.flush();
        try {
            out.close();
        } catch (IOException shortAnswer) {
            // a cut leaves the answer short: closing then drops the connection
        }
        ex.close();
    }
}
