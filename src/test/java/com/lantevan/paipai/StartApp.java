/*
 * Runs a first launch from start to finish under Robolectric with native graphics. Preferences are
 * wiped and the network and storage permissions granted, then the manifest's launcher activity is
 * started and its enter button is clicked. Each activity reached goes through start, which builds
 * it from the class named in the intent, drains the main looper and passes it to show. show draws
 * the decor view to a numbered PNG and prints the texts that collect finds. The shot counter is
 * shared by every show call, and the default uncaught-exception handler is put back at the end
 * because agreeing to the consent replaces it.
 */
package com.lantevan.paipai;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.util.PrefsHelper;

import com.lantevan.paipai.act.TabMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=StartApp): runs the launcher activity named in the
 * manifest under Robolectric with the stand-ins, as a first launch, agrees to the consent, and
 * walks the main screen's tabs and the pages the mine tab opens. Each screen reached is drawn to
 * target/screens/NN-Name.png and its visible texts are printed. Not part of the default test run
 * (its drawing needs Robolectric's native graphics, which exists for x86_64 Linux only).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Counts the screens written so far; show pre-increments it, so the first file is 01-… and
     * file names sort in the order the screens were visited.
     */
    int shot = 0;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Dropping the singleton and then clearing the stored preferences makes this run behave as
        // a first launch, so the consent screen with btn_enter appears.
        PrefsHelper.instance = null;
        PrefsHelper.getInstance().preferences.edit().clear().commit();
        // Kept so the finally block can restore it, since agreeing installs the app's crash
        // handler as the JVM-wide default.
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Granted before launch, so agreeing goes straight to the main screen instead of first
        // requesting permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // show writes into this folder, and FileOutputStream does not create missing parent
        // directories.
        new File("target/screens").mkdirs();
        try {
            // Taken from the manifest, so whatever activity is declared as the launcher is the one
            // started; the next step expects it to have btn_enter.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity consent = start(launch);
            click(consent, R.id.btn_enter);
            // Robolectric only records the started intent, so it is built here; the cast fails if
            // agreeing did not lead to TabMainActivity.
            TabMainActivity main = (TabMainActivity) start(shadowOf(consent).getNextStartedActivity());
            // The main screen may start a splash by itself; getNextStartedActivity returns null
            // when it did not.
            Intent splash = shadowOf(main).getNextStartedActivity();
            if (splash != null) {
                start(splash);
            }
            // Tab 1 is already selected on launch, so only tabs 0 and 2 are clicked and captured.
            for (int tab : new int[]{0, 2}) {
                main.tabLayout.getChildAt(tab).performClick();
                idle();
                show(main, "TabMainActivity-tab" + tab);
            }
            // These rows belong to tab 2, the last tab selected above; each click records an
            // intent, which start then builds and captures.
            for (int row : new int[]{R.id.activity_user_readme_layout, R.id.activity_share_app_layout, R.id.activity_about_layout}) {
                click(main, row);
                start(shadowOf(main).getNextStartedActivity());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        }
    }

    Activity start(Intent intent) throws Exception {
        // The class is loaded from the component name because the intent was recorded, not
        // launched; asSubclass throws if the class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so the decor view is
        // laid out before it is drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Drains work posted during setup, such as fragment transactions, so the drawing shows the
        // settled screen.
        idle();
        show(activity, type.getSimpleName());
        return activity;
    }

    void click(Activity activity, int id) {
        // findViewById returns null for an id that is not in the current layout, and that ends the
        // run with a NullPointerException.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Runs every task queued on the paused main looper up to the current clock time; tasks delayed
     * beyond that stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view that has not been laid out has a width or height of 0, which createBitmap
        // rejects, so each side is at least one pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // With shot at 2 before the increment and the name TabMainActivity-tab0, this gives
        // target/screens/03-TabMainActivity-tab0.png.
        String file = String.format("target/screens/%02d-%s.png", ++shot, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The PNG format is lossless, so the quality argument of 100 does not change the
            // output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + file + "\n" + texts);
    }

    /**
     * Walks the view tree depth first, adding one indented line for each non-empty text and one
     * shortened plain-text line for each web view that was given HTML through loadDataWithBaseURL.
     */
    static void collect(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is not visible, so a whole hidden subtree
        // is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // Only content loaded through loadDataWithBaseURL is recorded by the shadow; a page opened
        // with loadUrl prints nothing here.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            // Style blocks are removed first so their CSS is not printed, then tags and &nbsp;
            // become spaces and runs of whitespace collapse; for example, <p>A&nbsp;<b>B</b></p>
            // becomes "A B".
            String text = html.replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]*>", " ")
                    .replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
            // Text longer than 300 characters is cut to its first 300 and followed by an ellipsis.
            texts.append("  [web] ").append(text.length() > 300 ? text.substring(0, 300) + "…" : text).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
