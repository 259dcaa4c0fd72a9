/*
 * ProgressBar that draws its progress as a percentage label centred over itself. setProgress
 * recomputes the label before it hands off to the base class. onDraw measures the label and
 * centres it using a Paint that every constructor prepares.
 */
package com.pelreza.huabo.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public final class ProgressBarUpdate extends ProgressBar {
    private String progressText;
    private Paint paint;
    
    private final void initPaint() {
        paint = new Paint();
        // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
        paint.setColor(-1);
        paint.setTextSize(28.0F);
    }
    
    // Draws the percentage text centered on the bar
    @SuppressLint("DrawAllocation")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.getTextBounds(progressText, 0, progressText.length(), rect);
        // Subtracting the text bounds' centre from the view centre places the middle of the glyphs
        // at the middle of the view. For example, with height 100 and bounds top -20, bottom 0,
        // centerY is -10 and the baseline lands at 60.
        int x = getWidth() / 2 - rect.centerX();
        int y = getHeight() / 2 - rect.centerY();
        canvas.drawText(progressText, x, y, paint);
    }
    
    @Override
    public synchronized void setProgress(int progress) {
        // The label is set before super.setProgress so that the redraw which follows already shows
        // the new value.
        setText(progress);
        super.setProgress(progress);
    }
    
    private final void setText(int progress) {
        // Multiplying before dividing keeps precision in integer math. Progress 1 of max 3 gives
        // 100/3 = 33, shown as "33%", whereas dividing first would give 0.
        progressText = String.valueOf(progress * 100 / getMax()) + "%";
    }
    
    public ProgressBarUpdate(Context context) {
        super(context);
        initPaint();
    }
    
    public ProgressBarUpdate(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    
    public ProgressBarUpdate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
}
