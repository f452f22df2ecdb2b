package com.calsato.android.export;

/**
 * Text used in the CSV export. Public static and not final, like the other pools.
 */
public class ExportStrings {
    /**
     * Written in the completed date column when a task has none, leaving it blank.
     */
    public static String noCompletedDate = "";
}
