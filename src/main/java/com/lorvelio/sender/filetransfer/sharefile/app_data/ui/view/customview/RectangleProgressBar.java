/*
 * Draws a vertical progress bar. onMeasure records the view's size, and onDraw clips to a rounded
 * rectangle of that size and fills a centred bar from the bottom. setProgress stores the value and
 * triggers a redraw.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvelio.sender.filetransfer.sharefile.R;

public class RectangleProgressBar extends View {
    /**
     * Percent filled, read by onDraw; 100 fills the whole 500-pixel bar height.
     */
    public int progress;
    /**
     * Measured size, set in onMeasure and used by onDraw for the clip and the centring.
     */
    public int width, height;
    public Paint progressPaint, backPaint;
    public Path clipPath;
    /**
     * The two-argument constructor creates the paints and clip path, which onDraw relies on; the
     * one-argument constructor goes through it.
     */
    public RectangleProgressBar(Context context) {
        this(context, null);
    }

    public RectangleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint = new Paint();
        progressPaint.setColor(context.getResources().getColor(R.color.backProgressRectangle));
        progressPaint.setAntiAlias(true);
        backPaint = new Paint();
        clipPath = new Path();
        // The background paint is transparent, so the first rectangle drawn in onDraw leaves the
        // area visually unchanged.
        backPaint.setColor(Color.TRANSPARENT);
        backPaint.setAntiAlias(true);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Corners use a 20-pixel radius on both axes.
        clipPath.addRoundRect(new RectF(0, 0, width, height), 20f, 20f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        // 320x500 bar centred in the view, filled from the bottom up by progress percent
        canvas.drawRect((width/2) - 160, (height/2) -250 , (width/2) + 160, (height/2) + 250, backPaint);
        // The top edge is the bar's bottom minus progress/100 of 500. At progress 40 in a 600-high
        // view, the fill runs from y=350 down to y=550.
        canvas.drawRect((width/2) - 160, height/2 + 250 - (progress/100f)*500, (width/2) + 160, height/2+250 , progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These repeat View's default measurement, so width and height equal the size just
        // measured by super.onMeasure.
        this.width  = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        this.height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate schedules onDraw so the new fill level appears.
        invalidate();
    }
}
