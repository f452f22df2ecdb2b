/*
 * Draws an alpha slider over a checkerboard. drawBackground paints strips of the current color
 * whose opacity rises from left to right, and drawIndicator paints a handle filled with that
 * color, using the slider's value as its alpha. setColor stores the color, takes the slider value
 * from the color's alpha, and redraws once a bar exists. notifyAlphaChanged passes new alpha
 * values to the ColorPickerView given through setColorPicker. createBuffers must run before a
 * translucent handle is drawn, because it allocates the off-screen bitmap and canvas that
 * drawIndicator composes into.
 */
package app.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.flask.colorpicker.ColorPickerView;

import paint.Paints;

import util.AppSettings;

public class AlphaSliderView extends SliderView {

    /**
     * Only the RGB part of this color shows, because each strip and the handle replace its alpha
     * before drawing.
     */
    public int color;
    private Paint backgroundPaint;
    private Paint alphaPaint;
    private Paint colorPaint;
    private Paint clearPaint;
    private Paint strokePaint;
    private ColorPickerView colorPickerView;
    private Canvas canvas;
    private Bitmap bitmap;

    public AlphaSliderView(Context context) {
        super(context);
        backgroundPaint = Paints.builder().build();
        alphaPaint = Paints.builder().build();
        colorPaint = Paints.builder().build();
        // CLEAR mode erases the pixels it covers instead of painting over them.
        clearPaint = Paints.builder().color(Color.WHITE).xfermode(PorterDuff.Mode.CLEAR).build();
        strokePaint = Paints.builder().build();
    }

    @Override
    protected void createBuffers() {
        super.createBuffers();
        // The same checker paint backs both the track and the translucent handle, so the pattern
        // matches behind each.
        this.backgroundPaint.setShader(Paints.createShader(2 * this.checkerSize));
        this.bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        int w = canvas.getWidth();
        float q = canvas.getHeight();
        canvas.drawRect(0, 0, w, q, this.backgroundPaint);
        // Alpha gradient drawn as vertical strips of increasing opacity
        int step = Math.max(2, w / 256);
        for (int i = 0; i <= w; i += step) {
            float pos = (float) i;
            this.alphaPaint.setColor(this.color);
            // Alpha scales with position over w - 1. With w = 513, i = 256 gives 256 / 512 * 255 =
            // 127.5, which rounds to 128, and i = 0 gives 0.
            this.alphaPaint.setAlpha(Math.round((pos / ((float) (w - 1))) * 255.0F));
            canvas.drawRect(pos, 0.0F, (float) (i + step), q, this.alphaPaint);
        }
    }

    @Override
    protected void drawIndicator(Canvas canvas, float cx, float cy) {
        this.colorPaint.setColor(this.color);
        // The value maps onto 0..255 alpha, so for example 0.5 gives round(127.5) = 128.
        this.colorPaint.setAlpha(Math.round(this.value * 255.0F));
        if (this.showBorder) {
            // Erases a disc of the full handle radius on the view canvas before the smaller fill
            // is drawn inside it.
            canvas.drawCircle(cx, cy, this.handleRadius, this.clearPaint);
        }
        if (this.value < 1.0F) {
            // Translucent handle is composed off-screen, then copied onto the view
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.canvas.drawCircle(cx, cy, this.handleRadius * 0.75f + 4, this.backgroundPaint);
            this.canvas.drawCircle(cx, cy, this.handleRadius * 0.75f + 4, this.colorPaint);
            // The 6 px stroke is centred 3 px beyond 0.75 * handleRadius. In CLEAR mode it erases
            // the band from that radius to 6 px past it, which trims the 4 px margin of both discs
            // back to the opaque handle's radius.
            strokePaint = Paints.builder().color(Color.WHITE).style(Paint.Style.STROKE).strokeWidth(6).xfermode(PorterDuff.Mode.CLEAR).build();
            this.canvas.drawCircle(cx, cy, this.handleRadius * 0.75f + strokePaint.getStrokeWidth() / 2.0f, strokePaint);
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else {
            // A fully opaque handle needs no checker backing, so it is drawn straight onto the
            // view.
            canvas.drawCircle(cx, cy, this.handleRadius * 0.75f, this.colorPaint);
        }
    }

    @Override
    protected void notifyAlphaChanged(float a) {
        // With no picker attached, the change is dropped.
        if (colorPickerView != null) {
            colorPickerView.setAlphaValue(a);
        }
    }

    public void setColor(int c) {
        this.color = c;
        // The slider position follows the alpha of the incoming color, as read by
        // AppSettings.getAlpha.
        this.value = AppSettings.getAlpha(c);
        // Before a bar exists, the color and value are only stored and no redraw is requested.
        if (this.bar != null) {
            updateBar();
            this.invalidate();
        }
    }

    public void setColorPicker(ColorPickerView cpv) {
        this.colorPickerView = cpv;
    }

}
