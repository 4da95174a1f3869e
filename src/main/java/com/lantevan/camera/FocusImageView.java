/*
 * Shows a ring image centred on a point while focus runs, swaps in the success or failure image,
 * then hides itself HIDE_DELAY_MS later through the one shared hide runnable.
 */
package com.lantevan.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lantevan.paipai.R;

/**
 * The focus ring: shown where focus was asked for, then green or red with the result, then hidden.
 */
public class FocusImageView extends ImageView {
    public static final long HIDE_DELAY_MS = 800;
    public Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void startFocus(int x, int y) {
        // A new focus cancels a hide still pending from the previous result, so the ring is not
        // hidden mid-focus.
        removeCallbacks(hide);
        // getWidth and getHeight are 0 before the first layout, so then the top-left corner lands
        // on the point.
        setX(x - getWidth() / 2f);
        setY(y - getHeight() / 2f);
        setImageResource(R.drawable.camera_focus_focusing);
        setVisibility(View.VISIBLE);
    }

    public void showFocusSuccess() {
        showResult(R.drawable.camera_focus_succeed);
    }

    public void showFocusFailure() {
        showResult(R.drawable.camera_focus_failed);
    }

    void showResult(int drawable) {
        setImageResource(drawable);
        postDelayed(hide, HIDE_DELAY_MS);
    }
}
