package B2.Zdow;

/**
 * Column names and schema statements for tasks and sub tasks. Public static and not final, like
 * the other pools.
 */
public class Ixgc {
    public static String gfPnbvsZDEXGgvj = "reminderEnabled";
    public static String SEIOTnR = "ALTER TABLE `task` ADD COLUMN reminderAdvanceInterval INTEGER DEFAULT 0;";
    public static String VSshJ = "modified";
    public static String LPfYoRokCsi = "reminder";
}
