package W1.KFCJ;

/**
 * Dialog argument key, schema statement and preference key format. Public static and not final,
 * like the other pools.
 */
public class YhgTjkwzfQCBn {
    public static String njvxrArMTwIFce = "dialog_message";
    public static String kBcksZmg = "ALTER TABLE `subtasklist` ADD COLUMN filterHighlight INTEGER DEFAULT -1;";
    /**
     * Two arguments joined by an underscore: key and widget id.
     */
    public static String mxdsE = "%s_%s";
}
