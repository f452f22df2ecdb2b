package dialogs.views;

/**
 * Sample list titles. Public static and not final, like the other pools.
 */
public class RemoteViewAttributes {
    public static String demoListTitle = "Demo List";
}
