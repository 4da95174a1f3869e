/*
 * Builds a row of equal-width tabs from a list of TabEntity, each tab a vertical LinearLayout
 * holding an icon followed by a title. setTabData throws away the old child views, builds new ones
 * and then reapplies currentTab. setCurrentTab walks the children and swaps each tab's icon and
 * text colour, so it relies on child 0 being the ImageView and child 1 the TextView. A tap first
 * notes whether the tab was already current, then makes it current, then calls the listener.
 */
package com.lantevan.uitab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.tab.TabChangeListener;
import app.camera.tab.TabEntity;

import java.util.ArrayList;

/**
 * Bottom tab bar: one icon over a title per tab, the current tab drawn with its selected icon.
 * A tap makes the tapped tab current and tells the listener.
 */
public class CommonTabLayout extends LinearLayout {
    public ArrayList<TabEntity> tabs = new ArrayList<>();
    public TabChangeListener listener;
    public int currentTab = 0;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectListener(TabChangeListener listener) {
        this.listener = listener;
    }

    public void setTabData(ArrayList<TabEntity> tabEntities) {
        tabs = tabEntities;
        removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            // 28dp in pixels, so the icon is square at any density; a density of 2.0 gives 56px.
            int size = (int) (28 * getResources().getDisplayMetrics().density);
            tab.addView(icon, new LayoutParams(size, size));
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).getTabTitle());
            title.setGravity(Gravity.CENTER);
            tab.addView(title);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before setCurrentTab overwrites currentTab; read afterwards, every tap
                    // would look like a reselect.
                    boolean reselect = position == currentTab;
                    setCurrentTab(position);
                    if (listener != null) {
                        if (reselect) {
                            listener.onTabReselect(position);
                        } else {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            // Width 0 with weight 1 splits the bar's width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the previous index; if it is past the end of the new list, no child matches it and
        // every tab is drawn unselected.
        setCurrentTab(currentTab);
    }

    public void setCurrentTab(int index) {
        currentTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == index;
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? Color.rgb(0x33, 0xaa, 0xff) : Color.GRAY);
        }
    }
}
