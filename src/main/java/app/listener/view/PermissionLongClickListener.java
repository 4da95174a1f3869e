/*
 * Consumes every long press on its view by returning true and does nothing else; the activity
 * argument is ignored.
 */
package app.listener.view;

import android.view.View;

import com.lantevan.paipai.act.PermissionActivity;

/**
 * @desc : 权限 长按
 */
public class PermissionLongClickListener implements View.OnLongClickListener {

    public PermissionLongClickListener(PermissionActivity permissionActivity) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
