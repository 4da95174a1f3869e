/*
 * Drives the main tab screen under Robolectric and checks what a tap, or an event posted from
 * outside, on the camera, files and mine tabs leads to. The outcomes checked are permission
 * dialogs, started activities, alert dialogs, stored preferences and Wi-Fi network requests. Each
 * test builds TabMainActivity through main() or an ActivityController, then drains the main looper
 * with idle() before asserting, so that work posted to that looper has run. setUp clears the app's
 * static singletons so no state carries over between tests. Two tests register this class on the
 * default EventBus to collect subscriber exceptions in thrown.
 */
package com.lantevan.paipai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import app.camera.model.CameraConfig;
import app.camera.model.Thumbnail;
import app.camera.ui.AlbumFragment;
import app.camera.ui.CameraFragment;
import app.camera.ui.FileInfoFragment;
import app.camera.ui.MineFragment;
import app.gallery.adapter.AlbumAdapter;
import app.gallery.adapter.AlbumAdapterTest;
import app.media.scan.MediaItem;
import app.device.info.CountReport;
import app.device.info.TimingInfo;
import app.core.App;
import app.dialog.PermissionDialog;
import app.location.LocationHelper;
import app.res.ViewIds;
import app.util.PrefsHelper;
import app.wifi.p2p.WifiDevice;
import app.wifi.p2p.WifiP2pController;

import com.lantevan.modtrunk.medialib.NativeVideoRtc;
import com.lantevan.paipai.act.PhotoesViewActivity;
import com.lantevan.paipai.act.QRCodeShowActivity;
import com.lantevan.paipai.act.TabMainActivity;
import com.lantevan.paipai.act.WddCameraActivity;
import com.lantevan.paipai.act.WddCameraSendActivity;
import com.lantevan.paipai.test.Peer;
import com.lantevan.service.RealTimeService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.network.NetworkManager;
import stubs.media.MediaStoreProvider;

/**
 * What the camera, files and mine tabs do with a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * The Robolectric application of the current test, set anew in setUp.
     */
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // App.context is pointed at this run's application before any singleton below is built
        // again.
        App.context = app;
        // Clearing the cached instance keeps getInstance on the next line from handing back one
        // bound to an earlier test's application.
        PrefsHelper.instance = null;
        // commit writes the current time under pre_splash_interval_time synchronously, so the
        // value is stored before any activity is built.
        PrefsHelper.getInstance().preferences.edit().putLong("pre_splash_interval_time", System.currentTimeMillis()).commit();
        // These singletons are nulled so a test starts without a controller, device or native
        // instance left behind by an earlier test.
        LocationHelper.instance = null;
        NetworkManager.instance = null;
        WifiP2pController.instance = null;
        WifiDevice.instance = null;
        NativeVideoRtc.mInstance = null;
    }

    /**
     * setup() takes the activity through create, start and resume; draining the looper afterwards
     * puts its fragments and posted work in place before a test touches them.
     */
    TabMainActivity main() {
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the tasks now due on the paused main looper; tasks posted with a delay stay queued,
     * which is why the long-press test calls idleFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraTabAsksForWhatIsMissingAndOpensTheCameraOnceGranted() {
        // Only storage and audio are granted, so the dialog opened by the camera text must list
        // exactly one missing permission. Its value, 13, is the same number the test later hands
        // back as the request code.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        TabMainActivity activity = main();
        CameraFragment camera = activity.cameraFragment;
        camera.myselfCameraText.performClick();
        idle();
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, dialog.permissions.size());
        assertEquals(13, dialog.permissions.get(0).value);

        // a tap on the row asks for the camera permission
        GridView grid = dialog.findViewById(ViewIds.gridview);
        // Position 0 is the dialog's only row; calling the grid's listener directly needs no
        // laid-out row view.
        grid.getOnItemClickListener().onItemClick(grid, null, 0, 0);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric shows no system prompt, so the grant is set on the shadow first and the
        // result is then delivered straight to the fragment. With it granted, the dialog must
        // close and the camera activity must start.
        camera.onRequestPermissionsResult(13, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(WddCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createNetworkShowsTheGroupQrOnceTheGroupIsUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With location granted and the GPS provider on, the create-group tap gets past the checks
        // that would otherwise stop it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TabMainActivity activity = main();
        CameraFragment camera = activity.cameraFragment;
        camera.groupCreateText.performClick();
        idle();
        // The fields set below are what the shown QR code carries; the asserts find gateway, name,
        // password and frequency in it as mn, sn, ps and fr.
        CameraConfig group = new CameraConfig(500, 501, 0);
        group.ssid = "DIRECT-pp";
        group.password = "secret12";
        group.gateway = "127.0.0.1";
        group.frequency = 2437;
        EventBus.getDefault().post(group);
        idle();
        assertEquals(View.VISIBLE, camera.groupOwnerLayout.getVisibility());
        Intent qr = null;
        // Several activities may have been started. The loop drains the started-activity queue and
        // keeps the last QRCodeShowActivity intent, so other starts before or after it do not
        // matter.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            qr = QRCodeShowActivity.class.getName().equals(next.getComponent().getClassName()) ? next : qr;
        }
        String url = qr.getStringExtra("qrcode");
        assertTrue(url, url.startsWith("http://www.sharelink.example/w?mn=127.0.0.1&vc="));
        assertTrue(url, url.contains("&sn=DIRECT-pp&ps=secret12&") && url.endsWith("&fr=2437"));
        activity.finish();
    }

    @Test
    public void groupQrScannedByAPeerJoinsTheGroupsWifiByNameAndPassword() {
        TabMainActivity activity = main();
        activity.cameraFragment.showQrCode("Pixel 7", "DIRECT-pp", "secret12", 2437);
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("qrcode");
        // RealTimeService is created and its own binder is registered for its component name, so a
        // bindService for it from App.init or later gets this instance.
        RealTimeService service = Robolectric.setupService(RealTimeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RealTimeService.class), service.onBind(null));
        App.init();
        // scan() shows the url and reads it back in a scanner, as a second phone would.
        ScreensTest.scan(url);
        // as the P2P controller reports them: the owner found by name (503), then this device available (501)
        NetworkManager.getInstance().postStatusEvent(503, 3);
        NetworkManager.getInstance().postStatusEvent(501, 3);
        idle();
        // ShadowConnectivityManager keeps registered callbacks in a static map. The first entry is
        // taken as the one request the scan leads to, and its WifiNetworkSpecifier's
        // WifiConfiguration is read.
        Map<?, ?> requested = ReflectionHelpers.getStaticField(ShadowConnectivityManager.class, "networkCallbacks");
        NetworkRequest request = ReflectionHelpers.getField(requested.values().iterator().next(), "request");
        WifiConfiguration wifi = ((WifiNetworkSpecifier) request.getNetworkSpecifier()).wifiConfiguration;
        // WifiConfiguration holds text SSIDs and passphrases wrapped in double quotes.
        assertEquals("\"DIRECT-pp\"", wifi.SSID);
        assertEquals("\"secret12\"", wifi.preSharedKey);
    }

    @Test
    public void albumSendWithoutPeerOffersTheCameraTab() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabMainActivity activity = main();
        // Child 0 of the tab layout is the files tab; the album is reached through filesFragment
        // after this click.
        activity.tabLayout.getChildAt(0).performClick();
        idle();
        AlbumFragment album = activity.filesFragment.fileListFragment;
        album.sendButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().findViewById(ViewIds.btnOK).performClick();
        idle();
        // With no peer connected, OK in the send alert must switch to index 1, the camera tab, in
        // both the activity and the tab layout, and show the camera fragment.
        assertEquals(1, activity.currentIndex);
        assertEquals(1, activity.tabLayout.currentTab);
        assertFalse(activity.cameraFragment.isHidden());
    }

    @Test
    public void filesTabPagesKeepTheirModeAndCallbackWhenTheScreenIsMadeAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        controller.get().tabLayout.getChildAt(0).performClick();
        idle();
        // as a rotation does, once the tab's pages are made
        controller.recreate();
        TabMainActivity activity = controller.get();
        activity.tabLayout.getChildAt(0).performClick();
        idle();
        // Both the other-list page's mode 1 and the album's tab switch must survive the
        // recreation. The switch is checked on the new activity's currentIndex.
        assertEquals(1, activity.filesFragment.otherListFragment.mode);
        AlbumFragment album = activity.filesFragment.fileListFragment;
        album.sendButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(ViewIds.btnOK).performClick();
        idle();
        assertEquals(1, activity.currentIndex);
        controller.destroy();
    }

    /** The files tab's album of seven files of one day, loaded and laid out. */
    AlbumFragment album(TabMainActivity activity) throws Exception {
        // The stub media store is registered under the MediaStore authority and emptied, so the
        // album sees only the seven files made below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.files.clear();
        // Every third file is a video: i = 3 and i = 6 get .mp4 and the other five .jpg.
        // Timestamps are one minute apart from a fixed base.
        for (int i = 1; i <= 7; i++) {
            AlbumAdapterTest.media(i + (i % 3 == 0 ? ".mp4" : ".jpg"), 1_700_000_000_000L + i * 60_000);
        }
        activity.tabLayout.getChildAt(0).performClick();
        return AlbumAdapterTest.loaded(activity.filesFragment.fileListFragment);
    }

    @Test
    public void albumLongPressTicksTheThumbnailAndOpensNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabMainActivity activity = main();
        // The cast holds only if adapter position 1 is a photo row in the list built from those
        // seven files.
        AlbumAdapter.PhotoHolder photo = (AlbumAdapter.PhotoHolder) album(activity).recyclerView.findViewHolderForAdapterPosition(1);
        // DOWN at (5, 5), then the looper is advanced past the long-press timeout plus 100 ms, so
        // the view's delayed long-press check fires before UP. A plain idle() would not run that
        // delayed task.
        photo.thumbView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        photo.thumbView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(photo.checkBox.isChecked());
        // A long press must tick the box and start nothing, whereas the viewer test opens the
        // viewer with a plain click.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Throwables that EventBus reports through SubscriberExceptionEvent while this object is
     * registered. EventBus catches subscriber exceptions, so without this list they would not fail
     * a test.
     */
    final List<Throwable> thrown = new ArrayList<>();

    @Subscribe
    public void onSubscriberException(SubscriberExceptionEvent event) {
        // The throwable is kept so the assert message can show its text.
        thrown.add(event.throwable);
    }

    /** Delete → OK in the viewer. */
    static void delete(PhotoesViewActivity viewer) {
        viewer.navDeleteText.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(ViewIds.btnOK).performClick();
        // The idle lets the deletion's follow-up, such as the page change, run before the caller
        // asserts.
        idle();
    }

    @Test
    public void viewerDeleteNamesThePageThePagerMovesTo() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TabMainActivity activity = main();
        ((AlbumAdapter.PhotoHolder) album(activity).recyclerView.findViewHolderForAdapterPosition(1)).thumbView.performClick();
        // Robolectric only records a started activity, so the viewer is built from the recorded
        // intent.
        PhotoesViewActivity viewer = Robolectric.buildActivity(PhotoesViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // files is the viewer's static list, so paths are read from the same entries the viewer
        // pages through.
        List<MediaItem> files = PhotoesViewActivity.photoList;
        // Registered so that exceptions thrown in subscribers during the deletes land in thrown.
        EventBus.getDefault().register(this);
        viewer.viewPager.setCurrentItem(2);
        delete(viewer);
        assertFalse(new File(files.get(2).path).exists());
        // Deleting from page 2, the third of seven, moves the pager to page 3. The counter reads 4
        // / 7, so seven entries still count, and the title names the file now shown.
        assertEquals(3, viewer.viewPager.getCurrentItem());
        assertEquals(3, viewer.position);
        assertEquals("4 / 7", viewer.navShowText.getText().toString());
        assertEquals(new File(files.get(3).path).getName(), viewer.navTitleText.getText().toString());
        // so a second delete takes the file on screen
        delete(viewer);
        assertFalse(new File(files.get(3).path).exists());
        assertTrue(new File(files.get(4).path).exists());

        // Page 6 is the last, with no next page; after its delete the counter still reads 7 / 7.
        viewer.viewPager.setCurrentItem(6);
        delete(viewer);
        assertFalse(new File(files.get(6).path).exists());
        assertEquals("7 / 7", viewer.navShowText.getText().toString());
        EventBus.getDefault().unregister(this);
        // The viewer is unregistered too, so events posted by later tests do not reach it.
        EventBus.getDefault().unregister(viewer);
        assertEquals(thrown.toString(), 0, thrown.size());
    }

    @Test
    public void historyPageRecountsWhileEmptyAndALoadEndingAfterItIsLeftBreaksNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<TabMainActivity> main = Robolectric.buildActivity(TabMainActivity.class).setup();
        main.get().tabLayout.getChildAt(0).performClick();
        idle();
        // The wait below lasts until the history page's count text reads Files: 0, once it has
        // counted an empty folder.
        FileInfoFragment history = main.get().filesFragment.categoryFragment;
        Peer.until(() -> "Files: 0".equals(history.countView.getText().toString()));
        EventBus.getDefault().register(this);
        // A Thumbnail with id 360 is posted while the page shows no files. The check on thrown
        // requires that handling it in that empty state throws in no subscriber.
        Thumbnail recount = new Thumbnail();
        recount.id = 360;
        EventBus.getDefault().post(recount);
        EventBus.getDefault().unregister(this);
        assertEquals(thrown.toString(), 0, thrown.size());

        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FileInfoFragment left = new FileInfoFragment(4);
        // commitNow adds the second page at once, built with 4, so its folder read has started
        // before the loop.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
        // the folder is read; the result waits for the main thread, which is not run meanwhile
        for (int i = 0; i < 300 && left.files == null; i++) {
            Thread.sleep(20);
        }
        // The screen is destroyed before the looper is drained, so the load's result reaches a
        // fragment whose screen is gone. The test passes if that, and the later destroy, throw
        // nothing.
        screen.destroy();
        idle();
        main.destroy();
    }

    @Test
    public void nameDialogStoresTheNameAndTheTestCodeShowsTheTestRow() {
        TabMainActivity activity = main();
        MineFragment mine = activity.mineFragment;
        // The first pass stores a name. The second types the test code, which must leave the
        // stored name as it was and make extendLayout visible.
        for (String typed : new String[]{"Kitchen phone", "*0606*"}) {
            mine.rootView.findViewById(R.id.activity_myname_layout).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.getWindow().findViewById(ViewIds.digital_input)).setText(typed);
            dialog.getWindow().findViewById(ViewIds.digital_input_ok).performClick();
            idle();
        }
        assertEquals("Kitchen phone", PrefsHelper.getInstance().preferences.getString("pre_my_name", ""));
        assertEquals(View.VISIBLE, mine.extendLayout.getVisibility());
    }

    @Test
    public void peersOpenRequestOpensTheSenderWithTheStreamItAsksFor() {
        // Storage, camera and audio are all granted, so the request is not held back for a
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        TabMainActivity activity = main();
        // as the command channel hands on what the peer sends
        NativeVideoRtc.getInstance().onCommString(new CountReport().buildJson(1101, new TimingInfo().buildJson(20, 30, 15)));
        idle();
        Intent sender = shadowOf(activity).getNextStartedActivity();
        assertEquals(WddCameraSendActivity.class.getName(), sender.getComponent().getClassName());
        // The three values built into the request, 20, 30 and 15, must reach the sender unchanged
        // in OpenInfo as codecTime, rsoTime and gccTime, in that order.
        TimingInfo open = (TimingInfo) sender.getSerializableExtra("OpenInfo");
        assertEquals(20, open.codecTime);
        assertEquals(30, open.rsoTime);
        assertEquals(15, open.gccTime);
    }
}
