package app.dialogs.constants;

/**
 * Method names that RemoteViews calls on a view. Public static and not final, like the other
 * pools.
 */
public class RemoteViewAttributes {
    /**
     * TextView.setPaintFlags, called with Paint flag values.
     */
    public static String SETTER_NAME = "setPaintFlags";
}
