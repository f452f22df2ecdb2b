package com.flask.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Replacement for the colour preference of the QuadFlask colorpicker library, which is not served.
 * Written from its caller (the settings screen): a preference that stores a colour as an int under
 * its key. A click opens a dialog with a row of colour swatches; tapping one stores it.
 */
public class ColorPickerPreference extends Preference {

    static final int[] COLORS = {
            0xFF2196F3, 0xFF3F51B5, 0xFF009688, 0xFF4CAF50,
            0xFFFFC107, 0xFFFF5722, 0xFFF44336, 0xFF9C27B0
    };

    private int color;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected void onClick() {
        LinearLayout row = new LinearLayout(getContext());
        int size = (int) (40 * getContext().getResources().getDisplayMetrics().density);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        for (int swatch : COLORS) {
            View view = new View(getContext());
            view.setBackgroundColor(swatch);
            view.setContentDescription(String.format("#%08X", swatch));
            view.setOnClickListener(v -> {
                if (callChangeListener(swatch)) {
                    setColor(swatch);
                }
                dialog.dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 4, size / 8, size / 4);
            row.addView(view, params);
        }
        dialog.show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, Color.WHITE);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setColor(restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue);
    }
}
