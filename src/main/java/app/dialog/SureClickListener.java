package app.dialog;

import android.view.View;

import app.camera.ui.PermissionGuide;
import app.util.AppUtils;

import com.lantevan.paipai.R;

public class SureClickListener implements View.OnClickListener {
	public final PermissionDialog dialog;

	public SureClickListener(PermissionDialog dialog) {
		this.dialog = dialog;
	}
	// 点击提示授予权限
	@Override
	public void onClick(View view) {
		// This only shows a toast and leaves the dialog open. PermissionGuide.appContext must be set
		// before the tap.
		AppUtils.showToast(PermissionGuide.appContext,
				"" + PermissionGuide.appContext.getResources().getText(R.string.permi_toast_grant));
	}
}
