package j3.WAL;

/**
 * Schema statement, MIME type prefix, settings export key and a result extra. Public static and
 * not final, like the other pools.
 */
public class aFpDDk {
    public static String VdH = "ALTER TABLE `task` ADD COLUMN attachmentEnabled BOOLEAN DEFAULT 0;";
    public static String xxYB = "image/";
    /**
     * Must equal the key that settings import reads.
     */
    public static String okv = "pref_key_alarm_duration";
    public static String JswNnLgID = "sub_task_list_deleted";
}
