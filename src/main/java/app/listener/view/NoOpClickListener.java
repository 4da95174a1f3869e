/*
 * A click listener that ignores every click; the activity passed to the constructor is not stored.
 */
package app.listener.view;

import android.view.View;

import com.lantevan.paipai.act.WddFilesTransActivity;

/**
 * @desc : 什么都不做
 */
public class NoOpClickListener implements View.OnClickListener {

    public NoOpClickListener(WddFilesTransActivity wddFilesTransActivity) {
    }

    @Override
    public void onClick(View v) {
        /**
         * 占位处理
         */
    }
}
