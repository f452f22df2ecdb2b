package com.calsato.android.views.format;

/**
 * Formats for reminder labels. Public static and not final, like the other pools.
 */
public class ReminderFormat {
    /**
     * Two slots: the reminder date, then the repeat label.
     */
    public static String REPEAT_LABEL_FORMAT = "%s - %s";
}
