package android.view.it;

/**
 * Dialog argument key, log texts, column name, intent extra and formats. Public static and not
 * final, like the other pools.
 */
public class YwKAITuCEgz {
    public static String vQMbtvbxlMd = "dialog_title";
    public static String odlH = "onBillingServiceDisconnected";
    public static String iLTDr = "priority";
    /**
     * Six slots, filled in the order the labels show.
     */
    public static String totYAZvdYGp = "<SubTaskList subTaskListId=%s, parentTaskListId=%s, title=%s, uuid=%s, listType=%s, sharedUserUuids=%s>";
    public static String fDzidRgTxiZV = "exception";
    /**
     * One slot for the timestamp.
     */
    public static String zXJaiGyNIsirN = "onSyncTimestamp: %s";
    public static String ySWmSeRsr = "sub_task_list_id";
}
