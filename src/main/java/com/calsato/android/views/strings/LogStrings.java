package com.calsato.android.views.strings;

/**
 * Log tags. Public static and not final, like the other pools.
 */
public class LogStrings {
    public static String logTag = "appInAppPurchaseQuery";
}
