/*
 * Sets up process-wide state when the app starts and tracks whether any activity is visible.
 * onCreate publishes the instance and App.context. It runs initAndCreateService only once the
 * "pre_privacy_info" preference is true. That method reads the debug and network settings, records
 * screen sizes into ScreenInfo and the static fields here, installs the CrashHandler, fills in a
 * default device name and starts the ad SDK. It depends on instance being set first, since it
 * reads GApplication.instance. The activity lifecycle callbacks keep a count of started
 * activities, and that count drives isForeground.
 */
package com.lantevan.paipai;

import app.common.util.BitmapUtil;
import app.core.App;
import app.crash.CrashHandler;
import app.crash.Logger;
import app.listener.AdSdkStartListener;
import app.media.scan.FileUtils;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.video.codec.ScreenInfo;
import app.wifi.p2p.WifiDevice;
import app.util.TextBuilder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    /**
     * Copies of ScreenInfo's window and real sizes; they stay -1 until initAndCreateService has
     * run.
     */
    public static int screenWidth=-1;
    public static int screenHeight=-1;
    public static int realScreenHeight=-1;
    //判断程序在前台还是后台
    public static boolean isForeground;
    /**
     * Set in onCreate before initAndCreateService, which reads it for its context, the window
     * service and the device name lookup.
     */
    public static GApplication instance;
    //定义全局线程池
    public static Executor executor=Executors.newFixedThreadPool(5);


    @Override
    public void onCreate() {

        super.onCreate();
        instance = this;

        // Application.getProcessName exists only from API 28. From that level two processes may
        // not share one WebView data directory, so each secondary process gets a suffix named
        // after itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = GApplication.this.getPackageName();
            if (!packageName.equals(processName)) {
                // 为非主进程指定单独的 WebView 数据目录
                WebView.setDataDirectorySuffix(processName);
            }
        }
        App.context = this;
        // Until the privacy preference is stored as true, none of the setup in
        // initAndCreateService runs here; the lifecycle callbacks are registered either way.
        if (PrefsHelper.getInstance().preferences.getBoolean("pre_privacy_info", false)) {
            initAndCreateService();
        }
        registerActivityLifecycleCallbacks(this);
        Logger.debug("GApplication", "application onCreate done.");

    }

    public void initAndCreateService() {
        // A debuggable build always turns debug mode on and stores "pre_realtimeinfo" as true.
        // Other builds take debug mode from that preference, which defaults to false.
        // CubeRecverActivity later copies AppUtils.debugMode into its realtime info switch.
        if (AppUtils.isDebuggable(GApplication.instance)) {
            AppUtils.setDebugMode(true);
            PrefsHelper.getInstance().putBoolean("pre_realtimeinfo", Boolean.TRUE);
        } else {
            AppUtils.setDebugMode(AppUtils.debugMode = PrefsHelper.getInstance().preferences.getBoolean("pre_realtimeinfo", false));
        }

        // The network type defaults to 0 and is later passed by CubeRecverActivity into its camera
        // parameter JSON.
        AppUtils.anetType=PrefsHelper.getInstance().preferences.getInt("pre_anet_type", 0);
        FileUtils.createAppFolders();
        Logger.debug("GApplication", "app folder path:" + FileUtils.getAppRootPath());

        WindowManager wm = (WindowManager) GApplication.instance.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        Display dy=wm.getDefaultDisplay();
        // getMetrics gives the app window size, which can leave out system bars. The same
        // DisplayMetrics object is refilled by getRealMetrics below, so these values must be
        // copied out first.
        dy.getMetrics(dm);

        //获取屏幕窗口的相对宽高
        ScreenInfo.density=dm.density;
        ScreenInfo.densityDpi=dm.densityDpi;
        ScreenInfo.screenWidth= dm.widthPixels;
        ScreenInfo.screenHeight=dm.heightPixels;

        // getRealMetrics reports the whole display, including areas used by system decorations, so
        // realHeight can be larger than screenHeight.
        dy.getRealMetrics(dm);
        //获取屏幕的实际尺寸
        ScreenInfo.realWidth= dm.widthPixels;
        ScreenInfo.realHeight=dm.heightPixels;

        TextBuilder.appendAndLog(TextBuilder.newBuilder("dimen_rate:").append(ScreenInfo.density).append(" dimen_dpi:")
                .append(ScreenInfo.densityDpi).append(" screen_w:").append(ScreenInfo.screenWidth).append(" screen_h:")
                .append(ScreenInfo.screenHeight).append(" realwidth:").append(ScreenInfo.realWidth).append(" realheight:"),
                ScreenInfo.realHeight, "ScreenUtil");

        screenWidth =ScreenInfo.screenWidth;
        screenHeight=ScreenInfo.screenHeight;
        realScreenHeight=ScreenInfo.realHeight;

        App.init();

        // 初始化崩溃处理器
        if (CrashHandler.instance == null) {
            // Double-checked creation of the shared CrashHandler, so only one instance is made
            // even if two threads get here together.
            synchronized (CrashHandler.class) {
                if (CrashHandler.instance == null) {
                    CrashHandler.instance = new CrashHandler();
                }
            }
        }
        CrashHandler crashHandler = CrashHandler.instance;
        Context applicationContext = getApplicationContext();
        crashHandler.context = applicationContext.getApplicationContext();
        int myPid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Restart on crash is enabled only for the main process. It is true when the running
        // process entry with this pid has the package name as its process name. It stays false if
        // the ActivityManager is null or no entry matches.
        boolean isMainProcess = false;
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                if (processInfo.pid == myPid) {
                    isMainProcess = processInfo.processName.equals(applicationContext.getPackageName());
                    break;
                }
            }
        }
        crashHandler.restartOnCrash = isMainProcess;
        // crashHandler.packageInfo ends up null when the package lookup fails.
        PackageInfo currentPackageInfo;
        try {
            currentPackageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("LogsCrashHandler", "Impossible to find version of current package !!");
            currentPackageInfo = null;
        }
        crashHandler.packageInfo = currentPackageInfo;
        crashHandler.lastCrashTime = System.currentTimeMillis();
        // The previous default handler is kept in the CrashHandler before the CrashHandler takes
        // over uncaught exceptions for every thread.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        if (crashHandler.restartOnCrash) {
            // 崩溃后用于重新启动应用的 PendingIntent
            Intent launchIntent = crashHandler.context.getPackageManager().getLaunchIntentForPackage(crashHandler.context.getPackageName());
            // FLAG_ACTIVITY_CLEAR_TOP makes the relaunch bring the launch activity to the top,
            // closing any activities above it in its task. Request code 1 identifies this
            // PendingIntent.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once; from Android 12 it must say
            // whether it is mutable.
            crashHandler.restartIntent = PendingIntent.getActivity(crashHandler.context.getApplicationContext(), 1, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }

        // 读取本机名称,没有时用品牌和蓝牙名称生成并保存
        Context context = GApplication.instance;
        String brand = null;
        // A stored name is kept as is; only an empty or missing one is rebuilt from the brand and
        // the Bluetooth name. Brand "Acme" with name "Tab 8" gives a brand-prefixed name, while
        // "acme tab" stays unchanged because it already holds the lowercased brand. commit writes
        // synchronously, so the name is saved before setup continues.
        String deviceName = PrefsHelper.getInstance().preferences.getString("pre_my_name", "");
        if (deviceName == null || deviceName.equals("")) {
            brand = Build.BRAND;
            deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            if (brand != null && deviceName != null && deviceName.indexOf(brand) == -1 && deviceName.indexOf(brand.toLowerCase()) == -1) {
                deviceName = TextBuilder.join(brand, " ", deviceName);
            }
            PrefsHelper.getInstance().preferences.edit().putString("pre_my_name", deviceName).commit();
        }
        // brand is logged as null when a stored name was found.
        Logger.error("AppUtils",
                "brand:" + brand + " devicename:" + deviceName + " bright:" + BitmapUtil.getScreenBrightness(context) + " wifi frequeen:" + WifiDevice.getInstance().getFrequency());
        try {
            Logger.info("APPID--------", "YOUR_GDT_APP_ID");
            // gdt sdk 初始化
            GlobalSetting.setEnableCollectAppInstallStatus(true);
            GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
            GDTAdSdk.start(new AdSdkStartListener());
            GlobalSetting.setChannel(1);
            GlobalSetting.setEnableMediationTool(true);

            // 查找声明了 deep link meta-data(id、content、action)的 activity
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            ActivityInfo[] activities = packageInfo.activities;
            if (activities != null) {
                for (ActivityInfo activityInfo : activities) {
                    Bundle metaData = activityInfo.metaData;
                    if (metaData != null && metaData.containsKey("id")
                            && metaData.containsKey("content")
                            && metaData.containsKey("action")) {
                        Logger.error("gdt", activityInfo.name);
                        try {
                            Class.forName(activityInfo.name);
                        } catch (ClassNotFoundException e) {
                            continue;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Logger.debug("GApplication", "initAndCreateService done.");
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
        Logger.debug("GApplication", "onTerminate");
    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
        Logger.debug("GApplication", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        // 程序在内存清理的时候执行
        super.onTrimMemory(level);
        Logger.debug("GApplication", "onTrimMemory");

    }

    // 配置改变时触发这个方法
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Logger.debug("GApplication", "onConfigurationChanged");
    }

    /**
     * Number of activities between onStart and onStop. It can exceed 1 while several activities
     * overlap, and the app counts as foreground while it is above 0.
     */
    public int startedActivityCount=0;
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedActivityCount--;
        updateForegroundState();
    }

    /**
     * Only the count changes here; isForeground is recomputed on the next resume or stop.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivityCount++;
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        updateForegroundState();
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    public void updateForegroundState() {
        // Stopping the last visible activity, for example, takes the count from 1 to 0 and sets
        // isForeground to false.
        isForeground=(startedActivityCount>0);
        Logger.error("GApplication",startedActivityCount+"-------isForeground="+isForeground);
    }

}
