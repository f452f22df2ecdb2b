package com.calsato.android.text;

/**
 * Developer screen texts. Public static and not final, like the other pools.
 */
public class StringPool {
    /**
     * Five slots, filled with the counts in this order.
     */
    public static String syncResultFormat = "onSyncResult taskLists: %s subTaskLists: %s tasks: %s subTasks: %s tags: %s";
    public static String groceryTaskTitle = "Chilli";
}
