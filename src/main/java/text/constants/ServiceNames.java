package text.constants;

/**
 * System service names. Public static and not final, like the other pools.
 */
public class ServiceNames {
    public static String VIBRATION = "vibrator";
}
