/*
 * Turns touch events on a GLSurfaceView into tap, swipe, scroll, pinch-zoom and cancel calls on a
 * GestureListener. The constructor sets pixel thresholds from the screen width. onTouchEvent
 * records where and when the touch went down, reports scroll and zoom while fingers move, and
 * sorts the finished touch into a gesture when the finger lifts. The fields written on one event
 * are read by later events of the same touch, so every gesture relies on ACTION_DOWN arriving
 * first.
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
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Touch handling for the GL view. Tap, swipe, scroll, pinch zoom and cancel are all reported
 * through the view's listener.
 */
public class GestureGLSurfaceView extends GLSurfaceView implements SensorEventListener {

    /**
     * Per view, so each screen's view reports to the listener that screen set on it.
     */
    public GestureListener gestureListener;
    /**
     * Position of the first pointer at ACTION_DOWN; moves and the final release are measured from
     * here, not from the previous event.
     */
    public float startX;
    public float startY;
    /**
     * Wall-clock time of ACTION_DOWN in milliseconds; ACTION_UP subtracts it to get
     * gestureDuration, which is compared against 200 ms.
     */
    public long downTime;
    public long gestureDuration;
    /**
     * Set to one twentieth of the screen width, e.g. 54 pixels on a 1080-pixel-wide screen; the
     * integer division truncates before the value is stored as a float.
     */
    public float touchSlop;
    public float swipeThreshold;
    /**
     * Pointer spacing at the last zoom step sent, so distance changes below one step build up
     * across moves until they reach 5 pixels.
     */
    public float lastPinchSpacing;

    public ZoomController zoomUtil;

    /**
     * 0 for a single-pointer touch, 1 once a second pointer goes down; only mode 1 lets
     * ACTION_MOVE compute zoom.
     */
    public int touchMode = 0;
    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
        Logger.info("GestureSurfaceView", "setGestureListener:"+this.gestureListener);
    }

    public GestureGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (zoomUtil == null) {
            zoomUtil = new ZoomController(100);
        }

        // Thresholds scale with the screen width, so a gesture needs the same fraction of the
        // screen on any device.
        int screenWidth = ScreenInfo.getScreenSize(context).x;
        touchSlop = screenWidth / 20;
        swipeThreshold = screenWidth / 10;
        // swipeThreshold ends as one fifth of the width, e.g. 216 pixels on a 1080-pixel screen,
        // because this assignment comes last.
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
        // ACTION_MASK strips the pointer-index bits, so ACTION_POINTER_DOWN matches no matter
        // which extra finger went down.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Resetting the mode stops a pinch from the previous touch from carrying into this
                // one.
                touchMode = 0;
                downTime = System.currentTimeMillis();
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 1;
                // The starting spacing is the baseline, so the first move measures change from
                // where the two fingers landed.
                lastPinchSpacing = pinchSpacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured from the down point, so scroll reports the total drag so
                // far.
                float moveX = event.getX()-startX;
                if(Math.abs(moveX) > touchSlop){
                    // The drag as a fraction of swipeThreshold, clamped to -1..1; e.g. a 108-pixel
                    // drag with a threshold of 216 gives 0.5, and a 400-pixel drag gives 1.85,
                    // which is clamped to 1.
                    float scrollBy = (int)(moveX) / swipeThreshold;
                    if(scrollBy > 1) scrollBy = 1;//最大值为1
                    if(scrollBy < -1) scrollBy = -1;//最小值为-1
                    if(gestureListener != null) {
                        gestureListener.onScroll(scrollBy);
                    }
                }
                // Scroll is reported on every move past the slop, even during a pinch; zoom
                // continues only in pinch mode while two pointers remain down.
                if (touchMode != 1)
                    break;
                if (event.getPointerCount() < 2)
                    break;
                float pinchSpacing = pinchSpacing(event);
                // The spacing change in 5-pixel steps, truncated toward zero; e.g. fingers moving
                // 23 pixels apart give a step of 4, while 4 pixels give 0 and nothing is sent.
                int pinchSpacingStep = (int) ((pinchSpacing-lastPinchSpacing) / 5);
                if(pinchSpacingStep < 1 && pinchSpacingStep > -1)
                    break;
                if (gestureListener != null) {
                    gestureListener.onZoom(zoomUtil.zoomBy(pinchSpacingStep),zoomUtil.label);
                }
                // The baseline jumps to the current spacing, so the remainder below 5 pixels (3 in
                // the 23-pixel example) is dropped.
                lastPinchSpacing = pinchSpacing;
                break;
            case MotionEvent.ACTION_UP:
                gestureDuration = System.currentTimeMillis() - downTime;
                float x = event.getX();
                float y = event.getY();
                Logger.info("GestureSurfaceView","detectGesture:"+gestureListener);
                if (gestureListener == null)
                    break;
                // A tap needs movement under the slop on both axes and a release in under 200 ms.
                if(Math.abs(x - startX) < touchSlop && Math.abs(y - startY) < touchSlop && gestureDuration < 200) {
                    //点击
                    gestureListener.onTap(x, y);
                }
                // Horizontal travel past swipeThreshold is a swipe at any speed; 2 means rightward
                // and 1 means leftward.
                if(Math.abs(x - startX) > swipeThreshold) {
                    if(x - startX > 0) {
                        //右滑
                        gestureListener.onSwipe(2);
                    } else {
                        //左滑
                        gestureListener.onSwipe(1);
                    }
                } else if(Math.abs(x - startX) > touchSlop && gestureDuration < 200) {
                    // Reached by a quick flick: travel between touchSlop and swipeThreshold,
                    // released in under 200 ms.
                    if(x - startX > 0) {
                        //右滑
                        gestureListener.onSwipe(2);
                    } else {
                        //左滑
                        gestureListener.onSwipe(1);
                    }
                }
                // Checked apart from the branches above; e.g. a 100-pixel drag held for 300 ms
                // gives only onCancel, while a release at exactly 200 ms matches neither the tap
                // nor the cancel test.
                if(Math.abs(x - startX) < swipeThreshold && gestureDuration > 200) {
                    //取消
                    gestureListener.onCancel();
                }

                break;
        }
        // Returning true for every action keeps the rest of the touch's events coming to this
        // view.
        return true;
    }

    /**
     * 两点的距离
     */
    public final float pinchSpacing(MotionEvent event) {
        // The straight-line distance between the pointers at indices 0 and 1; callers use it only
        // when a second pointer is known to be down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public ZoomController getZoomUtil() {
        return zoomUtil;
    }
}
