package com.calsato.android.DBMI;

/**
 * Schema statement and log text. Public static and not final, like the other pools.
 */
public class mviUrKUqRxds {
    public static String sPWXyT = "ALTER TABLE `task` ADD COLUMN uuid STRING DEFAULT NULL;";
    public static String SWWfcuE = "exception";
    public static String IqxKUVNaMCyFla = "FileNotFoundException";
}
