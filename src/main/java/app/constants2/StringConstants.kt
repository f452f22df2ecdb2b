/*
 * Holds string literals in one singleton so the rest of the program can read them by name. Each
 * property is a @JvmField var, so Java callers see a public static field with no getter or setter.
 * Any code can reassign a value at runtime, and every later reader then sees the new text. The
 * fields are independent, so equal texts in different fields do not stay in step.
 */
package app.constants2

/**
 * The single instance and all field values are set up when the class is first initialized, with
 * the initializers running in declaration order.
 */
object StringConstants {
    @JvmField var dataClassName = "dataClass"
    /**
     * Every \$ is escaped so each dollar sign stays literal text rather than starting a Kotlin
     * string template.
     */
    @JvmField var functionCastErrorMessage = "null cannot be cast to non-null type kotlin.Function2<R of kotlin.coroutines.intrinsics.IntrinsicsKt__IntrinsicsJvmKt.createCoroutineUnintercepted\$lambda\$1, kotlin.coroutines.Continuation<T of kotlin.coroutines.intrinsics.IntrinsicsKt__IntrinsicsJvmKt.createCoroutineUnintercepted\$lambda\$1>, kotlin.Any?>"
    @JvmField var skuDetailsMissingError = "getSkuDetails() returned a bundle with neither an error nor a product detail list for queryProductDetailsAsync."
    @JvmField var dataFieldLabel = ", mData="
    @JvmField var atSign = "@"
    @JvmField var fragmentPrefix = "Fragment "
    @JvmField var metersSuffix = "m "
    /**
     * Same text as thisAltKeyword and thisReceiverKeyword, but reassigning one of the three leaves
     * the other two unchanged.
     */
    @JvmField var thisKeyword = "<this>"
    @JvmField var lastAdIdResetKey = "last_advertising_id_reset"
    /**
     * Six characters: space, double quote, single quote, less-than, greater-than and hash, where
     * \' is simply a single quote.
     */
    @JvmField var illegalUrlCharacters = " \"\'<>#"
    @JvmField var phenotypeInitError = "Must call PhenotypeFlagInitializer.maybeInit() first"
    @JvmField var subTasksExpandDefaultKey = "setting_sub_tasks_expand_default"
    @JvmField var endTimestampMillisKey = "end_timestamp_millis"
    @JvmField var firstAdExposureMissingError = "First ad unit exposure time was never set"
    @JvmField var toggleButtonName = "ToggleButton"
    @JvmField var stringListType = "STRING_LIST"
    @JvmField var sendIntentAction = "android.intent.action.SEND"
    @JvmField var onObjectWithSeparator = " on object with \'"
    @JvmField var loggingEventMessage = "Logging event"
    @JvmField var thisAltKeyword = "<this>"
    @JvmField var colonSeparator = ":"
    @JvmField var pageRangeError = "currentPage cannot be after lastPage"
    @JvmField var uniqueComboKey = "uniqueCombo"
    @JvmField var userPropertySendError = "Failed to send user property to the service"
    @JvmField var thisReceiverKeyword = "<this>"
    @JvmField var enableRemindersKey = "setting_enable_reminders"
    @JvmField var databaseUrlKey = "databaseUrl"
    /**
     * The escapes keep the dollar signs literal, so the stored value is $this$$receiver.
     */
    @JvmField var receiverParamName = "\$this\$\$receiver"
    @JvmField var versionNameKey = "VERSION_NAME"
    @JvmField var minuendName = "minuend"
    @JvmField var rangeMessagePrefix = "must be in the range ["
    @JvmField var mobileSubtypeKey = "mobile-subtype"
    @JvmField var hexPrefixSeparator = " (0x"
    @JvmField var doubleValueKey = "double_value"
    @JvmField var localCertificatesKey = "localCertificates"
    @JvmField var childKey = "child"
    @JvmField var windowInsetsCompatCall = "toWindowInsetsCompat(insets)"
    @JvmField var exclamationMark = "!"
    @JvmField var emptyString = ""
    @JvmField var deviceModelKey = "device-model"
    @JvmField var typeKey = "type"
    /**
     * Escaped the same way, so the stored value is this$0.
     */
    @JvmField var outerThisName = "this\$0"
    @JvmField var animateAddPrefix = "animateAdd(id = "
    @JvmField var playStoreMissingError = "The device doesn\'t have valid Play Store."
    @JvmField var accessibilityExitError = "Unable to send Accessibility Exit event"
    @JvmField var headersAnnotationEmptyError = "@Headers annotation is empty."
    @JvmField var atIndexPrefix = "at index "
    @JvmField var tlsCipherSuiteName = "TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA"
    @JvmField var spaceSeparator = " "
    @JvmField var resourceMissingMessage = "Resource does not exist: "
    @JvmField var cerSuffix = "_cer"
    @JvmField var factoryNullMessage = "factory == null"
    @JvmField var closeBrace = "}"
}
