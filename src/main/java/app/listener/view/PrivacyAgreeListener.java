/*
 * When the privacy notice is accepted, starts or requests permissions, records the acceptance
 * under pre_privacy_info, then initializes the application's services.
 */
package app.listener.view;

import android.view.View;

import com.lantevan.paipai.GApplication;
import com.lantevan.paipai.act.PermissionActivity;

import app.util.PrefsHelper;

/**
 * @desc : 同意 隐私协议
 */
public class PrivacyAgreeListener implements View.OnClickListener {
    public final PermissionActivity activity;

    @Override
    public void onClick(View v) {
        //同意隐私后再请求权限
        PermissionActivity.startOrRequestPermissions(activity);
        // The flag is already true by the time initAndCreateService runs, so any read of it during
        // initialization sees the acceptance.
        PrefsHelper.getInstance().putBoolean("pre_privacy_info", Boolean.TRUE);
        GApplication.instance.initAndCreateService();
    }

    public PrivacyAgreeListener(PermissionActivity permissionActivity) {
        this.activity = permissionActivity;
    }
}
