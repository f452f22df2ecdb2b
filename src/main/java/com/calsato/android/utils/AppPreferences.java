/*
 * Wraps the app's default shared preferences in typed static getters and setters, each bound to
 * one fixed key and returning a fixed default when that key is absent. Every write goes through
 * apply(), so a value is visible to the next read in the same process at once, while the file is
 * written in the background. Values shown by list preferences are stored as strings and read back
 * as numbers through getListInt, so their setters store String.valueOf and a non-numeric stored
 * string makes the getter throw. Server sync times are stored as the raw bits of a double inside a
 * long, and a few values (the install id, the first launch time) are created and stored on their
 * first read.
 */
package com.calsato.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;

import com.calsato.android.R;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The app's settings and state, kept in the default shared preferences under the keys of the
 * preference screen. List preferences keep their values as strings.
 */
public class AppPreferences {

    /**
     * Milliseconds per minute, used to turn a millisecond difference into whole minutes; the long
     * suffix keeps the arithmetic in long.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * Every accessor here except the large-data pair goes through this, so all those keys share
     * the one default preferences file, and getSettingsState sees every one of them.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns defaultValue only when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException, so each key must always be written and read with
     * the same type.
     */
    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // read right after this returns the new value.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int defaultValue) {
        // Used for keys stored as real ints; keys shown by list preferences are strings and go
        // through getListInt instead.
        return getSharedPreferences(context).getInt(key, defaultValue);
    }

    private static void putInt(Context context, String key, int value) {
        getSharedPreferences(context).edit().putInt(key, value).apply();
    }

    private static long getLong(Context context, String key, long defaultValue) {
        // Also backs the double and Date helpers below, which keep their values as longs.
        return getSharedPreferences(context).getLong(key, defaultValue);
    }

    private static void putLong(Context context, String key, long value) {
        getSharedPreferences(context).edit().putLong(key, value).apply();
    }

    private static String getString(Context context, String key, String defaultValue) {
        // A null default means the getters built on this return null until a value has been
        // stored.
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    private static void putString(Context context, String key, String value) {
        // Passing null removes the key, so the matching getter falls back to its default again.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** The value of a list preference, kept as a string, read as a number. */
    private static int getListInt(Context context, String key, int defaultValue) {
        // The default is turned into a string first, so an absent key parses straight back to it:
        // with no pref_key_theme stored, "0" is read and 0 is returned. A stored value that is not
        // a plain integer, such as "1.5" or an empty string, throws NumberFormatException.
        return Integer.parseInt(getString(context, key, String.valueOf(defaultValue)));
    }

    // Sync

    public static boolean isSyncEnabled(Context context) {
        // Defaults to off, so a fresh install does not sync until this is set to true.
        return getBoolean(context, "pref_key_sync", false);
    }

    public static void setSyncEnabled(Context context, boolean value) {
        putBoolean(context, "pref_key_sync", value);
    }

    public static boolean isSyncOnClose(Context context) {
        return getBoolean(context, "pref_key_sync_on_close", false);
    }

    public static void setSyncOnClose(Context context, boolean value) {
        putBoolean(context, "pref_key_sync_on_close", value);
    }

    public static boolean isSyncWifiOnly(Context context) {
        return getBoolean(context, "pref_key_sync_wifi_only", false);
    }

    public static void setSyncWifiOnly(Context context, boolean value) {
        putBoolean(context, "pref_key_sync_wifi_only", value);
    }

    public static boolean isSyncInProgress(Context context) {
        // Kept in the preferences rather than a field, so the flag is seen by every component and
        // survives the process being restarted.
        return getBoolean(context, "pref_key_sync_in_progress", false);
    }

    public static void setSyncInProgress(Context context, boolean value) {
        putBoolean(context, "pref_key_sync_in_progress", value);
    }

    public static long getSyncInitTimestamp(Context context) {
        return getLong(context, "pref_key_sync_init_timestamp", 0L);
    }

    public static void markSyncInitTimestamp(Context context) {
        // Stores the current wall-clock time; getSyncInitTimestamp returns 0 until this has been
        // called once.
        putLong(context, "pref_key_sync_init_timestamp", System.currentTimeMillis());
    }

    /** A server sync time, as the server sends it. */
    public static double getDoubleSetting(Context context, String key) {
        // SharedPreferences has no double type, so the value lives as its IEEE bit pattern in a
        // long; this round trip is exact, unlike storing a float. The default is the bit pattern
        // of 0.0, so an absent key reads as 0.0.
        return Double.longBitsToDouble(getLong(context, key, Double.doubleToLongBits(0)));
    }

    public static void setDoublePreference(Context context, String key, double value) {
        // Must be read back with getDoubleSetting: reading the same key with getLong returns the
        // bit pattern, not the number.
        putLong(context, key, Double.doubleToLongBits(value));
    }

    /** A local sync marker: the time of the last local changes sent. */
    public static Date getDateByKey(Context context, String key) {
        // An absent key gives 0, so a marker that was never set reads as the epoch.
        return new Date(getLong(context, key, 0L));
    }

    public static void setLongPreferenceOrNow(Context context, String key, long value) {
        // Any value of zero or below is replaced by the current time: 0 stores now, while a
        // positive value is stored unchanged.
        putLong(context, key, value > 0 ? value : System.currentTimeMillis());
    }

    public static void resetSyncTimestamps(Context context) {
        // One editor holds all removals, so the ten keys are dropped together by the single apply
        // at the end.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Each name yields two keys, for "tasks" these are "pref_key_remote_sync_tasks" and
        // "pref_key_local_sync_tasks_update"; once removed, they read as 0.0 through
        // getDoubleSetting and as the epoch through getDateByKey.
        for (String name : new String[]{"task_lists", "sub_task_lists", "tasks", "sub_tasks", "tags"}) {
            editor.remove("pref_key_remote_sync_" + name);
            editor.remove("pref_key_local_sync_" + name + "_update");
        }
        editor.apply();
    }

    public static String getFcmToken(Context context) {
        // Null until a token has been stored.
        return getString(context, "pref_key_fcm_token", null);
    }

    public static void setFcmToken(Context context, String value) {
        putString(context, "pref_key_fcm_token", value);
    }

    // User, premium and purchases

    public static String getUserUuid(Context context) {
        // Null until a user uuid has been stored.
        return getString(context, "pref_key_user_uuid", null);
    }

    public static void setUserUuid(Context context, String value) {
        putString(context, "pref_key_user_uuid", value);
    }

    public static String getUserEmail(Context context) {
        return getString(context, "pref_key_user_email", null);
    }

    public static void setUserEmail(Context context, String value) {
        putString(context, "pref_key_user_email", value);
    }

    public static boolean isPremiumEnabled(Context context) {
        return getBoolean(context, "pref_key_user_premium", false);
    }

    public static void setPremium(Context context, boolean value) {
        putBoolean(context, "pref_key_user_premium", value);
    }

    public static long getPremiumExpiry(Context context) {
        // 0 until an expiry has been stored.
        return getLong(context, "pref_key_user_premium_expiry", 0L);
    }

    public static void setPremiumExpiry(Context context, long value) {
        putLong(context, "pref_key_user_premium_expiry", value);
    }

    public static void setShowPremiumExpired(Context context, boolean value) {
        putBoolean(context, "pref_key_show_premium_expired", value);
    }

    public static boolean isSupported(Context context) {
        return getBoolean(context, "pref_key_user_supported", false);
    }

    public static void setSupported(Context context, boolean value) {
        putBoolean(context, "pref_key_user_supported", value);
    }

    public static String getPurchaseSku(Context context) {
        return getString(context, "pref_key_purchase_sku", null);
    }

    public static void setPurchaseSku(Context context, String value) {
        putString(context, "pref_key_purchase_sku", value);
    }

    public static String getPurchaseToken(Context context) {
        return getString(context, "pref_key_purchase_token", null);
    }

    public static void setPurchaseToken(Context context, String value) {
        putString(context, "pref_key_purchase_token", value);
    }

    public static boolean isPurchaseComplete(Context context) {
        return getBoolean(context, "pref_key_purchase_complete", false);
    }

    public static void setPurchaseComplete(Context context, boolean value) {
        putBoolean(context, "pref_key_purchase_complete", value);
    }

    // Install and launches

    /** This install's device uuid, made on first use. */
    public static String getInstallId(Context context) {
        // The null check makes the first call create the id and every later call return the stored
        // one.
        String id = getString(context, "pref_key_install_id", null);
        if (id == null) {
            // A random UUID string, stored at once so the same install keeps the same id from then
            // on.
            id = UUID.randomUUID().toString();
            putString(context, "pref_key_install_id", id);
        }
        return id;
    }

    /** The time of the first launch, kept from the first call on. */
    public static long getAppFirstLaunchTime(Context context) {
        // 0 serves as the marker for never launched, so the first call stores the current time and
        // every later call returns that stored time.
        long time = getLong(context, "pref_key_first_launch", 0L);
        if (time == 0L) {
            time = System.currentTimeMillis();
            putLong(context, "pref_key_first_launch", time);
        }
        return time;
    }

    public static long getInstallDate(Context context) {
        // No key of its own: the install date is the time stored at the first call to
        // getAppFirstLaunchTime.
        return getAppFirstLaunchTime(context);
    }

    public static long getMinutesSinceFirstLaunch(Context context) {
        // Integer division drops the remainder: 150,000 ms since the first launch gives 2 minutes.
        // If the device clock is set earlier than the stored time, the result is negative.
        return (System.currentTimeMillis() - getAppFirstLaunchTime(context)) / MINUTE;
    }

    public static long getDaysSinceFirstLaunch(Context context) {
        // 60 * 24 = 1,440 minutes a day, again truncated: 2,000 minutes gives 1 day and 1,439
        // minutes gives 0.
        return getMinutesSinceFirstLaunch(context) / (60 * 24);
    }

    public static int getAppLaunches(Context context) {
        // Starts at 0; this class only reads and stores the count, so raising it is left to the
        // caller.
        return getInt(context, "pref_key_app_launches", 0);
    }

    public static void setAppLaunches(Context context, int value) {
        putInt(context, "pref_key_app_launches", value);
    }

    public static void saveShutdownTime(Context context) {
        // Stores the current time; getUserLastShutdown returns the epoch until this has been
        // called.
        putLong(context, "pref_key_last_shutdown", System.currentTimeMillis());
    }

    public static Date getUserLastShutdown(Context context) {
        return new Date(getLong(context, "pref_key_last_shutdown", 0L));
    }

    public static void saveLocalBackupTime(Context context) {
        putLong(context, "pref_key_local_backup_time", System.currentTimeMillis());
    }

    /** All settings as they stand (but this state), as one string. */
    public static String getSettingsState(Context context) {
        // getAll's map has no fixed order, so it is copied into a TreeMap sorted by key; two
        // snapshots of the same settings then give the same string. The copy also leaves the map
        // returned by getAll untouched.
        Map<String, ?> all = new TreeMap<>(getSharedPreferences(context).getAll());
        // The stored snapshot is left out of the new one, so a snapshot never contains the
        // previous one and two snapshots of unchanged settings stay equal.
        all.remove("pref_key_state_on_settings_open");
        return all.toString();
    }

    /** The settings state when the settings screen was last opened. */
    public static void setStateOnSettingsOpen(Context context, String value) {
        // Holds a string from getSettingsState; comparing it with a later getSettingsState shows
        // whether any setting changed in between.
        putString(context, "pref_key_state_on_settings_open", value);
    }

    // Seen flags

    public static boolean hasSeenRateDialog(Context context) {
        // Like every flag in this group, it reads false until its setter stores true.
        return getBoolean(context, "pref_key_seen_rate_dialog", false);
    }

    public static void setSeenRateDialog(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_rate_dialog", value);
    }

    public static boolean hasSeenPremiumDialog(Context context) {
        return getBoolean(context, "pref_key_seen_premium_dialog", false);
    }

    public static void setSeenPremiumDialog(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_premium_dialog", value);
    }

    public static boolean hasSeenSwipeHelp(Context context) {
        return getBoolean(context, "pref_key_seen_swipe_help", false);
    }

    public static void setSeenSwipeHelp(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_swipe_help", value);
    }

    public static boolean hasSeenOverdueHelp(Context context) {
        return getBoolean(context, "pref_key_seen_overdue_help", false);
    }

    public static void setSeenOverdueHelp(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_overdue_help", value);
    }

    public static boolean hasSeenOrderHelp(Context context) {
        return getBoolean(context, "pref_key_seen_order_help", false);
    }

    public static void setSeenOrderHelp(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_order_help", value);
    }

    public static boolean hasSeenNewTaskHelp(Context context) {
        return getBoolean(context, "pref_key_seen_new_task_help", false);
    }

    public static void setSeenNewTaskHelp(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_new_task_help", value);
    }

    public static boolean hasSeenNewListHelp(Context context) {
        return getBoolean(context, "pref_key_seen_new_list_help", false);
    }

    public static void setSeenNewListHelp(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_new_list_help", value);
    }

    public static boolean hasSeenBatteryWarning(Context context) {
        return getBoolean(context, "pref_key_seen_battery_warning", false);
    }

    public static void setSeenBatteryWarning(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_battery_warning", value);
    }

    public static boolean hasSeenBackupUpgrade(Context context) {
        return getBoolean(context, "pref_key_seen_backup_upgrade", false);
    }

    public static void setSeenBackupUpgrade(Context context, boolean value) {
        putBoolean(context, "pref_key_seen_backup_upgrade", value);
    }

    // Look

    /** 0 follows the system, else an AppCompatDelegate night mode (1 light, 2 dark). */
    public static int getTheme(Context context) {
        return getListInt(context, "pref_key_theme", 0);
    }

    public static void setTheme(Context context, int value) {
        // Stored as a string so that the list preference on the settings screen and getTheme can
        // both read it.
        putString(context, "pref_key_theme", String.valueOf(value));
    }

    public static boolean isDarkThemeActive(Context context) {
        // AppCompatDelegate uses 2 for MODE_NIGHT_YES and 1 for MODE_NIGHT_NO; 0 and any other
        // stored value fall to the default case.
        switch (getTheme(context)) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                return true;
            case AppCompatDelegate.MODE_NIGHT_NO:
                return false;
            default:
                // Only the night bits of uiMode are kept; UI_MODE_NIGHT_UNDEFINED, like
                // UI_MODE_NIGHT_NO, counts as light.
                int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                return night == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    public static int getFontSize(Context context) {
        // A list preference, so the value is stored as a string and parsed; 1 when nothing has
        // been stored.
        return getListInt(context, "pref_key_font_size", 1);
    }

    public static void setFontSize(Context context, int value) {
        putString(context, "pref_key_font_size", String.valueOf(value));
    }

    public static int getListViewMode(Context context) {
        return getListInt(context, "pref_key_list_view_mode", 0);
    }

    /**
     * Takes the string value as the list preference holds it; it must be numeric text, or
     * getListViewMode throws.
     */
    public static void setListViewMode(Context context, String value) {
        putString(context, "pref_key_list_view_mode", value);
    }

    public static int getTaskPadding(Context context) {
        // Stored as a real int, not a list string, so it is read with getInt; writing a string
        // under this key would make this getter throw ClassCastException.
        return getInt(context, "pref_key_task_padding", 8);
    }

    public static void setTaskPadding(Context context, int value) {
        putInt(context, "pref_key_task_padding", value);
    }

    public static int getTagSize(Context context) {
        return getListInt(context, "pref_key_tag_size", 1);
    }

    /**
     * Stores the list value as given; getTagSize parses it, so it must be numeric text.
     */
    public static void setTagSize(Context context, String value) {
        putString(context, "pref_key_tag_size", value);
    }

    /** The dimen resource of the height of a tag chip of the chosen size. */
    public static int getTagSizeLayoutRes(Context context) {
        // The sizes 0 and 2 pick small and large; every other value, the default 1 included, gives
        // the medium height, so 5 also gives medium.
        switch (getTagSize(context)) {
            case 0:
                return R.dimen.tag_chip_height_small;
            case 2:
                return R.dimen.tag_chip_height_large;
            default:
                return R.dimen.tag_chip_height_medium;
        }
    }

    public static int getNotesView(Context context) {
        // A list preference, 2 when nothing has been stored.
        return getListInt(context, "pref_key_notes_view", 2);
    }

    public static void setNotesView(Context context, int value) {
        putString(context, "pref_key_notes_view", String.valueOf(value));
    }

    public static int getReminderView(Context context) {
        return getListInt(context, "pref_key_reminder_view", 0);
    }

    public static void setReminderView(Context context, int value) {
        putString(context, "pref_key_reminder_view", String.valueOf(value));
    }

    public static int getMenuListInfo(Context context) {
        return getListInt(context, "pref_key_menu_list_info", 0);
    }

    public static void setMenuListInfo(Context context, int value) {
        putString(context, "pref_key_menu_list_info", String.valueOf(value));
    }

    public static int getSubTaskListHeading(Context context) {
        return getListInt(context, "pref_key_sub_task_list_heading", 0);
    }

    public static void setSubTaskListHeading(Context context, int value) {
        putString(context, "pref_key_sub_task_list_heading", String.valueOf(value));
    }

    public static int getAutoLinkTextColor(Context context) {
        // Stored as a real int. The hex literal has its top bit set, so as a Java int it is
        // negative, and getInt and putInt keep it bit for bit.
        return getInt(context, "pref_key_auto_link_text_color", 0xFF2196F3);
    }

    public static void setAutoLinkTextColor(Context context, int value) {
        putInt(context, "pref_key_auto_link_text_color", value);
    }

    public static boolean isAutoLink(Context context) {
        // On by default, like most of the display flags below.
        return getBoolean(context, "pref_key_auto_link", true);
    }

    public static void setAutoLink(Context context, boolean value) {
        putBoolean(context, "pref_key_auto_link", value);
    }

    public static boolean isShowListColor(Context context) {
        return getBoolean(context, "pref_key_show_list_color", true);
    }

    public static void setShowListColor(Context context, boolean value) {
        putBoolean(context, "pref_key_show_list_color", value);
    }

    public static boolean isVerboseDateTime(Context context) {
        return getBoolean(context, "pref_key_verbose_date_time", false);
    }

    public static void setVerboseDateTime(Context context, boolean value) {
        putBoolean(context, "pref_key_verbose_date_time", value);
    }

    public static boolean isShowCompleteDate(Context context) {
        return getBoolean(context, "pref_key_show_complete_date", false);
    }

    public static void setShowCompleteDate(Context context, boolean value) {
        putBoolean(context, "pref_key_show_complete_date", value);
    }

    public static boolean isStrikethroughCompleted(Context context) {
        return getBoolean(context, "pref_key_strikethrough_completed", true);
    }

    public static void setStrikethroughCompleted(Context context, boolean value) {
        putBoolean(context, "pref_key_strikethrough_completed", value);
    }

    public static boolean isShowQuickAdd(Context context) {
        return getBoolean(context, "pref_key_show_quick_add", true);
    }

    public static void setShowQuickAdd(Context context, boolean value) {
        putBoolean(context, "pref_key_show_quick_add", value);
    }

    public static boolean isMultiLineQuickAdd(Context context) {
        return getBoolean(context, "pref_key_multi_line_quick_add", false);
    }

    public static void setMultiLineQuickAdd(Context context, boolean value) {
        putBoolean(context, "pref_key_multi_line_quick_add", value);
    }

    public static boolean isKeepScreenOn(Context context) {
        return getBoolean(context, "pref_key_keep_screen_on", false);
    }

    public static void setKeepScreenOn(Context context, boolean value) {
        putBoolean(context, "pref_key_keep_screen_on", value);
    }

    public static boolean isVibrateUi(Context context) {
        return getBoolean(context, "pref_key_vibrate_ui", true);
    }

    public static void setVibrateUi(Context context, boolean value) {
        putBoolean(context, "pref_key_vibrate_ui", value);
    }

    public static boolean isShowMenuOnBack(Context context) {
        return getBoolean(context, "pref_key_show_menu_on_back", false);
    }

    public static void setShowMenuOnBack(Context context, boolean value) {
        putBoolean(context, "pref_key_show_menu_on_back", value);
    }

    public static boolean isShowMenuOnOpen(Context context) {
        return getBoolean(context, "pref_key_show_menu_on_open", false);
    }

    public static void setShowMenuOnOpen(Context context, boolean value) {
        putBoolean(context, "pref_key_show_menu_on_open", value);
    }

    public static boolean isShowCalendar(Context context) {
        return getBoolean(context, "pref_key_show_calendar", false);
    }

    public static boolean isDetailsNotes(Context context) {
        return getBoolean(context, "pref_key_details_notes", true);
    }

    public static void setDetailsNotes(Context context, boolean value) {
        putBoolean(context, "pref_key_details_notes", value);
    }

    public static boolean isDetailsAttachment(Context context) {
        return getBoolean(context, "pref_key_details_attachment", true);
    }

    public static void setDetailsAttachment(Context context, boolean value) {
        putBoolean(context, "pref_key_details_attachment", value);
    }

    public static boolean isDetailsSubTasks(Context context) {
        return getBoolean(context, "pref_key_details_sub_tasks", true);
    }

    public static void setDetailsSubTasks(Context context, boolean value) {
        putBoolean(context, "pref_key_details_sub_tasks", value);
    }

    public static boolean isDetailsTags(Context context) {
        return getBoolean(context, "pref_key_details_tags", true);
    }

    public static void setDetailsTags(Context context, boolean value) {
        putBoolean(context, "pref_key_details_tags", value);
    }

    public static boolean isDetailsPriority(Context context) {
        return getBoolean(context, "pref_key_details_priority", true);
    }

    public static void setDetailsPriority(Context context, boolean value) {
        putBoolean(context, "pref_key_details_priority", value);
    }

    public static boolean isDetailsHighlight(Context context) {
        return getBoolean(context, "pref_key_details_highlight", true);
    }

    public static void setDetailsHighlight(Context context, boolean value) {
        putBoolean(context, "pref_key_details_highlight", value);
    }

    public static boolean isDetailsCreated(Context context) {
        return getBoolean(context, "pref_key_details_created", true);
    }

    public static void setDetailsCreated(Context context, boolean value) {
        putBoolean(context, "pref_key_details_created", value);
    }

    // Lists and tasks

    public static long getDefaultList(Context context) {
        // -1 when no default list has been stored.
        return getLong(context, "pref_key_default_list", -1L);
    }

    public static void setDefaultList(Context context, long value) {
        putLong(context, "pref_key_default_list", value);
    }

    public static long getDefaultAddFromList(Context context) {
        // -1 when nothing has been stored.
        return getLong(context, "pref_key_default_add_from_list", -1L);
    }

    public static void setDefaultAddFromList(Context context, long value) {
        putLong(context, "pref_key_default_add_from_list", value);
    }

    public static int getRemoveDeletedItemsDays(Context context) {
        // Stored as a real int, 30 when never set.
        return getInt(context, "pref_key_remove_deleted_items_days", 30);
    }

    public static void setRemoveDeletedItemsDays(Context context, int value) {
        putInt(context, "pref_key_remove_deleted_items_days", value);
    }

    public static boolean isSortCompleted(Context context) {
        return getBoolean(context, "pref_key_sort_completed", true);
    }

    public static void setSortCompleted(Context context, boolean value) {
        putBoolean(context, "pref_key_sort_completed", value);
    }

    public static boolean isDeleteConfirmation(Context context) {
        return getBoolean(context, "pref_key_delete_confirmation", true);
    }

    public static void setDeleteConfirmation(Context context, boolean value) {
        putBoolean(context, "pref_key_delete_confirmation", value);
    }

    public static boolean isSwipeToDeleteEnabled(Context context) {
        return getBoolean(context, "pref_key_swipe_to_delete_enabled", true);
    }

    public static void setSwipeToDeleteEnabled(Context context, boolean value) {
        putBoolean(context, "pref_key_swipe_to_delete_enabled", value);
    }

    public static boolean isDuplicateOnComplete(Context context) {
        return getBoolean(context, "pref_key_duplicate_on_complete", false);
    }

    public static void setDuplicateOnComplete(Context context, boolean value) {
        putBoolean(context, "pref_key_duplicate_on_complete", value);
    }

    /** New tasks go to the top of a list (list value 1, true) or to its bottom (0). */
    public static boolean isInsertNewTasks(Context context) {
        // Stored as the list strings "0" and "1"; only a parsed 1 gives true, so any other number,
        // such as 2, reads as false.
        return getListInt(context, "pref_key_insert_new_tasks", 0) == 1;
    }

    public static void setInsertNewTasks(Context context, boolean value) {
        // Writes the strings the list preference uses rather than a boolean, so this getter and
        // the settings screen keep reading the same key.
        putString(context, "pref_key_insert_new_tasks", value ? "1" : "0");
    }

    /** New sub-tasks go to the top of a task (list value 1, true) or to its bottom (0). */
    public static boolean isInsertNewSubTasks(Context context) {
        // Same rule as isInsertNewTasks: only the stored string "1" gives true.
        return getListInt(context, "pref_key_insert_new_sub_tasks", 0) == 1;
    }

    public static void setInsertNewSubTasks(Context context, boolean value) {
        putString(context, "pref_key_insert_new_sub_tasks", value ? "1" : "0");
    }

    public static boolean isAutoNumberTasks(Context context) {
        return getBoolean(context, "pref_key_auto_number_tasks", false);
    }

    public static void setAutoNumberTasks(Context context, boolean value) {
        putBoolean(context, "pref_key_auto_number_tasks", value);
    }

    public static boolean isAutoNumberSubTasks(Context context) {
        return getBoolean(context, "pref_key_auto_number_sub_tasks", false);
    }

    public static void setAutoNumberSubTasks(Context context, boolean value) {
        putBoolean(context, "pref_key_auto_number_sub_tasks", value);
    }

    public static boolean isSubTasksCompleteTask(Context context) {
        return getBoolean(context, "pref_key_sub_tasks_complete_task", false);
    }

    public static void setSubTasksCompleteTask(Context context, boolean value) {
        putBoolean(context, "pref_key_sub_tasks_complete_task", value);
    }

    public static boolean isSubTasksExpandDefault(Context context) {
        return getBoolean(context, "pref_key_sub_tasks_expand_default", false);
    }

    public static void setSubTasksExpandDefault(Context context, boolean value) {
        putBoolean(context, "pref_key_sub_tasks_expand_default", value);
    }

    public static int getDefaultPriority(Context context) {
        // A list preference, parsed from its string; 0 when nothing has been stored.
        return getListInt(context, "pref_key_default_priority", 0);
    }

    public static void setDefaultPriority(Context context, int value) {
        putString(context, "pref_key_default_priority", String.valueOf(value));
    }

    // Reminders and notifications

    public static boolean isRemindersEnabled(Context context) {
        // On by default.
        return getBoolean(context, "pref_key_enable_reminders", true);
    }

    public static void setRemindersEnabled(Context context, boolean value) {
        putBoolean(context, "pref_key_enable_reminders", value);
    }

    public static int getDefaultReminderType(Context context) {
        // A list preference; 0 when nothing has been stored.
        return getListInt(context, "pref_key_default_reminder_type", 0);
    }

    public static void setDefaultReminderType(Context context, int value) {
        putString(context, "pref_key_default_reminder_type", String.valueOf(value));
    }

    public static boolean isAutoIncrementReminder(Context context) {
        return getBoolean(context, "pref_key_auto_increment_reminder", false);
    }

    public static void setAutoIncrementReminder(Context context, boolean value) {
        putBoolean(context, "pref_key_auto_increment_reminder", value);
    }

    public static boolean isAddFromNotification(Context context) {
        return getBoolean(context, "pref_key_add_from_notification", false);
    }

    public static void setAddFromNotification(Context context, boolean value) {
        putBoolean(context, "pref_key_add_from_notification", value);
    }

    public static boolean isCompleteClearsNotification(Context context) {
        return getBoolean(context, "pref_key_complete_clears_notification", true);
    }

    public static void setCompleteClearsNotification(Context context, boolean value) {
        putBoolean(context, "pref_key_complete_clears_notification", value);
    }

    public static boolean isNotificationPersistent(Context context) {
        return getBoolean(context, "pref_key_notification_persistent", false);
    }

    public static void setNotificationPersistent(Context context, boolean value) {
        putBoolean(context, "pref_key_notification_persistent", value);
    }

    public static boolean isNotificationVibrate(Context context) {
        return getBoolean(context, "pref_key_notification_vibrate", true);
    }

    public static void setNotificationVibrate(Context context, boolean value) {
        putBoolean(context, "pref_key_notification_vibrate", value);
    }

    public static boolean isNotificationLedEnabled(Context context) {
        return getBoolean(context, "pref_key_notification_led", true);
    }

    public static void setNotificationLed(Context context, boolean value) {
        putBoolean(context, "pref_key_notification_led", value);
    }

    public static String getNotificationSoundUri(Context context) {
        // When no sound has been chosen, returns the system default notification URI as a string;
        // the caller has to parse it back into a Uri.
        return getString(context, "pref_key_notification_sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }

    public static String getAlarmSoundUri(Context context) {
        // Same pattern as the notification sound, with the system default alarm URI as the
        // fallback.
        return getString(context, "pref_key_notification_alarm_sound", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
    }

    /** How long an alarm rings, as a code that AlarmScheduler.getSnoozeSeconds reads (1: 60 seconds). */
    public static int getAlarmDuration(Context context) {
        // Stored as a list string and parsed here; 1 when nothing has been stored.
        return getListInt(context, "pref_key_alarm_duration", 1);
    }

    public static void setAlarmDuration(Context context, int value) {
        putString(context, "pref_key_alarm_duration", String.valueOf(value));
    }

    /** The custom snooze, in minutes. */
    public static int getCustomSnoozeDuration(Context context) {
        // Stored as a real int, unlike the list-preference alarm duration.
        return getInt(context, "pref_key_custom_snooze_duration", 15);
    }

    public static void setCustomSnoozeDuration(Context context, int value) {
        putInt(context, "pref_key_custom_snooze_duration", value);
    }

    public static boolean isMuteAlarmOnCall(Context context) {
        return getBoolean(context, "pref_key_mute_alarm_on_call", true);
    }

    public static void setMuteAlarmOnCall(Context context, boolean value) {
        putBoolean(context, "pref_key_mute_alarm_on_call", value);
    }

    /** With alarms muted on calls, a reminder during a call comes as a notification. */
    public static boolean useNotificationDuringCall(Context context) {
        // Has no key of its own, so changing the mute-on-call setting changes this result as well.
        return isMuteAlarmOnCall(context);
    }

    // Main screen

    /** The task list selected on the main screen, by its drawer item id and its task list id. */
    public static void setSelectedTaskList(Context context, int menuId, long taskListId) {
        // Both values go into one editor and one apply, so readers see the menu id and the list id
        // of the same selection together.
        getSharedPreferences(context).edit().putInt("selected_task_list_menu_id", menuId)
                .putLong("selected_task_list_id", taskListId).apply();
    }

    public static int getSelectedTaskListMenuId(Context context) {
        // -1 until a selection has been stored.
        return getInt(context, "selected_task_list_menu_id", -1);
    }

    public static long getSelectedTaskListId(Context context) {
        // -1 until a selection has been stored.
        return getLong(context, "selected_task_list_id", -1L);
    }

    /** The version code of the last launch. */
    public static int getLastVersionCode(Context context) {
        // 0 until a version code has been stored.
        return getInt(context, "last_version_code", 0);
    }

    public static void setLastVersionCode(Context context, int value) {
        putInt(context, "last_version_code", value);
    }

    public static boolean isUpgradeNotified(Context context) {
        // Only whether the key is present matters: any stored string, even an empty one, counts as
        // notified.
        return getString(context, "upgrade_notified", null) != null;
    }

    public static void setUpgradeNotified(Context context, String value) {
        // Storing null removes the key, which makes isUpgradeNotified false again.
        putString(context, "upgrade_notified", value);
    }

    /** Whether the drawer's counts also refresh the "All tasks" list. */
    public static boolean isShowAllTasksList(Context context) {
        return getBoolean(context, "pref_key_show_all_tasks_list", false);
    }

    // Task editor

    /** Whether the date and time pickers vibrate: they follow the vibrate-UI setting. */
    public static boolean isPickerFlagEnabled(Context context) {
        // Has no key of its own; it returns the vibrate-UI setting.
        return isVibrateUi(context);
    }

    /** The sub task list shown on the main screen; new tasks go there by default. */
    public static long getCurrentSubListId(Context context) {
        // -1 when no sub task list has been stored.
        return getLong(context, "current_sub_list_id", -1L);
    }

    public static void setCurrentSubListId(Context context, long subListId) {
        putLong(context, "current_sub_list_id", subListId);
    }

    /** The order of tags, as TagRepo.getAllButDeleted reads it. */
    public static int getTagSortOrder(Context context) {
        // Stored as a real int; 0 when nothing has been stored.
        return getInt(context, "tag_sort_order", 0);
    }

    /**
     * Data too large for an intent (an attachment as base64) handed from one screen to the next.
     * It is kept in its own preferences file, apart from the settings.
     */
    public static String getLargeData(Context context) {
        // Kept in a separate private file named "large_data", so it stays out of
        // getSettingsState's snapshot and out of the default settings file. Returns null when
        // nothing is stored.
        return context.getSharedPreferences("large_data", Context.MODE_PRIVATE).getString("data", null);
    }

    public static void setLargeData(Context context, String data) {
        // There is one slot, so each call replaces the previous payload, and storing null removes
        // it. apply() makes the new value readable in this process at once.
        context.getSharedPreferences("large_data", Context.MODE_PRIVATE).edit().putString("data", data).apply();
    }
}
