package app.camera.ui;

import app.dialog.DialogUtil;

/**
 * Holds the confirm listener type of MineFragment's name dialog.
 */
public class SettingsFragment {
    /**
     * The name dialog's confirm listener; InputConfirmClickListener reaches the tab through owner
     * (its context, and extendLayout that the test codes show or hide).
     */
    public abstract static class ViewBinder implements DialogUtil.DialogClickListener {
        public final MineFragment owner;

        public ViewBinder(MineFragment owner) {
            this.owner = owner;
        }
    }
}
