/*
 * Makes two instances of each of four gesture view classes and gives every view its own
 * tap-recording listener. It then taps one view of each class and checks that exactly the tapped
 * views were recorded, in tap order. This catches a view reporting to a listener that was set on
 * another view of its class.
 */
package com.lantevan.modtrunk.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lantevan.modtrunk.media.egl20.cube.GestureGLSurfaceView;
import com.lantevan.modtrunk.media.egl20.cube.GestureSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.lib.common.texture.encode.gesture.GestureListener;

/** The gesture surface views, two of each on screen at once. */
@RunWith(RobolectricTestRunner.class)
public class GestureViewsTest {
    final List<View> tapped = new ArrayList<>();

    // a listener that notes the view it was set on when that view reports a tap
    GestureListener on(View view) {
        // GestureListener is implemented by a dynamic proxy, so no method has to be written out.
        // Only onTap records the view, and every call returns null.
        return (GestureListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GestureListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onTap")) tapped.add(view);
                    return null;
                });
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same moment and at the same point, (10, 10), make up the tap.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void eachViewReportsToTheListenerItsScreenSet() {
        Context context = RuntimeEnvironment.getApplication();
        GestureGLSurfaceView gl1 = new GestureGLSurfaceView(context), gl2 = new GestureGLSurfaceView(context);
        GestureSurfaceView sv1 = new GestureSurfaceView(context), sv2 = new GestureSurfaceView(context);
        com.lantevan.modtrunk.media.khronos.cube.GestureGLSurfaceView kgl1 =
                new com.lantevan.modtrunk.media.khronos.cube.GestureGLSurfaceView(context, null),
                kgl2 = new com.lantevan.modtrunk.media.khronos.cube.GestureGLSurfaceView(context, null);
        com.lantevan.modtrunk.media.khronos.cube.GestureSurfaceView ksv1 =
                new com.lantevan.modtrunk.media.khronos.cube.GestureSurfaceView(context, null),
                ksv2 = new com.lantevan.modtrunk.media.khronos.cube.GestureSurfaceView(context, null);
        gl1.setGestureListener(on(gl1));
        gl2.setGestureListener(on(gl2));
        sv1.setGestureListener(on(sv1));
        sv2.setGestureListener(on(sv2));
        kgl1.setGestureListener(on(kgl1));
        kgl2.setGestureListener(on(kgl2));
        ksv1.setGestureListener(on(ksv1));
        ksv2.setGestureListener(on(ksv2));
        // Only the first of each pair is tapped. If views of a class shared the last listener set,
        // tapping gl1 would record gl2 and the lists would differ.
        for (View view : new View[]{gl1, sv1, kgl1, ksv1}) tap(view);
        assertEquals(Arrays.asList(gl1, sv1, kgl1, ksv1), tapped);
    }
}
