/*
 * Acts as an uncaught exception handler that, on a crash, starts a toast thread, trims the crash
 * log folder and writes a text report of device details plus the full stack trace. It then waits,
 * optionally schedules a restart through AlarmManager, and kills the process. The fields context,
 * packageInfo, restartIntent, restartOnCrash and defaultHandler must be set before a crash
 * arrives, because uncaughtException reads them directly. Restart delays back off by powers of
 * four, using a count kept in shared preferences under "ui_exception_continuous_times".
 */
package app.crash;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import app.media.scan.FileUtils;
import app.util.PrefsHelper;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static volatile CrashHandler instance = null;
    public Context context;
    /**
     * Receives the exception only when the throwable is null; a non-null throwable is handled by
     * this class and never reaches it.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;
    public boolean restartOnCrash;
    /**
     * Held as an Object and appended between report lines; it is always "\n", not the platform
     * line separator.
     */
    public final Object lineSeparator;
    public PackageInfo packageInfo;
    public PendingIntent restartIntent;
    /**
     * Wall-clock milliseconds of the previous crash, compared against System.currentTimeMillis in
     * restartApp.
     */
    public long lastCrashTime;

    public CrashHandler() {
        lineSeparator = "\n";
    }

    /**
     * a comparator that sorts crash log files by last modification time, oldest first
     */
    public static class FileTimeComparator implements Comparator {

        /**
         * Compares the two lastModified values as Long, so the smaller time sorts first; a file
         * that no longer exists reports 0 and sorts to the front.
         */
        @Override
        public int compare(Object o1, Object o2) {
            File file1 = (File) o1;
            File file2 = (File) o2;
            Long fileTime1 = file1.lastModified();
            Long fileTime2 = file2.lastModified();
            return fileTime1.compareTo(fileTime2);
        }
    }

    /**
     * Schedules restartIntent only when restartOnCrash is set and an intent exists; otherwise it
     * does nothing and the process simply dies. Any failure is printed and swallowed, so the crash
     * path still reaches the kill.
     */
    public final void restartApp() {
        if (restartOnCrash) {
            if (restartIntent != null) {
                try {
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Math.abs keeps the gap positive if the clock was set back since the last
                    // crash.
                    long sinceLastCrash = Math.abs(System.currentTimeMillis() - lastCrashTime);
                    SharedPreferences prefs = PrefsHelper.getInstance().preferences;
                    int errorCount = 0;
                    int continuousTimes = prefs.getInt("ui_exception_continuous_times", 0);
                    // a crash soon after the previous one keeps the back-off count, otherwise it is reset
                    if (sinceLastCrash < (1 << (2 * continuousTimes)) * 1000 + 10000) {
                        errorCount = continuousTimes;
                    } else {
                        PrefsHelper.getInstance().preferences.edit().putInt("ui_exception_continuous_times", 0).commit();
                    }
                    // The delay is 4^errorCount seconds, e.g. 1000 ms for a count of 0 and 16000
                    // ms for a count of 2.
                    final int delay = (1 << (2 * errorCount))*1000;
                    if (mgr != null) {
                        Logger.debug("LogsCrashHandler", "use AlarmManager restart app." + " " + " delay time:" + delay);
                        // Uses an elapsed-realtime base, so wall-clock changes do not move the
                        // alarm; the allow-while-idle variant fires even in device idle mode.
                        mgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, restartIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // A null throwable is passed straight to the previous handler; only a non-null one gets
        // the report, restart and kill.
        final boolean handleException = throwable != null;
        if (handleException) {
            // Runs the toast on a separate thread with its own looper, because this thread goes on
            // to sleep and then kill the process.
            new CrashToastThread(this, "LogsCrashHandler").start();

            // once there are more than 30 log files, delete old ones
            try {
                File[] files = FileUtils.getDocumentsFolder(context).listFiles();
                // Once more than 30 files exist, sorting oldest first and deleting indices 10 up
                // to length−21 keeps the 10 oldest and the 20 newest. With 35 files, indices 10 to
                // 14 are removed. A null listing throws, and the catch absorbs it.
                if (files.length > 30) {
                    Arrays.sort(files, new FileTimeComparator());
                    for (int i = 10; i < files.length - 20; i++) {
                        File file = files[i];
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            StringBuffer header = new StringBuffer();
            StringBuffer info = new StringBuffer();
            info.append("Here are important informations about Device : ");
            info.append(lineSeparator).append("android.os.Build.BOARD : ").append(Build.BOARD);
            info.append(lineSeparator).append("android.os.Build.BRAND : ").append(Build.BRAND);
            info.append(lineSeparator).append("android.os.Build.DEVICE : ").append(Build.DEVICE);
            info.append(lineSeparator).append("android.os.Build.ID : ").append(Build.ID);
            info.append(lineSeparator).append("android.os.Build.MODEL : ").append(Build.MODEL);
            info.append(lineSeparator).append("android.os.Build.PRODUCT : ").append(Build.PRODUCT);
            info.append(lineSeparator).append("android.os.Build.TAGS : ").append(Build.TAGS);
            info.append(lineSeparator).append("android.os.Build.CPU_ABI : ").append(Build.CPU_ABI2);
            info.append(lineSeparator).append("android.os.Build.VERSION.INCREMENTAL : ").append(Build.VERSION.INCREMENTAL);
            info.append(lineSeparator).append("android.os.Build.VERSION.RELEASE : ").append(Build.VERSION.RELEASE);
            info.append(lineSeparator).append("android.os.Build.VERSION.SDK_INT : ").append(Build.VERSION.SDK_INT);
            // packageInfo must be set by now, or the report fails before any file is written.
            info.append(lineSeparator).append("APP VERSION : ").append(packageInfo.versionName);
            // The stamp is a two-digit year, month and day, then the hour (kk, 1–24), minutes and
            // seconds with no separators.
            header.append(info).append(lineSeparator).append("CRASH TIME : ").append(DateFormat.format("yy-MM-dd_kkmmss", new Date())).append(lineSeparator);

            File dir = FileUtils.getDocumentsFolder(context);
            if (!dir.exists()) {
                dir.mkdir();
            }
            Date date = new Date();
            StringBuffer fileName = new StringBuffer();
            fileName.append("crash_logs_");
            fileName.append(DateFormat.format("yy-MM-dd_kkmmss", date));
            fileName.append(".txt");
            // Names have one-second resolution, so two crashes in the same second share a file and
            // the later write replaces the earlier one.
            final File logFile = new File(dir.getAbsoluteFile() + File.separator + fileName.toString());
            Logger.error("FileUtils", "crash save path:" + dir.getAbsoluteFile() + File.separator + fileName.toString());
            try {
                // A failure here is only logged; the later FileOutputStream still tries to create
                // the file.
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.error("FileUtils", "make file failure: " + dir.getAbsoluteFile() + File.separator + fileName.toString());
            }

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            Throwable cause = throwable;
            // Each exception in the cause chain is printed as its own full trace after the one
            // that wrapped it.
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            String result = sw.toString();

            Logger.error("LogsCrashHandler", result);

            StringBuffer finalResult = header.append(result);
            try {
                // The report is written only while external storage is mounted; otherwise the
                // trace appears only in the error log.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    FileOutputStream trace = new FileOutputStream(logFile.getAbsolutePath());
                    trace.write(finalResult.toString().getBytes());
                    trace.close();
                }
            } catch (Exception e) {
                Logger.error("LogsCrashHandler", "an error occured while writing file..." + e);
            }
        }

        if (handleException) {
            try {
                // The 2500 ms pause leaves the toast thread time to show its message before the
                // process dies.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                Logger.error("LogsCrashHandler", "error : " + e);
            } finally {
                if (restartOnCrash)
                    PrefsHelper.getInstance().putBoolean("ui_exception_restart", Boolean.TRUE);
                restartApp();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        } else {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
