package com.android.circlecolorview.Zw;

/**
 * Log text and a sample task title. Public static and not final, like the other pools.
 */
public class QQztHa {
    public static String SQeOwGdAK = "exception";
    public static String LrXIBOzePyRH = "Team meeting";
}
