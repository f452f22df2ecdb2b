package com.android.circlecolorview.Zw;

/**
 * Column names, log text, preference keys, analytics events and a date pattern. Public static and
 * not final, like the other pools.
 */
public class FoNxA {
    public static String DQgyMEdqbETsTaV = "dueDateEnabled";
    public static String FJryRRwlf = "shareToken";
    public static String ZIsgDOQayLIMb = "list_id";
    public static String TiGyjYwatopC = "updateBulk";
    public static String qPg = "pref_key_backup";
    public static String Ghn = "setting_font_size";
    public static String aRfH = "setting_default_list";
    public static String UIGBOSQHqD = "pref_key_default_list";
    /**
     * SimpleDateFormat pattern with seconds, for sync and debug displays.
     */
    public static String SfLBI = "yyyy-MM-dd HH:mm:ss";
}
