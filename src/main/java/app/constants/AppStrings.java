/*
 * Holds shared text values as static fields of one class, read by name wherever a key, tag,
 * message or format is needed. The fields are not final, so they are not compile-time constants,
 * and a reassignment from any code changes the value every later reader sees. Several entries are
 * fragments that callers join with their own data, so their leading and trailing spaces and
 * punctuation matter.
 */
package app.constants;

public class AppStrings {
    public static String adRewardName = "ad_reward";
    /**
     * Ends with "appId" and no separator, so the caller must supply spacing before appending the
     * id.
     */
    public static String removeUnusedEventMetadataFailedMessage = "Failed to remove unused event metadata. appId";
    /**
     * Leading comma-space and trailing equals sign let it sit between fields, e.g. ",
     * filePurpose=" + "x" gives ", filePurpose=x".
     */
    public static String filePurposeSeparator = ", filePurpose=";
    public static String safeAtomicHelperBrokenMessage = "SafeAtomicHelper is broken!";
    public static String fieldNameF = "zzf";
    public static String appsKey = "apps";
    public static String taskIdKey = "task_id";
    /**
     * The count is appended after the colon and space, e.g. -1 yields "byteCount < 0: -1".
     */
    public static String negativeByteCountMessage = "byteCount < 0: ";
    public static String invalidSecondArgumentMessage = "invalid parameter type. second arg must be an event";
    public static String billingClientTag = "BillingClient";
    /**
     * Takes exactly one %s argument: String.format(probeServerFormat, "a") yields "probeServer:
     * a".
     */
    public static String probeServerFormat = "probeServer: %s";
    public static String prefKeyUserSeenNewTaskHelp = "pref_key_user_seen_new_task_help";
    public static String revokingAccessMessage = "Revoking access";
    public static String wrapContent = "WRAP_CONTENT";
    public static String vendingPackageName = "com.android.vending";
    public static String extraTitleKey = "android.intent.extra.TITLE";
    public static String thisName = "<this>";
    public static String maxStoredEventsPerAppKey = "measurement.store.max_stored_events_per_app";
    public static String prefKeyAlarmDuration = "pref_key_alarm_duration";
    public static String sinkName = "sink";
    public static String adEventIdKey = "ad_event_id";
    public static String nullTypeMessage = "type == null";
    public static String outStateKey = "outState";
    public static String nullEventMessage = "Null event";
    /**
     * Same text as sinkName; while neither is reassigned, both refer to one interned string.
     */
    public static String sinkTag = "sink";
    public static String charSequenceClassName = "java.lang.CharSequence";
    public static String clickCheckboxAction = "com.calsato.android.widget.CLICK_CHECKBOX";
    public static String fromYSeparator = ", fromY=";
    public static String zoneNullMessage = "Zone must not be null";
    public static String dispatchFinishedWhenDoneMethod = "dispatchFinishedWhenDone()";
    public static String measurementPackageName = "com.google.android.gms.measurement";
    public static String certificateChainTooLongMessage = "Certificate chain too long: ";
    public static String layoutName = "layout";
    public static String fieldNullMessage = "Field must not be null";
    public static String prefKeyLocalSyncTagsUpdate = "pref_key_local_sync_tags_update";
    public static String apiMustBeInterfacesMessage = "API declarations must be interfaces.";
    public static String appServerClientName = "appServerClient";
    public static String managerNullMessage = "manager cannot be null";
    /**
     * Two {} placeholders, filled in order: the saved connection, then the one being cleared.
     */
    public static String connectionNotClearedMessage = "connection saved {} is not the one being cleared {}";
    /**
     * Expects hex digits appended after "0x", e.g. 41 for a char with that code.
     */
    public static String unexpectedCharMessage = "Unexpected char 0x";
    public static String charsetName = "charset";
    public static String screenViewEvent = "screen_view";
    public static String purchaseQueryFailedMessage = "Got exception trying to get purchases try to reconnect";
    public static String gsScheme = "gs";
    /**
     * Same text as charsetName.
     */
    public static String charsetLabel = "charset";
    public static String oneValue = "1";
    public static String fileOwnerSeparator = " fileOwner";
    public static String backStackErrorMessage = "Internal error with the back stack records";
    /**
     * Opens a brace that the caller must close after appending the remaining fields.
     */
    public static String heartBeatResultPrefix = "HeartBeatResult{userAgent=";
    public static String fieldNameQ = "zzq";
    public static String cmdlinePath = "/cmdline";
    public static String nameKey = "name";
    public static String tlsCipherSuiteName = "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256";
    public static String allowGeneratedRepliesKey = "android.support.allowGeneratedReplies";
    public static String requestHeadersKey = "requestHeaders";
    public static String networkErrorCode = "NETWORK_ERROR";

}
