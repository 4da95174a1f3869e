package com.lantevan.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to rounded corners (a circle by default) with a progress ring around it, shown
 * while progress is above 0.
 */
public class CircleImageView extends ImageView {
    public int maxProgress = 100;
    public int progress = 0;
    // corner radius in px; below 0 a full circle, 0 square corners
    public int borderRadius = -1;
    public Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path clipPath = new Path();
    public RectF bounds = new RectF();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xffffc107);
        ringPaint.setStrokeWidth(6);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        float radius = borderRadius < 0 ? Math.min(getWidth(), getHeight()) / 2f : borderRadius;
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (progress > 0 && maxProgress > 0) {
            bounds.inset(3, 3);
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, maxProgress) / maxProgress, false, ringPaint);
        }
    }
}
