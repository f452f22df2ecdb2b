package O.URx;

/**
 * Schema statement, analytics parameter and notification channel id. Public static and not final,
 * like the other pools.
 */
public class ZSoaUZLq {
    public static String ubQVbYaUibw = "ALTER TABLE `task` ADD COLUMN dueDateEnabled BOOLEAN DEFAULT 0;";
    public static String tVKeIjVeqrQ = "value";
    /**
     * The alarm channel, the one NotificationHelper posts alarms to.
     */
    public static String ycQEUqSqqH = "TASKS_CHANNEL_02";
}
