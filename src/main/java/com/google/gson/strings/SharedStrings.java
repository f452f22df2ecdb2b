/*
 * Holds another set of unrelated string constants as public static, non-final fields with no
 * methods, covering preference and bundle keys, event names, HTTP header names and message
 * fragments that callers join with other text.
 */
package com.google.gson.strings;

public class SharedStrings {
    public static String consumerIndexKey = "consumerIndex";
    public static String cmpSdkIdKey = "CmpSdkID";
    /**
     * After Java unescaping, this is the listed punctuation in ascending ASCII order. It starts
     * with a space and contains one double quote and one backslash. It omits letters, digits and
     * the characters %, *, -, . and _.
     */
    public static String specialCharsRegex = " !\"#$&'()+,/:;<=>?@[\\]^`{|}~";
    public static String trackConversionMessage =
            "Received event with track-conversion=false. Do not set user property";
    public static String alternativeBillingAction = "com.android.vending.billing.ALTERNATIVE_BILLING";
    public static String dynamiteModuleName = "DynamiteModule";
    public static String productIdKey = "productId";
    public static String restrictedProfileTextKey =
            "common_google_play_services_restricted_profile_text";
    public static String repeatCountLabel = " repeatCount: ";
    public static String errSuffix = "_err";
    public static String unexpectedHexDigitMessage = "Unexpected hex digit: ";
    public static String saveScaleKey = "saveScale";
    public static String sourceSubfieldMessage = "Source subfield ";
    public static String bracketSpace = "] ";
    public static String protocolLabel = " protocol=";
    public static String appBackgroundedEvent = "app_backgrounded";
    /**
     * Padded with spaces on both sides so it sits between two names without extra separators.
     */
    public static String holdLockMessage = " MUST hold lock on ";
    public static String indecisiveName = "INDECISIVE";
    public static String androidName = "android";
    /**
     * Lowercase, unlike connectionHeader; HTTP header names compare case-insensitively, so either
     * spelling names the same header.
     */
    public static String transferEncodingHeader = "transfer-encoding";
    public static String kotlinStringCompanionName = "kotlin.String.Companion";
    public static String appTaskListRepoKey = "appTaskListRepo";
    public static String messageTypeKey = "messageType";
    public static String ignoringViewMessage = "ignoring view ";
    public static String boundsInParentMessage = "; boundsInParent: ";
    public static String sourceKey = "source";
    public static String measurementEnabledKey = "measurement_enabled";
    public static String enableAdvertiserConsentModeKey = "EnableAdvertiserConsentMode";
    public static String onBackInvokedName = "$onBackInvoked";
    public static String emptyString = "";
    public static String prefAppVersionKey = "pref_app_version";
    /**
     * The three characters quote, comma, quote, which close one quoted item and open the next when
     * joining a list.
     */
    public static String quotedCommaSeparator = "\",\"";
    public static String postfixKey = "postfix";
    public static String isDeletedKey = "isDeleted";
    public static String messageIdKey = "messageId";
    public static String loggingFailedMessage = "logging failed.";
    public static String layoutInflaterService = "layout_inflater";
    public static String connectionHeader = "Connection";
}
