/*
 * A horizontal, centred row of text labels added one by one. Tapping a label highlights it and
 * then notifies the listener, while setCurrentIndex on its own only recolours the labels.
 */
package com.lantevan.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantevan.res.AppResources;

/**
 * The row of camera page names (filter, photo, video); the current one is highlighted and a tap
 * on a name reports its index.
 */
public class IndicatorView extends LinearLayout {
    public interface IndicatorListener {
        void onCameraIndexChanged(int index);
    }

    public IndicatorListener listener;
    public int currentIndex = -1;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void addIndicator(String name) {
        // Captured now, so each label keeps as its index the child count at the time it was added.
        final int index = getChildCount();
        TextView label = new TextView(getContext());
        label.setText(name);
        label.setTextColor(Color.WHITE);
        label.setPadding(24, 0, 24, 0);
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentIndex(index);
                if (listener != null) listener.onCameraIndexChanged(index);
            }
        });
        addView(label);
    }

    public void setIndicatorListener(IndicatorListener listener) {
        this.listener = listener;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        // Every child is cast to TextView, so only labels from addIndicator belong here; an index
        // of -1 or out of range leaves all labels white.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == index
                    ? getResources().getColor(AppResources.ColorResources.chosenTextColor) : Color.WHITE);
        }
    }
}
