/*
 * Draws the page titles of a ViewPager's adapter, each centred in an equal-width column, with the
 * column at tabIndex in a highlight colour and a 4dp bar under it. tabIndex changes in two ways: a
 * tap maps its x position to a column and asks the pager to scroll there, and the pager's
 * onPageSelected reports the page that was shown; both redraw. Without a pager or adapter the
 * count is 0, so nothing is drawn and touches are ignored.
 */
package com.lantevan.uitab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Titles of a ViewPager's pages in one row, with a bar under the current one. A tap on a title
 * shows that page; a page change moves the bar.
 */
public class NavigationTabStrip extends View implements ViewPager.OnPageChangeListener {
    public int tabIndex = 0;
    public boolean hasViewPager;
    public ViewPager viewPager;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NavigationTabStrip(Context context) {
        this(context, null);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        hasViewPager = pager != null;
        if (hasViewPager) {
            pager.addOnPageChangeListener(this);
            // Starts from the pager's current page so the bar is right before any page change
            // arrives.
            tabIndex = pager.getCurrentItem();
        }
        invalidate();
    }

    public int getTabCount() {
        return hasViewPager && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int count = getTabCount();
        if (count == 0) {
            return;
        }
        // Float division, so columns don't drift when the width doesn't divide evenly by the
        // count.
        float tabWidth = getWidth() / (float) count;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == tabIndex ? Color.rgb(0x1e, 0x88, 0xe5) : Color.GRAY);
            CharSequence title = viewPager.getAdapter().getPageTitle(i);
            // Baseline at half the height minus the midpoint of ascent (negative) and descent
            // centres the glyphs vertically.
            canvas.drawText(title == null ? "" : title.toString(), tabWidth * i + tabWidth / 2,
                    getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
        paint.setColor(Color.rgb(0x33, 0xaa, 0xff));
        // The bar is 4dp tall, drawn up from the bottom edge across the current column.
        canvas.drawRect(tabWidth * tabIndex, getHeight() - 4 * getResources().getDisplayMetrics().density,
                tabWidth * (tabIndex + 1), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getTabCount();
        // A zero width would divide by zero when the tap is mapped to a column below.
        if (count == 0 || getWidth() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Width 300 with 3 tabs: x=250 gives 2; x=300 on the right edge would give 3, so it is
            // clamped to 2.
            int index = Math.min(count - 1, (int) (event.getX() * count / getWidth()));
            tabIndex = index;
            // When the page actually changes, the pager's onPageSelected sets the same index
            // again.
            viewPager.setCurrentItem(index, true);
            invalidate();
        }
        // Consuming ACTION_DOWN as well is what makes the later ACTION_UP reach this view.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
