package com.android.colorpicker;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.colorpicker.ColorSelectionListener;

/**
 * Replacement for the swatch palette of the AOSP colorpicker, which is not served. Written from
 * its caller (the highlight colour dialog): rows of round swatches in the shown colours; tapping
 * one tells the listener the shown colour and the colour it stands for (the dark colour at the
 * same index, or the shown one when no dark colours are set).
 */
public class ColorPickerPalette extends LinearLayout {

    private static final int PER_ROW = 5;

    private int[] colors = new int[0];
    private int[] darkColors;
    private ColorSelectionListener listener;

    public ColorPickerPalette(Context context) {
        this(context, null);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        drawPalette();
    }

    public void setDarkColors(int[] darkColors) {
        this.darkColors = darkColors;
    }

    public void setOnColorSelectedListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

    private void drawPalette() {
        removeAllViews();
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        int margin = size / 5;
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % PER_ROW == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            final int index = i;
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(colors[i]);
            View swatch = new View(getContext());
            swatch.setBackground(circle);
            swatch.setContentDescription(String.format("#%08X", colors[i]));
            swatch.setOnClickListener(v -> onSwatchClick(index));
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
    }

    private void onSwatchClick(int index) {
        if (listener != null) {
            int color = darkColors != null && index < darkColors.length ? darkColors[index] : colors[index];
            listener.onColorPicked(colors[index], color);
        }
    }
}
