/*
 * Classifies touches on a plain SurfaceView into tap, swipe, scroll, cancel and pinch-zoom calls
 * on the listener set for this view. ACTION_DOWN stores the first finger's position and time,
 * ACTION_MOVE reports horizontal drag as a ratio and, while two fingers are down, feeds spacing
 * changes through the ZoomController, and ACTION_UP decides the gesture from travel and duration.
 * Both thresholds come from the screen width in the constructor. getTiltAngle reduces two axis
 * readings to one of four angles or -1.
 */
package com.lantevan.modtrunk.media.egl20.cube;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import app.crash.Logger;
import app.video.codec.ScreenInfo;
import app.sensor.orientation.ZoomController;
import app.lib.common.texture.encode.gesture.GestureListener;

/**
 * Description: 手势调节放大、缩小、拖拽操作的 SurfaceView
 */
public class GestureSurfaceView extends SurfaceView implements SensorEventListener {
    /**
     * Captured on ACTION_DOWN; the lift and move handling measure time and travel against them.
     */
    public long downTime;
    public long touchDuration;
    public float downX = 0;
    public float downY = 0;
    public ZoomController zoomUtil;
    /**
     * Per view, so each screen's view reports to the listener that screen set on it.
     */
    public GestureListener gestureListener;
    /**
     * 水平和垂直滑动敏感值
     */
    public float tapSlop, swipeThreshold;

    /**
     * Becomes 1 when a second finger lands and stays so until the next ACTION_DOWN, which is why
     * the live pointer count is checked too.
     */
    public int pointerMode = 0;
    /**
     * Baseline spacing, moved only when a whole zoom step is applied.
     */
    public float lastPinchSpacing;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pointerMode = 0;
                downTime = System.currentTimeMillis();
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerMode = 1;
                // A second pointer exists at this point, as getPinchSpacing requires.
                lastPinchSpacing = getPinchSpacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                //NONE
                break;
            case MotionEvent.ACTION_UP:
                // Tap: both axes within tapSlop and under 200 ms. Swipe: beyond swipeThreshold at
                // any speed, or beyond tapSlop when under 200 ms; 2 means rightward, 1 leftward.
                // With a 1080 px width, 54 and 216 px, a 60 px flick in 100 ms swipes left or
                // right.
                touchDuration = System.currentTimeMillis() - downTime;
                float upX = event.getX();
                float upY = event.getY();
                Logger.info("GestureSurfaceView","detectGesture:"+gestureListener);
                if (gestureListener != null) {
                    if(Math.abs(upX - downX) < tapSlop && Math.abs(upY - downY) < tapSlop){
                        if(touchDuration < 200){
                            gestureListener.onTap(upX, upY);
                        }
                    }
                    if (Math.abs(upX - downX) > swipeThreshold) {
                        if (upX - downX > 0) {
                            gestureListener.onSwipe(2);
                        } else {
                            gestureListener.onSwipe(1);
                        }
                    } else if (Math.abs(upX - downX) > tapSlop) {
                        if(touchDuration < 200){
                            if (upX - downX > 0) {
                                gestureListener.onSwipe(2);
                            } else {
                                gestureListener.onSwipe(1);
                            }
                        }
                    }
                    // A touch held past 200 ms that travels less than swipeThreshold ends as a
                    // cancel instead.
                    if (Math.abs(upX - downX) < swipeThreshold && touchDuration > 200) {
                        gestureListener.onCancel();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float dis = moveX - downX;
                if(Math.abs(dis) > tapSlop){
                    // The distance becomes a whole number of pixels first; -300 px over 216 gives
                    // about -1.39, clamped to -1.
                    float ratioX = (int) dis/swipeThreshold;
                    if (ratioX > 1) {
                        ratioX = 1f;
                    }
                    if (ratioX < -1) {
                        ratioX = -1f;
                    }
                    if(gestureListener != null){
                        gestureListener.onScroll(ratioX);
                    }
                }

                // Scrolling used only the first pointer's x; zooming below needs a pinch with two
                // fingers still down.
                if (pointerMode != 1)
                    return true;
                if (event.getPointerCount() < 2)
                    return true;

                float curPinchSpacing = getPinchSpacing(event);
                // Every 5 px of spacing change is one step, truncated toward zero: 300 to 289 px
                // gives -2, while 300 to 304 px returns without moving the baseline.
                int delta = (int) ((curPinchSpacing - lastPinchSpacing)/ 5);
                if (delta < 1 && delta > -1) {
                    return true;
                }
                lastPinchSpacing = curPinchSpacing;
                // Without a listener, zoomBy is not called at all.
                if(gestureListener != null)
                    gestureListener.onZoom(zoomUtil.zoomBy(delta),zoomUtil.label);
                break;
            default:
                break;
        }

        // Consuming every action, ACTION_DOWN included, keeps the gesture's later events arriving
        // here.
        return true;
    }

    /**
     * 计算2个触摸点之间的距离
     */
    public final float getPinchSpacing(MotionEvent event) {
        if (event == null) {
            return 0;
        }
        // Distance between pointers 0 and 1; offsets of 3 and 4 px give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * GestureSurfaceView 构造器
     * @param context 上下文
     */
    public GestureSurfaceView(Context context) {
        this(context, null);
    }

    /**
     * GestureSurfaceView 构造器
     * @param context 上下文
     * @param attrs 属性集
     */
    public GestureSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (zoomUtil == null) {
            zoomUtil = new ZoomController(100);
        }
        // 滑动敏感值
        int displayWidth = ScreenInfo.getScreenSize(context).x;
        // Computed in integers and then widened; the final assignment sets swipeThreshold to one
        // fifth of the width.
        tapSlop = displayWidth/20;
        swipeThreshold = displayWidth/10;
        swipeThreshold = displayWidth/5;
    }

    private final float STILL_ZONE = 4;
    private final float DETECT_THRESHOLD = 6;
    /**
     * A reading counts only when one axis is past 6 in magnitude and the other below 4; x gives
     * 270 or 90 by sign, y gives 0 or 180, anything else -1.
     */
    public int getTiltAngle(float x,float y) {
        if (Math.abs(x) > DETECT_THRESHOLD && Math.abs(y) < STILL_ZONE) {
            if(x > DETECT_THRESHOLD){
                return 270;
            } else {
                return 90;
            }
        }else if (Math.abs(y) > DETECT_THRESHOLD && Math.abs(x) < STILL_ZONE) {
            if(y > DETECT_THRESHOLD){
                return 0;
            } else {
                return 180;
            }
        } else {
            return -1;
        }
    }

    public ZoomController getZoomUtil(){
        return zoomUtil;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float valueX = event.values[0];
            float valueY = event.values[1];
            float valueZ = event.values[2];
        }
        getTiltAngle(event.values[0], event.values[1]);
    }

    public void setGestureListener(GestureListener gestureListener){
        this.gestureListener = gestureListener;
        Logger.info("GestureSurfaceView","setGestureListener:"+this.gestureListener);
    }
}
