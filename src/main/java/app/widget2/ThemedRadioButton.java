/*
 * Radio button built on the context from ThemeOverlays.wrap that applies an explicit buttonTint
 * attribute and can otherwise tint itself from the theme's activated, surface and on-surface
 * colors. The flag read from attributes is acted on only at attach time, and only when no tint is
 * already set. The derived tint list is built once and cached.
 */
package app.widget2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import app.color.ThemeColors;
import app.res.ReminderSettings;
import app.res.ResourceIds;
import app.res.ResourceStyles;
import com.google.android.material.resources.MaterialResources;

import app.theme.ThemeOverlays;

public class ThemedRadioButton extends AppCompatRadioButton {
    private static final int defStyleRes = ResourceStyles.radioButtonDefault;
    /**
     * Order counts because a ColorStateList takes the first matching row: enabled-checked,
     * enabled-unchecked, disabled-checked, disabled-unchecked; a negative id means the state is
     * absent.
     */
    private static final int[][] colorStates = new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled, -android.R.attr.state_checked}, {-android.R.attr.state_enabled, android.R.attr.state_checked}, {-android.R.attr.state_enabled, -android.R.attr.state_checked}};
    private ColorStateList tintList;
    private boolean useMaterialThemeColors;

    public ThemedRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, ReminderSettings.radioButtonStyle);
    }

    public ThemedRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The wrapped context goes to super, so getContext afterwards returns it and the
        // attributes below are read with that context.
        super(ThemeOverlays.wrap(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);
        Context themedContext = this.getContext();
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(themedContext, attrs, ResourceIds.RadioButton, defStyleAttr, defStyleRes);

        int buttonTintIndex = ResourceIds.RadioButton_buttonTint;
        if (attributes.hasValue(buttonTintIndex)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(themedContext, attributes, buttonTintIndex));
        }

        this.useMaterialThemeColors = attributes.getBoolean(ResourceIds.RadioButton_useMaterialThemeColors, false);
        attributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Colors are read once, so a later theme change does not refresh the cached list.
        if (this.tintList == null) {
            int activatedColor = ThemeColors.getColor(this, ReminderSettings.colorControlActivated);
            int onSurfaceColor = ThemeColors.getColor(this, ReminderSettings.colorOnSurface);
            int surfaceColor = ThemeColors.getColor(this, ReminderSettings.colorSurface);
            int[][] states = colorStates;
            int[] colors = new int[states.length];
            // Each state combines the surface color with another color through ThemeColors.layer
            // and a factor: 1.0 for checked-enabled, 0.54 for unchecked-enabled and 0.38 for both
            // disabled rows.
            colors[0] = ThemeColors.layer(surfaceColor, activatedColor, 1.0F);
            colors[1] = ThemeColors.layer(surfaceColor, onSurfaceColor, 0.54F);
            colors[2] = ThemeColors.layer(surfaceColor, onSurfaceColor, 0.38F);
            colors[3] = ThemeColors.layer(surfaceColor, onSurfaceColor, 0.38F);
            this.tintList = new ColorStateList(states, colors);
        }

        return this.tintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipping when a tint already exists keeps a tint from buttonTint, or one set elsewhere,
        // in place.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, this.getMaterialThemeColorsTintList());
        } else {
            // Passing null removes any button tint, including one from XML.
            CompoundButtonCompat.setButtonTintList(this, null);
        }

    }
}
