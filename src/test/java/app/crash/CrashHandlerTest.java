/*
 * Runs the crash handler once on an uncaught exception and checks its effects: a new log in the
 * documents folder, old logs pruned, a restart flag saved in preferences and an alarm scheduled.
 * The handler's fields are set by hand here instead of by the application. A security manager
 * turns its System.exit into an exception the test can catch and check.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import app.core.App;
import app.media.scan.FileUtils;
import app.util.PrefsHelper;

/** The crash handler as GApplication installs it, on an uncaught throwable. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("removal")
    public void crashWritesLogPrunesOldOnesAndSchedulesRestart() throws Exception {
        App.context = app;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashHandler handler = new CrashHandler();
        handler.context = app;
        handler.packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        handler.restartOnCrash = true;
        handler.lastCrashTime = System.currentTimeMillis();
        // FLAG_IMMUTABLE is set because newer platform levels refuse a PendingIntent that has no
        // mutability flag.
        handler.restartIntent = PendingIntent.getActivity(app, 1, new Intent(), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        File dir = FileUtils.getDocumentsFolder(app);
        // 35 old logs, 1,000,000 ms apart, run from old0 oldest to old34 newest, giving pruning a
        // fixed order.
        for (int i = 0; i < 35; i++) {
            File old = new File(dir, "crash_logs_old" + i + ".txt");
            old.createNewFile();
            old.setLastModified(1_000_000L * (i + 1));
        }

        // the handler ends the process with System.exit: stop it there
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed so the rest of the test runs normally under this
            // manager.
            public void checkPermission(Permission perm) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        } catch (SecurityException exited) {
            // The handler must exit with status 1.
            assertEquals("exit 1", exited.getMessage());
        } finally {
            // Cleared in finally so later tests run with no security manager.
            System.setSecurityManager(null);
        }

        List<String> names = Arrays.asList(dir.list());
        // Kept are old0 to old9 and old15 to old34, while old10 to old14 are deleted: 10 + 20 +
        // the new log = 31.
        assertEquals("10 oldest, 20 newest and the new log", 31, names.size());
        assertTrue(names.contains("crash_logs_old9.txt") && !names.contains("crash_logs_old10.txt") && names.contains("crash_logs_old15.txt"));
        // The new log's name holds three two-digit fields joined by dashes, then an underscore and
        // six digits.
        File log = dir.listFiles((d, n) -> n.matches("crash_logs_\\d\\d-\\d\\d-\\d\\d_\\d{6}\\.txt"))[0];
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text.contains("APP VERSION") && text.contains("IllegalStateException: boom in test"));
        // The handler must leave ui_exception_restart true in the shared preferences.
        assertTrue(PrefsHelper.getInstance().preferences.getBoolean("ui_exception_restart", false));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart intent must be scheduled with the alarm manager.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
