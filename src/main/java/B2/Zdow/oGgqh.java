package B2.Zdow;

/**
 * Schema statements, column names, a log tag, an analytics event and a time pattern. Public static
 * and not final, like the other pools.
 */
public class oGgqh {
    public static String zrKOfr = "ALTER TABLE `task` ADD COLUMN reminderAdvanceType INTEGER DEFAULT 0;";
    public static String hjIie = "ALTER TABLE `task` ADD COLUMN selfLink STRING DEFAULT NULL;";
    public static String YGKjSfewYnbZc = "listType";
    /**
     * Log tag for bulk updates of sub task lists; differs from that repository's own tag.
     */
    public static String eiMWjtIVzP = "appTaskListRepo";
    public static String hucsHc = "setting_show_calendar";
    /**
     * SimpleDateFormat pattern for 12-hour time, e.g. 3:05 PM.
     */
    public static String aidWvIgO = "h:mm a";
}
