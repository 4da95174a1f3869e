/*
 * Turns touches on an OpenGL ES 2.0 surface into tap, swipe, scroll, cancel and pinch-zoom
 * callbacks on this view's GestureListener. onTouchEvent records where and when the first finger
 * landed, reports horizontal drag as a clamped ratio while moving, turns two-finger spacing
 * changes into steps passed through the ZoomController, and classifies the lift by distance and
 * duration against width-based thresholds set in the constructor. getTiltAngle maps two
 * accelerometer axes to a coarse angle, and setupRenderer prepares the GL context and draw mode.
 */
package com.lantevan.modtrunk.media.egl20.cube;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.crash.Logger;
import app.video.codec.ScreenInfo;
import app.sensor.orientation.ZoomController;
import app.lib.common.texture.encode.gesture.GestureListener;

public class GestureGLSurfaceView extends GLSurfaceView implements SensorEventListener{
    /**
     * Written on ACTION_DOWN; ACTION_UP measures duration and travel from these, and ACTION_MOVE
     * measures scroll from downX.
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
     * 0 with one finger, 1 after a second lands; only the next ACTION_DOWN resets it, so the pinch
     * code also checks the live pointer count.
     */
    public int pointerMode = 0;
    /**
     * Spacing at the last applied zoom step, the baseline that later moves are compared against.
     */
    public float lastPinchSpacing;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits so extra fingers arrive as the POINTER cases.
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
                lastPinchSpacing = getPinchSpacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                //NONE
                break;
            case MotionEvent.ACTION_UP:
                // A tap needs both axes under tapSlop in under 200 ms; a swipe needs horizontal
                // travel past swipeThreshold, or past tapSlop in under 200 ms, with 2 for
                // rightward and 1 for leftward. At 1080 px width a 100 px drag swipes in 150 ms
                // but cancels in 400 ms.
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
                    // At exactly 200 ms with travel short of swipeThreshold, neither a tap nor a
                    // cancel fires.
                    if (Math.abs(upX - downX) < swipeThreshold && touchDuration > 200) {
                        gestureListener.onCancel();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float dis = moveX - downX;
                if(Math.abs(dis) > tapSlop){
                    // The cast truncates the distance before dividing: 108.7 px over a 216
                    // threshold gives 0.5, then clamped to [-1, 1].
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

                if (pointerMode != 1)
                    return true;
                if (event.getPointerCount() < 2)
                    return true;

                float curPinchSpacing = getPinchSpacing(event);
                // One step per 5 px change, truncated toward zero; smaller changes return early
                // and keep the old baseline, so slow pinches still add up. Going from 300 to 312
                // px gives 2.
                int delta = (int) ((curPinchSpacing - lastPinchSpacing)/ 5);
                if (delta < 1 && delta > -1) {
                    return true;
                }
                lastPinchSpacing = curPinchSpacing;
                // zoomBy runs only when a listener exists; its result and the controller's label
                // go to onZoom.
                if(gestureListener != null)
                    gestureListener.onZoom(zoomUtil.zoomBy(delta),zoomUtil.label);
                break;
            default:
                break;
        }

        // Returning true, including on ACTION_DOWN, keeps the later events of the gesture coming
        // to this view.
        return true;
    }

    /**
     * 计算2个触摸点之间的距离
     */
    public final float getPinchSpacing(MotionEvent event) {
        if (event == null) {
            return 0;
        }
        // Needs at least two pointers; the Euclidean distance between pointers 0 and 1.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * GestureGLSurfaceView 构造器
     * @param context 上下文
     */
    public GestureGLSurfaceView(Context context) {
        this(context, null);
    }

    /**
     * GestureGLSurfaceView 构造器
     * @param context 上下文
     * @param attrs 属性集
     */
    public  GestureGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (zoomUtil == null) {
            zoomUtil = new ZoomController(100);
        }
        // 滑动敏感值
        int displayWidth = ScreenInfo.getScreenSize(context).x;
        // Integer division happens before widening: a 1080 px width gives tapSlop 54, and the last
        // assignment leaves swipeThreshold 216.
        tapSlop = displayWidth/20;
        swipeThreshold = displayWidth/10;
        swipeThreshold = displayWidth/5;
    }

    private final float STILL_ZONE = 4;
    private final float DETECT_THRESHOLD = 6;
    /**
     * One axis must exceed 6 in magnitude while the other stays under 4, else -1; positive x gives
     * 270, negative x 90, positive y 0, negative y 180. So x 9 with y 1 gives 270, while x 5 gives
     * -1.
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

    /**
     * 设置渲染器
     */
    public void setupRenderer(Renderer renderer) {
        // The client version must go before setRenderer and the mode after it; WHEN_DIRTY draws
        // only on requestRender or a surface change.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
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
