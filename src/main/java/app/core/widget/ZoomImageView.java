package app.core.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A page of the photo viewer: the picture fits the view, two fingers zoom it between 1x and 4x,
 * one finger moves a zoomed picture, and a double tap goes back to 1x.
 */
public class ZoomImageView extends ImageView {
    public static final float MAX_SCALE = 4f;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScaleX(1f);
                setScaleY(1f);
                setTranslationX(0);
                setTranslationY(0);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScaleX() <= 1f) {
                    return false;
                }
                float maxX = getWidth() * (getScaleX() - 1) / 2;
                float maxY = getHeight() * (getScaleY() - 1) / 2;
                setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() - dx)));
                setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() - dy)));
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the view keeps the touch, so the pager does not turn the page.
        if (getScaleX() > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
