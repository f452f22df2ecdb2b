package app.color;

import android.graphics.Color;
import android.view.View;

import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.Utils;

/**
 * Theme colours for a view, by the app's colour helpers: the colour its theme gives an attribute,
 * and one colour laid over another at a given opacity.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    public static int getColor(View view, int attr) {
        return Utils.resolveThemeAttrData(view.getContext(), attr);
    }

    /**
     * overlay, its own alpha scaled by alpha, composited over background.
     */
    public static int layer(int background, int overlay, float alpha) {
        return ColorUtils.blendColor(background, overlay, Math.round(Color.alpha(overlay) * alpha));
    }
}
