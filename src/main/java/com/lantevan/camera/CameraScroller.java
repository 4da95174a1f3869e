/*
 * A horizontal strip of labels that keeps the selected label centered and animates one step left
 * or right with a Scroller, recoloring the labels as the selection moves. onLayout places the
 * children end to end from the current selectedIndex. scrollLeft and scrollRight start a Scroller
 * animation and change the index. computeScroll then applies the animation frame by frame. Every
 * child is cast to TextView, so only TextView children can be used.
 */
package com.lantevan.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.lantevan.res.AppResources;

/**
 *  CameraScroller 将菜单按照选项排列
 */

public class CameraScroller extends ViewGroup {


    /**
     * Animation length in milliseconds, passed to every startScroll call; it is public so callers
     * can change it.
     */
    public int scrollDuration = 500;
    /**
     * Starts at 1, the middle of the range 0 to 2 that scrollLeft and scrollRight keep it in.
     */
    private int selectedIndex = 1;
    /**
     * With rightIndex, this holds the two adjacent children involved in the most recent scroll
     * step.
     */
    public int leftIndex;
    public int rightIndex;


    public CameraScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    /**
     * Scroll methods start animations on it and computeScroll reads positions from it; it is
     * created in the constructor.
     */
    public Scroller scroller;

    /**
     * Paints the previously selected label white and the newly selected one in the chosen color;
     * getChildAt gives null for an index with no child, so the null checks skip it.
     */
    private void updateTextColors(int fromIndex, int toIndex) {
        TextView fromText = (TextView) getChildAt(fromIndex);
        if (fromText != null) {
            fromText.setTextColor(Color.WHITE);
        }
        TextView toText = (TextView) getChildAt(toIndex);
        if (toText != null) {
            toText.setTextColor(getResources().getColor(AppResources.ColorResources.chosenTextColor));
        }
    }

    /**
     * Each child is measured with the parent's specs, and the view takes the full spec sizes for
     * itself.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = super.getChildCount();
        // This local shadows the field with the same value.
        int selectedIndex = this.getCurrentSelectedIndex();
        // The summed widths of all children before the selected one.
        int widthBefore = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = super.getChildAt(i);
            if (i < selectedIndex) {
                widthBefore += childView.getMeasuredWidth();
            }
        }
        for (int i = 0; i < childCount; i++) {
            int left;
            int right;
            View childView = super.getChildAt(i);
            // Only child 0's left edge is calculated; each later child starts at the right edge
            // its predecessor received earlier in this loop.
            if (i != 0) {
                left = super.getChildAt(i - 1).getRight();
                right = left + childView.getMeasuredWidth();
            } else {
                // Example: width 300, selected child 1 of width 60, child 0 of width 80 gives left
                // = (300 - 60) / 2 - 80 = 40, so child 0 spans 40 to 120 and child 1 spans 120 to
                // 180, centered at 150.
                left = (super.getWidth() - super.getChildAt(selectedIndex).getMeasuredWidth()) / 2 - widthBefore;
                right = left + childView.getMeasuredWidth();
            }
            // children are placed in this view's own coordinates: from its top (0) to its height
            childView.layout(left, 0, right, b - t);
        }
        // Requires selectedIndex to name an existing child.
        TextView midView = (TextView) this.getChildAt(selectedIndex);
        midView.setTextColor(getResources().getColor(AppResources.ColorResources.chosenTextColor));
    }

    public int getCurrentSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The distance between the centers of two adjacent children is half their summed widths; for
     * widths 60 and 80 it is 70. A positive dx moves the content left, bringing the right neighbor
     * to the center. The colors and the index change at once, before the animation runs. Returns
     * the new index, or the unchanged index at 2 or above.
     */
    public final int scrollRight() {
        if (selectedIndex >= 2) {
            return selectedIndex;
        }
        leftIndex = getCurrentSelectedIndex();
        rightIndex = getCurrentSelectedIndex() + 1;
        int distance = Math.round((getChildAt(leftIndex).getWidth() + getChildAt(rightIndex).getWidth()) / 2f);
        scroller.startScroll(getScrollX(), 0, distance, 0, scrollDuration);
        updateTextColors(leftIndex, rightIndex);
        setSelectedIndex(getCurrentSelectedIndex() + 1);
        invalidate();
        return getCurrentSelectedIndex();
    }

    /**
     * Mirror of scrollRight with a negative distance; at index 0 or below it does nothing and
     * returns the index.
     */
    public final int scrollLeft() {
        if (selectedIndex <= 0) {
            return selectedIndex;
        }
        leftIndex = getCurrentSelectedIndex() - 1;
        rightIndex = getCurrentSelectedIndex();
        int distance = Math.round((getChildAt(leftIndex).getWidth() + getChildAt(rightIndex).getWidth()) / 2f);
        scroller.startScroll(getScrollX(), 0, -distance, 0, scrollDuration);
        updateTextColors(rightIndex, leftIndex);
        setSelectedIndex(getCurrentSelectedIndex() - 1);
        invalidate();
        return getCurrentSelectedIndex();
    }

    /**
     * From index 1 the selection ends back at 1, and from 0 it ends at 1.
     */
    public final void scrollToNeighbors() {
        scrollLeft();
        scrollRight();
    }


    /**
     * While the scroller is still running, each draw applies its current offset and requests
     * another frame; this stops once computeScrollOffset returns false.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
        super.computeScroll();
    }

}
