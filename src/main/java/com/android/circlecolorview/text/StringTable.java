package com.android.circlecolorview.text;

/**
 * Analytics parameter names. Public static and not final, like the other pools.
 */
public class StringTable {
    public static String COLOR_PARAM = "value";
}
