package strings.services;

/**
 * System service names. Public static and not final, like the other pools.
 */
public class SystemServiceNames {
    public static String SERVICE_NAME = "layout_inflater";
}
