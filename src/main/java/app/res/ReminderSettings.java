package app.res;

import com.calsato.android.R;

/**
 * Theme attribute ids that the themed radio button and the theme overlay wrapper read. Material
 * 1.0.0 has no colorSurface or colorOnSurface: the framework's colorBackground and colorForeground,
 * which every AppCompat theme sets, stand for them. materialThemeOverlay is the app's own attr.
 */
public class ReminderSettings {
    public static int radioButtonStyle = R.attr.radioButtonStyle;
    public static int colorControlActivated = R.attr.colorControlActivated;
    public static int colorSurface = android.R.attr.colorBackground;
    public static int colorOnSurface = android.R.attr.colorForeground;
    public static int theme = R.attr.theme;
    public static int themeOverlay = R.attr.materialThemeOverlay;
}
