/*
 * An image view used as a shutter that forwards each click to an optional listener and tracks
 * transitions of its pressed state.
 */
package com.lantevan.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *  ShutterButton 快门
 */
@SuppressLint("AppCompatCustomView")
public class ShutterButton extends ImageView {
	public interface OnShutterButtonListener {
		public void onShutterClick(ShutterButton b);
	}

	/**
	 * Last pressed state seen, so that only changes of press state are acted on, not other
	 * drawable state updates.
	 */
	private boolean pressed;

	private OnShutterButtonListener listener;


	public ShutterButton(Context context) {
		super(context);
	}

	public ShutterButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public ShutterButton(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		final boolean pressed = isPressed();
		if (pressed != this.pressed) {
			if (!pressed) {
				// On release, an empty task is posted to the view's queue.
				post(new Runnable() {
					public void run() {
					}
				});
			}
			this.pressed = pressed;
		}
	}

	@Override
	public boolean performClick() {
		// The superclass click handling runs before the shutter listener, and its result is
		// returned.
		boolean result = super.performClick();
		if (listener != null) {
			listener.onShutterClick(this);
		}
		return result;
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		this.listener = listener;
	}

}
