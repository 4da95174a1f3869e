/*
 * When the privacy notice is declined, stores false under pre_privacy_info, the key the agree
 * listener sets to true, and closes the activity.
 */
package app.listener.view;

import android.view.View;

import com.lantevan.paipai.act.PermissionActivity;

import app.util.PrefsHelper;

/**
 * @desc : 拒绝 隐私协议
 */
public class PrivacyDeclineListener implements View.OnClickListener {
    public final PermissionActivity activity;
    public PrivacyDeclineListener(PermissionActivity permissionActivity) {
        this.activity = permissionActivity;
    }

    @Override
    public void onClick(View v) {
        PrefsHelper.getInstance().putBoolean("pre_privacy_info", Boolean.FALSE);
        // Only this activity finishes; no services are started.
        activity.finish();
    }


}
