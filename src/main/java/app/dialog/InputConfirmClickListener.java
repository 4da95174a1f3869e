/*
 * Handles the confirm click of a text-input dialog. Four fixed input codes switch debug
 * preferences and the test view, and any other non-empty text is saved as the user's name. The
 * wrapped listener then runs and the dialog is dismissed, whatever was typed.
 */
package app.dialog;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.camera.ui.SettingsFragment;
import app.util.AppUtils;
import app.util.PrefsHelper;

public class InputConfirmClickListener implements View.OnClickListener {
	public final EditText input;
	public final DialogUtil.DialogClickListener listener;
	public final AlertDialog dialog;

	public InputConfirmClickListener(EditText input, DialogUtil.DialogClickListener listener, AlertDialog dialog) {
		this.input = input;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		String cmd = input.getText().toString();
		// Empty input skips the cast and all preference changes, but still runs the listener and
		// dismisses.
		if (!TextUtils.isEmpty(cmd)) {
			// Non-empty input requires the listener to be a SettingsFragment.ViewBinder, since its
			// owner supplies the context and the layout to toggle.
			SettingsFragment.ViewBinder viewBinder = (SettingsFragment.ViewBinder) this.listener;
			switch (cmd) {
				case "*5678*":
					// The realtime preference and the debug mode flag are set together, so both
					// stay in step.
					PrefsHelper.getInstance().putBoolean("pre_realtimeinfo", true);
					AppUtils.setDebugMode(true);
					AppUtils.showToast(viewBinder.owner.context, "Realtime show.");
					break;
				case "*8765*":
					PrefsHelper.getInstance().putBoolean("pre_realtimeinfo", false);
					AppUtils.setDebugMode(false);
					AppUtils.showToast(viewBinder.owner.context, "Realtime hide.");
					break;
				case "*0606*":
					PrefsHelper.getInstance().putBoolean("pre_test_view", true);
					// The stored preference and the visibility of the owner's extended layout
					// change together, so both stay in step.
					viewBinder.owner.extendLayout.setVisibility(View.VISIBLE);
					AppUtils.showToast(viewBinder.owner.context, "Test view show.");
					break;
				case "*6060*":
					PrefsHelper.getInstance().putBoolean("pre_test_view", false);
					viewBinder.owner.extendLayout.setVisibility(View.GONE);
					AppUtils.showToast(viewBinder.owner.context, "Test view hide.");
					break;
				default:
					// Any text that matches none of the codes is saved as the name and committed.
					PrefsHelper.getInstance().preferences.edit().putString("pre_my_name", cmd).commit();
					break;
			}
		}
		// This runs after the preference update, so the listener sees the new values.
		listener.onClick(view);
		DialogUtil.dismissDialog(dialog);
	}
}
