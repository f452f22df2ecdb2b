package d1.Fcwr;

/**
 * Preference keys, a log tag and column names. Public static and not final, like the other pools.
 */
public class IzZCYPlojVQInL {
    public static String zNZZBHKSiZu = "pref_key_local_sync_tasks_update";
    public static String pfdj = "appServerClient";
    public static String nGYTZZrXUPRYY = "id";
    public static String KjyXJf = "isDeleted";
    /**
     * Must equal the key that settings export writes.
     */
    public static String MCKfCoIXadWw = "pref_key_notes_view";
}
