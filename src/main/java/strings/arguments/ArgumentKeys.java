package strings.arguments;

/**
 * Argument bundle keys. Public static and not final, like the other pools.
 */
public class ArgumentKeys {
    public static String ID_KEY = "sub_task_list_id";
}
