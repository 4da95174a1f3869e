/*
 * Forwards clicks on the permission grid to PermissionGuide, passing the clicked position.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.camera.ui.PermissionGuide;
import app.camera.ui.PermissionGuide.PermiClickListener;

public class PermissionItemClickListener implements AdapterView.OnItemClickListener {
	public final PermissionDialog dialog;

	public PermissionItemClickListener(PermissionDialog dialog) {
		this.dialog = dialog;
	}
	//针对个别参数的点击进行处理
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The dialog's callback must be a PermiClickListener, or the cast throws. Only its guide
		// and the position are passed on.
		PermissionGuide.handleItemClick(((PermiClickListener) this.dialog.callback).guide, position);
	}
}
