/*
 * Runs VersionManager's version check and APK download against a local UpdateServer, whose served
 * files sit under a folder laid out as host/path. Each test resets FileProvider's cache and the
 * VersionManager singleton, and registers on the default EventBus so VersionEvents land in a
 * queue. check() sends one request and polls for its event. download() wires a listener, callback,
 * helper and notification onto the manager, then runs the helper on DownloadHelper's executor
 * until onFinish reports. The server's cuts, statuses and chunked fields script each exchange, and
 * its requests list records them.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.TabMainActivity;

import app.camera.ui.MineFragment;
import app.common.util.BitmapUtil;
import app.core.App;
import app.res.ViewIds;
import app.util.PrefsHelper;
import okhttp3.Request;
import stubs.download.UpdateServer;

/** The version check and self-update against the update-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * Each test gets a fresh folder; serve and the first test put the served files there.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Events can arrive on the HTTP client's thread rather than the test thread, so a thread-safe
     * blocking queue carries them across.
     */
    final BlockingQueue<VersionManager.VersionEvent> events = new LinkedBlockingQueue<>();
    /**
     * Holds the codes passed to onFinish; download() takes one.
     */
    final BlockingQueue<Integer> finished = new LinkedBlockingQueue<>();
    UpdateServer server;
    VersionManager manager;

    /**
     * EventBus's default thread mode calls this on whichever thread posted the event.
     */
    @Subscribe
    public void onVersionEvent(VersionManager.VersionEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // FileProvider caches the storage root it first saw; each test has its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Cleared so getInstance hands this test a newly made manager.
        VersionManager.instance = null;
        manager = VersionManager.getInstance();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // the check's answer reaches the screens left open by earlier tests on the main thread
        // now, as EventBus posts there again only once the last post is delivered
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        // Only tests that started a server have one to stop; checkResultCodes stops its own and
        // nulls the field.
        if (server != null) server.stop();
    }

    /** The check as MineFragment's update row sends it; returns the result code the event carries. */
    int check(int installedVersion) throws Exception {
        // The installed code that the served versionCode is compared with.
        manager.currentVersionCode = installedVersion;
        // The host and path map to version.example/rv under the served folder. The Range header
        // shows up in the server's request log, as the second test's first entry shows.
        Request request = new Request.Builder().url("https://version.example/rv")
                .header("Range", "bytes=0-1023")
                .addHeader("Content-Type", "application/xml,text/html,image/gif,image/jpeg")
                .addHeader("Connection", "close").build();
        // Tag 100 marks this check; the event read back must carry it.
        manager.getHttpClient().newCall(request).enqueue(new VersionCheckCallback(manager, 100, context));
        // Blocks for up to 20 seconds for the event the callback posts.
        VersionManager.VersionEvent event = events.poll(20, TimeUnit.SECONDS);
        assertEquals("the check's own tag", 100, event.tag);
        return event.errCode;
    }

    /** The download as MineFragment.startDownload starts it; returns onFinish's code. */
    int download() throws Exception {
        manager.downloadListener = new DownloadHelper.DownloadListener() {
            public void onProgress(double size) {}
            public void onFinish(int code) { finished.add(code); }
        };
        manager.downloadCallback = new DownloadCallback(manager, context);
        // The task is built from latestVersion, which only a successful check fills, so check must
        // run before download.
        manager.downloadHelper = new DownloadHelper(manager.getHttpClient(), manager.createTask(context, manager.latestVersion), manager.downloadCallback);
        manager.downloadNotification = new DownloadNotification(context);
        manager.downloadHelper.state = 1;
        // The download runs on the executor's thread while this thread idles the main looper until
        // onFinish reports.
        DownloadHelper.executor.execute(new DownloadRunnable(manager.downloadHelper));
        idleUntil(() -> !finished.isEmpty());
        return finished.remove();
    }

    /** Serves an APK of the given size and a version JSON naming it (md5 as given or the real one). */
    File serve(int size, String md5) throws Exception {
        File root = tmp.newFolder();
        byte[] apk = new byte[size];
        // A fixed formula makes the same bytes every run. (byte)(i * 31) alone repeats every 256
        // bytes; adding i / 997 shifts it by one every 997 bytes so the pattern does not simply
        // repeat.
        for (int i = 0; i < size; i++) apk[i] = (byte) (i * 31 + i / 997);
        File up = new File(root, "www.updates.example/up");
        up.getParentFile().mkdirs();
        Files.write(up.toPath(), apk);
        // A null md5 means the real one: the MD5 of the bytes, printed by %032x as 32 lower-case
        // hex digits with leading zeros kept.
        if (md5 == null) md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        // versionCode 7 is above the installed 1 used by most checks. apkSize is the served
        // length, and versionName becomes the downloaded file's name.
        writeJson(root, "{\"versionCode\":7,\"versionName\":\"paipai_7.apk\",\"apkSize\":" + size
                + ",\"md5\":\"" + md5 + "\",\"forceUpdate\":false,\"updateContent\":\"new\"}");
        // Returns the root so a test can read the served APK back.
        server = UpdateServer.start(root);
        return root;
    }

    static void writeJson(File root, String json) throws Exception {
        // The host and path of the URL that check() requests.
        File rv = new File(root, "version.example/rv");
        rv.getParentFile().mkdirs();
        Files.write(rv.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 3000 rounds of 10 ms, about 30 seconds. It returns quietly on timeout, so
        // the caller's next assertion is what fails.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Each round runs whatever other threads have posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the main screen past the splash and taps the mine tab's update row until it answers. */
    static MineFragment tapUpdateRow() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        PrefsHelper.instance = null;
        // Committed synchronously so the activity reads this value when it starts.
        PrefsHelper.getInstance().preferences.edit().putLong("pre_splash_interval_time", System.currentTimeMillis()).commit();
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        MineFragment mine = activity.mineFragment;
        mine.rootView.findViewById(R.id.activity_update_layout).performClick();
        // Waits for the first AlertDialog, which is either the latest-version answer or the update
        // offer.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return mine;
    }

    @Test
    public void updateRowWithTheInstalledVersionServedSaysItIsTheLatest() throws Exception {
        File root = tmp.newFolder();
        // The answer's 1.0 appears in this JSON only inside versionName.
        writeJson(root, "{\"versionCode\":1,\"versionName\":\"paipai_1.0.apk\"}");
        server = UpdateServer.start(root);
        tapUpdateRow();
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This is the latest version: 1.0",
                ((TextView) answer.getWindow().findViewById(ViewIds.oneBtnMsg)).getText().toString());
    }

    @Test
    public void updateRowFindsNewVersionDownloadsAndInstallsIt() throws Exception {
        // The server's built-in files offer the 2.0 APK named in the install URI below.
        server = UpdateServer.start(UpdateServer.FILES);
        MineFragment mine = tapUpdateRow();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) offer.getWindow().findViewById(ViewIds.tvMsg)).getText().toString().endsWith("Stand-in update from the test server."));

        offer.getWindow().findViewById(ViewIds.btnOK).performClick();
        // The progress bar going GONE marks the end of the download here.
        idleUntil(() -> mine.downloadProgressBar.getVisibility() == View.GONE);
        File apk = new File(manager.getApkPath(context));
        assertTrue(BitmapUtil.checkMd5(manager.latestVersion.md5, apk));
        // The install intent is started from the application context, so it is read from the
        // application's shadow.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI under the FileProvider authority and its version path, naming
        // paipai_2.0.apk.
        assertEquals("content://com.lantevan.paipai.fileProvider/version/paipai_2.0.apk", install.getData().toString());
        Intent tap = shadowOf(manager.downloadNotification.notification.contentIntent).getSavedIntent();
        assertEquals(VersionInstallReceiver.class.getName(), tap.getComponent().getClassName());
        assertEquals("GET version.example/rv bytes=0-1023", server.requests.get(0));
        // The log shows the version fetch with the check's Range header, then the APK fetch from
        // byte 0.
        assertEquals("GET www.updates.example/up bytes=0-2080", server.requests.get(1));
    }

    @Test
    public void downloadResumesWhereEachDroppedConnectionStopped() throws Exception {
        serve(300000, null);
        // Code 1 means a newer version is offered, and it also fills latestVersion for download().
        assertEquals(1, check(1));
        server.cuts.add(100000);
        server.cuts.add(150000);

        assertEquals(0, download());
        assertTrue(BitmapUtil.checkMd5(manager.latestVersion.md5, new File(manager.getApkPath(context))));
        // Two cuts, at 100000 and 150000 bytes. The first connection stops at 100000; the resume
        // asks bytes=100000-300000 and stops 150000 later at 250000; the third asks
        // bytes=250000-300000.
        assertTrue(server.requests.toString(), server.requests.contains("GET www.updates.example/up bytes=100000-300000"));
        assertTrue(server.requests.contains("GET www.updates.example/up bytes=250000-300000"));
    }

    @Test
    public void downloadResumedPastAnErrorPageAndAnIgnoredRangeKeepsTheFileWhole() throws Exception {
        serve(300000, null);
        assertEquals(1, check(1));
        // cut after 100000 bytes; an error page; the whole file whatever the range, cut after
        // 150000 bytes; then the rest as asked
        server.statuses.addAll(List.of(206, 503, 200));
        server.cuts.add(100000);
        server.cuts.add(150000);

        assertEquals(0, download());
        assertTrue(BitmapUtil.checkMd5(manager.latestVersion.md5, new File(manager.getApkPath(context))));
    }

    @Test
    public void downloadEndedCleanlyShortOfItsSizeWithoutMd5ResumesToTheWholeFile() throws Exception {
        File root = serve(300000, "");
        assertEquals(1, check(1));
        // Chunked responses carry no Content-Length, so the cut at 100000 looks like a clean end.
        // Only apkSize reveals that the file is short.
        server.chunked = true;
        server.cuts.add(100000);

        assertEquals(0, download());
        // With no md5 to check against, byte-for-byte equality with the served file proves the
        // file is whole.
        assertArrayEquals(Files.readAllBytes(new File(root, "www.updates.example/up").toPath()),
                Files.readAllBytes(new File(manager.getApkPath(context)).toPath()));
    }

    @Test
    public void downloadWithWrongMd5ReportsMismatch() throws Exception {
        // A well-formed but wrong md5 lets the whole file download and then fail verification,
        // giving onFinish code 1 and the toast.
        serve(5000, "0123456789abcdef0123456789abcdef");
        assertEquals(1, check(1));
        assertEquals(1, download());
        assertEquals("MD5 check failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkResultCodes() throws Exception {
        File root = serve(3000, null);
        // versionName from serve's JSON, inside the manager's download folder.
        File apk = new File(manager.getDownloadDir(context), "paipai_7.apk");
        Files.write(apk.toPath(), Files.readAllBytes(new File(root, "www.updates.example/up").toPath()));
        assertEquals("APK already on disk with its md5", 3, check(1));
        // Installed 7 equals served 7, giving 0, and the already downloaded APK is deleted.
        assertEquals("installed is the newest: stale APK deleted", 0, check(7));
        assertFalse(apk.exists());
        DownloadHelper.DownloadInfo older = manager.createTask(context, manager.latestVersion);
        older.fileName = "paipai_6.apk";
        DownloadHelper running = new DownloadHelper(null, older, null);
        running.state = 1;
        manager.downloadHelper = running;
        assertEquals("an older version downloading: the new one is offered", 1, check(1));
        // The old helper, state 1, was downloading paipai_6.apk. The check still offers the new
        // version, moves that helper's state to 4 and clears manager.downloadHelper.
        assertEquals(4, running.state);
        assertTrue(manager.downloadHelper == null);

        writeJson(root, "{\"versionCode\":8,\"versionName\":\"../../escape.apk\"}");
        // A name that climbs out of the download folder gets the same -5 as JSON that cannot be
        // parsed.
        assertEquals("name outside the download folder", -5, check(1));
        writeJson(root, "<html>not json</html>");
        assertEquals("bad JSON", -5, check(1));
        // With the JSON file gone the server answers with a status other than 200, giving -3.
        new File(root, "version.example/rv").delete();
        assertEquals("not 200", -3, check(1));
        server.stop();
        server = null;
        // Points HTTPS at a proxy on local port 9 so the request cannot connect, and the check
        // reports -2. The finally block clears both properties for later tests.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            assertEquals("no server", -2, check(1));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
