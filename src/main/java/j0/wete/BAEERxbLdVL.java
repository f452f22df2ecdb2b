package j0.wete;

/**
 * Log format, analytics event and date pattern. Public static and not final, like the other pools.
 */
public class BAEERxbLdVL {
    /**
     * One slot for the error message.
     */
    public static String lSgCegCm = "createSubTaskLists json error: %s";
    public static String TFzbhbgQkSgo = "setting_notes_view";
    /**
     * SimpleDateFormat pattern for a date in the current year.
     */
    public static String tRRPDAusiwYs = "EEEE, dd MMM";
}
