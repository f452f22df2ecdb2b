/*
 * Collects public static string values used as keys, messages, column names, SQL text and class
 * names. None of them are final, so any code can reassign them.
 */
package app.flow.constants;

/**
 * Shared string constants.
 */
public class CommonStrings {

    public static String thisLabel = "<this>";

    public static String fieldPrefix = "Field ";
    public static String emptyParentheses = "()";

    public static String nameKey = "name";
    public static String idColumn = "_id";
    public static String taskIdColumn = "task_id";

    /**
     * Ends in a space so a table name can be appended directly.
     */
    public static String countQueryPrefix = "SELECT COUNT(*) FROM ";

    public static String adStorageConsent = "AD_STORAGE";

    public static String skipPastNotNullMessage = "skipPast must not be null";
    public static String measurementDeactivatedMessage = "App measurement deactivated via the init parameters";
    public static String chronologyNotNullMessage = "Chronology must not be null";
    public static String propertyValuesHolderKey = "propertyValuesHolder";
    public static String listenerKey = "listener";
    public static String conditionalPropertyQueryError = "Error querying conditional property";
    public static String payloadTooBig = "PAYLOAD_TOO_BIG";
    public static String allowGeneratedIdInsertKey = "allowGeneratedIdInsert";
    /**
     * Selection with one ? placeholder, so exactly one selection argument is needed.
     */
    public static String appIdSelection = "app_id=?";
    public static String dumpDumpableArgument = "--dump-dumpable";
    public static String emptyString = "";
    public static String blankString = "";
    public static String healthMonitorSample = "health_monitor_sample";
    public static String networkConnectionInfoKey = "networkConnectionInfo";
    public static String fragmentStrictModeTag = "FragmentStrictMode";
    /**
     * ADD COLUMN fails for a column that already exists, so this statement can run only once per
     * database.
     */
    public static String addSharedUserUuidsColumnSql = "ALTER TABLE `tasklist` ADD COLUMN sharedUserUuids STRING DEFAULT NULL;";
    public static String endStream = "END_STREAM";
    public static String unexpectedAfterReactionMessage = "Unexpected after reaction has been requested: result = ";
    /**
     * Comma-separated column names with no spaces.
     */
    public static String typeEntryColumns = "type,entry";
    /**
     * Binary name with $ separating the nested class, the form Class.forName expects.
     */
    public static String bigTextStyleClassName = "androidx.core.app.NotificationCompat$BigTextStyle";
    /**
     * Includes a trailing space after the colon.
     */
    public static String colonSeparator = ": ";
    public static String evParamKey = "_ev";
    public static String subTasksKey = "subTasks";
}
