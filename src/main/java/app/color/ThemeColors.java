package app.color;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * Theme colours for a view: the colour its theme gives an attribute, and one colour laid over
 * another at a given opacity.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    /**
     * The colour that the view's theme sets for attr; throws IllegalArgumentException when the
     * theme does not set it.
     */
    public static int getColor(View view, int attr) {
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(attr, value, true)) {
            throw new IllegalArgumentException("Theme attribute " + attr + " is not set for " + view);
        }
        return value.data;
    }

    /**
     * overlay, its own alpha scaled by alpha, composited over background.
     */
    public static int layer(int background, int overlay, float alpha) {
        int scaled = ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alpha));
        return ColorUtils.compositeColors(scaled, background);
    }
}
