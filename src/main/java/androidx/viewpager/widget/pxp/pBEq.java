package androidx.viewpager.widget.pxp;

/**
 * Column name, log text and a settings export key. Public static and not final, like the other
 * pools.
 */
public class pBEq {
    public static String DqRTYWoIA = "filterSubTaskLists";
    public static String HReQGlGtoQAGU = "getByParentTaskListIdNoCalendar";
    /**
     * Must equal the key that settings import reads.
     */
    public static String gmF = "pref_key_insert_new_tasks";
}
