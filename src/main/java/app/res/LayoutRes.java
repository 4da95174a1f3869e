/*
 * Constant aliases of the R.layout ids for the dialogs and their list rows, so callers can name
 * them through app.res.
 */
package app.res;

import com.lantevan.paipai.R;

/**
 * Re-exports the R.layout ids the dialogs inflate, as StringRes does for strings.
 */
public final class LayoutRes {
    /**
     * Each field holds the same id as its R.layout counterpart.
     */
    public static final int dialog_button_one = R.layout.dialog_button_one;
    public static final int dialog_button_two = R.layout.dialog_button_two;
    public static final int dialog_digital_input = R.layout.dialog_digital_input;
    public static final int dialog_info_detail = R.layout.dialog_info_detail;
    public static final int dialog_permission = R.layout.dialog_permission;
    public static final int item_detail = R.layout.item_detail;
    public static final int item_permi = R.layout.item_permi;
}
