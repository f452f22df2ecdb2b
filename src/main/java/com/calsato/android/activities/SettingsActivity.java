/*
 * Hosts the settings screen and moves the app's preferences to and from a JSON object. On create
 * it applies the dark theme if chosen and sets up the action bar with an Up arrow. It then stores
 * the current settings state as the on-open value and places a SettingsFragment over the window
 * content. Until AppPreferences reports supported, it also runs a purchase query whose callback
 * records whether any purchases exist. The static exportSettings copies values from AppPreferences
 * into one flat JSONObject. The static importSettings writes the preference keys back, reading
 * keys added later only when the passed version is high enough.
 */
package com.calsato.android.activities;

import T2.kYm.rNZl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.pxp.pBEq;

import com.calsato.android.R;
import com.flask.colorpicker.slider.strings.SliderStrings;
import com.google.firebase.messaging.dbm.MessagingStrings;
import com.calsato.android.fragments.SettingsFragment;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.Utils;

import d1.Fcwr.IzZCYPlojVQInL;

import j3.WAL.aFpDDk;

import billing.InAppPurchaseQuery;

import java.util.List;

import org.joda.time.base.MH.wqwVHjefvxVfF;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    // region - Lifecycle Events -

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the theme based on the saved option

        if (AppPreferences.isDarkThemeActive(this)) {
            // Only the dark theme is set here. With the preference off, the activity keeps its
            // default theme.
            setTheme(R.style.AppTheme_Dark);
        }

        // getSupportActionBar returns null when the current theme has no action bar, so the Up
        // arrow and title are applied only when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.action_settings);
        }

        // Remember the current state when settings are opened

        AppPreferences.setStateOnSettingsOpen(this, AppPreferences.getSettingsState(this));

        // Replacing android.R.id.content puts the fragment directly into the window's root view,
        // so no layout is inflated for this activity. This runs on every create, including
        // recreation with a saved state, and each time it swaps in a fresh SettingsFragment.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

        // The query runs only while the supported flag is false. Once updateHasItems stores true,
        // later openings skip the query entirely.
        if (!AppPreferences.isSupported(this)) {
            new InAppPurchaseQuery(this, this::updateHasItems);
        }
    }

    // endregion

    // region - Private Methods -

    private void updateHasItems(List<?> purchases) {
        // Any non-empty purchase list marks the user as supported. An empty list stores false, so
        // the query repeats on the next opening.
        AppPreferences.setSupported(this, !purchases.isEmpty());
    }

    // endregion

    // region - Overrides -

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the Up arrow enabled in onCreate. Finishing the activity returns to the
        // screen below it, and every other item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region - Public Static Methods -

    public static JSONObject exportSettings(Context context) throws JSONException {

        // Create a JSON Object with export settings

        JSONObject jsonExport = new JSONObject();

        // The keys are the ones importSettings reads, so a JSONObject returned here can be passed
        // back to it. With org.json, putting a null value removes the key instead of storing it,
        // so a getter that returns null leaves its key absent.
        jsonExport.put("pref_key_sync", AppPreferences.isSyncEnabled(context));
        jsonExport.put("pref_key_sync_on_close", AppPreferences.isSyncOnClose(context));
        jsonExport.put("pref_key_sync_wifi_only", AppPreferences.isSyncWifiOnly(context));
        jsonExport.put("pref_key_theme", AppPreferences.getTheme(context));
        jsonExport.put("pref_key_swipe_to_delete_enabled", AppPreferences.isSwipeToDeleteEnabled(context));
        jsonExport.put("pref_key_show_quick_add", AppPreferences.isShowQuickAdd(context));
        jsonExport.put("pref_key_multi_line_quick_add", AppPreferences.isMultiLineQuickAdd(context));
        jsonExport.put("pref_key_keep_screen_on", AppPreferences.isKeepScreenOn(context));
        jsonExport.put("pref_key_vibrate_ui", AppPreferences.isVibrateUi(context));
        // Most keys are string literals, but this one comes from rNZl.drKGDXgxryr. importSettings
        // reads the font size under the literal pref_key_font_size, so a round trip works only
        // when the two agree.
        jsonExport.put(rNZl.drKGDXgxryr, AppPreferences.getFontSize(context));
        jsonExport.put("pref_key_default_list", AppPreferences.getDefaultList(context));
        jsonExport.put("pref_key_remove_deleted_items_days", AppPreferences.getRemoveDeletedItemsDays(context));
        jsonExport.put("pref_key_show_menu_on_back", AppPreferences.isShowMenuOnBack(context));
        jsonExport.put("pref_key_show_menu_on_open", AppPreferences.isShowMenuOnOpen(context));
        jsonExport.put("pref_key_sort_completed", AppPreferences.isSortCompleted(context));
        jsonExport.put("pref_key_list_view_mode", AppPreferences.getListViewMode(context));
        jsonExport.put("pref_key_task_padding", AppPreferences.getTaskPadding(context));
        jsonExport.put("pref_key_tag_size", AppPreferences.getTagSize(context));
        jsonExport.put("pref_key_delete_confirmation", AppPreferences.isDeleteConfirmation(context));
        jsonExport.put("pref_key_auto_link", AppPreferences.isAutoLink(context));
        jsonExport.put("pref_key_auto_link_text_color", AppPreferences.getAutoLinkTextColor(context));
        jsonExport.put("pref_key_show_list_color", AppPreferences.isShowListColor(context));
        jsonExport.put("pref_key_menu_list_info", AppPreferences.getMenuListInfo(context));
        jsonExport.put("pref_key_sub_task_list_heading", AppPreferences.getSubTaskListHeading(context));
        jsonExport.put(pBEq.gmF, AppPreferences.isInsertNewTasks(context));
        jsonExport.put(SliderStrings.insertSubTasksKey, AppPreferences.isInsertNewSubTasks(context));
        jsonExport.put("pref_key_notes_view", AppPreferences.getNotesView(context));
        jsonExport.put("pref_key_verbose_date_time", AppPreferences.isVerboseDateTime(context));
        jsonExport.put("pref_key_auto_number_tasks", AppPreferences.isAutoNumberTasks(context));
        jsonExport.put("pref_key_auto_number_sub_tasks", AppPreferences.isAutoNumberSubTasks(context));
        jsonExport.put("pref_key_show_complete_date", AppPreferences.isShowCompleteDate(context));
        jsonExport.put("pref_key_strikethrough_completed", AppPreferences.isStrikethroughCompleted(context));
        jsonExport.put("pref_key_sub_tasks_complete_task", AppPreferences.isSubTasksCompleteTask(context));
        jsonExport.put("pref_key_sub_tasks_expand_default", AppPreferences.isSubTasksExpandDefault(context));
        jsonExport.put("pref_key_enable_reminders", AppPreferences.isRemindersEnabled(context));
        jsonExport.put("pref_key_default_reminder_type", AppPreferences.getDefaultReminderType(context));
        jsonExport.put("pref_key_default_priority", AppPreferences.getDefaultPriority(context));
        jsonExport.put("pref_key_duplicate_on_complete", AppPreferences.isDuplicateOnComplete(context));
        jsonExport.put(SliderStrings.autoIncrementReminderKey, AppPreferences.isAutoIncrementReminder(context));
        jsonExport.put("pref_key_add_from_notification", AppPreferences.isAddFromNotification(context));
        jsonExport.put("pref_key_default_add_from_list", AppPreferences.getDefaultAddFromList(context));
        jsonExport.put("pref_key_complete_clears_notification", AppPreferences.isCompleteClearsNotification(context));
        jsonExport.put("pref_key_notification_persistent", AppPreferences.isNotificationPersistent(context));
        jsonExport.put("pref_key_notification_vibrate", AppPreferences.isNotificationVibrate(context));
        jsonExport.put("pref_key_notification_led", AppPreferences.isNotificationLedEnabled(context));
        jsonExport.put(aFpDDk.okv, AppPreferences.getAlarmDuration(context));
        jsonExport.put("pref_key_custom_snooze_duration", AppPreferences.getCustomSnoozeDuration(context));
        jsonExport.put("pref_key_mute_alarm_on_call", AppPreferences.isMuteAlarmOnCall(context));

        // User related data

        jsonExport.put("user_email", AppPreferences.getUserEmail(context));
        // The user fields are exported, but importSettings reads none of them. Importing therefore
        // never changes the email, uuids, supported, premium or license values.
        jsonExport.put("user_uuid", AppPreferences.getUserUuid(context));
        jsonExport.put("user_device_uuid", AppPreferences.getInstallId(context));
        jsonExport.put("user_supported_tasks", AppPreferences.isSupported(context));
        jsonExport.put("user_premium_enabled", AppPreferences.isPremiumEnabled(context));
        jsonExport.put("user_premium_expiry", AppPreferences.getPremiumExpiry(context));
        jsonExport.put("user_ok", Utils.isLicenseOk(context));

        // Task view information

        jsonExport.put("pref_key_details_notes", AppPreferences.isDetailsNotes(context));
        // These detail keys match the block that importSettings reads only when version is at
        // least 177.
        jsonExport.put("pref_key_details_attachment", AppPreferences.isDetailsAttachment(context));
        jsonExport.put("pref_key_details_sub_tasks", AppPreferences.isDetailsSubTasks(context));
        jsonExport.put("pref_key_details_tags", AppPreferences.isDetailsTags(context));
        jsonExport.put("pref_key_details_priority", AppPreferences.isDetailsPriority(context));
        jsonExport.put("pref_key_details_highlight", AppPreferences.isDetailsHighlight(context));
        jsonExport.put("pref_key_details_created", AppPreferences.isDetailsCreated(context));
        // This key is read back only when version is at least 180.
        jsonExport.put("pref_key_reminder_view", AppPreferences.getReminderView(context));

        // Serialising and storing the object is left to the caller, and JSONException from put
        // propagates to it.
        return jsonExport;
    }

    /**
     * Returns true only when every key read below is present and of a usable type. The first
     * missing or mistyped key throws, which ends the import and returns false. Setters that
     * already ran keep their new values, so a failed import can leave settings partly changed.
     * version decides which later keys are expected.
     */
    public static boolean importSettings(Context context, JSONObject options, int version) {

        // Import settings from a JSON Object

        try {
            AppPreferences.setSyncEnabled(context, true);  // Importing always re-enables sync
            // org.json getBoolean accepts a JSON boolean or the strings "true" and "false" in any
            // case. Any other value, or a missing key, throws JSONException.
            AppPreferences.setSyncOnClose(context, options.getBoolean("pref_key_sync_on_close"));
            AppPreferences.setSyncWifiOnly(context, options.getBoolean("pref_key_sync_wifi_only"));
            AppPreferences.setTheme(context, options.getInt("pref_key_theme"));
            AppPreferences.setSwipeToDeleteEnabled(context, options.getBoolean("pref_key_swipe_to_delete_enabled"));
            AppPreferences.setShowQuickAdd(context, options.getBoolean("pref_key_show_quick_add"));
            AppPreferences.setMultiLineQuickAdd(context, options.getBoolean("pref_key_multi_line_quick_add"));
            AppPreferences.setKeepScreenOn(context, options.getBoolean("pref_key_keep_screen_on"));
            AppPreferences.setVibrateUi(context, options.getBoolean("pref_key_vibrate_ui"));
            AppPreferences.setFontSize(context, options.getInt("pref_key_font_size"));
            // Read as a long to match setDefaultList. A fractional number such as 3.9 is truncated
            // to 3 by getLong.
            AppPreferences.setDefaultList(context, options.getLong("pref_key_default_list"));
            AppPreferences.setRemoveDeletedItemsDays(context, options.getInt("pref_key_remove_deleted_items_days"));
            AppPreferences.setShowMenuOnBack(context, options.getBoolean("pref_key_show_menu_on_back"));
            AppPreferences.setShowMenuOnOpen(context, options.getBoolean("pref_key_show_menu_on_open"));
            AppPreferences.setSortCompleted(context, options.getBoolean("pref_key_sort_completed"));
            // The value is read as an int and passed on as text. For example, an exported 2 or "2"
            // is stored as the string "2", while a non-numeric string throws.
            AppPreferences.setListViewMode(context, String.valueOf(options.getInt("pref_key_list_view_mode")));
            AppPreferences.setTaskPadding(context, options.getInt("pref_key_task_padding"));
            AppPreferences.setTagSize(context, String.valueOf(options.getInt("pref_key_tag_size")));
            // The key comes from MessagingStrings.deleteConfirmationKey, whereas exportSettings
            // writes the literal pref_key_delete_confirmation.
            AppPreferences.setDeleteConfirmation(context, options.getBoolean(MessagingStrings.deleteConfirmationKey));
            AppPreferences.setAutoLink(context, options.getBoolean("pref_key_auto_link"));
            AppPreferences.setAutoLinkTextColor(context, options.getInt("pref_key_auto_link_text_color"));
            AppPreferences.setShowListColor(context, options.getBoolean("pref_key_show_list_color"));
            AppPreferences.setMenuListInfo(context, options.getInt("pref_key_menu_list_info"));
            AppPreferences.setSubTaskListHeading(context, options.getInt("pref_key_sub_task_list_heading"));
            AppPreferences.setInsertNewTasks(context, options.getBoolean("pref_key_insert_new_tasks"));
            AppPreferences.setInsertNewSubTasks(context, options.getBoolean("pref_key_insert_new_sub_tasks"));
            // The key comes from IzZCYPlojVQInL.MCKfCoIXadWw, whereas exportSettings writes the
            // literal pref_key_notes_view.
            AppPreferences.setNotesView(context, options.getInt(IzZCYPlojVQInL.MCKfCoIXadWw));
            AppPreferences.setVerboseDateTime(context, options.getBoolean("pref_key_verbose_date_time"));
            AppPreferences.setShowCompleteDate(context, options.getBoolean("pref_key_show_complete_date"));
            AppPreferences.setStrikethroughCompleted(context, options.getBoolean("pref_key_strikethrough_completed"));
            AppPreferences.setSubTasksCompleteTask(context, options.getBoolean("pref_key_sub_tasks_complete_task"));
            AppPreferences.setSubTasksExpandDefault(context, options.getBoolean("pref_key_sub_tasks_expand_default"));
            AppPreferences.setRemindersEnabled(context, options.getBoolean("pref_key_enable_reminders"));
            AppPreferences.setDefaultReminderType(context, options.getInt("pref_key_default_reminder_type"));
            AppPreferences.setDefaultPriority(context, options.getInt("pref_key_default_priority"));
            AppPreferences.setDuplicateOnComplete(context, options.getBoolean("pref_key_duplicate_on_complete"));
            AppPreferences.setAutoIncrementReminder(context, options.getBoolean("pref_key_auto_increment_reminder"));
            AppPreferences.setAddFromNotification(context, options.getBoolean("pref_key_add_from_notification"));
            AppPreferences.setDefaultAddFromList(context, options.getLong("pref_key_default_add_from_list"));
            AppPreferences.setCompleteClearsNotification(context, options.getBoolean("pref_key_complete_clears_notification"));
            AppPreferences.setNotificationPersistent(context, options.getBoolean("pref_key_notification_persistent"));
            AppPreferences.setNotificationVibrate(context, options.getBoolean("pref_key_notification_vibrate"));
            AppPreferences.setNotificationLed(context, options.getBoolean("pref_key_notification_led"));
            AppPreferences.setAlarmDuration(context, options.getInt("pref_key_alarm_duration"));
            AppPreferences.setCustomSnoozeDuration(context, options.getInt("pref_key_custom_snooze_duration"));
            AppPreferences.setMuteAlarmOnCall(context, options.getBoolean("pref_key_mute_alarm_on_call"));

            // Keys that older exports do not contain are read only for newer versions

            if (version >= 149) {
                // Worked case: with version 160, this block runs, but the 177 and 180 blocks are
                // skipped. The detail and reminder view preferences then keep their current values
                // instead of failing on absent keys.
                AppPreferences.setAutoNumberTasks(context, options.getBoolean("pref_key_auto_number_tasks"));
                AppPreferences.setAutoNumberSubTasks(context, options.getBoolean("pref_key_auto_number_sub_tasks"));
            }

            if (version >= 177) {
                AppPreferences.setDetailsNotes(context, options.getBoolean("pref_key_details_notes"));
                AppPreferences.setDetailsAttachment(context, options.getBoolean("pref_key_details_attachment"));
                AppPreferences.setDetailsSubTasks(context, options.getBoolean("pref_key_details_sub_tasks"));
                AppPreferences.setDetailsTags(context, options.getBoolean("pref_key_details_tags"));
                AppPreferences.setDetailsPriority(context, options.getBoolean("pref_key_details_priority"));
                AppPreferences.setDetailsHighlight(context, options.getBoolean("pref_key_details_highlight"));
                // The key comes from wqwVHjefvxVfF.EXiqXQD, whereas exportSettings writes the
                // literal pref_key_details_created.
                AppPreferences.setDetailsCreated(context, options.getBoolean(wqwVHjefvxVfF.EXiqXQD));
            }

            if (version >= 180) {
                // With version 180 or above, all three gated blocks run, which covers every
                // preference key exportSettings writes.
                AppPreferences.setReminderView(context, options.getInt("pref_key_reminder_view"));
            }

            return true;

        } catch (JSONException exc) {
            // The exception is logged rather than rethrown, so callers learn of failure only
            // through the false result.
            Log.e("appSettingsActivity", "setJSONSettings", exc);
            return false;
        }
    }

    // endregion
}
