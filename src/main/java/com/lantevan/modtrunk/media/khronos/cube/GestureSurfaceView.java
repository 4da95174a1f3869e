/*
 * The same gesture recognition as the GL variant, on a plain SurfaceView. Screen-width thresholds
 * are set in the constructor. onTouchEvent keeps the down position, the down time and the pinch
 * baseline in fields shared across the events of one touch. Moves produce scroll and zoom calls,
 * and the release is classified as a tap, a swipe or a cancel on the GestureListener.
 */
package com.lantevan.modtrunk.media.khronos.cube;

import app.video.codec.ScreenInfo;
import app.sensor.orientation.ZoomController;
import app.lib.common.texture.encode.gesture.GestureListener;
import app.crash.Logger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * SurfaceView version of the same gesture handling. It reports through the same kind of
 * listener.
 */
public class GestureSurfaceView extends SurfaceView implements SensorEventListener {

    /**
     * Per view, so each screen's view reports to the listener that screen set on it.
     */
    public GestureListener gestureListener;
    /**
     * Where the touch started; every later offset is taken against these values.
     */
    public float startX;
    public float startY;
    /**
     * Start time of the touch, used on release to decide between a quick gesture and a slow one at
     * 200 ms.
     */
    public long downTime;
    public long gestureDuration;
    /**
     * One twentieth of the screen width in pixels, truncated, e.g. 54 for a width of 1080.
     */
    public float touchSlop;
    public float swipeThreshold;
    /**
     * Spacing at the last zoom step that was sent; it is updated only when a step goes out.
     */
    public float lastPinchSpacing;

    public ZoomController zoomUtil;

    /**
     * Becomes 1 when a second finger lands and 0 again on the next ACTION_DOWN.
     */
    public int touchMode = 0;
    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
        Logger.info("GestureSurfaceView", "setGestureListener:"+this.gestureListener);
    }

    public GestureSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (zoomUtil == null) {
            zoomUtil = new ZoomController(100);
        }

        // Tying the thresholds to screen width keeps gestures proportional across screen sizes.
        int screenWidth = ScreenInfo.getScreenSize(context).x;
        touchSlop = screenWidth / 20;
        swipeThreshold = screenWidth / 10;
        // Being the last assignment, this leaves swipeThreshold at one fifth of the width, e.g.
        // 216 for a width of 1080.
        swipeThreshold = screenWidth / 5;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            float[] values = sensorEvent.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
        }
        float[] values = sensorEvent.values;
        float x = values[0];
        float y = values[1];
        if (Math.abs(x) > 6 && Math.abs(y) < 4) {
            if (x > 6) {//左倾斜
            } else if (x < -6) {//右倾斜
            }
        } else if (Math.abs(y) > 6 && Math.abs(x) < 4) {
            if (y > 6) {//后倾斜
            } else if (y < -6) {//前倾
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handle touch events here...
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        // The masked action lets ACTION_POINTER_DOWN match whichever pointer index went down.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 0;
                downTime = System.currentTimeMillis();
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 1;
                // Records the starting spacing so that zoom measures change relative to where the
                // pinch began.
                lastPinchSpacing = pinchSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Total horizontal drag since ACTION_DOWN.
                float moveX = event.getX()-startX;
                if(Math.abs(moveX) > touchSlop){
                    // Drag divided by swipeThreshold, then clamped to -1..1; e.g. -54 pixels over
                    // 216 gives -0.25.
                    float scrollBy = (int)(moveX) / swipeThreshold;
                    if(scrollBy > 1) scrollBy = 1;//最大值为1
                    if(scrollBy < -1) scrollBy = -1;//最小值为-1
                    if(gestureListener != null) {
                        gestureListener.onScroll(scrollBy);
                    }
                }
                // Zoom needs pinch mode and two live pointers; a one-finger move stops after the
                // scroll report.
                if (touchMode != 1)
                    break;
                if (event.getPointerCount() < 2)
                    break;
                float pinchSpacing = pinchSpacing(event);
                // Whole 5-pixel steps of spacing change; e.g. -12 pixels gives -2 and the fingers
                // are treated as closing, while a change under 5 pixels sends nothing.
                int pinchSpacingStep = (int) ((pinchSpacing-lastPinchSpacing) / 5);
                if(pinchSpacingStep < 1 && pinchSpacingStep > -1)
                    break;
                if (gestureListener != null) {
                    gestureListener.onZoom(zoomUtil.zoomBy(pinchSpacingStep),zoomUtil.label);
                }
                // Moving the baseline only after a step is sent lets slow pinches accumulate until
                // they reach a step.
                lastPinchSpacing = pinchSpacing;
                break;
            case MotionEvent.ACTION_UP:
                gestureDuration = System.currentTimeMillis() - downTime;
                float x = event.getX();
                float y = event.getY();
                Logger.info("GestureSurfaceView","detectGesture:"+gestureListener);
                if (gestureListener == null)
                    break;
                // Short in both distance and time counts as a tap.
                if(Math.abs(x - startX) < touchSlop && Math.abs(y - startY) < touchSlop && gestureDuration < 200) {
                    //点击
                    gestureListener.onTap(x, y);
                }
                // A long horizontal travel is a swipe regardless of duration: 2 for rightward, 1
                // for leftward.
                if(Math.abs(x - startX) > swipeThreshold) {
                    if(x - startX > 0) {
                        //右滑
                        gestureListener.onSwipe(2);
                    } else {
                        //左滑
                        gestureListener.onSwipe(1);
                    }
                } else if(Math.abs(x - startX) > touchSlop && gestureDuration < 200) {
                    // A quick flick past the slop but short of swipeThreshold is also a swipe.
                    if(x - startX > 0) {
                        //右滑
                        gestureListener.onSwipe(2);
                    } else {
                        //左滑
                        gestureListener.onSwipe(1);
                    }
                }
                // A slow, short release is a cancel; this test runs independently, so exactly 200
                // ms triggers neither a tap nor a cancel.
                if(Math.abs(x - startX) < swipeThreshold && gestureDuration > 200) {
                    //取消
                    gestureListener.onCancel();
                }

                break;
        }
        // Consuming every event keeps the whole touch sequence arriving here.
        return true;
    }

    /**
     * 两点的距离
     */
    public final float pinchSpacing(MotionEvent event) {
        // Uses pointer indices 0 and 1, so it is called only once a second pointer is down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public ZoomController getZoomUtil() {
        return zoomUtil;
    }
}
