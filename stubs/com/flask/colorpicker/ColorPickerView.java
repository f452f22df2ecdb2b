package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.colorpicker.ColorSelectionListener;

/**
 * Replacement for the colour picker view of the QuadFlask colorpicker library, which is not
 * served. Written from its callers (the tag and task list editors): a field of hues from left to
 * right, darker towards the bottom; a touch picks the colour under the finger and tells the
 * listeners, and setColor places the marker on a given colour.
 */
public class ColorPickerView extends View {

    private static final float MIN_VALUE = 0.35f;

    private final List<ColorSelectionListener> listeners = new ArrayList<>();
    private final Paint fieldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private float value = 1f;
    private int color = Color.RED;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void addOnColorSelectedListener(ColorSelectionListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        return color;
    }

    /** Places the marker on the colour's hue and brightness; callback tells the listeners too. */
    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        this.color = color;
        hue = hsv[0];
        value = Math.max(MIN_VALUE, hsv[2]);
        invalidate();
        if (callback) notifyListeners();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        Shader across = new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP);
        int bottom = Color.argb(Math.round((1 - MIN_VALUE) * 255), 0, 0, 0);
        Shader down = new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, bottom, Shader.TileMode.CLAMP);
        fieldPaint.setShader(new ComposeShader(across, down, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), fieldPaint);
        float x = hue / 360f * getWidth();
        float y = (1 - value) / (1 - MIN_VALUE) * getHeight();
        canvas.drawCircle(x, y, markerPaint.getStrokeWidth() * 3, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) return false;
        float x = Math.min(Math.max(event.getX(), 0), getWidth() - 1);
        float y = Math.min(Math.max(event.getY(), 0), getHeight());
        hue = x / getWidth() * 360f;
        value = 1 - y / getHeight() * (1 - MIN_VALUE);
        color = Color.HSVToColor(new float[]{hue, 1f, value});
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            notifyListeners();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void notifyListeners() {
        for (ColorSelectionListener listener : listeners) {
            listener.onColorSelection(color);
        }
    }
}
