package androidx.drawerlayout.widget.GXKh;

/**
 * Column name and log text. Public static and not final, like the other pools.
 */
public class RTNbNBjbwt {
    public static String wGXmSoseW = "nominatedSubTaskListId";
    public static String dqqUzEh = "exception";
}
