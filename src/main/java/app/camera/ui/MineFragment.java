/*
 * Builds the "mine" tab: it inflates the layout, turns two phrases of the policy sentence into
 * tappable links, and routes row clicks to other activities, a rename dialog, a version check or
 * an app exit. The version check sends an asynchronous ranged HTTP request through the shared
 * VersionManager, and its outcome comes back as a VersionEvent on EventBus to
 * onCheckVersionResult, which shows the update dialogs. Confirming an update calls startDownload,
 * which makes this fragment the download listener so that onProgress and onFinish drive the
 * progress views. onCreate must run before onCreateView because it sets the context used for
 * inflation, and the EventBus registration made there is removed in onDestroy.
 */
package app.camera.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lantevan.paipai.R;
import com.lantevan.paipai.act.AboutActivity;
import com.lantevan.paipai.act.ShareAppActivity;
import com.lantevan.paipai.act.TabMainActivity;
import com.lantevan.paipai.act.UserReadmeActivity;
import com.lantevan.paipai.test.TestMainActivity;

import app.dialog.DialogUtil;
import app.dialog.DismissingClickListener;
import app.dialog.InputConfirmClickListener;
import app.download.DownloadCallback;
import app.download.DownloadHelper;
import app.download.DownloadNotification;
import app.download.DownloadRunnable;
import app.download.TempFileFilter;
import app.download.VersionCheckCallback;
import app.download.VersionManager;
import app.crash.Logger;
import app.media.scan.FileUtils;
import app.util.AppUtils;
import app.util.PrefsHelper;
import app.res.DrawableIds;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.util.TextBuilder;

import java.io.File;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as both the click handler for every row in its layout and the listener that receives
 * download progress from the VersionManager's download helper.
 */
public class MineFragment extends Fragment implements View.OnClickListener, DownloadHelper.DownloadListener {

    /**
     * Set from getActivity() in onCreate and used afterwards for inflation, intents and toasts.
     */
    public Context context;
    /**
     * The exit confirmation only ends the process when this is non-null.
     */
    public TabMainActivity.BodyListener bodyListener;
    public View rootView;
    /**
     * These four views are looked up in onCreateView. startDownload, onProgress and onFinish write
     * to them, so they need the view to exist first.
     */
    public TextView maxSizeText;
    public TextView downloadPercentText;
    public ProgressBar downloadProgressBar;
    public LinearLayout extendLayout;

    /**
     * Inflating with a null parent means the root's layout params come from the fragment container
     * and not from the XML, which is the inflation the lint suppression refers to.
     */
    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        Logger.warn("FragmentMine", "onCreateView");
        //使用inflate填充布局
        LayoutInflater factory = LayoutInflater.from(context);
        rootView = factory.inflate(R.layout.tab_fragment_myinfo, null);

        rootView.findViewById(R.id.activity_user_readme_layout).setOnClickListener(this);
        rootView.findViewById(R.id.activity_share_app_layout).setOnClickListener(this);
        rootView.findViewById(R.id.activity_myname_layout).setOnClickListener(this);
        rootView.findViewById(R.id.activity_update_layout).setOnClickListener(this);
        rootView.findViewById(R.id.activity_about_layout).setOnClickListener(this);
        rootView.findViewById(R.id.activity_exit_app_layout).setOnClickListener(this);
        rootView.findViewById(R.id.activity_extend_layout).setOnClickListener(this);
        extendLayout = rootView.findViewById(R.id.activity_extend_layout);
        // The developer test row is hidden unless the "pre_test_view" preference is true (the
        // default is false). Debuggable builds override this further down.
        final PrefsHelper prefsHelper = PrefsHelper.getInstance();
        int viewVisibility = prefsHelper.preferences.getBoolean("pre_test_view", false) ? View.VISIBLE : View.GONE;
        extendLayout.setVisibility(viewVisibility);
        TextView tvPrivacy = rootView.findViewById(R.id.service_policy_tv);
        String servicePolicy = getResources().getString(R.string.service_policy);
        String agreement = getResources().getString(R.string.service_agreement);
        String privacy = getResources().getString(R.string.privacy_policy);

        // Each phrase is looked up inside the full policy sentence. When a translation lacks a
        // phrase, indexOf returns -1 and no span is set for it. For example, with the sentence
        // "Read A and B" and the phrase "B", the index is 11 and the span covers 11 to 12.
        int agreementIndex = servicePolicy.indexOf(agreement);
        int privacyIndex = servicePolicy.indexOf(privacy);
        // Two spans are laid on each range: one for the colour and one for the tap handler. Both
        // use the same start and end indexes, so colour and tap target match exactly.
        SpannableString spannableString = new SpannableString(servicePolicy);
        if (agreementIndex != -1) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_purple)), agreementIndex, agreementIndex + agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (privacyIndex != -1) {
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bg_purple)), privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // Both span objects hold this fragment. LinkMovementMethod sends a tap inside a range to
        // clickable spans found there.
        AgreementSpan agreementSpan = new AgreementSpan(this);
        if (agreementIndex != -1) {
            spannableString.setSpan(agreementSpan, agreementIndex, agreementIndex + agreement.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        PolicySpan privacySpan = new PolicySpan(this);
        if (privacyIndex != -1) {
            spannableString.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        // A transparent highlight stops the tapped phrase from flashing a selection background.
        tvPrivacy.setHighlightColor(Color.TRANSPARENT);
        // Without this movement method, the TextView never passes touches to the spans and the
        // links would do nothing.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(spannableString);

        downloadPercentText = rootView.findViewById(R.id.tv_download_percent);
        maxSizeText = rootView.findViewById(R.id.tv_file_maxsize);
        downloadProgressBar = rootView.findViewById(R.id.progress_download);
        // A debuggable build always shows the test row, whatever the preference says.
        boolean debug = AppUtils.isDebuggable(context);
        if (debug) {
            extendLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }


    /**
     * Dispatches on the clicked row's id. Most rows start an activity. The update row runs a
     * version check inline, and the exit row asks for confirmation first.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.activity_user_readme_layout:
                intent = new Intent(context, UserReadmeActivity.class);
                startActivity(intent);
                break;
            //点击分享按钮
            case R.id.activity_share_app_layout:
                intent = new Intent(context, ShareAppActivity.class);
                startActivity(intent);
                break;
            //点击我的名字按钮 设置用户名称
            case R.id.activity_myname_layout:
                showUserNameDialog ();
                break;
            case R.id.activity_update_layout:
            {
                // The installed versionCode is stored on the shared VersionManager singleton
                // before the request is sent. If the package lookup fails, packageInfo stays null
                // and the check only logs.
                VersionManager versionManager = VersionManager.getInstance();
                Context updateContext = getContext();
                PackageInfo packageInfo;
                try {
                    packageInfo = updateContext.getPackageManager().getPackageInfo(updateContext.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error("VersionManager", "Impossible to find version of current package !!");
                    packageInfo = null;
                }
                String message;
                if (packageInfo == null) {
                    message = "checkVersion,pinfo == null";
                } else {
                    versionManager.currentVersionCode = packageInfo.versionCode;
                    if (TextUtils.isEmpty("https://version.example/rv")) {
                        ((VersionManager.UpdateListener) versionManager.toastListener).onResult(100, -1, null);
                        return;
                    }
                    Logger.debug("VersionManager", "checkVersion url:https://version.example/rv");
                    try {
                        // 只请求前1024字节的版本信息
                        Request request = new Request.Builder().url("https://version.example/rv")
                                .header("Range", "bytes=0-1023")
                                .addHeader("Content-Type", "application/xml,text/html,image/gif,image/jpeg")
                                .addHeader("Connection", "close").build();
                        // The call is enqueued on OkHttp's background threads and the method
                        // returns at once. VersionCheckCallback gets request code 100, and its
                        // outcome arrives later through EventBus rather than here.
                        versionManager.getHttpClient().newCall(request).enqueue(new VersionCheckCallback(versionManager, 100, updateContext));
                        return;
                    } catch (Exception e) {
                        ((VersionManager.UpdateListener) versionManager.toastListener).onResult(100, -4, null);
                        // If building or enqueueing the request throws, the toast listener is told
                        // code -4 and the exception text is logged below.
                        message = "checkVersion Exception:" + e.toString();
                    }
                }
                // Only reached when the package info was missing or the request could not be
                // enqueued. A successful enqueue returns earlier.
                Logger.debug("VersionManager", message);
            }
                break;
             case R.id.activity_about_layout:
                intent = new Intent(context, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_extend_layout:
                intent = new Intent(context, TestMainActivity.class);
                startActivity(intent);
                break;
            //点击退出按钮
            case R.id.activity_exit_app_layout:
            {
                // The cancel listener is empty. Only the confirm listener acts.
                DialogUtil.showTwoChoiceDialog(getContext(),
                        getString(R.string.sure_exit_app),
                        ContextCompat.getColor(getContext(),R.color.dialog_font),
                        getString(R.string.cancel),
                        getString(R.string.ok),
                        new View.OnClickListener() {   //取消
                            @Override
                            public void onClick(View v) {
                            }
                        },
                        new View.OnClickListener() {   //确定
                            @Override
                            public void onClick(View v) {
                                // The home screen is brought forward before the process is killed,
                                // so the user lands on the launcher instead of seeing the task
                                // torn down.
                                if(bodyListener!=null) {
                                    // 回到桌面后结束进程
                                    Intent home = new Intent(Intent.ACTION_MAIN);
                                    home.addCategory(Intent.CATEGORY_HOME);
                                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startActivity(home);
                                    // killProcess ends this process immediately. The System.exit
                                    // call after it is a second way to end the VM.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(1);
                                }
                            }
                        });
            }
            break;
        }
    }

    /**
     * Shows an input dialog pre-filled with the stored name, using a custom layout placed into a
     * plain AlertDialog's window.
     */
    private void showUserNameDialog() {
        Context dialogContext = getContext();
        String title = getString(R.string.myname_update);
        // If no name has been saved yet, the field starts empty.
        String userName = PrefsHelper.getInstance().preferences.getString("pre_my_name","");
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("FragmentMine","onClick = Cancel");
            }
        };
        DialogUtil.DialogClickListener okListener = new SettingsFragment.ViewBinder(MineFragment.this){
            @Override
            public void onClick(View v) {
                Logger.debug("FragmentMine","onClick = Cancel");
            }
        };
        getString(R.string.ok);
        // The layout is replaced only after show(), because AlertDialog installs its own content
        // when first shown and would overwrite a view set earlier.
        AlertDialog dialog = new AlertDialog.Builder(dialogContext).create();
        DialogUtil.saveDialog(dialog, dialogContext);
        try {
            dialog.show();
            Window window = dialog.getWindow();
            // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no editable view.
            // Clearing it lets the EditText in the replacement layout open the soft keyboard.
            window.setGravity(Gravity.CENTER);
            // 允许弹出软键盘
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // After this call the window holds the digital-input layout, so the view lookups below
            // must use its ids.
            window.setContentView(LayoutRes.dialog_digital_input);
            window.findViewById(ViewIds.dialog_digital_input_linearlayout)
                    .setBackgroundResource(DrawableIds.dialog_bg_day);
            ((TextView) window.findViewById(ViewIds.digital_input_title)).setText(title);
            EditText input = window.findViewById(ViewIds.digital_input);
            input.setText(userName);
            // The cancel wrapper receives the dialog. The confirm wrapper also receives the
            // EditText, so it can read the entered text when tapped.
            window.findViewById(ViewIds.digital_input_cancel).setOnClickListener(new DismissingClickListener(cancelListener, dialog));
            // Any exception while setting up the window is only printed. The dialog may then
            // already be visible without its content wired.
            window.findViewById(ViewIds.digital_input_ok).setOnClickListener(new InputConfirmClickListener(input, okListener, dialog));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress value is in bytes, because startDownload passes downloadedBytes and sets the
     * bar's max to apkSize.
     */
    @Override
    public void onProgress(final double p) {
        // Fractional bytes are dropped when the value is truncated to int.
        int progress = (int) p;
        downloadProgressBar.setProgress(progress);
        // The percentage is worked out as progress * 100 / max using integer division. For
        // example, 300 of 1200 gives 30000 / 1200 = 25.
        downloadPercentText.setText(TextBuilder.newBuilder("%").append(progress * 100 / downloadProgressBar.getMax()).toString());
    }
    /**
     * A non-negative result hides the bar, the percentage and the size label. A negative result
     * leaves them visible, so the last progress stays on screen.
     */
    @Override
    public void onFinish(int result) {
        if(result>=0){
            downloadPercentText.setVisibility(View.GONE);
            downloadProgressBar.setVisibility(View.GONE);
            maxSizeText.setVisibility(View.GONE);
        }
        Logger.warn("FragmentMine", "onFinish result:" + result);
    }
    /**
     * EventBus delivers this on the main thread. Activity.runOnUiThread then runs the Runnable
     * immediately rather than posting it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckVersionResult(final VersionManager.VersionEvent event) {
        // 显示toast
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event == null) {
                    return;
                }
                final VersionManager.VersionInfo versionInfo = event.info;
                // Codes 0, 1 and 3 show dialogs or install. Negative codes from -5 to -1 only show
                // a toast with the code. Any other code does nothing.
                switch (event.errCode) {
                    //无最新版本
                    case 0: {
                        // The "latest version" message appends the installed versionName, read
                        // again from the package manager.
                        DialogUtil.showOneButtonDialog(getContext(), null, getResources().getColor(R.color.white),
                                getString(R.string.version_is_last) +AppUtils.getPackageInfo(getContext())
                                        .versionName, getResources().getColor(R.color.dialog_base)
                                , new View.OnClickListener() {   //确定
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).setCancelable(true);
                    }
                    break;
                    case 1: {  //有版本更新
                        // A forced update shows a single-button dialog that cannot be cancelled,
                        // so starting the download is the only way to close it.
                        if(event.info.forceUpdate) {   //强制更新
                            DialogUtil.showOneButtonDialog(getContext(), null, getResources().getColor(R.color.white),
                                    String.format(getString(R.string.has_version_update_for), versionInfo.versionCode) + versionInfo.updateContent, getResources().getColor(R.color.base_blue),
                                    new View.OnClickListener() {   //确定
                                        @Override
                                        public void onClick(View v) {
                                            startDownload(MineFragment.this,versionInfo);
                                        }
                                    }).setCancelable(false);
                        }else { //不强制更新
                            // A non-forced update offers cancel or confirm. Only confirm starts
                            // the download.
                            DialogUtil.showTwoChoiceDialog(getContext(),
                                    String.format(getString(R.string.has_version_update_for), versionInfo.versionCode) + versionInfo.updateContent, ContextCompat.getColor(getContext(),R.color.base_blue),
                                    getString(R.string.cancel),
                                    getString(R.string.ok),
                                    new View.OnClickListener() {   //取消
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    },
                                    new View.OnClickListener() {   //确定
                                        @Override
                                        public void onClick(View v) {
                                            startDownload(MineFragment.this,versionInfo);
                                        }
                                    });
                        }
                    }
                    return;
                    case 3: {  //下载完成弹出安装
                        // Installation is delegated to the VersionManager with this fragment's
                        // context. The toast then reports the version code from the event.
                        VersionManager.getInstance().installApk(getContext());
                        AppUtils.showToast(context, "有版本" + versionInfo.versionCode + "且已下载");
                    }
                    return;
                    case -5:  //网络错误
                        AppUtils.showToast(context, "网络错误：" + event.errCode);
                        return;
                    case -4: //接口请求错误
                        AppUtils.showToast(context, "接口请求错误：" + event.errCode);
                        return;
                    case -3: //网络请求失败
                        AppUtils.showToast(context, "网络请求失败：" + event.errCode);
                        return;
                    case -2: //版本检测失败
                        AppUtils.showToast(context, "版本检测失败：" + event.errCode);
                        return;
                    // This is the last case and has no break, so control falls out of the switch.
                    case -1: {  //url地址错误
                        AppUtils.showToast(context, "url地址错误：" + event.errCode);
                    }
                }
            }
        });
    }

    /**
     * Sets the context before onCreateView uses it for inflation, and registers with EventBus for
     * the fragment's whole lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is valid here because onCreate runs after the fragment is attached.
        context = getActivity();
        //注册eventBus
        EventBus.getDefault().register(this);
        Logger.warn("FragmentMine", "FragmentMine onCreate:" + context.getPackageName());
    }

    /**
     * A static helper so that dialog listeners can pass the fragment explicitly. It reuses the
     * VersionManager's single DownloadHelper, creating or replacing it as needed, and then sizes
     * and shows the progress views.
     */
    public static void startDownload(MineFragment fragment,VersionManager.VersionInfo versionInfo){
        VersionManager versionManager = VersionManager.getInstance();
        // Making the fragment the download listener routes later progress and finish callbacks to
        // the views of this instance.
        versionManager.downloadListener = fragment;
        DownloadHelper runningHelper = versionManager.downloadHelper;
        // 正在下载时先同步当前进度
        if (runningHelper != null && runningHelper.state == 1) {
            // When a download is already running (state 1), the bar is given its current byte
            // count at once instead of waiting for the next callback.
            fragment.onProgress(runningHelper.info.downloadedBytes);
        }
        VersionManager manager = VersionManager.getInstance();
        Context context = fragment.getContext();
        // The helper setup runs only when the manager holds a latest version. The progress views
        // at the end are set up either way.
        if (manager.latestVersion != null) {
            Context appContext = context.getApplicationContext();
            // The callback is created lazily, once, with the application context, so it does not
            // hold this fragment's activity.
            if (manager.downloadCallback == null) {
                manager.downloadCallback = new DownloadCallback(manager, appContext);
            }
            // An existing helper is reused when its URL still matches the latest download URL. If
            // the URL differs, the old task is cancelled and replaced.
            DownloadHelper currentHelper = manager.downloadHelper;
            if (currentHelper == null) {
                manager.downloadHelper = new DownloadHelper(manager.getHttpClient(), manager.createTask(appContext, manager.latestVersion), manager.downloadCallback);
            } else if (!currentHelper.info.url.equals(manager.latestVersion.downloadUrl)) {
                // 下载地址变化，重新创建下载任务
                manager.downloadHelper.cancel();
                manager.downloadHelper = new DownloadHelper(manager.getHttpClient(), manager.createTask(appContext, manager.latestVersion), manager.downloadCallback);
            }
            // A running helper is not started a second time. The user only gets a toast.
            if (manager.downloadHelper.state == 1) {
                AppUtils.showToast(appContext, "version_downloading");
            } else {
                // The new notification replaces the manager's previous one and is posted with id 0
                // at progress 0, so a later notify with the same id updates it.
                DownloadNotification notification = new DownloadNotification(appContext);
                manager.downloadNotification = notification;
                notification.progress = 0;
                notification.notificationManager.notify(0, notification.notification);
                DownloadHelper helper = manager.downloadHelper;
                int state = helper.state;
                if (state == 1) {
                    Logger.debug("DownloadHelper", "now is downloading!");
                } else {
                    // From state 0 or 3, leftover temporary files accepted by TempFileFilter are
                    // deleted from the download directory, and the previous call reference is
                    // cleared before restarting.
                    if (state == 0 || state == 3) {
                        // 删除上次残留的临时文件
                        if (helper.info != null) {
                            File dir = new File(helper.info.directory);
                            if (dir.isDirectory()) {
                                // listFiles returns null when the directory cannot be read, and
                                // that case is skipped.
                                File[] files = dir.listFiles(new TempFileFilter(helper));
                                if (files != null) {
                                    for (File file : files) {
                                        Logger.debug("DownloadHelper",
                                                TextBuilder.newBuilder("startDownload! delete exist tmp file! ")
                                                .append(file.getName()).toString());
                                        file.delete();
                                    }
                                }
                            }
                        }
                        helper.currentCall = null;
                    }
                    // State 0 moves to 1 before the runnable is queued, so a second tap sees the
                    // download as running. State 3 keeps its value here.
                    if (helper.state == 0) {
                        helper.state = 1;
                    }
                    // The download itself runs on the shared static executor, not on the main
                    // thread.
                    DownloadHelper.executor.execute(new DownloadRunnable(helper));
                }
            }
        }
        // The bar's max is the APK size in bytes, matching the byte counts that onProgress
        // receives.
        fragment.downloadProgressBar.setMax(versionInfo.apkSize);
        fragment.downloadProgressBar.setVisibility(View.VISIBLE);
        fragment.downloadPercentText.setVisibility(View.VISIBLE);
        fragment.maxSizeText.setVisibility(View.VISIBLE);
        fragment.maxSizeText.setText(FileUtils.formatFileSize(versionInfo.apkSize));
        Logger.debug("FragmentMine", "onClick = OK mDownload_bar max:" + versionInfo.apkSize);
    }

    /**
     * These lifecycle overrides only log, after calling through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.warn("FragmentMine", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.warn("FragmentMine", "onPause");
    }

    /**
     * Unregistering here balances the registration in onCreate, so the bus no longer holds or
     * calls this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        Logger.warn("FragmentMine", "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
