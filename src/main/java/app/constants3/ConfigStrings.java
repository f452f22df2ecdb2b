/*
 * Holds text constants as public static fields, each filled in by the static initializer when the
 * class is first initialized: SQL statements, keys, names and message fragments. The fields are
 * not final, so any code can reassign one and change what later readers see. No value depends on
 * another, so the order of the assignments does not matter.
 */
package app.constants3;

public class ConfigStrings {
    public static String addTaskListSharedColumnSql;
    public static String appAudienceWhereSql;
    public static String appTaskRepoKey;
    public static String arrayDequeEmptyMessage;
    public static String autoOrigin;
    public static String autoTarget;
    public static String baselineType;
    public static String billingUnavailableCode;
    public static String bufferKey;
    public static String charsetKey;
    public static String closeBrace;
    public static String codedOutputOverflowMessage;
    public static String connectionKey;
    public static String countRawEventsSql;
    public static String crashUtilsName;
    public static String createEventsIndexSql;
    public static String dateTimeComparatorPrefix;
    public static String deleteStatementError;
    public static String deviceKey;
    public static String duplicateKeyMessage;
    public static String ffrSuffix;
    public static String gcmImageKey;
    public static String inSeparator;
    public static String indexMessage;
    public static String initialCapacityKey;
    public static String installReferrerService;
    public static String invalidRegistrarMessage;
    public static String javaxEntityKey;
    public static String keyguardService;
    public static String logEventDroppedName;
    public static String logReasonKey;
    public static String menuPopupWindowName;
    public static String nextPriorityMethod;
    public static String offerTagsKey;
    public static String parsedConfigMessage;
    public static String performAttachMessage;
    public static String pingSuffix;
    public static String priorityKey;
    public static String quoteMark;
    public static String rErrorPrefix;
    public static String requireName;
    public static String serviceDisconnectedMessage;
    public static String setEpicenterBoundsMethod;
    public static String setterParamMarker;
    public static String sizeMismatchMessage;
    public static String spliceName;
    public static String statusCodeErrorFormat;
    public static String super_calls_with_default_arguments_unsupported_in_target_message;
    public static String tlsPskCipher;
    public static String triggeredEventName;
    public static String unknownColumnMessage;
    public static String unmeteredOnlyType;
    public static String unmodifiableListMessage;
    public static String userIdKey;
    public static String v2VersionCheckMessage;
    public static String zzgName;

    static {
        // Ends with ": ", so it reads as a prefix for a value appended after it, e.g. "Index: " +
        // 3 gives "Index: 3".
        indexMessage = "Index: ";
        triggeredEventName = "triggered_event";
        installReferrerService = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
        deviceKey = "device";
        // Indexes events by context_id, so lookups on that column can avoid scanning the whole
        // table.
        createEventsIndexSql = "CREATE INDEX events_backend_id on events(context_id)";
        invalidRegistrarMessage = "Invalid component registrar.";
        // autoOrigin and autoTarget hold the same text "auto" but are separate fields, so
        // reassigning one leaves the other unchanged.
        autoOrigin = "auto";
        duplicateKeyMessage = "Multiple entries with same key: ";
        dateTimeComparatorPrefix = "DateTimeComparator[";
        serviceDisconnectedMessage = "Service disconnected";
        deleteStatementError = "Unable to run delete stmt on object ";
        ffrSuffix = "_ffr";
        pingSuffix = " ping";
        billingUnavailableCode = "BILLING_UNAVAILABLE";
        arrayDequeEmptyMessage = "ArrayDeque is empty.";
        spliceName = "splice";
        baselineType = "BASELINE";
        bufferKey = "buffer";
        logEventDroppedName = "logEventDropped";
        nextPriorityMethod = "getNextPriority";
        closeBrace = "}";
        menuPopupWindowName = "MenuPopupWindow";
        connectionKey = "Connection";
        inSeparator = " in ";
        // DEFAULT 0 gives existing tasklist rows a shared value of 0. Running the statement a
        // second time on the same table would try to add a column that already exists.
        addTaskListSharedColumnSql = "ALTER TABLE `tasklist` ADD COLUMN shared BOOLEAN DEFAULT 0;";
        logReasonKey = "LOG_REASON";
        userIdKey = "user_id";
        setterParamMarker = "<set-?>";
        gcmImageKey = "gcm.n.image";
        setEpicenterBoundsMethod = "setEpicenterBounds";
        unmeteredOnlyType = "UNMETERED_ONLY";
        offerTagsKey = "offerTags";
        crashUtilsName = "CrashUtils";
        requireName = "require";
        quoteMark = "'";
        zzgName = "zzg";
        unmodifiableListMessage = "unmodifiableList(...)";
        autoTarget = "auto";
        // Starts with ", ", so it reads as a continuation appended after a preceding clause.
        sizeMismatchMessage = ", does not match actual size ";
        priorityKey = "priority";
        // Matches the value of Context.KEYGUARD_SERVICE, the name passed to getSystemService.
        keyguardService = "keyguard";
        performAttachMessage = "You must call performAttach() before calling performRestore(Bundle).";
        appTaskRepoKey = "appTaskRepo";
        // Ends with an opening quote, and quoteMark holds the same character to close it.
        unknownColumnMessage = "Unknown column-name '";
        javaxEntityKey = "javaxEntity";
        tlsPskCipher = "TLS_PSK_WITH_RC4_128_SHA";
        parsedConfigMessage = "Parsed config. version, gmp_app_id";
        rErrorPrefix = "*r* Error in ";
        // Yields one row whose value is 1 when any raw_events row has realtime = 1, and 0
        // otherwise.
        countRawEventsSql = "select count(1) > 0 from raw_events where realtime = 1";
        // Has two positional placeholders, bound in order: app_id first, then audience_id.
        appAudienceWhereSql = "app_id=? and audience_id=?";
        codedOutputOverflowMessage = "CodedOutputStream was writing to a flat byte array and ran out of space.";
        // Has one %s slot for String.format, e.g. formatting with 404 gives "Error (statusCode:
        // 404)".
        statusCodeErrorFormat = "Error (statusCode: %s)";
        charsetKey = "charset";
        // The message names toCancellationException directly, so its text fits only that one
        // function.
        super_calls_with_default_arguments_unsupported_in_target_message = "Super calls with default arguments not supported in this target, function: toCancellationException";
        v2VersionCheckMessage = "V2 version check failed: ";
        initialCapacityKey = "initialCapacity";
    }
}
