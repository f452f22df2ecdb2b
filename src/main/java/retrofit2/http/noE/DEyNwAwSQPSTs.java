package retrofit2.http.noE;

/**
 * A sample task title, a format and log text. Public static and not final, like the other pools.
 */
public class DEyNwAwSQPSTs {
    public static String LnlCNIaWEH = "The Matrix";
    /**
     * One slot for the list id.
     */
    public static String DWljT = "nominatedSubTaskListId: %s";
    public static String aKQfl = "exception";
}
