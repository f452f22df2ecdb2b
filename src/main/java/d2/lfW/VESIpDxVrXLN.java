package d2.lfW;

/**
 * Log tag, column name and schema statement. Public static and not final, like the other pools.
 */
public class VESIpDxVrXLN {
    public static String APWP = "appServerClient";
    public static String Wssx = "notificationVisible";
    public static String rYz = "ALTER TABLE `task` ADD COLUMN attachmentEnabled BOOLEAN DEFAULT 0;";
}
