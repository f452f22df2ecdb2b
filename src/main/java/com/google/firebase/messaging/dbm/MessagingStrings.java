/*
 * Holds more unrelated string constants as public static, non-final fields with no methods: event
 * and preference keys, an intent action, an HTTP cache directive, a MIME type and message
 * fragments. Some values repeat ones held elsewhere in these classes, and any code can reassign
 * any field.
 */
package com.google.firebase.messaging.dbm;

public class MessagingStrings {
    /**
     * Begins with a comma and a space, so it is appended after earlier text, with the id value
     * following the equals sign.
     */
    public static String activeItemSeparator = ", active item id=";
    public static String bigDecimalTypeMessage =
            "Android does not support BigDecimal type.  Use BIG_DECIMAL or BIG_DECIMAL_STRING types";
    public static String timezoneKey = "timezone";
    /**
     * The HTTP Cache-Control directive giving the maximum age for shared caches.
     */
    public static String sMaxAgeDirective = "s-maxage";
    public static String deleteConfirmationKey = "pref_key_delete_confirmation";
    public static String createName = "create";
    public static String offscreenPageLimitMessage = "Requested offscreen page limit ";
    public static String nextDateAction = "com.calsato.android.widget.ACTION_NEXT_DATE";
    public static String customMethodName = "CustomMethod";
    public static String notificationName = "notification";
    public static String peerSettingsKey = "peerSettings";
    /**
     * Two %s slots filled in argument order; String.format(pairFormat, "a", "b") gives "a b".
     */
    public static String pairFormat = "%s %s";
    public static String viewCartEvent = "view_cart";
    public static String columnDefinitionKey = "columnDefinition";
    public static String removingViewMessage = "SpecialEffectsController: Removing view ";
    public static String bothName = "Both";
    public static String acknowledgedKey = "acknowledged";
    public static String eventName = "event";
    public static String authVersionKey = "authVersion";
    public static String sslSocketKey = "sslSocket";
    public static String oSuffix = "_o";
    public static String contentSurroundingTextKey =
            "androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_SURROUNDING_TEXT";
    public static String invalidNumericFilterMessage =
            "Invalid user property value for Numeric number filter. property, value";
    public static String rpcName = "Rpc";
    public static String feedbackKey = "pref_key_feedback";
    /**
     * closingBrace and closingBraceAlt hold the same single character but are separate fields, so
     * changing one does not change the other.
     */
    public static String closingBrace = "}";
    public static String closingBraceAlt = "}";
    public static String activityName = "activity";
    public static String receiverNullIntentMessage = "Receiver called with null intent";
    public static String descriptorsPackagePrefix = "com.google.android.gms.dynamite.descriptors.";
    public static String toLocaleUpperCaseName = "toLocaleUpperCase";
    public static String underscoreSeparator = "_";
    public static String unknownName = "UNKNOWN";
    /**
     * Same text as MiscStrings.thisParameterName, held in a separate field.
     */
    public static String thisParameterName = "<this>";
    public static String alreadyConnectingMessage =
            "Client is already in the process of connecting to billing service.";
    public static String packageNameKey = "packageName";
    public static String drawableStartKey = "drawableStart";
    public static String wifiName = "WIFI";
    /**
     * The standard MIME type for form bodies sent as URL-encoded key=value pairs.
     */
    public static String formUrlEncodedType = "application/x-www-form-urlencoded";
    public static String chipIconVisibleKey = "chipIconVisible";
    public static String creatingDialogMessage = "mCreatingDialog = true: ";
    public static String notificationDismissEvent = "notification_dismiss";
}
