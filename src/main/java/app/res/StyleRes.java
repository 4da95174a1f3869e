package app.res;

import com.lantevan.paipai.R;

/**
 * Re-exports the R.style ids the dialogs use, as StringRes does for strings.
 */
public final class StyleRes {
    public static final int mall_Dialog = R.style.mall_Dialog;
}
