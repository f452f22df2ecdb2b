package constants.bundle;

/**
 * Argument bundle keys. Public static and not final, like the other pools.
 */
public class BundleKeys {
    public static String SUB_TASK_LIST_ID_KEY = "sub_task_list_id";
}
