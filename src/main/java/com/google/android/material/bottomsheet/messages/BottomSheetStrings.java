/*
 * Gathers message texts, keys and identifiers as public static String fields with no methods, each
 * read directly as BottomSheetStrings.name. None is final, so code that reassigns a field changes
 * it for every later reader. Some entries are partial texts, such as the opening of a bracket or a
 * clause, that form a complete string only once the rest is appended.
 */
package com.google.android.material.bottomsheet.messages;

public class BottomSheetStrings {
    public static String itemScopedParamError = "Param cannot contain item-scoped custom parameters";
    public static String partMapTypeError = "@PartMap parameter type must be Map.";
    public static String reportFragmentTagKey = "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag";
    public static String payloadName = "payload";
    public static String preorderDetailsName = "preorderDetails";
    public static String resetAnalyticsMessage = "Reset local analytics data. records";
    public static String invalidBlobTypeWarning = "Loaded invalid blob type value, ignoring it";
    public static String dataName = "data";
    public static String emptyString = "";
    public static String guidelineName = "Guideline";
    public static String necklaceName = "Necklace";
    public static String horizontalOffsetDialogWarning = "Cannot set horizontal (original) offset for MODE_DIALOG, ignoring";
    public static String encodedValue = "IayckHiZRO1EFl1aGoK";
    /**
     * Standard TLS cipher suite name; any change in spelling or case turns it into a different,
     * unknown suite name.
     */
    public static String tlsCipherSuite3DesSha = "TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA";
    /**
     * Holds only a leading space and an opening bracket, so the closing bracket must come from the
     * text appended after it.
     */
    public static String openBracketLabel = " [";
    public static String invalidParametersError = "invalid_parameters";
    public static String nullPayloadError = "Null payload";
    public static String appMeasurementReceiverClass = "com.google.android.gms.measurement.AppMeasurementReceiver";
    public static String queryForLongError = "queryForLong from database failed: ";
    public static String localSyncSubTaskUpdateKey = "pref_key_local_sync_sub_task_lists_update";
    public static String periodFormatSeconds = "PeriodFormat.seconds";
    public static String firstName = "FIRST";
    public static String tlsAnonAes128Sha = "TLS_ECDH_anon_WITH_AES_128_CBC_SHA";
    /**
     * Ends with an opening brace, so the matching closing brace must be added by the text built
     * after it.
     */
    public static String contentInfoCompatPrefix = "ContentInfoCompat{";
    public static String lifecycleAdapterSuffix = "_LifecycleAdapter";
    public static String viewPromotionName = "view_promotion";
    public static String valueName = "value";
    public static String indexNameKey = "indexName";
    public static String updateErrorPrefix = "update threw exception on: ";
    /**
     * HTTP header names are case-insensitive, so this lower-case spelling names the same header as
     * Transfer-Encoding.
     */
    public static String transferEncodingHeader = "transfer-encoding";
    public static String brokerServiceError = "Failed to get service from broker. ";
    public static String androidClientInfoLabel = ", androidClientInfo=";
    public static String ungzipError = "Failed to ungzip content";
    public static String paramClassName = "paramClass";
    public static String protocolName = "protocol";
    /**
     * Opens a SQL IN list without closing it; the ids and a closing parenthesis must be appended,
     * or the statement will not parse.
     */
    public static String eventIdInClause = "event_id IN (";
    public static String localSyncTasksUpdateKey = "pref_key_local_sync_tasks_update";
    public static String queryCallName = "query()";
    public static String serviceVersionUpdateRequired = "SERVICE_VERSION_UPDATE_REQUIRED";
    public static String localModulePrefix = "Considering local module ";
    public static String appWidgetIdName = "appWidgetId";
    public static String unableToOpenFileError = "Unable to open file.";
    /**
     * A lone opening brace; a matching closing brace has to be supplied wherever it is used.
     */
    public static String openBraceLabel = "{";
}
