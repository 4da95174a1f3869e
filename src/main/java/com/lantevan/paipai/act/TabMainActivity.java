/*
 * Hosts three bottom tabs (files, camera, personal) as fragments in one container and switches
 * between them by hiding all of them and showing one. onCreate either creates and adds the
 * fragments or, when restoring state, looks them up by tag. switchFragment fills the list when it
 * is empty and hands the shared bodyListener back to the files and personal fragments so they can
 * request a tab switch. switchFragment also clears dark status bar icons using vendor-specific
 * reflection. onResume decides from a stored timestamp whether to open the splash screen, and
 * leaving needs two back presses within 1.2 seconds.
 */
package com.lantevan.paipai.act;

import app.crash.Logger;
import app.util.ActivityHelper;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.camera.tab.TabChangeListener;
import app.camera.tab.TabEntity;
import app.camera.tab.TabEntityImpl;
import app.camera.ui.CameraFragment;
import app.camera.ui.FileSystemFragment;
import app.camera.ui.MineFragment;
import app.listener.view.TabMainListener;
import app.util.TextBuilder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lantevan.paipai.R;
import com.lantevan.uitab.CommonTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class TabMainActivity extends FragmentActivity {

    public String logTag = "WiseMainActivity";

    //底部导航栏
    public CommonTabLayout tabLayout;

    //切换管理器
    public TabChangeListener tabSelectListener;

    //R的资源图片
    public int[] normalIcons = {R.mipmap.tab_files_normal, R.mipmap.tab_camera_normal, R.mipmap.tab_myinfo_normal};
    /**
     * Index i of both icon arrays pairs with tab_titles[i]. onCreate loops over the titles, so
     * each array needs at least as many entries as there are titles.
     */
    public int[] selectedIcons = {R.mipmap.tab_files_select, R.mipmap.tab_camera_select, R.mipmap.tab_myinfo_select};

    //页面切换标志
    public int currentIndex = normalIcons.length /2;

    //fragment list
    public FileSystemFragment filesFragment;
    public CameraFragment cameraFragment;
    public MineFragment mineFragment;

    /**
     * Holds the files, camera and personal fragments in that order, so list positions are tab
     * indexes. currentIndex starts at normalIcons.length / 2, which is 3 / 2 = 1, so the camera
     * tab opens first.
     */
    public ArrayList<Fragment> fragments = new ArrayList<>();

    //only show once
    public boolean splashShown = false;

    /**
     * Given to the files and personal fragments. It switches the page and then moves the tab bar
     * to currentIndex. switchFragment only updates that value for an in-range index, so an
     * out-of-range request leaves both the bar and the page where they were.
     */
    public BodyListener bodyListener = new BodyListener() {
        @Override
        public void onTabSwitched(int index) {
            switchFragment(index);
            tabLayout.setCurrentTab(currentIndex);
        }
    };

    //接口
    public interface BodyListener{
        void onTabSwitched(int index);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 当有此窗口时保持屏幕一直亮着
        setContentView(R.layout.activity_main_fragment);

        //初始化切换器
        tabSelectListener = new TabMainListener(this);
        //底部导航栏
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setOnTabSelectListener(tabSelectListener);
        tabLayout.setBackgroundColor(Color.BLACK);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // When restoring, the fragment manager brings the three fragments back under their tags,
        // so they are looked up instead of being added again. The list stays empty on this path
        // and switchFragment fills it.
        if (savedInstanceState != null){

            filesFragment = (FileSystemFragment) getSupportFragmentManager().findFragmentByTag("filesFragment");
            cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("cameraFragment");
            mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("personalFragment");

        }else{

            filesFragment = new FileSystemFragment();
            cameraFragment = new CameraFragment();
            mineFragment = new MineFragment();

            fragments.add(filesFragment);
            fragments.add(cameraFragment);
            fragments.add(mineFragment);

            //回调注册
            mineFragment.bodyListener = bodyListener;
            filesFragment.bodyListener = bodyListener;

            // These tags must match the findFragmentByTag strings above; the personal tab's
            // fragment is stored under "personalFragment".
            fragmentTransaction.add(R.id.fl_body, filesFragment, "filesFragment");
            fragmentTransaction.add(R.id.fl_body, cameraFragment, "cameraFragment");
            fragmentTransaction.add(R.id.fl_body, mineFragment, "personalFragment");
        }
        //提交事务
        fragmentTransaction.commit();
        //根据切换器的index显示默认页面
        switchFragment(currentIndex);

        //初始化数据
        String[] titles = getResources().getStringArray(R.array.tab_titles);
        ArrayList<TabEntity> tabEntities = new ArrayList<>();
        // Builds one tab entity per title, pairing it with the selected and normal icons at the
        // same index.
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntityImpl(titles[i], selectedIcons[i], normalIcons[i]));
        }
        //给tabLayout填充数据
        tabLayout.setTabData(tabEntities);
        //设置默认显示
        tabLayout.setCurrentTab(currentIndex);

        // Looks up the platform status_bar_height dimension by name. getIdentifier returns 0 when
        // the dimension is missing, so the height stays 0; the value is only logged.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        TextBuilder.appendAndLog(TextBuilder.newBuilder("status bar:"), statusBarHeight, logTag);
    }

    /**
     * Fragment的切换，根据index显示对应页面，并设置状态栏图标颜色
     *
     * @param index 要显示的页面位置
     */
    public final void switchFragment(int index) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Logger.warn(logTag, TextBuilder.newBuilder("switchFragment size:").append(fragments.size()).append(" index:").append(index).toString());
        // An empty list means onCreate took the restore path. Any fragment that was not found by
        // tag is created here before the list is filled in tab order.
        if (fragments.size() == 0) {
            if (filesFragment == null) {
                filesFragment = new FileSystemFragment();
            }
            if (cameraFragment == null) {
                cameraFragment = new CameraFragment();
            }
            if (mineFragment == null) {
                mineFragment = new MineFragment();
            }

            fragments.add(filesFragment);
            fragments.add(cameraFragment);
            fragments.add(mineFragment);
            // A kept fragment's callback went with the old activity.
            mineFragment.bodyListener = bodyListener;
            filesFragment.bodyListener = bodyListener;
        }
        //判断边界，越界时不切换页面
        if (index <= fragments.size() - 1 && index >= 0) {
            for (Fragment fragment : fragments) {
                // All fragments are hidden first so that only the one at index is visible after
                // the commit.
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.show(fragments.get(index));

            // commitAllowingStateLoss lets a switch go through after the activity state has been
            // saved instead of throwing.
            fragmentTransaction.commitAllowingStateLoss();
            // On the files tab, setupPages runs only while its permission layout is still visible
            // and the permission now checks as granted.
            if (index == 0) {
                FileSystemFragment filesFragment = (FileSystemFragment) fragments.get(index);
                if(filesFragment.permissionLayout.getVisibility() == View.VISIBLE && PermissionActivity.hasPermission(filesFragment.permission)){
                    filesFragment.setupPages();
                }
            }
            // Updated only for a valid index, so bodyListener and the tab bar never receive a
            // position outside 0..size-1.
            currentIndex = index;
        }

        ActivityHelper.setupStatusBar(this);
        //魅族Flyme 4/5：清除状态栏深色图标标志
        if (Build.FINGERPRINT.contains("Flyme_OS_4") || Build.VERSION.INCREMENTAL.contains("Flyme_OS_4")
                || Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY).find()) {
            Window window = getWindow();
            if (window != null) {
                try {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    Field darkIconField = WindowManager.LayoutParams.class
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                    Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                    darkIconField.setAccessible(true);
                    meizuFlagsField.setAccessible(true);
                    // Clears the dark-icon bit by ANDing the current meizuFlags with the inverted
                    // constant. For example, flags 0b101 with a constant of 0b100 gives 0b001.
                    meizuFlagsField.setInt(attributes, ~darkIconField.getInt(null) & meizuFlagsField.getInt(attributes));
                    window.setAttributes(attributes);
                } catch (Exception e) {
                    // If any reflective step fails, the failure is only logged and the window
                    // attributes are left as they were.
                    Logger.error("StatusBarUtil", "darkIcon: failed");
                }
            }
        } else {
            boolean isMiuiV6OrGreater;
            try {
                // Reads ro.miui.ui.version.name through the hidden SystemProperties.get, removes v
                // and V, and parses the rest, so V12 becomes 12 and passes the check. A missing
                // class or method, or a non-numeric value, throws and is treated as below MIUI 6.
                isMiuiV6OrGreater = Integer.parseInt(((String) Class.forName("android.os.SystemProperties")
                        .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name")).replaceAll("[vV]", ""))
                        >= 6;
            } catch (Exception e) {
                isMiuiV6OrGreater = false;
            }
            Window window = getWindow();
            if (isMiuiV6OrGreater) {
                //MIUI 6及以上：清除状态栏深色模式
                if (window != null) {
                    Class<?> windowClass = window.getClass();
                    try {
                        Class<?> miuiLayoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                        int darkModeFlag = miuiLayoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(miuiLayoutParams);
                        // Calls setExtraFlags with 0 as the value and the dark-mode flag as the
                        // second argument, then lays the content out behind a stable status bar.
                        windowClass.getMethod("setExtraFlags", int.class, int.class).invoke(window, 0, darkModeFlag);
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    } catch (Exception e) {
                        //不支持时忽略
                    }
                }
            } else {
                //其它系统：去掉浅色状态栏标志
                int visibility = window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                // Only the light-status-bar bit is removed; every other system UI visibility flag
                // is kept.
                window.getDecorView().setSystemUiVisibility(visibility);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //after install,和冷启动 createActivity一样，onResume，启动页
        if(!splashShown){
            // A missing timestamp reads as 0, so the first run always takes the branch that shows
            // the splash.
            long lastSplashTime = PrefsHelper.getInstance().preferences.getLong("pre_splash_interval_time", 0);

            if(lastSplashTime <= 0){
                startActivity(new Intent(TabMainActivity.this, SplashActivity.class));
                long splashShowTime = System.currentTimeMillis();
                // commit writes synchronously, so the timestamp is saved before this method goes
                // on.
                PrefsHelper.getInstance().preferences.edit().putLong("pre_splash_interval_time", splashShowTime).commit();
            }else{
                long splashShowTime = System.currentTimeMillis();
                // For example, stored 1,000,000 ms and now 1,130,000 ms give 130 s, which is at
                // least 120, so the splash shows again. Any gap under 120 s only moves the stored
                // time forward.
                long interval_time_ms = splashShowTime - lastSplashTime;
                long interval_time_s = interval_time_ms / 1000;
                long splashResetInterval = 2 * 60;
                //距上次记录超过两分钟时再次显示启动页
                if (interval_time_s >= splashResetInterval) {
                    startActivity(new Intent(TabMainActivity.this, SplashActivity.class));
                    PrefsHelper.getInstance().preferences.edit().putLong("pre_splash_interval_time", splashShowTime).commit();
                } else {
                    //两分钟内只更新记录时间
                    PrefsHelper.getInstance().preferences.edit().putLong("pre_splash_interval_time", splashShowTime).commit();
                }
                Logger.debug("BiddingC2SUtils", "current:" + splashShowTime + " splash_last_time:" + lastSplashTime + " interval_time_ms:" + interval_time_ms);
            }

            // Set after either branch so that later onResume calls on this instance, such as
            // returning from the splash, skip the check.
            splashShown = true;
        }
        Logger.warn(logTag, "onResume");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.warn(logTag, "onDestroy");
    }

    /**
     * Starts at 0, so the first back press is always far enough from it to show the toast.
     */
    public long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            // For example, a first press at t and a second at t+1000 ms fall within 1200 ms and
            // finish the activity. A second press at t+1500 ms shows the toast again and restarts
            // the window.
            if(System.currentTimeMillis() - lastBackPressTime > 1200){
                AppUtils.showToast(getApplicationContext(), getString(R.string.exit_double_press));
                lastBackPressTime = System.currentTimeMillis();
            }else{
                finish();
            }
            // Consuming the back key stops the default handling from closing the activity on a
            // single press.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.warn(logTag, "onPause");
    }

    /**
     * Static entry point that forwards the position to switchFragment on the given activity.
     */
    public static void switchTab(TabMainActivity tabMainActivity, int position) {
        //切换页面
        tabMainActivity.switchFragment(position);
    }
}
