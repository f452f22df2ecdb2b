/*
 * Keeps another set of shared string constants in a singleton object: preference keys, SQL
 * selection fragments, log and exception messages, and field names. As in the other constants
 * object, each @JvmField var is a mutable public static field for Java, so a reassignment anywhere
 * is seen by every later reader. Some values repeat text found elsewhere, such as "<this>", yet
 * each lives in its own field and changes independently.
 */
package org.joda.time.chrono.strings

object uESkkIADdLIeMY {
    @JvmField var EETeCcENeNL = "ACCESSIBILITY_CLICKABLE_SPAN_ID"
    @JvmField var FMLwRPwRBp = "cookies"
    @JvmField var FMefwjWWaIZBsNX = " to QueryBuilder"
    @JvmField var FNL = "Session timeout duration set"
    @JvmField var HDrHyZkoVC = "Failed to send current screen to service"
    @JvmField var HTpSGTjBRWK = "The Fragment "
    @JvmField var JghvTut = "value["
    @JvmField var KoQ = "pref_key_remote_sync_task_lists"
    @JvmField var OOhuwPwte = "PeriodFormat.comma"
    @JvmField var QxNRtWYJgAzv = "_size"
    @JvmField var SKiPcinDmztjN = "zzf"
    @JvmField var SXmDjMFS = "com.google.android.c2dm.intent.RECEIVE"
    @JvmField var TGnwiEzyexecHc = "Attempting to reuse fragment "
    @JvmField var TYxngDEHKgWmJ = "Helper is null for some unknown reason"
    @JvmField var XWPgnpPtTVnXkwY = "fire-global"
    @JvmField var YwRevJkxcqdXw = "this.components.iteratorWithAdditions()"
    /**
     * The leading space lets this be appended to a clause: "rowid <= ?" plus this text gives
     * "rowid <= ? and extras = ?", which needs two bind arguments in that order.
     */
    @JvmField var ZNoJHXL = " and extras = ?"
    @JvmField var ZrEFKIcBtqfyMx = "Invalid index: "
    @JvmField var aCVfjsEPGjYKbun = "messages"
    @JvmField var bdFkSiMd = "UidVerifier"
    @JvmField var bhKDgJdObNSlc = "line"
    @JvmField var buuvKevTi = "rowid <= ?"
    @JvmField var cjV = "Executor was null."
    @JvmField var ekoIKdqbbDTZnc = "char"
    @JvmField var ffDhZQxkBOvRq = "<this>"
    @JvmField var fkzKgXYjZJCCJVD = "Range"
    @JvmField var gNh = "This behavior cannot be attached to a GONE view. Set the view to INVISIBLE instead."
    @JvmField var jLPfj = "secondOfDay"
    @JvmField var koKW = "*."
    /**
     * The embedded newlines and leading spaces are part of the stored message and appear verbatim
     * wherever it is shown.
     */
    @JvmField var mHGLWEtVrazwcu = "ProcessLifecycleInitializer cannot be initialized lazily.\n               Please ensure that you have:\n               <meta-data\n                   android:name='androidx.lifecycle.ProcessLifecycleInitializer'\n                   android:value='androidx.startup' />\n               under InitializationProvider in your AndroidManifest.xml"
    @JvmField var nRDaDA = "long"
    @JvmField var nVaIiIqhKDLsV = "="
    @JvmField var oAFqMAhvDdGES = "null cannot be cast to non-null type javax.net.ssl.X509TrustManager"
    @JvmField var oBqI = "failed"
    @JvmField var oQi = "Null transformer"
    @JvmField var oWCijKCOs = "pref_key_auto_number_tasks"
    @JvmField var rJTCVFPNYEv = "pref_key_upgrade_to_premium"
    @JvmField var rcUWglnPOYuuPNt = "tasks"
    @JvmField var saw = "com.google.android.gms.auth.NO_IMPL"
    /**
     * The value ends with an opening single quote, so the text appended after it sits inside the
     * quote.
     */
    @JvmField var soVGZFokOy = "Fixed negative save values for rule '"
    /**
     * The value ends with a colon and a space, so appending -1 gives "Step must be positive, was:
     * -1".
     */
    @JvmField var sqEwHEGKn = "Step must be positive, was: "
    @JvmField var vIr = "Android internal error"
    @JvmField var vkmAeEVTBy = "GoogleConsent"
    /**
     * HTTP method tokens are case-sensitive, so this must stay uppercase to match the standard
     * POST method.
     */
    @JvmField var xHhg = "POST"
    @JvmField var ylsIKtfHjry = "isDeleted"
    @JvmField var yrw = "Ignoring call to log screen view event with duplicate parameters."
    @JvmField var zXQXIHtpvI = "tag_deleted"
}
