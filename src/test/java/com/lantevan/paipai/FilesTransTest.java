package com.lantevan.paipai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.core.App;
import app.gallery.adapter.FileTransAdapter;
import app.media.scan.FileUtils;
import app.media.scan.MediaItem;
import app.util.PrefsHelper;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.act.WddFilesTransActivity;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/**
 * Files chosen on one phone reach the other: the sender serves them and sends their list (1301),
 * the receiver fetches each into the history folder with its row's progress. The peer is this
 * JVM on loopback (the native stand-in's port settings).
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTransTest {
    DatagramSocket peer;

    @Before
    public void setUp() throws Exception {
        App.context = RuntimeEnvironment.getApplication();
        PrefsHelper.instance = null;
        NativeVideoRtc.mInstance = null;
        peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        peer.setSoTimeout(5000);
        System.setProperty("native.peer.comm.port", "" + peer.getLocalPort());
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("native.file.port", "" + free.getLocalPort());
            System.setProperty("native.peer.file.port", "" + free.getLocalPort());
        }
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            System.setProperty("native.comm.port", "" + free.getLocalPort());
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        FileUtils.createAppFolders();
        // the link is up, as NetworkManager leaves it once the phones are connected
        NativeVideoRtc.getInstance().commRecvStart_("0.0.0.0", 12369);
        NativeVideoRtc.getInstance().commConnectSet(NativeVideoRtc.getInstance().getRemoteAddr(), 12369);
    }

    @After
    public void tearDown() {
        NativeVideoRtc.getInstance().commRecvStop_();
        peer.close();
    }

    @Test
    public void offeredFilesAreListedToThePeerAndFetchedWholeWithProgress() throws Exception {
        byte[] bytes = new byte[200 * 1024];
        new Random(3).nextBytes(bytes);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_1.jpg");
        Files.write(photo.toPath(), bytes);
        MediaItem item = new MediaItem();
        item.path = photo.getPath();
        item.fileSize = bytes.length;
        ArrayList<MediaItem> chosen = new ArrayList<>();
        chosen.add(item);
        Intent send = new Intent(RuntimeEnvironment.getApplication(), WddFilesTransActivity.class)
                .putExtra("send", 110).putParcelableArrayListExtra("sfiles", chosen);
        ActivityController<WddFilesTransActivity> sender = Robolectric.buildActivity(WddFilesTransActivity.class, send).setup();

        DatagramPacket packet = new DatagramPacket(new byte[65507], 65507);
        peer.receive(packet);
        JSONObject command = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        assertEquals(1301, command.getInt("c"));
        JSONArray listed = new JSONObject(command.getString("cnt")).getJSONArray("farr");
        assertEquals(photo.getPath(), listed.getJSONObject(0).getString("path"));

        MediaItem offered = new MediaItem();
        offered.path = listed.getJSONObject(0).getString("path");
        offered.fileSize = listed.getJSONObject(0).getLong("size");
        ArrayList<MediaItem> list = new ArrayList<>();
        list.add(offered);
        Intent recv = new Intent(RuntimeEnvironment.getApplication(), WddFilesTransActivity.class)
                .putExtra("send", 210).putParcelableArrayListExtra("sfiles", list);
        WddFilesTransActivity receiver = Robolectric.buildActivity(WddFilesTransActivity.class, recv).setup().get();
        for (int i = 0; i < 250 && receiver.fileList.get(0).sortKey != 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(10, receiver.fileList.get(0).sortKey);
        assertArrayEquals(bytes, Files.readAllBytes(new File(FileUtils.getHistoryDirPath(), "IMG_1.jpg").toPath()));
        View row = receiver.fileGrid.getChildAt(0);
        FileTransAdapter.FileItemHolder holder = (FileTransAdapter.FileItemHolder) row.getTag();
        assertEquals("100%", holder.percentView.getText().toString());
        assertEquals(bytes.length, holder.progressBar.getProgress());
        sender.destroy();
    }
}
