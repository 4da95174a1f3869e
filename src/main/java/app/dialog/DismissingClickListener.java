/*
 * Wraps a click listener so that the dialog is dismissed after the listener has run.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.View;

public class DismissingClickListener implements View.OnClickListener {
	public final View.OnClickListener listener;
	public final AlertDialog dialog;

	public DismissingClickListener(View.OnClickListener listener, AlertDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// Running the listener first means it still sees the dialog showing. If it throws, the
		// dialog is not dismissed.
		this.listener.onClick(v);
		DialogUtil.dismissDialog(this.dialog);
	}
}
