/*
 * Draws concentric circles: a solid core at half the radius plus four ripples that grow and fade
 * each frame. onDraw advances every ripple by a fixed step after drawing and recycles the largest
 * back to half size. It redraws itself continually while isAnimating is true. init must run before
 * drawing, because it creates the shared paint and seeds the ripple list.
 */
package com.lorvelio.sender.filetransfer.sharefile.app_data.ui.view.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

public class WaveView extends View {
    /**
     * When true, each onDraw requests the next frame, which keeps the ripples moving.
     */
    public boolean isAnimating = false;
    public Paint paint;
    /**
     * Ripple sizes as fractions of the radius, ordered smallest first.
     */
    public LinkedList<Float> ripples = new LinkedList<Float>();


    /**
     * Every constructor calls init, which sets up the paint that onDraw and setRippleColor need.
     */
    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setColor(0xFF1ED57C);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Four ripples spaced one sixth apart, from 0.5 to 1.
        ripples.add(0.5F);
        ripples.add(0.666666F);
        ripples.add(0.833333F);
        ripples.add(1F);
    }

    public void drawRipple(Canvas canvas, Paint paint, float percentRipple) {
        float width = getMeasuredWidth() / 2;
        float height = getMeasuredHeight() / 2;
        // Radius is half the smaller side: a 400x300 view gives 150, so a ripple at 0.5 draws with
        // radius 75.
        float radius = (Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2);
        canvas.drawCircle(width, height, (int) (radius * percentRipple), paint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Restores full opacity for the core, because the previous frame left the paint faded.
        paint.setAlpha(255);
        drawRipple(canvas, paint, 0.5F);
        for (int i = 0; i < ripples.size(); i++) {
            // Alpha falls as size grows: at 0.75 it is 255 - 191.25, truncated to 63.
            paint.setAlpha((int) (255 - 255 * ripples.get(i)));
            drawRipple(canvas, paint, ripples.get(i));
        }
        for (int i = 0; i < ripples.size(); i++) {
            // At 0.004 per frame, a ripple takes about 125 frames to grow from 0.5 to 1.
            ripples.set(i, ripples.get(i) + .004F);
        }
        // the outermost ripple restarts at half size once it reaches full size
        if (ripples.get(ripples.size() - 1) >= 1) {
            // Removing before inserting keeps exactly four ripples, and putting the new one first
            // keeps the list ordered smallest first.
            ripples.remove(ripples.size() - 1);
            ripples.add(0, 0.5F);
        }
        if(isAnimating){
            invalidate();
        }
    }

    public void setRippleColor(int color){
        // onDraw overwrites alpha every frame, so only the colour part of the given value lasts.
        paint.setColor(color);
        invalidate();
    }
}
