package com.calsato.android.views.TByo;

/**
 * Column names. Public static and not final, like the other pools.
 */
public class xwRShtwDvtEOBD {
    public static String ncZJSgXxiPZHGn = "filterHighlight";
}
