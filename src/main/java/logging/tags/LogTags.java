package logging.tags;

/**
 * Log tags. Public static and not final, like the other pools.
 */
public class LogTags {
    public static String probeTag = "appDeveloperActivity";
}
