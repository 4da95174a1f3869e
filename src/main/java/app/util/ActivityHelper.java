package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays the screens out under a transparent status bar, with their toolbars pushed below it.
 */
public class ActivityHelper {
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Adds the status bar height to the toolbar's top padding; a missing toolbar is skipped.
     */
    public static void setupToolbar(Activity activity, View toolbar) {
        if (toolbar == null) {
            return;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + height, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }
}
