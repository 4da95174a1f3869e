/*
 * Checks the start of the app as a user meets it, with fresh preferences for every test. It covers
 * the consent screen's disagree and agree buttons and its policy links, the guide pages, the main
 * screen's tab bar and back key, and when the splash is started. Each test builds its activity
 * with Robolectric and acts through clicks or direct calls. It then reads the result from the
 * stored preferences, the intents Robolectric recorded as started, and whether the activity is
 * finishing. freshPrefs and restoreHandler bracket every test, because agreeing installs a
 * JVM-wide crash handler, and stored consent or splash times would otherwise carry over into the
 * next test.
 */
package com.lantevan.paipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.crash.CrashHandler;
import app.util.PrefsHelper;
import app.video.codec.ScreenInfo;

import com.lantevan.paipai.act.PermissionActivity;
import com.lantevan.paipai.act.SplashActivity;
import com.lantevan.paipai.act.TabMainActivity;
import com.lantevan.paipai.act.UserReadmeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start as a user meets it: consent, the guide pages, the main screen's tabs and the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Holds the default handler captured before each test so it can be restored afterwards.
     */
    Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void freshPrefs() {
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The singleton is dropped as well as cleared, so each test's activities use a newly built
        // instance.
        PrefsHelper.instance = null;
        PrefsHelper.getInstance().preferences.edit().clear().commit();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /**
     * Returns false both when the key is absent and when it is stored as false; tests that must
     * tell these apart use contains.
     */
    static boolean pref(String key) {
        return PrefsHelper.getInstance().preferences.getBoolean(key, false);
    }

    @Test
    public void disagreeStoresRefusalAndCloses() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_privacy_total).getVisibility());
        assertEquals("Disagree", ((TextView) activity.findViewById(R.id.btn_exit)).getText().toString());
        activity.findViewById(R.id.btn_exit).performClick();
        // A refusal is stored as an explicit false, so the key must exist even though pref reads
        // it as false.
        assertTrue(PrefsHelper.getInstance().preferences.contains("pre_privacy_info"));
        assertFalse(pref("pre_privacy_info"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeInitialisesAndOpensMainThenLaterLaunchSkipsConsent() {
        // With the network permissions already granted, agreeing opens the main screen instead of
        // requesting them.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(PermissionActivity.networkPermissions);
        // The Bluetooth name set here becomes part of the default user name that is checked below.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                "bluetooth_name", "Phone 5");
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        activity.findViewById(R.id.btn_enter).performClick();
        assertTrue(pref("pre_privacy_info"));
        // Agreeing also fills in the screen metrics used by the video code.
        assertTrue(ScreenInfo.screenWidth > 0 && ScreenInfo.realHeight > 0);
        assertSame(CrashHandler.instance, Thread.getDefaultUncaughtExceptionHandler());
        // the crash handler restarts the app from the main process, counting from now
        assertTrue(CrashHandler.instance.restartOnCrash && CrashHandler.instance.restartIntent != null);
        assertTrue(System.currentTimeMillis() - CrashHandler.instance.lastCrashTime < 10_000);
        // The default user name is the build brand, one space, and the Bluetooth name set above.
        assertEquals(android.os.Build.BRAND + " Phone 5", PrefsHelper.getInstance().preferences.getString("pre_my_name", ""));
        assertEquals(TabMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second launch finds the stored consent, so it hides the consent layout and forwards to
        // the main screen at once.
        PermissionActivity later = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(View.GONE, later.findViewById(R.id.lay_privacy_total).getVisibility());
        assertEquals(TabMainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeAskingForPermissionsOpensMainOnce() {
        // The controller is kept so the activity can be paused and resumed around the permission
        // result, as happens when a system dialog is shown.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        // Without granted permissions, agreeing requests them rather than opening the main screen.
        activity.findViewById(R.id.btn_enter).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        controller.pause();
        // new int[n] fills every result with 0, which equals PERMISSION_GRANTED, so every
        // requested permission counts as granted.
        activity.onRequestPermissionsResult(10, asked, new int[asked.length]);
        // The main screen could be started both from the permission result and again on resume;
        // the loop counts every recorded start so a duplicate fails the test.
        controller.resume();
        int mains = 0;
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // stops at null.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
            mains += next.getComponent() != null && TabMainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, mains);
    }

    @Test
    public void consentLinksOpenPolicyAndAgreement() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // PrivacyLinkClient is an inner class, so it is created through the activity; the WebView
        // argument is null because the client is called directly.
        PermissionActivity.PrivacyLinkClient links = activity.new PrivacyLinkClient();
        links.shouldOverrideUrlLoading(null, "http://www.photo-app.example:6619/paipai_privacy.html");
        Intent policy = shadowOf(activity).getNextStartedActivity();
        links.shouldOverrideUrlLoading(null, "http://www.photo-app.example:6619/paipai_service.html");
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserReadmeActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("policy", policy.getStringExtra("task"));
        assertEquals("agreement", agreement.getStringExtra("task"));
    }

    @Test
    public void guidePagesShowTheirTitleAndTextAndBackCloses() {
        // Each row holds the task extra and the expected title; null means no extra is sent, which
        // falls back to the user guide.
        String[][] pages = {{"policy", "Privacy Policy"}, {"agreement", "User Service Agreement"}, {null, "User guide"}};
        for (String[] page : pages) {
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserReadmeActivity.class);
            if (page[0] != null) {
                intent.putExtra("task", page[0]);
            }
            UserReadmeActivity readme = Robolectric.buildActivity(UserReadmeActivity.class, intent).setup().get();
            assertEquals(page[1], readme.titleText.getText().toString());
            String html = shadowOf(readme.readmeView).getLastLoadDataWithBaseURL().data;
            // More than 500 characters of HTML shows that the page's content was loaded; the title
            // serves as the failure message.
            assertTrue(page[1], html.length() > 500);
            readme.findViewById(R.id.turn_back).performClick();
            assertTrue(readme.isFinishing());
        }
    }

    @Test
    public void tabsShowTheirFragmentAndTheCameraTabFirst() {
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // Fragment transactions are posted to the main looper, so it is drained before the
        // fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout bar = activity.tabLayout;
        assertEquals(3, bar.getChildCount());
        String[] titles = activity.getResources().getStringArray(R.array.tab_titles);
        for (int i = 0; i < 3; i++) {
            // Each tab is a LinearLayout whose second child is its title, in the same order as the
            // tab_titles array.
            assertEquals(titles[i], ((TextView) ((LinearLayout) bar.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        // Tab 1 is the one selected on launch.
        assertShown(activity, 1);
        // Ending on tab 1 checks switching back to the first tab shown, not only switching away
        // from it.
        for (int tab : new int[]{0, 2, 1}) {
            bar.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(activity, tab);
            assertEquals(tab, activity.tabLayout.currentTab);
        }
        // the album page's "connect first" dialog switches through the fragments' listener
        activity.filesFragment.bodyListener.onTabSwitched(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(activity, 0);
        assertEquals(0, activity.tabLayout.currentTab);
    }

    /**
     * Exactly the fragment at index must be visible and every other fragment hidden; the tab
     * number is the failure message.
     */
    static void assertShown(TabMainActivity activity, int index) {
        for (int i = 0; i < activity.fragments.size(); i++) {
            Fragment fragment = activity.fragments.get(i);
            assertEquals("tab " + i, i != index, fragment.isHidden());
        }
    }

    @Test
    public void backOnceHintsBackTwiceExits() {
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // The same ACTION_DOWN event is sent twice in a row: the first press only shows the hint
        // and the second closes the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashShowsOnFirstRunAndAfterTheIntervalOnly() {
        String key = "pre_splash_interval_time";
        // Each case is the stored time of the last splash and whether a splash is expected: 0
        // shows it, 10 s ago does not, and 130 s ago does, so the interval lies between those two.
        long[][] cases = {{0, 1}, {System.currentTimeMillis() - 10_000, 0}, {System.currentTimeMillis() - 130_000, 1}};
        for (long[] c : cases) {
            PrefsHelper.getInstance().preferences.edit().putLong(key, c[0]).commit();
            ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (c[1] == 1) {
                assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertNull(next);
            }
            // the time is stored, so the next launch within the interval shows no splash
            assertTrue(System.currentTimeMillis() - PrefsHelper.getInstance().preferences.getLong(key, 0) < 5000);
            // Each case's main screen is destroyed before the next case builds another one.
            controller.destroy();
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());
        // Advancing the looper's clock by SHOW_MS runs the splash's delayed finish without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(SplashActivity.SHOW_MS));
        assertTrue(splash.isFinishing());
    }
}
