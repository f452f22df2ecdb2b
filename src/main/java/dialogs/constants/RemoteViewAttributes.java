package dialogs.constants;

/**
 * Analytics event names. Public static and not final, like the other pools.
 */
public class RemoteViewAttributes {
    public static String COPY_LINK_EVENT = "shared_copy_link";
}
