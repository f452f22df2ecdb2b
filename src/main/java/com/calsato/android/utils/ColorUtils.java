/*
 * Colour helpers for list and task theming: alpha clamping and compositing, HSV darkening, a
 * checked-state colour list, random palette picks and a luminance test. blendColorSafe and
 * getTaskHighlightColor build on blendColor. blendColor sets the overlay's alpha and then
 * composites it over the base with AndroidX ColorUtils.
 */
package com.calsato.android.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.Task;

import java.util.Random;

public abstract class ColorUtils {

    /**
     * Keeps alpha within 0 to 255 so setAlphaComponent gets a valid channel. For example, 300
     * becomes 255 and -5 becomes 0.
     */
    private static int clampChannel(int value) {
        if (value > 255) {
            return 255;
        } else if (value < 0) {
            return 0;
        }
        return value;
    }

    public static int blendColor(int base, int overlay, int alpha) {
        alpha = clampChannel(alpha);
        // The overlay's own alpha is replaced, not multiplied. For example, 0x80FF0000 with alpha
        // 255 becomes opaque red and fully covers base.
        return androidx.core.graphics.ColorUtils.compositeColors(withAlpha(overlay, alpha), base);
    }

    public static int withAlpha(int color, int alpha) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, clampChannel(alpha));
    }

    /**
     * Scales the HSV value by 0.85, so a value of 1.0 becomes 0.85. HSVToColor without an alpha
     * argument returns an opaque colour, so any input alpha is lost.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.85f;
        return Color.HSVToColor(hsv);
    }

    public static ColorStateList createCheckedColorStates(Context context) {
        // The checked state must come first, because ColorStateList uses the first matching entry
        // and the empty state set matches everything.
        int[][] checkedStates = {new int[]{android.R.attr.state_checked}, new int[]{}};
        int[] colors = {
                androidx.core.content.ContextCompat.getColor(context, R.color.shared_accent),
                Utils.resolveThemeAttrData(context, 2130968831)
        };
        return new ColorStateList(checkedStates, colors);
    }

    /**
     * Takes overlay first and base second, the reverse of blendColor. Alpha 90 of 255 gives about
     * 35% overlay. On a NullPointerException the unblended overlay is returned.
     */
    public static int blendColorSafe(int overlay, int base) {
        try {
            return blendColor(base, overlay, 90);
        } catch (NullPointerException e) {
            return overlay;
        }
    }

    public static int getListColor(Context context, SubTaskList list) {
        if (list == null) {
            return androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary);
        }
        return list.getColor();
    }

    public static int pickRandomColor(Context context) {
        int[] palette = context.getResources().getIntArray(R.array.task_list_colours);
        // Random.nextInt throws IllegalArgumentException if the palette array is empty.
        int index = new Random().nextInt(palette.length);
        return palette[index];
    }

    public static int getTaskHighlightColor(Task task, SubTaskList list, int base) {
        int color = task.getHighlightColor();
        // Highlight 0 means none is set, so the list colour is used instead. With no list the 0
        // stays, and withAlpha turns it into 0x5A000000, a translucent black over base.
        if (color == 0 && list != null) {
            color = list.getColor();
        }
        return blendColorSafe(color, base);
    }

    public static boolean isColorDark(int color) {
        // Luminance runs from 0 for black to 1 for white. With a cut-off of 0.45, greys slightly
        // below the middle count as dark.
        return androidx.core.graphics.ColorUtils.calculateLuminance(color) < 0.45;
    }
}
