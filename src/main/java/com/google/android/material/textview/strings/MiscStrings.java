/*
 * Groups unrelated text constants as public static fields with no methods: log and error messages,
 * preference, bundle and transition keys, intent actions, permission and feature names, and SQL
 * fragments. Callers read them directly and build messages by concatenating or formatting them, so
 * the leading and trailing spaces, quotes and separators in each value end up in the output. None
 * of the fields is final, so any code can reassign one, and every later reader sees the new text.
 */
package com.google.android.material.textview.strings;

public class MiscStrings {
    public static String zzjName = "zzj";
    /**
     * Same value as charsetKey, but the two fields are independent, so reassigning one leaves the
     * other unchanged.
     */
    public static String charsetName = "charset";
    public static String defaultLabel = "DEFAULT";
    public static String iotFeature = "android.hardware.type.iot";
    public static String colonSeparator = ":";
    public static String multiItemPurchaseError = "Play Store version installed does not support multi-item purchases with season pass in one cart.";
    public static String delegateName = "delegate";
    public static String listName = "List";
    public static String connectPlanKey = "connectPlan";
    public static String signinServiceStartAction = "com.google.android.gms.signin.service.START";
    public static String colonSpaceSeparator = ": ";
    public static String thisParameterName = "<this>";
    public static String converterManagerPrefix = "ConverterManager[";
    /**
     * Begins with "(View)", so it reads correctly only after a method name, with the view's
     * description appended after the trailing space.
     */
    public static String onClickAttributeMessage =
            "(View) in a parent or ancestor Context for android:onClick attribute defined on view ";
    public static String addUuidColumnSql =
            "ALTER TABLE `tasklist` ADD COLUMN uuid STRING DEFAULT NULL;";
    public static String lifetimeValueMaxCurrencyKey = "measurement.lifetimevalue.max_currency_tracked";
    public static String charsetKey = "charset";
    public static String lockedName = "locked";
    /**
     * Starts with an escaped double quote that closes a quoted name the caller puts in front;
     * prefixing a quote and id yields the text "id" value must not be null.
     */
    public static String nullValueMessageSuffix =
            "\" value must not be null.";
    public static String getSingletonErrorMessage =
            "Could not find getSingleton static method on class ";
    public static String changeBoundsWindowYKey = "android:changeBounds:windowY";
    public static String destroyingMessage = "  Destroying: ";
    public static String closeName = "close";
    public static String postNotificationsPermission = "android.permission.POST_NOTIFICATIONS";
    public static String emptyString = "";
    public static String threwExceptionSuffix = " threw exception";
    public static String booleanTestFlagValue = "boolean test flag value";
    public static String undeclaredDependencyMessage =
            "Attempting to request an undeclared dependency %s.";
    public static String errorResultCodeMessage = "Error (resultCode: %s)";
    public static String viewHolderDetachedMessage =
            ". ViewHolders should be fully detached before resetting.";
    public static String resolutionName = "resolution";
    /**
     * Ends with a closing parenthesis, so it completes a subquery opened earlier in the statement;
     * in SQLite a LIMIT of -1 means no row limit, and the ? placeholder is bound to the offset.
     */
    public static String orderByRowidLimitSuffix = " order by rowid desc limit -1 offset ?)";
    public static String visibilityParentKey = "android:visibility:parent";
    /**
     * Uses four {} placeholders, which String.format does not replace, unlike the %s placeholders
     * in undeclaredDependencyMessage and errorResultCodeMessage.
     */
    public static String assignedIdMessage =
            "assigned id '{}' from {} to '{}' in {} object";
    public static String callFactoryNullMessage = "Call.Factory returned null.";
    public static String returnTypeNullMessage = "returnType == null";
    public static String tunnelLimitMessage = "Too many tunnel connections attempted: 21";
    public static String unsupportedVersionMessage = "Unsupported version";
    public static String elementAtIndexPrefix = "Element at index ";
    public static String autoIncrementReminderKey =
            "pref_key_auto_increment_reminder";
    public static String versionName = "23.4.1";
    public static String extrasKey = "extras";
    public static String fallbackChannelLabelMessage =
            "String resource \"fcm_fallback_notification_channel_label\" is not found. Using default string channel name.";
    public static String cleartextCipherSuitesMessage = "no cipher suites for cleartext connections";
    public static String connectivityService = "connectivity";
    public static String encodedValuesKey = "encodedValues";
    /**
     * Ends in 0x so that the offending character's hex code can be appended directly after it.
     */
    public static String leadingHexDigitMessage =
            "Expected leading [0-9a-fA-F] character but was 0x";
    public static String havingClause = "HAVING ";
    public static String usageNotificationEvent = "USAGE_NOTIFICATION_EVENT";
    public static String debugDataKey = "debugData";
    public static String nullName = "null";
    public static String charObjName = "CHAR_OBJ";
    public static String adservicesTooOldMessage = "adservices_extension_too_old";
    public static String protocolsKey = "protocols";
}
