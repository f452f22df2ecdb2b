/*
 * Holds a flat set of shared text constants in one Kotlin object, so every caller reads a single
 * copy: log and error messages, preference and bundle keys, SQL fragments, format patterns and
 * plain names. Each property is a @JvmField var, so Java code sees it as a public static field
 * with no getter. Any code can reassign one at runtime, and that changes the value for every later
 * reader. No property depends on another, so there is no initialization order to keep.
 */
package app.messages

object MessageStrings {
    @JvmField var fieldTypeNullMessage = "Field type must not be null"
    @JvmField var androidPlatformName = "android"
    /**
     * The value contains a newline and ends with a colon and a space, so appending an exception
     * text "x" gives a second line reading " Exception: x".
     */
    @JvmField var productDetailsJsonErrorMessage = "Got a JSON exception trying to decode ProductDetails. \n Exception: "
    @JvmField var noUploadAnalyticsMessage = "No way to upload. Consider using the full version of Analytics"
    /**
     * The value ends with an open bracket and no closing one, so text built from it stays
     * unbalanced unless a closing bracket is appended.
     */
    @JvmField var pendingInfoPrefix = "PENDING, info=["
    @JvmField var zzhName = "zzh"
    @JvmField var accentName = "accent"
    @JvmField var noPeriodConverterMessage = "No period converter found for type: "
    @JvmField var componentActivityPendingResultKey = "KEY_COMPONENT_ACTIVITY_PENDING_RESULT"
    @JvmField var usageAssistanceAccessibility = "USAGE_ASSISTANCE_ACCESSIBILITY"
    @JvmField var bufferBodyLimitMessage = "Cannot buffer entire body for content length: "
    @JvmField var tokenExpirationSuffix = " tokenExpirationTimestamp"
    @JvmField var oneWayName = "oneWay"
    @JvmField var zzgName = "zzg"
    /**
     * Each "\$" is a literal dollar sign, not a Kotlin string template, so the stored text has
     * three dollar signs between the four words.
     */
    @JvmField var resultReceiverDescriptor = "android\$support\$v4\$os\$IResultReceiver"
    @JvmField var acknowledgePurchaseAction = "ACKNOWLEDGE_PURCHASE"
    /**
     * This is a java.util.Formatter pattern with two slots: String.format(sourceAtFormat, "a",
     * "b") yields "a @ b".
     */
    @JvmField var sourceAtFormat = "%s @ %s"
    @JvmField var deviceUuidPrefKey = "pref_key_device_uuid"
    @JvmField var operationKey = "operation"
    @JvmField var unknownLabel = "Unknown"
    @JvmField var appMeasurementStartingMessage = "Local AppMeasurementService is starting up"
    @JvmField var admobAppIdKey = "admob_app_id"
    @JvmField var firebaseMessagingTag = "FirebaseMessaging"
    @JvmField var widgetShowFabPrefKey = "pref_key_widget_show_fab"
    @JvmField var appNewTaskActivityName = "appNewTaskActivity"
    @JvmField var emptyString = ""
    @JvmField var x509CertificateCastMessage = "null cannot be cast to non-null type java.security.cert.X509Certificate"
    @JvmField var thisParameterName = "<this>"
    @JvmField var jsonQuoteSeparator = ",\""
    @JvmField var imageDownloadInterruptedMessage = "Interrupted while downloading image, showing notification without it"
    @JvmField var protocolKey = "protocol"
    @JvmField var dateParseFailureMessage = " parsing default date-string '"
    @JvmField var currentSessionCountKey = "current_session_count"
    /**
     * This is an SQL selection with one positional placeholder, so exactly one bind argument must
     * accompany it.
     */
    @JvmField var appIdWhereClause = "app_id=?"
    @JvmField var xaSuffix = "_xa"
    @JvmField var unknownCalendarTypeMessage = "Unknown calendar type"
    @JvmField var notificationName = "notification"
    @JvmField var globalMetricsName = "globalMetrics"
    @JvmField var originKey = "origin"
    @JvmField var mockWebServerName = "okhttp.MockWebServer"
    @JvmField var emptyPlaceholder = ""
    @JvmField var zzdName = "zzd"
    @JvmField var rdidKey = "rdid"
    @JvmField var inappContinuationTokenKey = "INAPP_CONTINUATION_TOKEN"
    /**
     * Like the other messages here, this is only text, and nothing in this object checks for null.
     */
    @JvmField var rasterizerNullMessage = "rasterizer cannot be null"
    @JvmField var jobSchedulerCompatTag = "JobSchedulerCompat"
    @JvmField var noFormatterMessage = "No formatter supplied"
}
