/*
 * Dismisses the given PermissionDialog when the view it is attached to is clicked.
 */
package app.dialog;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
	public final PermissionDialog dialog;

	public CancelClickListener(PermissionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		this.dialog.dismiss();
	}
}
