/*
 * Replacement for the dashed progress bar library (not served here), written from its callers: a
 * row of max dashes, the first progress of them filled. Callers set max and progress.
 */
package com.example.dashedprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DashedProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 1;
    private int progress;

    public DashedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = getHeight();
        float dash = (getWidth() - gap * (max - 1)) / max;
        for (int i = 0; i < max; i++) {
            paint.setColor(i < progress ? Color.GRAY : Color.LTGRAY);
            float left = i * (dash + gap);
            canvas.drawRect(left, 0, left + dash, getHeight(), paint);
        }
    }
}
