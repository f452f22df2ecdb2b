package T2.kYm;

/**
 * Schema statements, column names, log text, a settings export key and an analytics event. Public
 * static and not final, like the other pools.
 */
public class rNZl {
    public static String FjV = "ALTER TABLE `subtask` ADD COLUMN shared BOOLEAN DEFAULT 0;";
    public static String GotfvnDrLJ = "ALTER TABLE `task` ADD COLUMN attachmentData STRING DEFAULT NULL;";
    public static String gbFmySaPVxf = "ALTER TABLE `task` ADD COLUMN deletedSubListId LONG DEFAULT 0;";
    public static String qqJQRuxrkO = "filterTags";
    public static String xsImVo = "getAllWithTag";
    public static String JTTKS = "dueDateEnabled";
    public static String HAdW = "appTaskRepo";
    public static String oqm = "exception";
    /**
     * Must equal the key that settings import reads.
     */
    public static String drKGDXgxryr = "pref_key_font_size";
    public static String wjaPb = "setting_tag_size";
}
