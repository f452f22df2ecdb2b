/*
 * Declares text constants as public static fields with inline initializers: preference keys, a SQL
 * migration, a format pattern, message fragments and plain names. Values are set when the class is
 * initialized, and because the fields are not final, any code can reassign them. Some entries
 * repeat each other, as kWYd and wgJ do with " is not a drawer".
 */
package org.joda.time.base.MH;

public class wqwVHjefvxVfF {
    public static String ADfOr = ") and stream length (";
    public static String CmaVOFZ = "response";
    public static String EXiqXQD = "pref_key_details_created";
    public static String IvTDrrDcmCeLhig = "pref_key_local_sync_task_lists_update";
    public static String JsDTBibXUKnE = "zzg";
    /**
     * Holds the four-letter text "null", not a null reference.
     */
    public static String LHjz = "null";
    public static String NaqVwIYwqBqhiXF = "exception";
    public static String PIltq = "com.google.android.gms";
    /**
     * Equals the value of Intent.ACTION_VIEW.
     */
    public static String Pah = "android.intent.action.VIEW";
    public static String PecxjJydHEp = "LTE";
    public static String PguWFXseFzMMY = "zzi";
    public static String Posgj = "UNKNOWN";
    public static String QQVgVIn = "drawableLeft";
    /**
     * Closes the parenthesis that ADfOr's text leaves open.
     */
    public static String QqdyoSP = ")";
    public static String UGAEEZbCtyUoaz = "not a zip: size=";
    public static String WxZACi = "array";
    public static String YKmwrVNX = "";
    /**
     * The DEFAULT clause gives existing task rows a repeatFromType of 0.
     */
    public static String YOYTduWjmgR = "ALTER TABLE `task` ADD COLUMN repeatFromType INTEGER DEFAULT 0;";
    public static String ZARdxiGYD = "zzd";
    public static String ZRNpKzcMJgXFh = "GoogleCertificates";
    public static String aeVqtKx = "fromIndex: ";
    public static String cJdlmtECJXx = "Data lost. Too many events stored on disk, deleted. appId";
    public static String cgYhDyifhCV = "List has more than one element.";
    public static String dcLcMoWnKImkr = "headers";
    public static String djqRr = "startOffset";
    public static String fKPPU = "event";
    public static String gefArDX = "KEY_COMPONENT_ACTIVITY_REGISTERED_KEYS";
    public static String gyJGjwbA = "serverAuthRequested";
    public static String hYuoGWcAvITGbwV = "Failed to load metadata: PackageManager is null";
    public static String jdxVgFmjUUqDxw = "initCallback cannot be null";
    public static String kWYd = " is not a drawer";
    public static String lZHpnib = "TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA";
    public static String mcmLAivxEKy = "timeout";
    public static String mvNKonUCo = "_tcf";
    public static String nyeY = "appTaskListRepo";
    public static String oEqD = "getEmojiConsistencySet";
    public static String okDqpCcqY = "pref_key_widget_date";
    /**
     * Two %s slots joined by an underscore, e.g. "a" and "b" give "a_b".
     */
    public static String pxpywPjaTxPG = "%s_%s";
    public static String sCaPnRZ = "DOUBLE_LIST";
    public static String tlsPWOAIrNzJU = "CANCEL_BUTTON_TAG";
    /**
     * Equals the value of Context.TELEPHONY_SERVICE.
     */
    public static String tnRnawyIwMWG = "phone";
    public static String uEEB = "exhausted all routes";
    public static String uwB = "Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.";
    public static String voNwyGsxgl = "firebase_conversion";
    public static String wgJ = " is not a drawer";
    public static String yLnTkHkWwHjz = "UINT32";
    public static String yrnTZ = "initial_value";
    public static String zkDxLlFCIAr = "zzh";
    public static String znTnKPRUFvnnY = "HEADERS";
}
