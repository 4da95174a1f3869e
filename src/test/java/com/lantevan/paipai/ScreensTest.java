/*
 * Opens the app's screens that need no connected peer under Robolectric and checks their first
 * state. It then checks the QR round trip: scan() has QRCodeShowActivity draw a url, turns that
 * bitmap into a camera preview frame and feeds it to QRCodeScannerActivity's decoder. Each test
 * starts from cleared preferences, and the JVM's default uncaught exception handler is put back
 * afterwards. Scanner and viewer activities are unregistered from the default EventBus at the end
 * of a test, so they get no events posted by later tests. MainTabsTest calls scan() for the peer
 * side of a group join.
 */
package com.lantevan.paipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageView;

import app.camera.model.CameraConfig;
import app.media.scan.MediaItem;
import app.util.PrefsHelper;

import com.lantevan.paipai.act.AboutActivity;
import com.lantevan.paipai.act.PhotoesViewActivity;
import com.lantevan.paipai.act.QRCodeScannerActivity;
import com.lantevan.paipai.act.QRCodeShowActivity;
import com.lantevan.paipai.act.RewardActivity;
import com.lantevan.paipai.act.ShareAppActivity;
import com.lantevan.paipai.act.SplashActivity;
import com.lantevan.paipai.act.TabMainActivity;
import com.lantevan.paipai.act.UserReadmeActivity;
import com.lantevan.paipai.act.WddFilesTransActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every screen of this part that needs no peer opens; the QR code one phone shows is read back by
 * the other's scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The default handler in place before the test; restoreHandler sets it back whatever the
     * opened screens did to it.
     */
    Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void freshPrefs() {
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        PrefsHelper.instance = null;
        // clear and commit leave an empty preference file, so no value stored by an earlier test
        // changes how a screen opens.
        PrefsHelper.getInstance().preferences.edit().clear().commit();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /**
     * setup() takes the activity through create, start and resume; the looper is then drained so
     * work those steps posted has run before the caller asserts.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * An explicit intent for the given activity class, made against the test application.
     */
    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void aboutShowsTitleAndCopyrightAndBackCloses() {
        AboutActivity about = open(AboutActivity.class, intent(AboutActivity.class));
        assertEquals("About", about.titleView.getText().toString());
        assertEquals("1.0", about.versionView.getText().toString());
        assertEquals("Copyright (c) LanteVan", ((android.widget.TextView) about.findViewById(R.id.copy_right_tv)).getText().toString());
        about.findViewById(R.id.turn_back).performClick();
        // The back view must finish this activity.
        assertTrue(about.isFinishing());
    }

    @Test
    public void everyScreenWithoutPeerOpens() throws Exception {
        // Set to 480 × 800 before any screen opens; scan() sets the same values.
        GApplication.screenWidth = 480;
        GApplication.screenHeight = 800;
        // A real 8 × 8 JPEG is written to the app's files directory, so the viewer has a decodable
        // photo to show and name.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaItem item = new MediaItem();
        item.path = photo.getPath();
        ArrayList<MediaItem> files = new ArrayList<>();
        files.add(item);

        open(SplashActivity.class, intent(SplashActivity.class));
        open(UserReadmeActivity.class, intent(UserReadmeActivity.class));
        open(TabMainActivity.class, intent(TabMainActivity.class));
        // Each open only has to get through setup and an idle without throwing; this screen is
        // given 210 as its send extra.
        open(WddFilesTransActivity.class, intent(WddFilesTransActivity.class).putExtra("send", 210));
        // With position 0 in a one-item vfiles list, the title must be the file name and the
        // counter 1 / 1.
        PhotoesViewActivity viewer = open(PhotoesViewActivity.class, intent(PhotoesViewActivity.class)
                .putExtra("view", 2).putExtra("position", 0).putExtra("refresh", 361).putParcelableArrayListExtra("vfiles", files));
        assertEquals("a.jpg", viewer.navTitleText.getText().toString());
        assertEquals("1 / 1", viewer.navShowText.getText().toString());
        // closed, so that it pages no list of a later test
        EventBus.getDefault().unregister(viewer);
        // Both screens must have set a drawable on imgqr once open; the class name labels a
        // failing assert.
        for (Class<? extends Activity> type : new Class[]{ShareAppActivity.class, RewardActivity.class}) {
            Activity qr = open(type, intent(type));
            assertNotNull(type.getSimpleName(), ((ImageView) qr.findViewById(R.id.imgqr)).getDrawable());
        }
    }

    @Test
    public void viewerDetailOfAPhotoTheExifReaderCannotOpenShowsNothing() {
        // a path that exists but can't be opened as a file
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.jpg");
        // b.jpg is created as a directory.
        photo.mkdirs();
        MediaItem item = new MediaItem();
        item.path = photo.getPath();
        ArrayList<MediaItem> files = new ArrayList<>();
        files.add(item);
        PhotoesViewActivity viewer = open(PhotoesViewActivity.class, intent(PhotoesViewActivity.class)
                .putExtra("view", 2).putExtra("position", 0).putExtra("refresh", 361).putParcelableArrayListExtra("vfiles", files));
        EventBus.getDefault().unregister(viewer);
        viewer.navDetailText.performClick();
        // getLatestDialog is null only if nothing since the test began showed a dialog, the
        // viewer's opening included.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void shownQrCodeIsParsedByTheScanner() {
        String url = "http://www.sharelink.example/w?mn=127.0.0.1&vc=1&un=abc123&sn=DIRECT-pp&ps=secret12&ar=0&po=0&dt=1&fr=2437";
        // mn, sn, ps and fr come back as deviceAddress, ssid, password and frequency, and the
        // group name appears in snView.
        QRCodeScannerActivity scanner = scan(url);
        assertEquals("127.0.0.1", scanner.deviceAddress);
        assertEquals("DIRECT-pp", scanner.ssid);
        assertEquals("secret12", scanner.password);
        assertEquals(2437, scanner.frequency);
        assertEquals("DIRECT-pp", scanner.snView.getText().toString());

        // a 5 GHz group is refused on a phone without 5 GHz
        QRCodeScannerActivity refused = scan(url.replace("fr=2437", "fr=5180"));
        assertEquals(refused.getString(R.string.freq_issue), refused.snView.getText().toString());
        // closed, so that they join no group in a later test
        EventBus.getDefault().unregister(scanner);
        EventBus.getDefault().unregister(refused);
    }

    final List<Throwable> thrown = new ArrayList<>();

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        thrown.add(event.throwable);
    }

    @Test
    public void scannerBeforeAScanPassesOverTheWifiState() {
        QRCodeScannerActivity scanner = open(QRCodeScannerActivity.class, intent(QRCodeScannerActivity.class));
        EventBus.getDefault().register(this);
        // Wi-Fi is connecting, as WifiDevice reports it, while no code has been scanned
        EventBus.getDefault().post(new CameraConfig(200, 202, NetworkInfo.State.CONNECTING.ordinal()));
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(scanner);
        assertEquals(thrown.toString(), 0, thrown.size());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void codeThatIsNotTheAppsIsShownAsScanned() {
        // no query part, and a version that is no number
        QRCodeScannerActivity plain = scan("just a note");
        // Text that is not a parsable code is shown as it stands; for the odd url that is the
        // whole url, not its sn value.
        assertEquals("just a note", plain.snView.getText().toString());
        String odd = "http://www.sharelink.example/w?mn=Phone&vc=two&sn=DIRECT-pp&ps=secret12&dt=1&fr=2437";
        QRCodeScannerActivity oddScan = scan(odd);
        assertEquals(odd, oddScan.snView.getText().toString());
        EventBus.getDefault().unregister(plain);
        EventBus.getDefault().unregister(oddScan);
    }

    /**
     * Shows the url as QRCodeShowActivity does, and hands that picture to a scanner as a camera
     * frame (its grey levels as the Y plane).
     */
    public static QRCodeScannerActivity scan(String url) {
        GApplication.screenWidth = 480;
        GApplication.screenHeight = 800;
        QRCodeShowActivity show = open(QRCodeShowActivity.class, intent(QRCodeShowActivity.class)
                .putExtra("qrcode", url).putExtra("qrtext", "Ssid"));
        Bitmap code = ((BitmapDrawable) ((ImageView) show.findViewById(R.id.imgqr)).getDrawable()).getBitmap();
        // Clearing bit 0 makes both sides even, since the 4:2:0 chroma data covers 2 × 2 pixel
        // blocks; a 101 × 99 bitmap gives 100 × 98.
        int w = code.getWidth() & ~1, h = code.getHeight() & ~1;
        // The buffer holds w × h Y bytes plus half as many chroma bytes, left at zero; for 100 ×
        // 98 that is 9800 + 4900 = 14700 bytes.
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Only the low byte of the ARGB pixel, its blue channel, is read, which is enough
                // for a black-and-white code. Above 128 it becomes 255, otherwise 0, so the Y
                // plane carries the code's pattern.
                yuv[y * w + x] = (byte) ((code.getPixel(x, y) & 0xff) > 128 ? 255 : 0);
            }
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera 0 is registered with the shadow, so Camera.open() below, which
        // opens the first back-facing camera, finds one.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        QRCodeScannerActivity scanner = open(QRCodeScannerActivity.class, intent(QRCodeScannerActivity.class));
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the buffer, so the decoder reads exactly w × h Y bytes.
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        // The framing rectangle covers the whole frame, so the decoder looks at the full code.
        scanner.scanner.framingRectInPreview = new android.graphics.Rect(0, 0, w, h);
        scanner.scanner.onPreviewFrame(yuv, camera);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.scanner.resultHandler == null);
        return scanner;
    }
}
