package com.android.circlecolorview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the circle colour view library, which is not served. Written from its callers
 * (the list pickers): a filled circle in a colour with a ring in its dark shade; a checked circle
 * shows a white dot in its middle.
 */
public class ColorCircleView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public ColorCircleView(Context context) {
        this(context, null);
    }

    public ColorCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        dot.setColor(0xFFFFFFFF);
    }

    public void setColors(int color, int colorDark) {
        fill.setColor(color);
        ring.setColor(colorDark);
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ring.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, fill);
        canvas.drawCircle(cx, cy, radius, ring);
        if (checked) canvas.drawCircle(cx, cy, radius / 3, dot);
    }
}
