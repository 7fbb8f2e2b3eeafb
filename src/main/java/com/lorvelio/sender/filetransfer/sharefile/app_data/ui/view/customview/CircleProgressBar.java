/*
 * Draws a light grey full ring with a coloured arc over it. The arc's sweep comes from progress,
 * clamped to 0..100, and status chooses the arc's colour. Both setters invalidate, so the next
 * draw shows the change.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with an arc of progress percent, drawn from the top clockwise. Finish fills the ring,
 * Error draws the arc red and Cancel grey.
 */
public class CircleProgressBar extends View {

    public enum Status {
        Waiting, Loading, Finish, Error, Cancel
    }

    public int progress;
    public Status status = Status.Waiting;
    public Paint ringPaint, progressPaint;
    public RectF bounds = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3 dp turned into pixels, for example 9 px at density 3.
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        // Copies the style, width and anti-aliasing from ringPaint; its colour is set again on
        // every draw.
        progressPaint = new Paint(ringPaint);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setStatus(Status status) {
        this.status = status;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the bounds by half the stroke so that the ring is not clipped at the view's
        // edges.
        float half = ringPaint.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, ringPaint);
        // Finish always draws the full ring. Otherwise 45 stays 45, 150 becomes 100 and -5 becomes
        // 0.
        int percent = status == Status.Finish ? 100 : Math.max(0, Math.min(progress, 100));
        progressPaint.setColor(status == Status.Error ? Color.RED
                : status == Status.Cancel ? Color.GRAY : Color.rgb(0x2E, 0x9B, 0xF0));
        // -90 starts the arc at the top. 45 percent gives 360 * 45 / 100 = 162 degrees, and false
        // draws the arc with no lines to the centre.
        canvas.drawArc(bounds, -90, 360f * percent / 100, false, progressPaint);
    }
}
