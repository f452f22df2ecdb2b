/*
 * Holds a flat set of public static String values with no methods, each read directly as
 * SliderStrings.name. None of the fields is final, so any code can reassign one at run time and
 * every later reader then sees the new value. Several values are fragments that only read as a
 * full message once other text is joined to them.
 */
package com.flask.colorpicker.slider.strings;

public class SliderStrings {
    /**
     * Has three {} placeholders filled left to right, so three arguments are needed, in this
     * order.
     */
    public static String statementExecutedFormat = "{} statement is compiled and executed, changed {}: {}";
    /**
     * The trailing space keeps whatever is appended after it apart from the last word.
     */
    public static String hideOperationEnqueuedPrefix = "SpecialEffectsController: Enqueuing hide operation for fragment ";
    public static String accountAccessorTag = "AccountAccessor";
    public static String numberedSuffix = "1$";
    /**
     * Starts with a comma and ends with '=', so it goes after earlier text and the value is
     * appended right after the equals sign.
     */
    public static String monotonicClockLabel = ", monotonicClock=";
    public static String iteratorErrorPrefix = "iterator threw exception on: ";
    public static String setAlpnProtocolsName = "setAlpnProtocols";
    public static String unableToLoadPrefix = "Unable to load ";
    public static String databasePermissionError = "Failed to turn off database write permission";
    public static String readOnlyCollectionError = "Operation is not supported for read-only collection";
    public static String billingClientTag = "BillingClient";
    public static String sinkName = "sink";
    public static String gmsPackageName = "com.google.android.gms";
    public static String addTaskShortcutKey = "add_task_shortcut";
    public static String triggerUriSourceKey = "trigger_uri_source";
    public static String nestedPrefetchTraceName = "RV Nested Prefetch";
    public static String sequenceName = "sequence";
    public static String autoIncrementReminderKey = "pref_key_auto_increment_reminder";
    public static String animateMoveLabel = "animateMove(id = ";
    public static String skipLoggingMessage = "Skipping logging since initialization failed.";
    public static String missingPermissionPrefix = "Missing Permission: ";
    public static String fragmentPrefix = "Fragment ";
    public static String periodDesignator = "P";
    public static String offsetLabel = " offset=";
    public static String vibrateUiKey = "pref_key_vibrate_ui";
    public static String xmlExtension = ".xml";
    public static String tagsName = "tags";
    public static String noDurationConverterError = "No duration converter found for type: ";
    public static String insertSubTasksKey = "pref_key_insert_new_sub_tasks";
    /**
     * A standard Java charset name that Charset.forName accepts; a misspelling would make that
     * lookup throw instead of returning a charset.
     */
    public static String utf32LeCharset = "UTF-32LE";
    public static String stringTypeName = "STRING";
    public static String backupShowSupportKey = "setting_backup_show_support";
    public static String contentName = "content";
    public static String httpsScheme = "https";
    public static String matchViewHeightName = "matchViewHeight";
    public static String backfillSessionMessage = "Backfill the session number. Last used session number";
    public static String priorityName = "priority";
    public static String pkgLabel = " pkg=";
    public static String isDeletedKey = "isDeleted";
    public static String unknownParamTypeError = "Unknown param type. event, param";
    public static String fragmentManagerTag = "FragmentManager";
    public static String activityRecreatorTag = "ActivityRecreator";
    /**
     * Same text as stringTypeName but a separate field, so reassigning one leaves the other
     * unchanged.
     */
    public static String stringTypeLabel = "STRING";
    public static String keyName = "key";
    public static String inAppType = "inapp";
    public static String fontTtcIndexKey = "font_ttc_index";
    public static String interruptedState = "INTERRUPTED";
    /**
     * Uses String.format's %s syntax rather than the {} style above, so it takes one argument.
     */
    public static String updateSubTasksFormat = "updateSubTasks: %s";
    /**
     * The trailing space separates this word from the text appended after it.
     */
    public static String threadPrefix = "Thread ";
}
