package p3.yZzm;

/**
 * Log tag and log texts. Public static and not final, like the other pools.
 */
public class fqhQEaC {
    public static String ZwZQCTcrc = "appServerClient";
    public static String FxIUsbd = "exception";
    public static String TsxXYN = "getAllCount";
}
