/*
 * Builds a themed context from a view's attributes. An overlay style is read from the style
 * attribute, with defStyleAttr and defStyleRes as fallbacks, and the context is wrapped in it. A
 * theme is then layered on top, taken from the platform theme attribute or, if that is unset, from
 * the second theme attribute. The order of the attribute arrays sets the indexes that the helpers
 * read.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.res.ReminderSettings;

public abstract class ThemeOverlays {
    private static final int[] themeAttrs;
    private static final int[] styleAttrs;

    static {
        themeAttrs = new int[]{
                android.R.attr.theme,
                ReminderSettings.theme
        };
        styleAttrs = new int[]{
                ReminderSettings.themeOverlay
        };
    }

    private static int getThemeResId(Context context, AttributeSet set) {
        TypedArray a = context.obtainStyledAttributes(set, themeAttrs);
        int result = a.getResourceId(0, 0);
        int result2 = a.getResourceId(1, 0);
        // A TypedArray must be recycled once its values have been read.
        a.recycle();
        // The platform attribute wins: platform 0 and second set gives the second; both 0 gives 0.
        return result == 0 ? result2 : result;
    }

    private static int getStyleResId(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(set, styleAttrs, defStyleAttr, defStyleRes);
        int result = a.getResourceId(0, 0);
        a.recycle();
        return result;
    }

    /**
     * Wraps the context in the overlay style from the attributes, unless it already uses it,
     * and applies the theme attribute on top.
     */
    public static Context wrap(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        int styleResId = getStyleResId(context, set, defStyleAttr, defStyleRes);
        boolean sameTheme;
        // No new wrapper if the context already wraps this exact style, so the overlay is not
        // stacked twice.
        if (context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == styleResId) {
            sameTheme = true;
        } else {
            sameTheme = false;
        }
        if (styleResId != 0 && !sameTheme) {
            final Context context2 = new ContextThemeWrapper(context, styleResId);
            int themeResId = getThemeResId(context, set);
            // The theme is read from the original context and applied with force true, so its
            // values override those of the overlay.
            if (themeResId != 0) {
                context2.getTheme().applyStyle(themeResId, true);
            }
            return context2;
        }
        // Reached when no overlay style resolved (0) or it is already in place; the theme
        // attribute is then not applied.
        return context;
    }
}
