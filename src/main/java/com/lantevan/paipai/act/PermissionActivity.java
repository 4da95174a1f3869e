/*
 * Shows a privacy agreement the first time the app opens and later checks network permissions
 * before opening TabMainActivity. onResume reads the "pre_privacy_info" preference: when it is
 * true the activity goes straight to the main screen, and otherwise it fills a WebView with a
 * locale-dependent agreement page and attaches agree and decline listeners.
 * startOrRequestPermissions either opens the main screen when every network permission is held or
 * asks for the missing ones with request code 10. onRequestPermissionsResult creates the app
 * folders only when nothing was denied, then opens the main screen in every case.
 * PrivacyLinkClient keeps agreement links out of the WebView and routes the two known ones to
 * UserReadmeActivity.
 */
package com.lantevan.paipai.act;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;

import app.crash.Logger;
import app.media.scan.FileUtils;
import app.util.ActivityHelper;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.listener.view.PermissionLongClickListener;
import app.listener.view.PrivacyAgreeListener;
import app.listener.view.PrivacyDeclineListener;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lantevan.camera.CircleImageView;
import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.R;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * Description: 权限申请
 ******************************************************************************/
public class PermissionActivity extends Activity {
    /**
     * The only permissions startOrRequestPermissions checks and requests.
     */
    public static final String[] networkPermissions = {
            ACCESS_NETWORK_STATE,
            ACCESS_WIFI_STATE,
            CHANGE_WIFI_STATE
    };

    /**
     * Checks against the application object, so it can be called without an activity; it returns
     * false before GApplication.instance is set.
     */
    public static boolean hasPermission(String permName) {
        Application context = GApplication.instance;
        if (context == null) return false;
        return PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(permName);
    }

    /**
     * Collects only the permissions not yet granted; e.g. if only CHANGE_WIFI_STATE is missing,
     * the request holds that single entry.
     */
    public static void startOrRequestPermissions(PermissionActivity activity) {
        List<String> requestList = new ArrayList<>();
        for (int i = 0; i < networkPermissions.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != activity.checkSelfPermission(networkPermissions[i])) {
                requestList.add(networkPermissions[i]);
            }
        }

        // With nothing to ask for, the main screen opens and this activity finishes, so
        // onRequestPermissionsResult is never called.
        if (requestList.size() == 0) {
            activity.startActivity(new Intent(activity, TabMainActivity.class));
            activity.finish();
        } else {
            // The result arrives in onRequestPermissionsResult, which ignores the request code.
            activity.requestPermissions(requestList.toArray(new String[0]), 10);
        }
    }

    public CircleImageView appIcon;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        ActivityHelper.setupStatusBar(this);
        appIcon = findViewById(R.id.app_icon);
        appIcon.setImageResource(R.mipmap.app_launcher);
        // A radius of 0 is set, and invalidate redraws the icon with it.
        appIcon.borderRadius = 0;
        appIcon.invalidate();

        Logger.debug("PermissionActivity", "onCreate___ ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the permission request, the result has already opened the main screen.
        if (isFinishing()) return;
        boolean isReaded = PrefsHelper.getInstance().preferences
                .getBoolean("pre_privacy_info", false);
        // Once the preference is true, the agreement is skipped on every later resume.
        if (isReaded) { //第二次直接跳转
            startActivity(new Intent(this, TabMainActivity.class));
            finish();
        } else {
            LinearLayout privacy_total = findViewById(R.id.lay_privacy_total);
            privacy_total.setVisibility(View.VISIBLE);
            Display display = getWindowManager().getDefaultDisplay();
            LinearLayout privacy = findViewById(R.id.lay_privacy);
            // The agreement panel takes 88% of the display width, e.g. 1080 px gives 950 px after
            // the cast truncates.
            privacy.getLayoutParams().width = (int) (display.getWidth() * 0.88);
            WebView privacyView = findViewById(R.id.tv_privacy_tips);
            // The long-click listener is given this activity as its context.
            privacyView.setOnLongClickListener(new PermissionLongClickListener(this));
            WebSettings webSettings = privacyView.getSettings();
            // 让WebView能够执行javaScript
            webSettings.setJavaScriptEnabled(true);
            // Text is drawn at 83% of its normal size.
            webSettings.setTextZoom(83);
            // WebView加载的界面不跳系统浏览器
            privacyView.setWebViewClient(new PrivacyLinkClient());
            String htmlTemp;
            // The locale picks between the Chinese and English agreement text; both pages hold the
            // same two links that PrivacyLinkClient matches.
            if (AppUtils.isChineseLocale(this)) {
                htmlTemp = "<html>\n" +
                        "<head>\n" +
                        "</head>\n" +
                        "<body lang=ZH-CN style='text-justify-trim:punctuation'>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;欢迎使用拍拍相机！为了保护您的隐私和使用安全，请您务必仔细阅读我们的<a href=http://www.photo-app.example:6619/paipai_service.html style='text-decoration:none;color:7F00FF;font-size:20px'>《用户服务协议》</a>和<a href=http://www.photo-app.example:6619/paipai_privacy.html style='text-decoration:none;color:7F00FF;font-size:20px'>《隐私政策》</a>。在确认充分理解并同意后再开始使用此应用。<br/>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;以下是拍拍相机的功能所需要的权限，在未获得你的授权时不会使用该权限，但同时相应的功能也将无法使用。权限开启后，您也可以在系统设置中进行打开和关闭。<br/>\n" +
                        "<div style='margin-left:12px;'>\n" +
                        "<b>&#9312 存储权限</b><br/>\n" +
                        "  &#12539;用于媒体文件显示、照片和录像的保存<br/>\n" +
                        "<b>&#9313 地理位置权限</b><br/>\n" +
                        "  &#12539;用于组网时wifi热点名字的获取和搜索<br/>\n" +
                        "<b>&#9314 摄像头权限</b><br/>\n" +
                        "  &#12539;用于扫描二维码、拍照、录像<br/>\n" +
                        "<b>&#9315 录音权限</b><br/>\n" +
                        "  &#12539;用于录像的语音采集<br/>\n" +
                        "<b>&#9316 传感器的使用</b><br/>\n" +
                        "  &#12539;通过加速度传感器获取相机旋转角度<br/>\n" +
                        " </div>\n" +
                        "</body>\n" +
                        "</html>";
            } else {
                htmlTemp =
                        "<html>\n" +
                        "<head>\n" +
                        "\n" +
                        "</head>\n" +
                        "<body lang=ZH-CN style='text-justify-trim:punctuation'>\n" +
                        "\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Welcome to the camera! In order to protect your privacy and use safety, please read our \n" +
                        "<a href=http://www.photo-app.example:6619/paipai_service.html style='text-decoration:none;color:7F00FF;font-size:20px'>User Service Agreement</a>" +
                        "and\n" +
                        "<a href=http://www.photo-app.example:6619/paipai_privacy.html style='text-decoration:none;color:7F00FF;font-size:20px'>Privacy Policy</a> carefully.\n" +
                        "Start using this application after confirming full understanding and agreement. <br/>\n" +
                        "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;The following is the permission\n" +
                        "required for the function of the camera, which will not be used without your authorization,\n" +
                        "But at the same time, the corresponding functions will not be available. After the following permissions are enabled,\n" +
                        "you can also close them in settings.<br/>\n" +
                        "<b>&#9312 Storage permissions</b><br/>\n" +
                        "  &#12539;For displaying and sharing<br/>\n" +
                        "<b>&#9313 Geographical location permission</b><br/>\n" +
                        "  &#12539;Used to search WiFi and join WiFi hotspots<br/>\n" +
                        "<b>&#9314 Camera permissions</b><br/>\n" +
                        "  &#12539;Used to scan QR code, take photos and video<br/>\n" +
                        "<b>&#9315 Recording permission</b><br/>\n" +
                        "  &#12539;Voice acquisition for video\n" +
                        "<b>&#9316 The use of sensors</b><br/>\n" +
                        "  &#12539;Obtaining camera rotation angle through accelerometer<br/>\n" +
                        "\n" +
                        "</body>\n" +
                        "\n" +
                        "</html>";
            }

            // Loaded as inline HTML with an empty base URL; the links are handled by
            // PrivacyLinkClient, not fetched here.
            privacyView.loadDataWithBaseURL("", htmlTemp, "text/html", "utf-8", null);
            TextView btnExit = findViewById(R.id.btn_exit);
            TextView btnEnter = findViewById(R.id.btn_enter);
            TextView titleView = findViewById(R.id.tv_title);

            btnExit.setText(getString(R.string.disagree));
            btnEnter.setText(getString(R.string.agree));
            titleView.setText(getString(R.string.privacy_title));
            // The decline and agree actions live in the listeners, which receive this activity.
            btnExit.setOnClickListener(new PrivacyDeclineListener(this));
            btnEnter.setOnClickListener(new PrivacyAgreeListener(this));
        }

        Logger.debug("PermissionActivity", "onResume___");
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Gathers the permissions that were denied; the list is checked only for emptiness and is
        // not requested again.
        List<String> requestList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permName = permissions[i];
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A denied ACCESS_FINE_LOCATION result is checked again against the current grant
                // state and counts as denied only if it is still not granted.
                if (permName.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (checkSelfPermission(permName) != PackageManager.PERMISSION_GRANTED) {
                        requestList.add(permName);
                        Logger.info("PermissionActivity", permName +" failed:" + grantResults[i]);
                    }
                } else {
                    requestList.add(permName);
                    Logger.info("PermissionActivity", permName +" failed:" + grantResults[i]);
                }
            }
        }

        // Folders are created only when every permission in the result was granted.
        if (requestList.isEmpty()) {
            // 创建目录
            FileUtils.createAppFolders();
        }
        // The main screen opens whether or not permissions were granted.
        startActivity(new Intent(this, TabMainActivity.class));
        finish();
    }

    /**
     * Inner class so it can start activities from the enclosing PermissionActivity.
     */
    public class PrivacyLinkClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the service agreement and the privacy policy links match; each opens
            // UserReadmeActivity with a different "task" extra, and any other URL is just logged.
            switch (url) {
                case "http://www.photo-app.example:6619/paipai_service.html":
                    startActivity(new Intent().setClass(PermissionActivity.this,
                            UserReadmeActivity.class).putExtra("task", "agreement"));
                    break;
                case "http://www.photo-app.example:6619/paipai_privacy.html":
                    startActivity(new Intent().setClass(PermissionActivity.this,
                            UserReadmeActivity.class).putExtra("task", "policy"));
                    break;
            }
            Logger.debug("PermissionActivity", "clicked url:" + url);
            // Returning true stops the WebView from loading any clicked URL itself.
            return true;
        }
    }
}
