/*
 * Starts WddFilesTransActivity twice in one JVM: once as sender, with send 110 and the chosen
 * files, and once as receiver, with send 210 and the list the sender announced. setUp points the
 * comm and file ports at loopback sockets and starts the receive channel, so the sender's 1301
 * lands on the test's peer socket, where listed turns it into the receiver's input. The tests then
 * wait on row state, sortKey or percent text, and compare the bytes in the history folder with the
 * originals.
 */
package com.lantevan.paipai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.camera.ui.FileInfoFragment;
import app.core.App;
import app.media.scan.FileUtils;
import app.media.scan.MediaItem;
import app.res.ViewIds;
import app.util.PrefsHelper;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.act.TabMainActivity;
import com.lantevan.paipai.act.WddFilesTransActivity;
import com.lantevan.paipai.test.Peer;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Files chosen on one phone reach the other: the sender serves them and sends their list (1301),
 * the receiver fetches each into the history folder with its row's progress. The peer is this
 * JVM on loopback (the native stand-in's port settings).
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTransTest {
    DatagramSocket peer;
    /**
     * Every started activity is kept so tearDown can destroy it before the channel stops.
     */
    ArrayList<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        // The preference and native singletons are cleared so they are rebuilt within this test,
        // after the port properties below are set.
        PrefsHelper.instance = null;
        NativeVideoRtc.mInstance = null;
        peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        peer.setSoTimeout(5000);
        System.setProperty("native.peer.comm.port", "" + peer.getLocalPort());
        // One free port serves as both the local and the peer file port, because sender and
        // receiver share this JVM.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("native.file.port", "" + free.getLocalPort());
            System.setProperty("native.peer.file.port", "" + free.getLocalPort());
        }
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("native.comm.port", "" + free.getLocalPort());
        }
        // External storage is reported as mounted before the app folders, the history folder among
        // them, are created.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        FileUtils.createAppFolders();
        // the link is up, as NetworkManager leaves it once the phones are connected
        NativeVideoRtc.getInstance().commRecvStart_("0.0.0.0", 12369);
        NativeVideoRtc.getInstance().commConnectSet(NativeVideoRtc.getInstance().getRemoteAddr(), 12369);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> activity : started) {
            activity.destroy();
        }
        NativeVideoRtc.getInstance().commRecvStop_();
        peer.close();
    }

    /** Files of these sizes, as the album hands them to the sender. */
    static ArrayList<MediaItem> files(int... sizes) throws Exception {
        ArrayList<MediaItem> chosen = new ArrayList<>();
        for (int size : sizes) {
            byte[] bytes = new byte[size];
            // Seeding with the size makes each file's bytes the same on every run.
            new Random(size).nextBytes(bytes);
            MediaItem item = new MediaItem();
            item.path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_" + size + ".jpg").getPath();
            item.fileSize = size;
            Files.write(Paths.get(item.path), bytes);
            chosen.add(item);
        }
        return chosen;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its startup work has run
        // when this returns.
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        started.add(activity);
        return activity.get();
    }

    WddFilesTransActivity start(int send, ArrayList<MediaItem> files) {
        return start(WddFilesTransActivity.class, new Intent(RuntimeEnvironment.getApplication(), WddFilesTransActivity.class)
                .putExtra("send", send).putParcelableArrayListExtra("sfiles", files));
    }

    /** The files the sender's 1301 lists, as the peer takes them. */
    ArrayList<MediaItem> listed() throws Exception {
        // The cnt of a 1301 is itself a JSON string holding farr, an array of objects with path
        // and size; each becomes one of the receiver's MediaItems.
        JSONObject command = Peer.expect(peer, 1301);
        JSONArray farr = new JSONObject(command.getString("cnt")).getJSONArray("farr");
        ArrayList<MediaItem> list = new ArrayList<>();
        for (int i = 0; i < farr.length(); i++) {
            MediaItem offered = new MediaItem();
            offered.path = farr.getJSONObject(i).getString("path");
            offered.fileSize = farr.getJSONObject(i).getLong("size");
            list.add(offered);
        }
        return list;
    }

    static String percent(WddFilesTransActivity activity, int row) {
        return activity.holderAt(row).percentView.getText().toString();
    }

    static byte[] received(MediaItem item) throws Exception {
        // A received file is looked up in the history folder under the original file's name.
        return Files.readAllBytes(Paths.get(FileUtils.getHistoryDirPath(), FileUtils.getFileName(item.path)));
    }

    @Test
    public void offeredFilesAreListedToThePeerAndFetchedWholeWithProgress() throws Exception {
        ArrayList<MediaItem> chosen = files(200 * 1024);
        start(110, chosen);
        ArrayList<MediaItem> list = listed();
        assertEquals(chosen.get(0).path, list.get(0).path);

        WddFilesTransActivity receiver = start(210, list);
        // The test waits for row 0's sortKey to reach 10 before checking the bytes, the 100% text
        // and a progress bar at 204,800, the file's byte count.
        Peer.until(() -> receiver.fileList.get(0).sortKey == 10);
        assertArrayEquals(Files.readAllBytes(Paths.get(chosen.get(0).path)), received(list.get(0)));
        assertEquals("100%", percent(receiver, 0));
        assertEquals(200 * 1024, receiver.holderAt(0).progressBar.getProgress());
    }

    @Test
    public void theSendersRowsEndDoneAsThePeerFetchesEachFile() throws Exception {
        WddFilesTransActivity sender = start(110, files(3000, 5000));
        start(210, listed());
        // The sender's own rows must reach 100% from the receiver's fetches alone, with no further
        // step by the test.
        Peer.until(() -> "100%".equals(percent(sender, 0)) && "100%".equals(percent(sender, 1)));
    }

    @Test
    public void aCancelledFetchEndsItsRowAndTheNextFileArrivesWhole() throws Exception {
        WddFilesTransActivity sender = start(110, files(3000, 5000));
        // the first file's fetch reaches a peer that never answers, the second the sender
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            stalled.setSoTimeout(5000);
            System.setProperty("native.peer.file.port", "" + stalled.getLocalPort());
            WddFilesTransActivity receiver = start(210, listed());
            // The accepted socket stays open until the second file is done. The first fetch
            // therefore sees neither an answer nor a close, and only the cancel can end it.
            try (Socket first = stalled.accept()) {
                System.setProperty("native.peer.file.port", System.getProperty("native.file.port"));
                // Delete, then OK on the confirmation dialog, cancels row 0's fetch.
                receiver.holderAt(0).deleteButton.performClick();
                ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(ViewIds.btnOK).performClick();
                Peer.until(() -> receiver.fileList.get(1).sortKey == 10);
            }
            assertEquals(receiver.getString(R.string.file_cancelled), percent(receiver, 0));
            assertArrayEquals(Files.readAllBytes(Paths.get(sender.fileList.get(1).path)), received(receiver.fileList.get(1)));
        }
    }

    @Test
    public void receivedFilesShowOnTheHistoryPageThatWasEmpty() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabMainActivity main = start(TabMainActivity.class, null);
        // The history page is opened from tab 0 and given a second of looper time, and it must
        // show zero files before any transfer.
        main.tabLayout.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FileInfoFragment history = main.filesFragment.categoryFragment;
        Peer.until(() -> "Files: 0".equals(history.countView.getText().toString()));

        start(110, files(3000, 5000));
        start(210, listed());
        // The page must pick up both received files on its own, with its grid reaching two entries
        // and its count text reading Files: 2.
        Peer.until(() -> history.gridView.getCount() == 2);
        assertEquals("Files: 2", history.countView.getText().toString());
    }
}
