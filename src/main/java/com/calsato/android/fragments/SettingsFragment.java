/*
 * Builds the settings screen from a preference XML resource, attaches a listener to each
 * preference, and runs backup, restore, CSV export, account deletion and several info dialogs.
 * onCreate hides rows that do not apply to the user's premium state, battery exemption or Android
 * version. Most handlers log an analytics event, often set RESULT_OK so the caller sees a change,
 * and return a value the preference framework acts on. Backup and export pass a write-permission
 * check, then either open a system document picker whose answer comes back through
 * onActivityResult, or write to the public Downloads folder. Restore first runs an
 * InAppPurchaseQuery, falls back to UserLoader, and then reads JSON that importBackupJson merges
 * record by record using ids and modified times. Repositories are created lazily and shared
 * through private getters.
 */
package com.calsato.android.fragments;

import B2.Zdow.oGgqh;

import O.URx.ZSoaUZLq;

import T2.kYm.rNZl;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.SubTaskListAdapter;
import app.subtasks.TaskListPickerAdapter;
import app.sync.AccountDeleter;
import app.sync.ServerProbe;
import app.sync.SyncManager;
import app.sync.UserLoader;

import billing.InAppPurchaseQuery;

import com.android.circlecolorview.Zw.FoNxA;
import com.calsato.android.R;
import com.flask.colorpicker.ColorPickerPreference;
import com.flask.colorpicker.slider.strings.SliderStrings;
import com.google.android.material.bottomsheet.messages.BottomSheetStrings;
import com.google.android.material.textview.strings.MiscStrings;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.dbm.MessagingStrings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calsato.android.activities.MainActivity;
import com.calsato.android.activities.SettingsActivity;
import com.calsato.android.activities.SubscriptionActivity;
import com.calsato.android.activities.SubscriptionPromoActivity;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.NumberPickerPreference;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.NotificationHelper;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;

import responses.ProbeResponse;
import responses.UserResponse;

import j0.wete.BAEERxbLdVL;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.chrono.strings.uESkkIADdLIeMY;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.AppStrings;

import app.constants2.StringConstants;

/**
 * Also serves as the callback for three asynchronous helpers: AccountDeleter answers through
 * onResult, ServerProbe through onProbe, and UserLoader through onUser or onSignInFailed. Each
 * callback touches dialogs, toasts or getActivity(), so it relies on the fragment still being
 * attached when the answer arrives.
 */
public class SettingsFragment extends PreferenceFragment implements AccountDeleter.DeleteCallback, ServerProbe.ProbeCallback, UserLoader.UserCallback {
    /**
     * Same object as this. It is handed to UserLoader and ServerProbe as their callback from
     * inside a method reference and a dialog button handler.
     */
    private final SettingsFragment self = this;
    /**
     * Host activity, captured in onCreate. Every later handler uses it for preferences, resources,
     * dialogs, toasts and repositories, so nothing here may run before onCreate.
     */
    private Context context;
    /**
     * Intent that started the host activity. It is returned as result data along with RESULT_OK,
     * and restartMainActivity pushes it again above a new main activity so the settings screen
     * reappears after a restart.
     */
    private Intent launchIntent;
    /**
     * Each handler logs one event here. Boolean settings send their state under a value key, list
     * settings send the parsed int, and click-only entries send no bundle.
     */
    private FirebaseAnalytics analytics;
    /**
     * Non-cancelable spinner shown while account deletion runs. Only onResult dismisses it.
     */
    private AlertDialog progressDialog;
    /**
     * Non-cancelable please-wait dialog shown while restore eligibility is checked.
     * handleBackupList dismisses it when the list is non-empty; otherwise onUser or onSignInFailed
     * does.
     */
    private AlertDialog loadingDialog;
    /**
     * Tells onRequestPermissionsResult which flow asked under request code 1, since backup and
     * restore share that code. requestBackupPermission sets it to true for a JSON backup, and
     * startRestoreFlow sets it to false for a restore.
     */
    private boolean exportPending;
    /**
     * The five repositories start out null and are created on first use by the getters near the
     * end of the class. Read them only through those getters, never through the fields.
     */
    private TaskListRepo taskListRepo = null;
    private SubTaskListRepo subTaskListRepo = null;
    private TaskRepo taskRepo = null;
    private SubTaskRepo subTaskRepo = null;
    private TagRepo tagRepo = null;

    /**
     * Wires every preference in one pass. Each findPreference result is used without a null check,
     * so every key looked up below must exist in R.xml.settings, or onCreate throws a
     * NullPointerException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the host activity, which is already attached when onCreate runs.
        // Later handlers reuse them rather than calling getActivity() for the context.
        this.context = getActivity();
        this.launchIntent = getActivity().getIntent();
        this.analytics = FirebaseAnalytics.getInstance(this.context);

        // Preferences must be inflated from the XML before any findPreference call below, because
        // those lookups search only the inflated hierarchy.
        addPreferencesFromResource(R.xml.settings);
        PreferenceCategory premiumCategory = (PreferenceCategory) findPreference("pref_key_premium");
        Preference premiumAccount = findPreference("pref_key_premium_account");
        // The stored email becomes the account row's summary. This is set even for free users,
        // whose account row is removed a few lines down.
        premiumAccount.setSummary(AppPreferences.getUserEmail(this.context));
        Preference premiumSync = findPreference("pref_key_sync");
        // Listeners are attached before the premium split, so rows removed below are simply
        // detached along with their unused listeners.
        premiumSync.setOnPreferenceClickListener(this::onSyncToggled);
        Preference premiumSyncOnClose = findPreference("pref_key_sync_on_close");
        premiumSyncOnClose.setOnPreferenceClickListener(this::onSyncOnCloseToggled);
        Preference premiumSyncWifi = findPreference("pref_key_sync_wifi_only");
        premiumSyncWifi.setOnPreferenceClickListener(this::onSyncWifiOnlyToggled);
        Preference premiumLastSync = findPreference("pref_key_last_sync");
        premiumLastSync.setSummary(Utils.getLastSyncSummary(this.context, true));
        Preference premiumPremium = findPreference(uESkkIADdLIeMY.rJTCVFPNYEv);
        premiumPremium.setOnPreferenceClickListener(this::onPremiumUpgradeClicked);
        Preference premiumHelp = findPreference("pref_key_premium_help");
        premiumHelp.setOnPreferenceClickListener(this::onPremiumHelpClicked);
        Preference premiumLogout = findPreference("pref_key_logout");
        premiumLogout.setOnPreferenceClickListener(this::onDeleteAccountClicked);
        // Premium users lose only the upgrade row. Free users lose the account, the three sync
        // rows, the last-sync row and the logout row, leaving the upgrade and help rows. The help
        // row stays in both cases.
        if (Utils.isPremium(this.context)) {
            premiumCategory.removePreference(premiumPremium);
        } else {
            premiumCategory.removePreference(premiumAccount);
            premiumCategory.removePreference(premiumSync);
            premiumCategory.removePreference(premiumSyncOnClose);
            premiumCategory.removePreference(premiumSyncWifi);
            premiumCategory.removePreference(premiumLastSync);
            premiumCategory.removePreference(premiumLogout);
        }

        Preference battery = findPreference("pref_key_battery_optimisation");
        battery.setOnPreferenceClickListener(this::onBatteryOptimisationClicked);
        PreferenceCategory storageCategory = (PreferenceCategory) findPreference("pref_key_storage_app");
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // The battery row stays visible only while the app is still subject to battery
        // optimisation. Once the package is exempt there is nothing left to request. If
        // PowerManager is unavailable, the row stays.
        if (null != powerManager && powerManager.isIgnoringBatteryOptimizations(this.context.getPackageName())) {
            storageCategory.removePreference(battery);
        }

        Preference quickAdd = findPreference("pref_key_show_quick_add");
        quickAdd.setOnPreferenceClickListener(this::onQuickAddChanged);

        Preference autoLink = findPreference("pref_key_auto_link");
        autoLink.setOnPreferenceClickListener(this::onAutoLinkChanged);

        Preference showListColor = findPreference("pref_key_show_list_color");
        showListColor.setOnPreferenceClickListener(this::onShowListColorChanged);

        Preference verboseDateTime = findPreference("pref_key_verbose_date_time");
        verboseDateTime.setOnPreferenceClickListener(this::onVerboseDateTimeToggled);

        Preference autoNumberTasks = findPreference(uESkkIADdLIeMY.oWCijKCOs);
        autoNumberTasks.setOnPreferenceClickListener(this::onAutoNumberTasksChanged);

        Preference autoNumberSubTasks = findPreference("pref_key_auto_number_sub_tasks");
        autoNumberSubTasks.setOnPreferenceClickListener(this::onAutoNumberSubTasksChanged);

        // List preferences store their values as strings. Each lambda passes the typed
        // ListPreference to its handler, and the handler turns the parsed value back into a label
        // for the summary.
        ListPreference theme = (ListPreference) findPreference("pref_key_theme");
        theme.setOnPreferenceChangeListener((pref, newValue) -> onThemeChanged(theme, pref, newValue));
        // The initial summary is the label of the stored value. getEntry returns null when the
        // stored value matches no entry, which leaves the summary empty.
        theme.setSummary(theme.getEntry());

        ColorPickerPreference linkColor = (ColorPickerPreference) findPreference("pref_key_auto_link_text_color");
        linkColor.setOnPreferenceClickListener(this::onAutoLinkColorSettingChanged);

        // The show-calendar switch is handled by onDefaultListChanged, which creates or removes
        // the calendar list to match the new switch state.
        Preference showCalendar = findPreference("pref_key_show_calendar");
        showCalendar.setOnPreferenceClickListener(this::onDefaultListChanged);

        Preference defaultList = findPreference("pref_key_default_list");
        defaultList.setOnPreferenceClickListener(this::onDefaultListClicked);
        // The summary is filled now with the title of the stored default list. Passing the
        // preference that was just found saves a second lookup; later refreshes pass null instead.
        this.refreshDefaultListSummary(defaultList);

        Preference defaultAddFromList = findPreference("pref_key_default_add_from_list");
        defaultAddFromList.setOnPreferenceClickListener(this::onDefaultAddFromListClicked);
        // Same pattern as the default list, but for sub-task lists. The stored id is resolved
        // through SubTaskListRepo.
        this.refreshDefaultAddFromListSummary(defaultAddFromList);

        NumberPickerPreference removeDeletedItems = (NumberPickerPreference) findPreference("pref_key_remove_deleted_items_days");
        // Number pickers deliver an Integer rather than a String, so their handlers cast the value
        // directly instead of parsing it.
        removeDeletedItems.setOnPreferenceChangeListener(this::onRemoveDeletedChanged);

        Preference sortCompleted = findPreference("pref_key_sort_completed");
        sortCompleted.setOnPreferenceClickListener(this::onMoveCompletedChanged);

        Preference confirmDelete = findPreference("pref_key_delete_confirmation");
        confirmDelete.setOnPreferenceClickListener(this::onConfirmDeleteChanged);

        Preference swipeToDelete = findPreference("pref_key_swipe_to_delete_enabled");
        swipeToDelete.setOnPreferenceClickListener(this::onSwipeToDeleteChanged);

        Preference keepScreenOn = findPreference("pref_key_keep_screen_on");
        keepScreenOn.setOnPreferenceClickListener(this::onKeepScreenOnChanged);

        Preference vibrateUi = findPreference("pref_key_vibrate_ui");
        vibrateUi.setOnPreferenceClickListener(this::onVibrateUiChanged);

        ListPreference fontSize = (ListPreference) findPreference("pref_key_font_size");
        // Font size goes through onDefaultViewChanged, which takes its labels from
        // font_size_entries. The XML values must therefore be the positions 0, 1, 2 and so on in
        // that array.
        fontSize.setOnPreferenceChangeListener((pref, newValue) -> onDefaultViewChanged(fontSize, pref, newValue));
        fontSize.setSummary(fontSize.getEntry());

        Preference showMenuOnBack = findPreference("pref_key_show_menu_on_back");
        showMenuOnBack.setOnPreferenceClickListener(this::onShowMenuOnBackChanged);

        Preference showMenuOnOpen = findPreference("pref_key_show_menu_on_open");
        showMenuOnOpen.setOnPreferenceClickListener(this::onShowMenuOnOpenChanged);

        Preference duplicateOnComplete = findPreference("pref_key_duplicate_on_complete");
        duplicateOnComplete.setOnPreferenceClickListener(this::onDuplicateOnCompleteChanged);

        ListPreference menuListInfo = (ListPreference) findPreference("pref_key_menu_list_info");
        menuListInfo.setOnPreferenceChangeListener((pref, newValue) -> onMenuListInfoChanged(menuListInfo, pref, newValue));
        menuListInfo.setSummary(menuListInfo.getEntry());

        ListPreference subTaskListHeading = (ListPreference) findPreference("pref_key_sub_task_list_heading");
        subTaskListHeading.setOnPreferenceChangeListener((pref, newValue) -> onSubTaskListHeadingChanged(subTaskListHeading, pref, newValue));
        subTaskListHeading.setSummary(subTaskListHeading.getEntry());

        ListPreference insertNewTasks = (ListPreference) findPreference("pref_key_insert_new_tasks");
        insertNewTasks.setOnPreferenceChangeListener((pref, newValue) -> onInsertNewTasksChanged(insertNewTasks, pref, newValue));
        insertNewTasks.setSummary(insertNewTasks.getEntry());

        ListPreference insertNewSubTasks = (ListPreference) findPreference("pref_key_insert_new_sub_tasks");
        insertNewSubTasks.setOnPreferenceChangeListener((pref, newValue) -> onInsertNewSubTasksChanged(insertNewSubTasks, pref, newValue));
        insertNewSubTasks.setSummary(insertNewSubTasks.getEntry());

        ListPreference notesView = (ListPreference) findPreference("pref_key_notes_view");
        // The notes view setting is handled by onSubTaskListViewChanged, which labels it from
        // notes_view_entries.
        notesView.setOnPreferenceChangeListener((pref, newValue) -> onSubTaskListViewChanged(notesView, pref, newValue));
        notesView.setSummary(notesView.getEntry());

        ListPreference reminderView = (ListPreference) findPreference("pref_key_reminder_view");
        reminderView.setOnPreferenceChangeListener((pref, newValue) -> onReminderViewChanged(reminderView, pref, newValue));
        reminderView.setSummary(reminderView.getEntry());

        ListPreference listViewMode = (ListPreference) findPreference("pref_key_list_view_mode");
        listViewMode.setOnPreferenceChangeListener((pref, newValue) -> onListViewModeChanged(listViewMode, pref, newValue));
        listViewMode.setSummary(listViewMode.getEntry());

        NumberPickerPreference taskPadding = (NumberPickerPreference) findPreference("pref_key_task_padding");
        taskPadding.setOnPreferenceChangeListener(this::onTaskPaddingChanged);

        ListPreference tagSize = (ListPreference) findPreference("pref_key_tag_size");
        // Tag size is handled by onPriorityViewChanged, which labels it from the preference's own
        // entries rather than from a separate array resource.
        tagSize.setOnPreferenceChangeListener((pref, newValue) -> onPriorityViewChanged(tagSize, pref, newValue));
        tagSize.setSummary(tagSize.getEntry());

        Preference showCompleteDate = findPreference("pref_key_show_complete_date");
        showCompleteDate.setOnPreferenceClickListener(this::onShowCompletedDateChanged);

        Preference strikethroughCompleted = findPreference("pref_key_strikethrough_completed");
        strikethroughCompleted.setOnPreferenceClickListener(this::onStrikethroughChanged);

        Preference subTasksCompleteTask = findPreference("pref_key_sub_tasks_complete_task");
        subTasksCompleteTask.setOnPreferenceClickListener(this::onSubTasksCompleteTaskChanged);

        Preference subTasksExpandDefault = findPreference("pref_key_sub_tasks_expand_default");
        subTasksExpandDefault.setOnPreferenceClickListener(this::onSubTasksExpandDefaultChanged);

        Preference triggerAlarms = findPreference("pref_key_enable_reminders");
        triggerAlarms.setOnPreferenceClickListener(this::onEnableRemindersChanged);

        ListPreference defaultReminderType = (ListPreference) findPreference("pref_key_default_reminder_type");
        defaultReminderType.setOnPreferenceChangeListener((pref, newValue) -> onDefaultReminderTypeChanged(defaultReminderType, pref, newValue));
        defaultReminderType.setSummary(defaultReminderType.getEntry());

        // The initial summary comes from getEntry, but after a change the label is looked up
        // through Utils.getPriorityIndex. The two paths must agree on the order of
        // task_priority_txt.
        ListPreference defaultPriority = (ListPreference) findPreference("pref_key_default_priority");
        defaultPriority.setOnPreferenceChangeListener((pref, newValue) -> onDefaultPrioritySelected(defaultPriority, pref, newValue));
        defaultPriority.setSummary(defaultPriority.getEntry());

        Preference autoIncrement = findPreference(MiscStrings.autoIncrementReminderKey);
        autoIncrement.setOnPreferenceClickListener(this::onAutoIncrementChanged);

        Preference addFromNotification = findPreference("pref_key_add_from_notification");
        addFromNotification.setOnPreferenceClickListener(this::onAddFromNotificationChanged);

        Preference completeClearsNotification = findPreference("pref_key_complete_clears_notification");
        completeClearsNotification.setOnPreferenceClickListener(this::onCompleteClearsNotificationChanged);

        // The notification category holds both the old ringtone picker and the new channel link,
        // for both the sound and the alarm. Exactly one row from each pair is removed below,
        // chosen by platform version.
        RingtonePreference notificationSound = (RingtonePreference) findPreference("pref_key_notification_sound");
        Preference notificationSoundNew = findPreference("pref_key_notification_sound_new");
        PreferenceCategory notificationCategory = (PreferenceCategory) findPreference("pref_key_storage_notification");
        // From Android O on, sounds are configured per notification channel, so the in-app picker
        // is removed and the row opens the system channel settings. Older versions keep the
        // picker, its change listener and its title summary.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationCategory.removePreference(notificationSound);
            notificationSoundNew.setOnPreferenceClickListener(this::onNotificationSoundNewSettings);
        } else {
            notificationCategory.removePreference(notificationSoundNew);
            notificationSound.setOnPreferenceChangeListener((pref, newValue) -> onNotificationSoundChanged(notificationSound, pref, newValue));

            // hasReadStoragePermission also requests the permission when it is missing, so opening
            // this screen can show a permission prompt. Until the permission is granted, the
            // summary stays empty.
            if (hasReadStoragePermission()) {
                // The stored value is a ringtone URI string. RingtoneManager resolves it and
                // returns null when it cannot, and the else branch then shows an empty summary.
                Ringtone notification = RingtoneManager.getRingtone(this.context, Uri.parse(AppPreferences.getNotificationSoundUri(this.context)));
                if (notification != null) {
                    notificationSound.setSummary(notification.getTitle(this.context));
                } else {
                    notificationSound.setSummary("");
                }
            } else {
                notificationSound.setSummary("");
            }
        }

        RingtonePreference alarmSound = (RingtonePreference) findPreference("pref_key_notification_alarm_sound");
        Preference alarmSoundNew = findPreference("pref_key_notification_alarm_new");
        // Same split as the notification sound. The alarm sound gets its own picker on older
        // versions and its own channel link on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationCategory.removePreference(alarmSound);
            alarmSoundNew.setOnPreferenceClickListener(this::onNotificationAlarmNewSettings);
        } else {
            notificationCategory.removePreference(alarmSoundNew);
            alarmSound.setOnPreferenceChangeListener((pref, newValue) -> onAlarmSoundChanged(alarmSound, pref, newValue));

            // This permission check can prompt again when the notification sound check above was
            // already refused. The alarm summary stays empty without the permission.
            if (hasReadStoragePermission()) {
                Ringtone alarm = RingtoneManager.getRingtone(this.context, Uri.parse(AppPreferences.getAlarmSoundUri(this.context)));
                if (alarm != null) {
                    alarmSound.setSummary(alarm.getTitle(this.context));
                } else {
                    alarmSound.setSummary("");
                }
            } else {
                alarmSound.setSummary("");
            }
        }

        // Alarm duration values are not array positions. Its handler looks each value up in
        // alarm_duration_values before choosing a label.
        ListPreference alarmDuration = (ListPreference) findPreference("pref_key_alarm_duration");
        alarmDuration.setOnPreferenceChangeListener((pref, newValue) -> onAlarmDurationChanged(alarmDuration, pref, newValue));
        alarmDuration.setSummary(alarmDuration.getEntry());

        Preference customSnooze = findPreference("pref_key_custom_snooze_duration");
        customSnooze.setOnPreferenceClickListener(this::onCustomSnoozeClicked);

        Preference backup = findPreference(FoNxA.qPg);
        backup.setOnPreferenceClickListener(this::onBackupClicked);

        Preference restore = findPreference("pref_key_restore");
        restore.setOnPreferenceClickListener(this::onRestoreSelected);

        Preference export = findPreference("pref_key_export_csv");
        export.setOnPreferenceClickListener(this::onExportCsvSelected);

        Preference youtube = findPreference("pref_key_youtube");
        youtube.setOnPreferenceClickListener(this::onYoutubeClicked);

        Preference instagram = findPreference("pref_key_instagram");
        instagram.setOnPreferenceClickListener(this::onInstagramClicked);

        Preference feedback = findPreference(MessagingStrings.feedbackKey);
        feedback.setOnPreferenceClickListener(this::onFeedbackClicked);

        Preference shareTasksApp = findPreference("pref_key_share_tasks_app");
        shareTasksApp.setOnPreferenceClickListener(this::onShareClicked);

        Preference privacy = findPreference("pref_key_privacy_policy");
        privacy.setOnPreferenceClickListener(this::onPrivacyClicked);

        Preference about = findPreference("pref_key_about_version");
        // The version string is a literal both here and in showAboutDialog. Change the two
        // together, or the row and the dialog will disagree.
        about.setSummary("3.19.3");
        about.setOnPreferenceClickListener(this::onAboutClicked);
    }

    /**
     * Colors the root view from the stored theme. Theme 1 uses the light settings color, theme 2
     * the dark one, and any other value leaves the layout's own background unchanged.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        if (null != view) {
            int theme = AppPreferences.getTheme(this.context);
            switch (theme) {
                case 1:
                    view.setBackgroundColor(getResources().getColor(R.color.settings_background_light));
                    break;
                case 2:
                    view.setBackgroundColor(getResources().getColor(R.color.settings_background_dark));
                    break;
            }
        }
    }

    private boolean onSyncToggled(Preference preference) {
        Bundle bundle = new Bundle();
        // Two-state preferences flip and store their value before click listeners run. This read
        // gives the new state, provided AppPreferences reads this preference's key.
        boolean isChecked = AppPreferences.isSyncEnabled(this.context);
        // The logged value is the state after the click, and the code below branches on the same
        // value.
        bundle.putBoolean("value", isChecked);
        this.analytics.logEvent("setting_sync", bundle);
        // RESULT_OK with the launch intent tells the screen that opened settings that something
        // changed. Most handlers below do the same thing.
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);
        // Only turning sync on starts an immediate sync. Turning it off just records the change
        // and sends the result.
        if (isChecked) {
            new SyncManager(this.context, null, true).sync(false, false, true, false);
        }
        // Returning false leaves any further click handling to the preference framework. The
        // switch has already stored its new value by this point.
        return false;
    }

    private boolean onSyncOnCloseToggled(Preference preference) {
        Bundle bundle = new Bundle();
        // Same pattern as the main sync switch, but nothing runs right away. The stored flag is
        // read later by whatever performs sync when the app closes.
        boolean isChecked = AppPreferences.isSyncOnClose(this.context);
        bundle.putBoolean("value", isChecked);
        this.analytics.logEvent("setting_sync_on_close", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onSyncWifiOnlyToggled(Preference preference) {
        Bundle bundle = new Bundle();
        // Only logs and flags the result. The Wi-Fi restriction takes effect wherever sync
        // conditions are checked, not here.
        boolean isChecked = AppPreferences.isSyncWifiOnly(this.context);
        bundle.putBoolean("value", isChecked);
        this.analytics.logEvent("setting_sync_wifi_only", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onPremiumUpgradeClicked(Preference preference) {
        this.analytics.logEvent("settings_premium_upgrade", null);
        // During the promo window the promo subscription screen opens instead of the normal one.
        // Request code 14 makes onActivityResult restart the main activity when that screen
        // returns, whatever its result.
        Class<?> subscriptionClass = TaskDates.isInPromoWindow() ? SubscriptionPromoActivity.class : SubscriptionActivity.class;
        Intent intent = new Intent(this.context, subscriptionClass);
        startActivityForResult(intent, 14);
        // The result is set before the subscription screen comes back, so the caller sees a change
        // even if no purchase is made.
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onPremiumHelpClicked(Preference preference) {
        this.analytics.logEvent("setting_premium_help", null);
        // Opens a help web page in whatever app handles ACTION_VIEW for that address.
        openPremiumHelp();
        return false;
    }

    private boolean onDeleteAccountClicked(Preference preference) {
        this.analytics.logEvent("setting_delete_account", null);
        // Only shows the confirmation dialog. Deletion starts in onDeleteUserConfirmedAction, and
        // its outcome arrives in onResult.
        showDeleteAccountDialog();
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onBatteryOptimisationClicked(Preference preference) {
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            analytics.logEvent("setting_battery_optimisation", null);
            // Opens the system prompt that asks to exempt this package from battery optimisation.
            // The package: URI tells the prompt which app it concerns. Because onCreate hides this
            // row once the app is exempt, the prompt appears only while optimisation applies.
            startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + context.getPackageName())));
        }
        return false;
    }

    private boolean onQuickAddChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // The flag is read back from AppPreferences, so this logs the state the checkbox has just
        // stored.
        bundle.putBoolean("value", AppPreferences.isShowQuickAdd(this.context));
        this.analytics.logEvent("setting_quick_add", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onAutoLinkChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Auto-linking affects how text is rendered elsewhere, so RESULT_OK is sent to let the
        // calling screen redraw.
        bundle.putBoolean("value", AppPreferences.isAutoLink(this.context));
        this.analytics.logEvent("setting_auto_link", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onAutoLinkColorSettingChanged(Preference preference) {
        // The color picker's own dialog handles the choice. Returning false leaves that dialog's
        // behaviour to the framework, and this handler only logs the click and flags the result.
        this.analytics.logEvent("setting_auto_link_color_changed", null);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onShowListColorChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Logged as the post-click state, followed by the usual RESULT_OK.
        bundle.putBoolean("value", AppPreferences.isShowListColor(this.context));
        this.analytics.logEvent("setting_show_list_color", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onVerboseDateTimeToggled(Preference preference) {
        Bundle bundle = new Bundle();
        // The logged value is the state after the click, read back from AppPreferences.
        bundle.putBoolean("value", AppPreferences.isVerboseDateTime(this.context));
        this.analytics.logEvent("setting_verbose_date_time", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onAutoNumberTasksChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Auto-numbering changes how task rows are displayed, so the caller is told to refresh.
        bundle.putBoolean("value", AppPreferences.isAutoNumberTasks(this.context));
        this.analytics.logEvent("setting_auto_number_tasks", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onAutoNumberSubTasksChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Same as task numbering, but for sub-task rows.
        bundle.putBoolean("value", AppPreferences.isAutoNumberSubTasks(this.context));
        this.analytics.logEvent("setting_auto_number_sub_tasks", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onDefaultListChanged(Preference preference) {
        // The calendar switch's state decides whether the fixed calendar list exists. The event
        // name comes from a shared constant.
        boolean isChecked = AppPreferences.isShowCalendar(this.context);

        Bundle bundle = new Bundle();
        bundle.putBoolean("value", isChecked);
        this.analytics.logEvent(oGgqh.hucsHc, bundle);
        // Showing the calendar creates its list if it is absent; hiding it deletes both records
        // stored under the fixed id. Repeated toggles stay consistent because both directions
        // check for existing records first.
        if (isChecked) {
            ensureDefaultList();
        } else {
            removeDefaultList();
        }
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    // 613396800000L is the fixed id of the calendar list
    private void ensureDefaultList() {
        // Existence is checked on the sub-task list only. When one with the fixed id exists,
        // nothing is created; otherwise a task list and its filtered sub-task list are both added.
        SubTaskListRepo repo = getSubTaskListRepo();
        SubTaskList existing = repo.getBySubTaskListId(613396800000L);
        if (null == existing) {
            // The new task list takes the localized calendar title and the primary app color, and
            // uses the same fixed id the lookup above used.
            TaskList list = new TaskList(getString(R.string.title_calendar), 613396800000L,
                    ContextCompat.getColor(this.context, R.color.colorPrimary), 9);
            list.setListType(1);
            getTaskListRepo().create(list);

            // The sub-task list is built from the new task list, then forced onto the same fixed
            // id and marked to show the calendar. This lets removeDefaultList and the lookup above
            // find both records by one id.
            SubTaskList defaultList = SubTaskList.getDefaultFilteredList(list);
            defaultList.setSubTaskListId(613396800000L);
            defaultList.setShowCalendar(true);
            repo.create(defaultList);
        }
    }

    /**
     * Deletes in the reverse order of creation, sub-task list first. Each delete is skipped when
     * its record is missing, so calling this when the calendar list was never created does
     * nothing.
     */
    private void removeDefaultList() {
        SubTaskListRepo subTaskListRepo = getSubTaskListRepo();
        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(613396800000L);
        if (null != subTaskList) {
            subTaskListRepo.delete(subTaskList, true);
        }
        TaskListRepo taskListRepo = getTaskListRepo();
        TaskList taskList = taskListRepo.getByTaskListId(613396800000L);
        if (null != taskList) {
            taskListRepo.delete(taskList, true);
        }
    }

    private boolean onDefaultViewChanged(ListPreference pref, Preference preference, Object newValue) {
        // Parsing assumes every value in the XML is a decimal integer that also serves as an index
        // into the entries array. For example, value "2" shows font_size_entries[2]. A value
        // outside the array throws ArrayIndexOutOfBoundsException.
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent(FoNxA.Ghn, bundle);

        String[] sortViewEntries = getResources().getStringArray(R.array.font_size_entries);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        // Returning true lets the framework persist the new value. Returning false would discard
        // it, and the summary set above would then be wrong.
        return true;
    }

    private boolean onDefaultListClicked(Preference preference) {
        this.analytics.logEvent(FoNxA.aRfH, null);
        // showPremiumPicker opens the task-list chooser. The selection is saved later by
        // setDefaultTaskList, so nothing is stored at this point.
        showPremiumPicker();

        return false;
    }

    private boolean onDefaultAddFromListClicked(Preference preference) {
        analytics.logEvent("setting_default_add_from_list_changed", null);
        // Opens the sub-task list chooser. setDefaultSubTaskList stores the selection and
        // refreshes this row's summary.
        showRecyclerPicker();

        return false;
    }

    private boolean onRemoveDeletedChanged(Preference preference, Object newValue) {
        Bundle bundle = new Bundle();
        // The number picker supplies an Integer, which the cast unboxes. Unlike most handlers, no
        // RESULT_OK is sent here, and returning true lets the value be stored.
        bundle.putInt("value", (int) newValue);
        this.analytics.logEvent("setting_remove_deleted", bundle);

        return true;
    }

    private boolean onMoveCompletedChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Logs whether completed items are now moved, using the state the checkbox just stored.
        bundle.putBoolean("value", AppPreferences.isSortCompleted(this.context));
        this.analytics.logEvent("setting_move_completed", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onConfirmDeleteChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // The confirmation flag is read elsewhere when a delete happens. This handler only logs it
        // and flags the result.
        bundle.putBoolean("value", AppPreferences.isDeleteConfirmation(this.context));
        this.analytics.logEvent("setting_confirm_delete", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onSwipeToDeleteChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Swipe-to-delete changes how list rows respond to gestures, so the caller is told to
        // refresh.
        bundle.putBoolean("value", AppPreferences.isSwipeToDeleteEnabled(this.context));
        this.analytics.logEvent("setting_swipe_to_delete", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onKeepScreenOnChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // The caller applies the screen-on setting. Here it is only logged and flagged.
        bundle.putBoolean("value", AppPreferences.isKeepScreenOn(this.context));
        this.analytics.logEvent("setting_keep_screen_on", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onVibrateUiChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Same toggle pattern: log the stored state, set RESULT_OK, and let the framework
        // continue.
        bundle.putBoolean("value", AppPreferences.isVibrateUi(this.context));
        this.analytics.logEvent("setting_vibrate_ui", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onShowMenuOnBackChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Logs the back-button menu flag after the toggle.
        bundle.putBoolean("value", AppPreferences.isShowMenuOnBack(this.context));
        this.analytics.logEvent("setting_show_menu_on_back", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onShowMenuOnOpenChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Logs the open-menu flag after the toggle and signals the change to the caller.
        bundle.putBoolean("value", AppPreferences.isShowMenuOnOpen(this.context));
        this.analytics.logEvent("setting_show_menu_on_open", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onDuplicateOnCompleteChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Logs the duplicate-on-complete flag after the toggle.
        bundle.putBoolean("value", AppPreferences.isDuplicateOnComplete(this.context));
        this.analytics.logEvent("setting_duplicate_on_complete", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onMenuListInfoChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_menu_list_info", bundle);

        // Labels come from list_info_entries, using the parsed value as the index. The sub-task
        // heading handler below reads the same array, so both settings must keep values that line
        // up with it.
        String[] sortViewEntries = getResources().getStringArray(R.array.list_info_entries);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onSubTaskListHeadingChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_sub_list_heading", bundle);

        // This shares list_info_entries with the menu list info setting. Reordering that array
        // changes the labels of both settings.
        String[] sortViewEntries = getResources().getStringArray(R.array.list_info_entries);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onInsertNewTasksChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_insert_new_tasks", bundle);

        // New tasks and new sub-tasks share insert_position_entries. In both cases the value is
        // used directly as the index.
        String[] sortViewEntries = getResources().getStringArray(R.array.insert_position_entries);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onInsertNewSubTasksChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_insert_new_sub_tasks", bundle);

        // Same array and the same index rule as onInsertNewTasksChanged.
        String[] sortViewEntries = getResources().getStringArray(R.array.insert_position_entries);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onSubTaskListViewChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent(BAEERxbLdVL.TFzbhbgQkSgo, bundle);

        // The value indexes notes_view_entries. A value "1", for example, shows that array's
        // second label.
        String[] sortViewEntries = getResources().getStringArray(R.array.notes_view_entries);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onReminderViewChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_reminder_view", bundle);

        // The value indexes reminder_view_entries directly, so values must be 0-based positions.
        String[] sortViewEntries = getResources().getStringArray(R.array.reminder_view_entries);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onListViewModeChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_list_view", bundle);

        // The value indexes list_view_mode_entries directly.
        String[] sortViewEntries = getResources().getStringArray(R.array.list_view_mode_entries);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onTaskPaddingChanged(Preference pref, Object newValue) {
        Bundle bundle = new Bundle();
        // Task padding comes from a number picker as an Integer. It is logged and signalled like
        // the list settings, and returning true keeps the value.
        bundle.putInt("value", (int) newValue);
        this.analytics.logEvent("setting_task_padding", bundle);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    /**
     * Handles the tag size list.
     */
    private boolean onPriorityViewChanged(ListPreference pref, Preference preference, Object newValue) {
        // The value is still parsed as an int and used as an index into the entries.
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent(rNZl.wjaPb, bundle);

        // Unlike the other list handlers, labels come from the preference's own entries, so they
        // always match the dialog. The stored value must still equal its entry's position.
        CharSequence[] sortViewEntries = pref.getEntries();
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onShowCompletedDateChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Logs the show-completed-date flag as just stored.
        boolean isChecked = AppPreferences.isShowCompleteDate(this.context);
        bundle.putBoolean("value", isChecked);
        this.analytics.logEvent("setting_show_completed_date", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onStrikethroughChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Strikethrough affects how completed rows look, so RESULT_OK is sent to let the caller
        // redraw.
        boolean isChecked = AppPreferences.isStrikethroughCompleted(this.context);
        bundle.putBoolean("value", isChecked);
        this.analytics.logEvent("setting_strikethrough_completed", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onSubTasksCompleteTaskChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // The bundle key here comes from a shared constant instead of the literal used by the
        // other handlers.
        boolean isChecked = AppPreferences.isSubTasksCompleteTask(this.context);
        bundle.putBoolean(BottomSheetStrings.valueName, isChecked);
        this.analytics.logEvent("setting_sub_tasks_complete_task", bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onSubTasksExpandDefaultChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // The event name comes from a shared constant. The logged value is the stored state after
        // the click.
        boolean isChecked = AppPreferences.isSubTasksExpandDefault(this.context);
        bundle.putBoolean("value", isChecked);
        this.analytics.logEvent(StringConstants.subTasksExpandDefaultKey, bundle);
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onEnableRemindersChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Only logs. No RESULT_OK is sent, so the caller is not told that reminders changed.
        bundle.putBoolean("value", AppPreferences.isRemindersEnabled(this.context));
        this.analytics.logEvent(StringConstants.enableRemindersKey, bundle);

        return false;
    }

    private boolean onThemeChanged(ListPreference pref, Preference preference, Object newValue) {
        // The value indexes theme_entries directly. onViewCreated treats 1 and 2 as the light and
        // dark settings backgrounds.
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt(ZSoaUZLq.tVKeIjVeqrQ, value);
        this.analytics.logEvent("setting_theme", bundle);

        String[] sortViewEntries = getResources().getStringArray(R.array.theme_entries);
        pref.setSummary(sortViewEntries[value]);

        // The summary is set before the restart. restartMainActivity rebuilds the task with a new
        // main activity and the settings intent on top of it.
        restartMainActivity();

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onDefaultReminderTypeChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_default_reminder_type", bundle);

        // The value indexes reminder_recurrence_types directly.
        String[] sortViewEntries = getResources().getStringArray(R.array.reminder_recurrence_types);
        pref.setSummary(sortViewEntries[value]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onDefaultPrioritySelected(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_default_priority", bundle);

        String[] sortViewEntries = getResources().getStringArray(R.array.task_priority_txt);
        // Priority values are not positions. Utils.getPriorityIndex maps the stored value to its
        // index in task_priority_txt before the label is read.
        pref.setSummary(sortViewEntries[Utils.getPriorityIndex(this.context, value)]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onAutoIncrementChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Only logs. Like the reminders switch, this handler sends no RESULT_OK.
        bundle.putBoolean("value", AppPreferences.isAutoIncrementReminder(this.context));
        this.analytics.logEvent("setting_auto_increment", bundle);

        return false;
    }

    private boolean onShareClicked(Preference preference) {
        this.analytics.logEvent("setting_share", null);
        // shareApp builds a store link and opens the system share chooser.
        shareApp();

        return false;
    }

    private boolean onBackupClicked(Preference preference) {
        this.analytics.logEvent("setting_backup", null);
        // requestBackupPermission sets exportPending before asking, so a permission grant arriving
        // later resumes the backup rather than a restore.
        requestBackupPermission();

        return false;
    }

    private boolean onRestoreSelected(Preference preference) {
        this.analytics.logEvent("setting_restore", null);
        // The progress dialog is shown before the asynchronous query starts. handleBackupList
        // receives its list and either starts the restore or falls back to an account check, and
        // one of those paths dismisses the dialog.
        showRestoreProgress();
        new InAppPurchaseQuery(getActivity(), this::handleBackupList);

        return false;
    }

    private boolean onExportCsvSelected(Preference preference) {
        this.analytics.logEvent("setting_export_csv", null);
        // requestExportCsv either writes right away or waits for the permission result under
        // request code 3.
        requestExportCsv();
        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return false;
    }

    private boolean onCustomSnoozeClicked(Preference preference) {
        // Only logs. Returning false leaves any further click handling to the framework.
        this.analytics.logEvent("setting_custom_snooze", null);
        return false;
    }

    private boolean onAlarmDurationChanged(ListPreference pref, Preference preference, Object newValue) {
        int value = Integer.parseInt((String) newValue);
        Bundle bundle = new Bundle();
        bundle.putInt("value", value);
        this.analytics.logEvent("setting_alarm_duration", bundle);

        // Alarm duration values are not positions, so the value is looked up in
        // alarm_duration_values and its index selects the label. For example, if that array held
        // "5", "10" and "30" and 10 was chosen, index 1 selects the second entry of
        // alarm_duration_entries. An unknown value falls back to the first label.
        int index = SettingsFragment.getIndexForValue(this.context, value, R.array.alarm_duration_values);
        String[] sortViewEntries = getResources().getStringArray(R.array.alarm_duration_entries);
        pref.setSummary(sortViewEntries[index]);

        getActivity().setResult(Activity.RESULT_OK, this.launchIntent);

        return true;
    }

    private boolean onAlarmSoundChanged(RingtonePreference pref, Preference preference, Object newValue) {
        String value = (String) newValue;
        Bundle bundle = new Bundle();
        // The ringtone picker delivers the chosen URI as a string, and that string is logged as
        // is.
        bundle.putString("value", value);
        this.analytics.logEvent("setting_notification_alarm", bundle);

        // The summary becomes the ringtone's title, or empty when the URI cannot be resolved to a
        // ringtone.
        Ringtone alarm = RingtoneManager.getRingtone(this.context, Uri.parse(value));
        pref.setSummary(alarm != null ? alarm.getTitle(this.context) : "");

        return true;
    }

    private boolean onNotificationAlarmNewSettings(Preference preference) {
        this.analytics.logEvent("setting_notification_alarm_new", null);

        // Opens the system settings page for one notification channel of this app. The channel id
        // has to match the one used when the channel was created, or the page cannot show it.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, ZSoaUZLq.ycQEUqSqqH);
        startActivity(intent);

        return false;
    }

    private boolean onAddFromNotificationChanged(Preference preference) {
        // Reads the stored state after the click, but the logged event carries no value bundle.
        boolean isChecked = AppPreferences.isAddFromNotification(this.context);
        this.analytics.logEvent("setting_add_from_notification", null);

        // Shows or cancels the app's default notification right away to match the new state.
        // importBackupJson applies the same rule after restoring settings.
        if (isChecked) {
            NotificationHelper.showDefaultNotification(this.context);
        } else {
            NotificationHelper.cancelDefaultNotification(this.context);
        }

        return false;
    }

    private boolean onCompleteClearsNotificationChanged(Preference preference) {
        Bundle bundle = new Bundle();
        // Logs the stored flag. Like the other notification toggles, it sends no RESULT_OK.
        boolean isChecked = AppPreferences.isCompleteClearsNotification(this.context);
        bundle.putBoolean("value", isChecked);
        this.analytics.logEvent("setting_complete_clears_notification", bundle);

        return false;
    }

    private boolean onNotificationSoundNewSettings(Preference preference) {
        this.analytics.logEvent("setting_notification_sound_new", null);

        // Same channel settings page as for the alarm, but for a second channel. The literal id
        // must match the one given when that channel was created.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "TASKS_CHANNEL_01");
        startActivity(intent);

        return false;
    }

    private boolean onNotificationSoundChanged(RingtonePreference pref, Preference preference, Object newValue) {
        String value = (String) newValue;
        Bundle bundle = new Bundle();
        bundle.putString("value", value);
        this.analytics.logEvent("setting_notification_sound", bundle);

        // The summary is updated from the newly chosen URI, so it stays correct without reopening
        // the screen.
        Ringtone notification = RingtoneManager.getRingtone(this.context, Uri.parse(value));
        pref.setSummary(notification != null ? notification.getTitle(this.context) : "");

        return true;
    }

    private boolean onFeedbackClicked(Preference preference) {
        this.analytics.logEvent("setting_feedback", null);
        // showFeedbackDialog lists the feedback options. handleFeedbackOption acts on the position
        // of the chosen option.
        showFeedbackDialog();

        return false;
    }

    private boolean onYoutubeClicked(Preference preference) {
        this.analytics.logEvent("setting_youtube", null);
        openYoutubePlaylist();

        return false;
    }

    private boolean onInstagramClicked(Preference preference) {
        this.analytics.logEvent("setting_instagram", null);
        openInstagram();

        return false;
    }

    private boolean onPrivacyClicked(Preference preference) {
        this.analytics.logEvent("setting_privacy", null);
        openPrivacyPolicy();

        return false;
    }

    private boolean onAboutClicked(Preference preference) {
        this.analytics.logEvent("setting_about", null);
        showAboutDialog();

        return false;
    }

    private void clearUtilsCache(DialogInterface dialogInterface, int id) {
        // Button handler for the restore error dialog. It ignores its arguments and clears the
        // cache through Utils.
        Utils.clearCache(this.context);
    }

    private void requestExportCsv() {
        // Export goes ahead only when Utils.canBackup allows it. Request code 3 routes a later
        // permission grant back to startCreateCsvDocument, and when the permission is already held
        // or not needed, the document is created right away.
        if (Utils.canBackup()) {
            if (requestWriteStoragePermission(3)) {
                startCreateCsvDocument();
            }
        } else {
            showToast(getString(R.string.backup_not_available));
        }
    }

    private void openPremiumHelp() {
        // Opens a help page in whatever app handles ACTION_VIEW for web addresses.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/help/premium"));
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/legal/privacy-policy"));
        startActivity(intent);
    }

    private void shareApp() {
        // Builds a store link from the package_name string resource. It is sent as plain text
        // through a chooser titled with share_via.
        String shareBody = String.format("http://play.google.com/store/apps/details?id=%s", getResources().getText(R.string.package_name));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.share_app_subject));
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_via)));
    }

    private void openYoutubePlaylist() {
        // Opens a video playlist page through ACTION_VIEW.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLACEHOLDER_PLAYLIST_ID"));
        startActivity(intent);
    }

    private void openInstagram() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account/"));
        startActivity(intent);
    }

    private void refreshDefaultListSummary(Preference defaultList) {
        // A null argument makes the method look the preference up itself. setDefaultTaskList
        // relies on this when it refreshes after a selection.
        if (null == defaultList) {
            defaultList = findPreference(FoNxA.UIGBOSQHqD);
        }
        // When the stored id matches no task list, for example after that list was deleted, the
        // summary falls back to the all-lists label.
        TaskList list = getTaskListRepo().getByTaskListId(AppPreferences.getDefaultList(this.context));
        if (null != list) {
            defaultList.setSummary(list.getTitle());
        } else {
            defaultList.setSummary(getString(R.string.all_lists));
        }
    }

    private void refreshDefaultAddFromListSummary(Preference defaultAddFromList) {
        // A null argument means the preference is looked up by its key, as setDefaultSubTaskList
        // does.
        if (null == defaultAddFromList) {
            defaultAddFromList = findPreference("pref_key_default_add_from_list");
        }
        // If the stored id resolves to no sub-task list, the all-lists label is shown.
        SubTaskList list = getSubTaskListRepo().getBySubTaskListId(AppPreferences.getDefaultAddFromList(this.context));
        if (null != list) {
            defaultAddFromList.setSummary(list.getTitle());
        } else {
            defaultAddFromList.setSummary(getString(R.string.all_lists));
        }
    }

    private void showRatingPromptIfNeeded() {
        // Shown at most once and only to users without premium. The seen flag is set right after
        // the dialog is shown, whichever button is pressed, and Yes opens the subscription screen.
        if (!AppPreferences.hasSeenBackupUpgrade(this.context) && !Utils.isPremium(this.context)) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
            mBuilder.setTitle(getString(R.string.premium_backup_title));
            mBuilder.setMessage(getString(R.string.backup_upgrade_message));
            mBuilder.setPositiveButton(R.string.yes, this::openSubscriptionActivity);
            mBuilder.setNegativeButton(R.string.no, (dialogInterface, id) -> dialogInterface.cancel());
            AlertDialog mFeedbackDialog = mBuilder.create();
            mFeedbackDialog.setOnShowListener(dialogInterface -> {
                // Button colors are set in the show listener because AlertDialog buttons only
                // exist once the dialog has been shown.
                mFeedbackDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
                mFeedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
            });
            mFeedbackDialog.show();

            AppPreferences.setSeenBackupUpgrade(this.context, true);
        }
    }

    private void onRatePositiveClicked(DialogInterface dialogInterface, int id) {
        // Positive choice of the rate dialog: opens the rating flow through Utils and logs the
        // event.
        Utils.rateApp(this.context);
        this.analytics.logEvent("setting_show_pos_rate_ok", null);
    }

    private void onRateCancelClicked(DialogInterface dialogInterface, int id) {
        // The cancel choice only logs. The dialog closes by itself.
        this.analytics.logEvent("setting_show_pos_rate_cancel", null);
    }

    /**
     * Android versions before Q write the JSON backup straight into the Downloads file. On success
     * the path is toasted, the backup time is recorded and a share offer is shown; an IOException
     * shows only a failure toast. The upgrade prompt runs in both cases.
     */
    private void writeBackupFileAndNotify(File file) {
        try {
            // When the file is missing it is created first. When it exists, FileOutputStream
            // truncates it, so the previous backup under that name is replaced.
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                String json = buildBackupJson();
                // Written in slices of 1000 characters. For example, a 2,500-character string is
                // written as characters 0–999, 1000–1999 and 2000–2499.
                int chunk = 1000;
                for (int i = 0; i < json.length(); i += chunk) {
                    fileOutputStream.write(json.substring(i, Math.min(i + chunk, json.length())).getBytes());
                }
            } finally {
                // The finally block closes the stream even when buildBackupJson or a write throws.
                fileOutputStream.close();
            }
            showToast(String.format("%s %s", getString(R.string.export_success), file.getPath()));
            AppPreferences.saveLocalBackupTime(this.context);
            showExportDialog();
        } catch (IOException ex) {
            showToast(getString(R.string.backup_failed));
        }
        showRatingPromptIfNeeded();
    }

    /**
     * Writes the JSON backup into the document chosen with request code 1000. A missing URI, a
     * null stream or an IOException each end in a failure toast.
     */
    private void writeJsonBackupToUri(Intent resultData) {
        try {
            Uri uri = resultData.getData();
            if (null != uri) {
                // Mode "w" opens the chosen document for writing. The content resolver returns
                // null when no stream can be opened, and the else branch below handles that case.
                OutputStream outputStream = this.context.getContentResolver().openOutputStream(uri, "w");
                if (null != outputStream) {
                    try {
                        outputStream.write(buildBackupJson().getBytes());
                    } finally {
                        outputStream.close();
                    }
                    showToast(getString(R.string.export_success));
                    AppPreferences.saveLocalBackupTime(this.context);
                } else {
                    showToast(getString(R.string.backup_failed));
                }
            } else {
                showToast(getString(R.string.backup_failed));
            }
        } catch (IOException ex) {
            showToast(getString(R.string.backup_failed));
        }
        // The upgrade prompt runs after success and failure alike, just as it does on the pre-Q
        // path.
        showRatingPromptIfNeeded();
    }

    /**
     * Writes the CSV export into the document chosen with request code 1001.
     */
    private void writeBackupToUri(Intent resultData) {
        try {
            Uri uri = resultData.getData();
            if (null != uri) {
                OutputStream outputStream = this.context.getContentResolver().openOutputStream(uri, "w");
                if (null != outputStream) {
                    // writeCsvToStream closes the stream on success and shows its own toast on
                    // failure. Only success is reported here.
                    try {
                        if (writeCsvToStream(outputStream)) {
                            showToast(getString(R.string.export_success));
                        }
                    } finally {
                        outputStream.close();
                    }
                } else {
                    showToast(getString(R.string.backup_failed));
                }
            } else {
                showToast(getString(R.string.backup_failed));
            }
        } catch (IOException ex) {
            showToast(getString(R.string.backup_failed));
        }
    }

    private boolean requestWriteStoragePermission(int requestCode) {
        // From Android 13 (TIRAMISU) on, the check is skipped and callers go ahead at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            int permissionCheck = this.context.checkSelfPermission(permission);

            // Returns false right after asking. The caller must then wait for
            // onRequestPermissionsResult with the same request code to continue its flow.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission}, requestCode);
                return false;
            }
        }

        return true;
    }

    private boolean hasReadStoragePermission() {
        // Asks under request code 2 when the permission is not held. The answer arrives later, so
        // this call reports false for the current attempt.
        for (String permission : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}) {
            int permissionCheck = this.context.checkSelfPermission(permission);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{permission}, 2);
                return false;
            }
        }

        return true;
    }

    private void requestBackupPermission() {
        if (Utils.canBackup()) {
            // exportPending must be set before the request, because a grant arriving under code 1
            // reads it to choose backup over restore.
            this.exportPending = true;
            if (requestWriteStoragePermission(1)) {
                startCreateJsonDocument();
            }
        } else {
            showToast(getString(R.string.backup_not_available));
            this.exportPending = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty results array means the request was interrupted, so no flow is resumed.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // Code 1 is shared by backup and restore, and exportPending decides which one
                // resumes. Only the first result is read because each request asks for a single
                // permission. A refusal resumes nothing.
                case 1:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (exportPending) {
                            startCreateJsonDocument();
                        } else {
                            openRestoreChooser();
                        }
                    }
                    break;
                case 2:
                    boolean readStorage = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    break;
                // Code 3 comes from requestExportCsv, and a grant resumes the CSV export.
                case 3:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startCreateCsvDocument();
                    }
                    break;
            }
        }
    }

    /**
     * Shown when backup JSON cannot be parsed into objects. Yes clears the app cache through
     * clearUtilsCache, and No just closes the dialog.
     */
    private void showBackupErrorDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        mBuilder.setTitle(R.string.restore_error_title);
        mBuilder.setMessage(R.string.restore_error_message);
        mBuilder.setPositiveButton(R.string.yes, this::clearUtilsCache);
        mBuilder.setNegativeButton(R.string.no, null);
        AlertDialog mFeedbackDialog = mBuilder.create();
        mFeedbackDialog.setOnShowListener(dialogInterface -> {
            mFeedbackDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
            mFeedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        });
        mFeedbackDialog.show();
    }

    private void showDeleteAccountDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        mBuilder.setTitle(R.string.delete_account_title);
        mBuilder.setMessage(R.string.delete_account_message);
        // Delete starts the deletion and Cancel only logs. The delete button gets the delete_text
        // color to set it apart from the neutral accent.
        mBuilder.setPositiveButton(R.string.delete, this::onDeleteUserConfirmedAction);
        mBuilder.setNegativeButton(R.string.cancel, this::onDeleteUserCancelled);
        AlertDialog mFeedbackDialog = mBuilder.create();
        mFeedbackDialog.setOnShowListener(dialogInterface -> {
            mFeedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.delete_text));
            mFeedbackDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        });
        mFeedbackDialog.show();
    }

    private void onDeleteUserCancelled(DialogInterface dialogInterface, int id) {
        this.analytics.logEvent("setting_delete_user_cancel", null);
    }

    private void onDeleteUserConfirmedAction(DialogInterface dialogInterface, int id) {
        this.analytics.logEvent("setting_delete_user_ok", null);
        // AccountDeleter reports back through onResult, which dismisses the loading dialog shown
        // next.
        new AccountDeleter(this.context, this).start();
        showLoadingDialog();
    }

    private void showLoadingDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        mBuilder.setCancelable(false);
        mBuilder.setView(R.layout.dialog_loading);
        // Kept in progressDialog so that onResult can dismiss it. It is not cancelable, so it
        // stays up until that callback arrives.
        this.progressDialog = mBuilder.create();
        this.progressDialog.show();
    }

    /**
     * Offered after a pre-Q backup is written. Share sends the Downloads file, and Cancel closes
     * the dialog.
     */
    private void showExportDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        mBuilder.setTitle(getString(R.string.title_backup_saved));
        mBuilder.setMessage(getString(R.string.share_backup_message));
        mBuilder.setPositiveButton(R.string.share, this::onShareBackupClicked);
        mBuilder.setNegativeButton(R.string.cancel, (dialogInterface, id) -> dialogInterface.cancel());
        AlertDialog mFeedbackDialog = mBuilder.create();
        mFeedbackDialog.setOnShowListener(dialogInterface -> {
            mFeedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
            mFeedbackDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        });
        mFeedbackDialog.show();
    }

    private void onShareBackupClicked(DialogInterface dialogInterface, int id) {
        shareBackupFile();
    }

    private void shareBackupFile() {
        // Shares the same fixed Downloads file that the pre-Q backup writes. Nothing happens when
        // the file does not exist.
        File file = backupFileInDownloads();
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, "Download this file on your other device.  Open Tasks and click restore.");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Tasks backup file");
            // The file is attached through the URI that Utils.getFileUri produces, rather than a
            // raw file path.
            intent.putExtra(Intent.EXTRA_STREAM, Utils.getFileUri(this.context, file));
            startActivity(Intent.createChooser(intent, "Send backup file with"));
            this.analytics.logEvent("setting_backup_share", null);
        }
    }

    private void showPremiumDialog() {
        // Shown when restore is attempted but neither the purchase query nor the account check
        // allows it. It has only an acknowledge button.
        this.analytics.logEvent(SliderStrings.backupShowSupportKey, null);

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        mBuilder.setTitle(R.string.title_premium_feature);
        mBuilder.setMessage(R.string.premium_restore_message);
        mBuilder.setPositiveButton(R.string.got_it, null);
        AlertDialog mFeedbackDialog = mBuilder.create();
        mFeedbackDialog.setOnShowListener(dialogInterface ->
                mFeedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent)));
        mFeedbackDialog.show();
    }

    private void showToast(String message) {
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }

    public void showAboutDialog() {
        // Opening the about dialog also clears the stored sync-in-progress flag.
        AppPreferences.setSyncInProgress(this.context, false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {
            View view = inflater.inflate(R.layout.dialog_about, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            dialog.setIcon(ContextCompat.getDrawable(this.context, R.mipmap.ic_launcher));

            TextView version = (TextView) view.findViewById(R.id.app_version);
            // Same literal version as the about row's summary in onCreate. Keep the two in step.
            version.setText(String.format("\nVersion %s", "3.19.3"));
            TextView copyright = (TextView) view.findViewById(R.id.copyright_text);
            copyright.setText(String.format(getString(R.string.about_copyright), TaskDates.getCurrentYear()));

            TextView debugInfo = (TextView) view.findViewById(R.id.about_debug_info);
            // The debug info link first dismisses the about dialog and then opens the debug
            // dialog.
            debugInfo.setOnClickListener(view1 -> onDebugInfoDismissed(dialog, view1));

            TextView btnClose = (TextView) view.findViewById(R.id.about_close);
            btnClose.setOnClickListener(view1 -> dialog.dismiss());
            // Removing the state-list animator drops the default press animation from the close
            // text.
            btnClose.setStateListAnimator(null);
            dialog.show();
        }
    }

    private void onDebugInfoDismissed(AlertDialog dialog, View view) {
        dialog.dismiss();
        showDebugInfo();
    }

    private void showFeedbackDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        // The position of the chosen item is passed as which. handleFeedbackOption maps positions
        // 0 to 4, so feedback_options must keep that order.
        mBuilder.setItems(R.array.feedback_options, this::onFeedbackOptionSelected);
        mBuilder.setNegativeButton(R.string.cancel, null);
        mBuilder.setTitle(getString(R.string.send_feedback));
        AlertDialog mFeedbackDialog = mBuilder.create();
        mFeedbackDialog.setOnShowListener(dialogInterface ->
                mFeedbackDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent)));
        mFeedbackDialog.show();
    }

    private void onFeedbackOptionSelected(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        handleFeedbackOption(which);
    }

    private void handleFeedbackOption(int which) {
        // Position 0 rates the app, positions 1 to 3 open an email with different subjects and
        // bodies, and 4 shows the rate dialog. Only the bug report passes true to getEmailBody.
        // Other positions only log.
        switch (which) {
            case 0:
                Utils.rateApp(this.context);
                break;
            case 1:
                Utils.sendEmail(this.context, this.analytics, "email_request", "Tasks Feature Request", Utils.getEmailBody(this.context, false));
                break;
            case 2:
                Utils.sendEmail(this.context, this.analytics, "email_bug", "Tasks Issue/Bug Report", Utils.getEmailBody(this.context, true));
                break;
            case 3:
                Utils.sendEmail(this.context, this.analytics, "email_error", "Tasks Translation Error", Utils.getEmailBody(this.context, false));
                break;
            case 4:
                showRateDialog();
                break;
        }

        // The chosen position is logged for every choice, including ones the switch does not
        // handle.
        Bundle bundle = new Bundle();
        bundle.putInt("value", which);
        this.analytics.logEvent("setting_send_feedback", bundle);
    }

    /**
     * Asks the user to rate the app. Both buttons only log, and the positive button also opens the
     * rating flow.
     */
    private void showRateDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        mBuilder.setTitle(R.string.rate_title);
        mBuilder.setMessage(R.string.rate_message);
        mBuilder.setPositiveButton(R.string.rate_ok, this::onRatePositiveClicked);
        mBuilder.setNegativeButton(R.string.rate_cancel, this::onRateCancelClicked);
        AlertDialog mFeedbackDialog = mBuilder.create();
        mFeedbackDialog.setOnShowListener(dialogInterface -> {
            mFeedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
            mFeedbackDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        });
        mFeedbackDialog.show();
    }

    public void showDebugInfo() {
        this.analytics.logEvent("setting_debug_info", null);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {
            View view = inflater.inflate(R.layout.dialog_debug_info, null);
            TextView debugText = (TextView) view.findViewById(R.id.debug_info_text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(this.context.getResources().getString(R.string.debug_info_title));
            // The debug text is built from all five repositories. The getters create any that have
            // not been used yet.
            debugText.setText(Utils.getDebugInfo(this.context, getTaskListRepo(), getSubTaskListRepo(), getTaskRepo(), getSubTaskRepo(), getTagRepo()));
            builder.setView(view);
            builder.setPositiveButton(R.string.ok, null);
            // Premium users also get a Probe button, which runs ServerProbe; its answer arrives in
            // onProbe as a toast.
            if (Utils.isPremium(this.context)) {
                builder.setNeutralButton("Probe", this::startDataRestore);
            }
            AlertDialog dialog = builder.create();
            dialog.setOnShowListener(dialogInterface -> {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
            });
            dialog.show();
        }
    }

    private void handleBackupList(List<?> backupList) {
        // A non-empty list lets the restore go ahead at once. An empty list falls back to an
        // account check through UserLoader, and the loading dialog stays up until onUser or
        // onSignInFailed dismisses it.
        if (!backupList.isEmpty()) {
            if (null != this.loadingDialog) {
                this.loadingDialog.dismiss();
            }
            startRestoreFlow();
            getActivity().setResult(Activity.RESULT_OK, this.launchIntent);
        } else {
            new UserLoader(this.context, self).start();
        }
    }

    private void startRestoreFlow() {
        // Clearing exportPending first means a permission grant under code 1 resumes the restore
        // rather than a backup.
        this.exportPending = false;
        if (Utils.canRestore()) {
            // When the permission is still being requested, a toast explains why, and a later
            // grant opens the chooser through onRequestPermissionsResult.
            if (requestWriteStoragePermission(1)) {
                openRestoreChooser();
            } else {
                showToast(getString(R.string.restore_permission_needed));
            }
        } else {
            showToast(getString(R.string.restore_not_available));
        }
    }

    private void startDataRestore(DialogInterface dialog, int id) {
        // Neutral button handler of the debug dialog. It runs a ServerProbe whose answer arrives
        // in onProbe.
        new ServerProbe(this.context, self).start();
    }

    @Override
    public void onSignInFailed() {
        // The loading dialog is dismissed before the premium notice appears, so the two are never
        // shown together.
        if (null != this.loadingDialog) {
            this.loadingDialog.dismiss();
        }
        showPremiumDialog();
    }

    @Override
    public void onUser(UserResponse user) {
        if (null != this.loadingDialog) {
            this.loadingDialog.dismiss();
        }
        // A null user is treated like a failed sign-in. A user object starts the same restore flow
        // that a non-empty purchase list starts.
        if (null != user) {
            startRestoreFlow();
            getActivity().setResult(Activity.RESULT_OK, this.launchIntent);
        } else {
            showPremiumDialog();
        }
    }

    private SubTaskListRepo getSubTaskListRepo() {
        // Lazy creation means one repository instance per fragment is reused by every later call,
        // including the import and export loops.
        if (null == this.subTaskListRepo) {
            this.subTaskListRepo = new SubTaskListRepo(this.context);
        }
        return this.subTaskListRepo;
    }

    private TaskListRepo getTaskListRepo() {
        if (null == this.taskListRepo) {
            this.taskListRepo = new TaskListRepo(this.context);
        }
        return this.taskListRepo;
    }

    private TaskRepo getTaskRepo() {
        if (null == this.taskRepo) {
            this.taskRepo = new TaskRepo(this.context);
        }
        return this.taskRepo;
    }

    private SubTaskRepo getSubTaskRepo() {
        if (null == this.subTaskRepo) {
            this.subTaskRepo = new SubTaskRepo(this.context);
        }
        return this.subTaskRepo;
    }

    private TagRepo getTagRepo() {
        if (null == this.tagRepo) {
            this.tagRepo = new TagRepo(this.context);
        }
        return this.tagRepo;
    }

    private String buildBackupJson() {
        // Dates use one fixed pattern with a numeric zone offset. importBackupJson parses with the
        // same pattern, so the two must change together.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
        // Each table is serialized to its own JSON string and stored as a string value, so the
        // backup nests JSON text inside JSON. Import reads each one back with getString and then
        // parses it with Gson.
        final String taskLists = gson.toJson(getTaskListRepo().getAllBackup(), new TypeToken<List<TaskList>>() {}.getType());
        final String subTaskLists = gson.toJson(getSubTaskListRepo().getAllBackup(), new TypeToken<List<SubTaskList>>() {}.getType());
        final String tasks = gson.toJson(getTaskRepo().getAllBackup(), new TypeToken<List<Task>>() {}.getType());
        final String subTasks = gson.toJson(getSubTaskRepo().getAllBackup(), new TypeToken<List<SubTask>>() {}.getType());
        final String tags = gson.toJson(getTagRepo().getAllBackup(), new TypeToken<List<Tag>>() {}.getType());

        final String settings = "settings";

        JSONObject json = new JSONObject();
        try {
            // Written as fixed numbers. Import rejects any database_version other than 25 and
            // restores settings only when app_version is 139 or higher, so a backup from this
            // build passes both checks.
            json.put("app_version", 190);
            json.put("database_version", 25);
            json.put("task_lists", taskLists);
            json.put("sub_task_lists", subTaskLists);
            json.put("tasks", tasks);
            json.put("sub_tasks", subTasks);
            json.put("tags", tags);
            // Settings are exported as an object under the settings key. Import reads it back with
            // getJSONObject.
            json.put(settings, SettingsActivity.exportSettings(this.context));
        } catch (JSONException ex) {
            showToast(getString(R.string.backup_json_error));
        }
        return json.toString();
    }

    private void startCreateJsonDocument() {
        // From Android Q on, the user picks the location, and the result comes back in
        // onActivityResult under code 1000. Older versions write straight to the fixed Downloads
        // file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // create file by picking location
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("json"));
            intent.putExtra(AppStrings.extraTitleKey, "tasks_backup.json");
            startActivityForResult(intent, 1000);
        } else {
            File backupFile = backupFileInDownloads();
            writeBackupFileAndNotify(backupFile);
        }
    }

    private File backupFileInDownloads() {
        // The file name is fixed, so each pre-Q backup replaces the previous one, and pre-Q
        // restore and sharing read from the same path.
        final File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(downloadsDirectory, "tasks_backup.json");
    }

    private File csvFileInDownloads() {
        final File downloadsDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Unlike the JSON backup, every CSV export gets a new timestamped name, so earlier exports
        // are kept.
        return new File(downloadsDirectory, timestampedFileName());
    }

    private void startCreateCsvDocument() {
        // Code 1001 brings the chosen document back to writeBackupToUri. Pre-Q versions write to a
        // new timestamped file in Downloads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // create file by picking location
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("csv"));
            intent.putExtra(Intent.EXTRA_TITLE, timestampedFileName());
            startActivityForResult(intent, 1001);
        } else {
            File csvFile = csvFileInDownloads();
            writeBackupFile(csvFile);
        }
    }

    private String timestampedFileName() {
        // Epoch milliseconds make each export name distinct; a time of 1700000000000 ms, for
        // example, gives tasks_1700000000000.csv.
        Date date = new Date();
        long time = date.getTime();
        return String.format("tasks_%s.csv", time);
    }

    private void openRestoreChooser() {
        // Code 2000 sends the chosen document to readBackupFromIntent. Pre-Q versions read the
        // fixed Downloads file that the backup writes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // open file by picking its location
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("json"));
            startActivityForResult(intent, 2000);
        } else {
            File backupFile = backupFileInDownloads();
            readBackupFile(backupFile);
        }
    }

    /**
     * Pre-Q CSV export through a FileWriter. writeCsvToWriter shows its own failure toast, so only
     * success is reported here, together with the file path.
     */
    private void writeBackupFile(File file) {
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            FileWriter fileWriter = new FileWriter(file);
            try {
                if (writeCsvToWriter(fileWriter)) {
                    showToast(String.format("%s %s", getString(R.string.export_success), file.getPath()));
                }
            } finally {
                fileWriter.close();
            }
        } catch (IOException ex) {
            showToast(getString(R.string.backup_failed));
        }
    }

    private boolean writeCsvToWriter(FileWriter fileWriter) {
        try {
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            // No line ending is added after any row, so each entity's toCsv has to supply its own.
            bufferedWriter.write("type,created,modified,id,parent_id,title,notes,completed,completed_date\n");

            // All rows share one header and go out in a fixed order: task lists, sub-task lists,
            // tasks, sub-tasks, tags.
            List<TaskList> taskLists = getTaskListRepo().getAll();
            for (TaskList taskList : taskLists) {
                bufferedWriter.write(taskList.toCsv());
            }
            List<SubTaskList> subTaskLists = getSubTaskListRepo().getAll();
            for (SubTaskList subTaskList : subTaskLists) {
                bufferedWriter.write(subTaskList.toCsv());
            }
            List<Task> tasks = getTaskRepo().getAll();
            for (Task task : tasks) {
                bufferedWriter.write(task.toCsv());
            }
            List<SubTask> subTasks = getSubTaskRepo().getAll();
            for (SubTask subTask : subTasks) {
                bufferedWriter.write(subTask.toCsv());
            }
            List<Tag> tags = getTagRepo().getAll();
            for (Tag tag : tags) {
                bufferedWriter.write(tag.toCsv());
            }
            // Closing the BufferedWriter flushes its buffer and also closes the FileWriter beneath
            // it.
            bufferedWriter.close();

            return true;
        } catch (IOException ex) {
            showToast(getString(R.string.backup_failed));
            return false;
        }
    }

    private boolean writeCsvToStream(OutputStream stream) {
        try {
            // Rows are encoded with the platform default charset, one toCsv string at a time, in
            // the same table order as the writer version.
            stream.write("type,created,modified,id,parent_id,title,notes,completed,completed_date,tag_ids\n".getBytes());

            List<TaskList> taskLists = getTaskListRepo().getAll();
            for (TaskList taskList : taskLists) {
                stream.write(taskList.toCsv().getBytes());
            }
            List<SubTaskList> subTaskLists = getSubTaskListRepo().getAll();
            for (SubTaskList subTaskList : subTaskLists) {
                stream.write(subTaskList.toCsv().getBytes());
            }
            List<Task> tasks = getTaskRepo().getAll();
            for (Task task : tasks) {
                stream.write(task.toCsv().getBytes());
            }
            List<SubTask> subTasks = getSubTaskRepo().getAll();
            for (SubTask subTask : subTasks) {
                stream.write(subTask.toCsv().getBytes());
            }
            List<Tag> tags = getTagRepo().getAll();
            for (Tag tag : tags) {
                stream.write(tag.toCsv().getBytes());
            }
            stream.close();

            return true;
        } catch (IOException ex) {
            showToast(getString(R.string.backup_failed));
            return false;
        }
    }

    private void readBackupFile(File file) {
        try {
            StringBuilder text = new StringBuilder();

            // Lines are joined without their line breaks, which JSON parsing does not need.
            FileInputStream fileInputStream = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fileInputStream);
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    text.append(strLine);
                }
            } finally {
                // Closing the DataInputStream also closes the FileInputStream it wraps.
                in.close();
            }

            // Parsing runs only after the whole file has been read and the stream closed.
            importBackupJson(text.toString());
        } catch (IOException ioex) {
            showToast(getString(R.string.restore_file_error));
            Utils.logException(ioex);
        } catch (NumberFormatException nfex) {
            showToast(getString(R.string.restore_format_error));
            Utils.logException(nfex);
        } catch (com.google.gson.JsonParseException jex) {
            showBackupErrorDialog();
            Utils.logException(jex);
        }
    }

    private void readBackupFromIntent(Intent resultData) {
        try {
            StringBuilder text = new StringBuilder();

            Uri uri = resultData.getData();
            if (null != uri) {
                // The content resolver opens the document chosen under code 2000.
                InputStream inputStream = this.context.getContentResolver().openInputStream(uri);
                if (null != inputStream) {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            text.append(line);
                        }
                    } finally {
                        inputStream.close();
                    }

                    // Runs only after the stream is fully read and closed, like the file-based
                    // path.
                    importBackupJson(text.toString());
                }
            } else {
                showToast(getString(R.string.restore_file_error));
            }
        } catch (IOException ex) {
            showToast(getString(R.string.restore_file_error));
            Utils.logException(ex);
        } catch (NumberFormatException nfex) {
            showToast(getString(R.string.restore_format_error));
            Utils.logException(nfex);
        } catch (com.google.gson.JsonParseException jex) {
            showBackupErrorDialog();
            Utils.logException(jex);
        }
    }

    private void importBackupJson(String json) {
        try {
            JSONObject data = new JSONObject(json);
            // app_version is required, and a missing key throws a JSONException that ends the
            // import with a toast. database_version defaults to -1, which then fails the version
            // check below.
            int appVersion = data.getInt("app_version");
            int databaseVersion = data.optInt("database_version", -1);

            // backups from app versions 77 to 97 use database version 21
            if (appVersion > 76 && appVersion < 98) {
                databaseVersion = 21;
            }

            // Only backups at database version 25 are imported. Anything else, including backups
            // mapped to 21 above, gets the mismatch dialog, and no data is changed.
            if (databaseVersion != 25) {
                showVersionMismatchDialog(databaseVersion);
                return;
            }

            final String taskListsKey = "task_lists";
            final String subTaskListsKey = "sub_task_lists";
            final String tasksKey = uESkkIADdLIeMY.rcUWglnPOYuuPNt;
            final String subTasksKey = "sub_tasks";
            final String tagsKey = "tags";
            // Each table arrives as a nested JSON string, matching how buildBackupJson wrote it. A
            // missing key throws and stops the import before any write.
            final String taskLists = data.getString(taskListsKey);
            final String subTaskLists = data.getString(subTaskListsKey);
            final String tasks = data.getString(tasksKey);
            final String subTasks = data.getString(subTasksKey);
            final String tags = data.getString(tagsKey);

            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();
            List<TaskList> importTaskLists = gson.fromJson(taskLists, new TypeToken<List<TaskList>>() {}.getType());
            List<SubTaskList> importSubTaskLists = gson.fromJson(subTaskLists, new TypeToken<List<SubTaskList>>() {}.getType());
            List<Task> importTasks = gson.fromJson(tasks, new TypeToken<List<Task>>() {}.getType());
            List<SubTask> importSubTasks = gson.fromJson(subTasks, new TypeToken<List<SubTask>>() {}.getType());
            List<Tag> importTags = gson.fromJson(tags, new TypeToken<List<Tag>>() {}.getType());

            // Every table follows the same merge rule. An id already present is updated only when
            // the backup copy is strictly newer: an existing record modified at 10:00 is kept
            // against a backup copy from 09:00, but replaced by one from 11:00. New ids are
            // inserted after updateModified.
            HashMap<Long, TaskList> taskListHashMap = getTaskListRepo().getTaskListIds();
            int taskListsAdded = 0;
            int taskListsModified = 0;
            for (TaskList importTaskList : importTaskLists) {
                // Lists whose ids Utils.isReservedListId flags are skipped, so they are neither
                // created nor overwritten by a restore.
                if (Utils.isReservedListId(importTaskList.getTaskListId())) {
                    continue;
                }
                if (taskListHashMap.containsKey(importTaskList.getTaskListId())) {
                    TaskList existingList = taskListHashMap.get(importTaskList.getTaskListId());
                    // after() is strict, so equal modified times keep the local copy. Lists are
                    // written one at a time, unlike the bulk writes below.
                    if (importTaskList.getModified().after(existingList.getModified())) {
                        existingList.updateValuesFrom(importTaskList);
                        getTaskListRepo().update(existingList, true);
                        taskListsModified++;
                    }
                } else {
                    importTaskList.updateModified();
                    getTaskListRepo().create(importTaskList);
                    taskListsAdded++;
                }
            }

            // Sub-task lists follow the same rule and the same reserved-id skip as task lists.
            HashMap<Long, SubTaskList> subTaskListHashMap = getSubTaskListRepo().getSubTaskListIds(true);
            int subTaskListsAdded = 0;
            int subTaskListsModified = 0;
            for (SubTaskList importSubTaskList : importSubTaskLists) {
                if (Utils.isReservedListId(importSubTaskList.getSubTaskListId())) {
                    continue;
                }
                if (subTaskListHashMap.containsKey(importSubTaskList.getSubTaskListId())) {
                    SubTaskList existingList = subTaskListHashMap.get(importSubTaskList.getSubTaskListId());
                    if (importSubTaskList.getModified().after(existingList.getModified())) {
                        existingList.updateValuesFrom(importSubTaskList);
                        getSubTaskListRepo().update(existingList, true);
                        subTaskListsModified++;
                    }
                } else {
                    importSubTaskList.updateModified();
                    getSubTaskListRepo().create(importSubTaskList);
                    subTaskListsAdded++;
                }
            }

            HashMap<Long, Task> taskHashMap = getTaskRepo().getTaskIds();
            // Tasks are collected first and written in bulk after the loop. Both collections are
            // reused below to schedule reminders and to build the result counts.
            List<Task> tasksToInsert = new ArrayList<>();
            List<Task> tasksToUpdate = new ArrayList<>();
            for (Task importTask : importTasks) {
                if (taskHashMap.containsKey(importTask.getTaskId())) {
                    Task existingTask = taskHashMap.get(importTask.getTaskId());
                    if (importTask.getModified().after(existingTask.getModified())) {
                        existingTask.updateValuesFrom(importTask);
                        tasksToUpdate.add(existingTask);
                    }
                } else {
                    importTask.updateModified();
                    tasksToInsert.add(importTask);
                }
            }
            // Updates are written before inserts, and the same order is used for sub-tasks and
            // tags.
            getTaskRepo().updateBulk(tasksToUpdate, true, true);
            getTaskRepo().createBulk(tasksToInsert, true, true);

            HashMap<Long, SubTask> subTaskHashMap = getSubTaskRepo().getSubTaskIds();
            List<SubTask> subTasksToInsert = new ArrayList<>();
            List<SubTask> subTasksToUpdate = new ArrayList<>();
            for (SubTask importSubTask : importSubTasks) {
                if (subTaskHashMap.containsKey(importSubTask.getSubTaskId())) {
                    SubTask existingSubTask = subTaskHashMap.get(importSubTask.getSubTaskId());
                    if (importSubTask.getModified().after(existingSubTask.getModified())) {
                        existingSubTask.updateValuesFrom(importSubTask);
                        subTasksToUpdate.add(existingSubTask);
                    }
                } else {
                    importSubTask.updateModified();
                    subTasksToInsert.add(importSubTask);
                }
            }
            getSubTaskRepo().updateBulk(subTasksToUpdate, true, true);
            getSubTaskRepo().createBulk(subTasksToInsert, true, true);

            // Reminders are scheduled only after tasks and sub-tasks are written, and only for
            // tasks that were updated or inserted. Tasks left unchanged are not rescheduled.
            for (Task task : tasksToUpdate) {
                AlarmScheduler.scheduleTaskReminder(this.context, task, true);
            }
            for (Task task : tasksToInsert) {
                AlarmScheduler.scheduleTaskReminder(this.context, task, true);
            }

            // Tags are matched by UUID string rather than by a numeric id.
            HashMap<String, Tag> tagsHashMap = getTagRepo().getTagIds();
            List<Tag> tagsToInsert = new ArrayList<>();
            List<Tag> tagsToUpdate = new ArrayList<>();
            for (Tag importTag : importTags) {
                if (tagsHashMap.containsKey(importTag.getTagUuid())) {
                    Tag existingTag = tagsHashMap.get(importTag.getTagUuid());
                    if (importTag.getModified().after(existingTag.getModified())) {
                        existingTag.updateValuesFrom(importTag);
                        tagsToUpdate.add(existingTag);
                    }
                } else {
                    importTag.updateModified();
                    tagsToInsert.add(importTag);
                }
            }
            getTagRepo().updateBulk(tagsToUpdate, true, true);
            getTagRepo().createBulk(tagsToInsert, true);

            // Settings are restored only for app_version 139 or later, so older files skip this
            // block. A newer file without a settings object throws a JSONException here, after the
            // data above has already been saved, and the error toast is shown.
            if (appVersion >= 139) {
                final String settingsKey = "settings";
                JSONObject settings = data.getJSONObject(settingsKey);
                // importSettings reports whether the restored settings need a restart, and only
                // then is the main activity rebuilt.
                boolean requiresRestart = SettingsActivity.importSettings(this.context, settings, appVersion);
                if (requiresRestart) {
                    restartMainActivity();
                }

                // Restored settings may have changed the add-from-notification flag, so the
                // notification is shown or cancelled to match.
                if (AppPreferences.isAddFromNotification(this.context)) {
                    NotificationHelper.showDefaultNotification(this.context);
                } else {
                    NotificationHelper.cancelDefaultNotification(this.context);
                }
            }

            // Added counts are listed first in the order task lists, sub-task lists, tasks,
            // sub-tasks, tags, then the updated counts in the same order. For example, "… - 1 2 10
            // 4 0 : 0 0 3 1 0" means one task list added and three tasks updated.
            String msg = String.format("%s - %s %s %s %s %s : %s %s %s %s %s",
                    getString(R.string.restore_success),
                    taskListsAdded,
                    subTaskListsAdded,
                    tasksToInsert.size(),
                    subTasksToInsert.size(),
                    tagsToInsert.size(),
                    taskListsModified,
                    subTaskListsModified,
                    tasksToUpdate.size(),
                    subTasksToUpdate.size(),
                    tagsToUpdate.size()
            );
            showToast(msg);
        } catch (JSONException jex) {
            // JSON structure errors show a toast, while Gson parse errors get the error dialog
            // below.
            showToast(getString(R.string.restore_json_error));
            Utils.logException(jex);
        } catch (NumberFormatException nfex) {
            showToast(getString(R.string.restore_format_error));
            Utils.logException(nfex);
        } catch (com.google.gson.JsonParseException jex) {
            showBackupErrorDialog();
            Utils.logException(jex);
        }
    }

    private void restartMainActivity() {
        // TaskStackBuilder starts its activities in a fresh task: a new main activity with the
        // original settings intent above it, so the user lands back on settings.
        TaskStackBuilder.create(getActivity())
                .addNextIntent(new Intent(getActivity(), MainActivity.class))
                .addNextIntent(this.launchIntent)
                .startActivities();
        getActivity().overridePendingTransition(2130771998, 2130771999);
    }

    private void showVersionMismatchDialog(int databaseVersion) {
        // The message shows the backup's version next to the expected one. For example, an
        // app_version 90 backup reads "(21 != 25)".
        String importMessage = String.format("%s (%s != %s). %s", getString(R.string.restore_version_mismatch), databaseVersion, 25, getString(R.string.database_update_advice));

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        mBuilder.setTitle(R.string.error_title);
        mBuilder.setMessage(importMessage);
        mBuilder.setPositiveButton(R.string.got_it, null);
        AlertDialog mFeedbackDialog = mBuilder.create();
        mFeedbackDialog.setOnShowListener(dialogInterface ->
                mFeedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent)));
        mFeedbackDialog.show();
    }

    private void showRestoreProgress() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this.context);
        mBuilder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the same loading layout as the account-deletion spinner, but with please-wait text,
        // and is kept in loadingDialog for the restore callbacks.
        View view = inflater.inflate(R.layout.dialog_loading, null);
        mBuilder.setView(view);

        this.loadingDialog = mBuilder.create();
        TextView textView = (TextView) view.findViewById(R.id.loading_text);
        textView.setText(R.string.please_wait);
        this.loadingDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Only RESULT_OK results are handled, so a cancelled picker does nothing. Codes 1000 and
        // 1001 are the JSON and CSV save pickers, and 2000 is the restore picker.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    writeJsonBackupToUri(resultData);
                    break;
                case 1001:
                    writeBackupToUri(resultData);
                    break;
                case 2000:
                    readBackupFromIntent(resultData);
                    break;
            }
        }

        // Code 14 comes from the subscription screens and restarts the main activity whatever
        // result code they returned.
        if (requestCode == 14) {
            restartMainActivity();
        }
    }

    @Override
    public void onResult(boolean deleted) {
        // Starts with the failure message. Only a successful deletion clears the premium flag,
        // sync timestamps, expiry and all local data, and then switches to the success message.
        String message = getString(R.string.account_delete_failed);
        if (deleted) {
            AppPreferences.setPremium(this.context, false);
            AppPreferences.resetSyncTimestamps(this.context);
            AppPreferences.setPremiumExpiry(this.context, 0L);
            Utils.clearAllData(getTaskListRepo(), getSubTaskListRepo(), getTaskRepo(), getSubTaskRepo(), getTagRepo());
            message = getString(R.string.account_deleted);
        }

        if (null != this.progressDialog) {
            this.progressDialog.dismiss();
        }
        showToast(message);
        // The main activity restarts after either outcome, once the spinner is gone.
        restartMainActivity();
    }

    @Override
    public void onProbe(ProbeResponse response) {
        String msg = "Probe failed";
        if (null != response) {
            // The timestamp is cast to long and read as epoch milliseconds by the Date
            // constructor. A null response gives the failure text.
            msg = String.format("Probe success: %s", TaskDates.formatDateTimeCustom(new Date((long) response.timestamp)));
        }
        showToast(msg);
    }

    private void setDefaultTaskList(AlertDialog alertDialog, TaskList taskList) {
        // Stores the chosen id, refreshes the summary by looking the preference up again, and then
        // closes the chooser.
        AppPreferences.setDefaultList(this.context, taskList.getTaskListId());
        this.refreshDefaultListSummary(null);
        alertDialog.dismiss();
    }

    private void setDefaultSubTaskList(AlertDialog alertDialog, SubTaskList subTaskList) {
        // Same steps as setDefaultTaskList, but for the sub-task list used when adding.
        AppPreferences.setDefaultAddFromList(this.context, subTaskList.getSubTaskListId());
        this.refreshDefaultAddFromListSummary(null);
        alertDialog.dismiss();
    }

    private void showPremiumPicker() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {
            View view = inflater.inflate(R.layout.task_list_chooser_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.picker_list);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(this.context);
            recyclerView.setLayoutManager(manager);
            // Keeps the chooser layout's default title, and each tap goes to setDefaultTaskList,
            // which closes the dialog.
            TaskListPickerAdapter adapter = new TaskListPickerAdapter(this.context, true, 0);
            adapter.setClickListener(taskList -> setDefaultTaskList(dialog, taskList));
            recyclerView.setAdapter(adapter);
            TextView closeDialogBtn = (TextView) view.findViewById(R.id.picker_cancel);
            closeDialogBtn.setOnClickListener(view1 -> dialog.dismiss());
            closeDialogBtn.setStateListAnimator(null);
            dialog.show();
        }
    }

    private void openSubscriptionActivity(DialogInterface dialogInterface, int id) {
        // Same screen choice as onPremiumUpgradeClicked. Code 14 makes onActivityResult restart
        // the main activity when the screen returns.
        Class<?> subscriptionClass = TaskDates.isInPromoWindow() ? SubscriptionPromoActivity.class : SubscriptionActivity.class;
        Intent intent = new Intent(this.context, subscriptionClass);
        startActivityForResult(intent, 14);
    }

    // position of value in the given string-array resource, 0 when not found
    public static int getIndexForValue(Context context, int value, int rid) {
        String[] codeValues = context.getResources().getStringArray(rid);
        for (int i = 0; i < codeValues.length; ++i) {
            // Every entry has to parse as an int, so a non-numeric entry throws a
            // NumberFormatException instead of being skipped.
            if (value == Integer.parseInt(codeValues[i])) {
                return i;
            }
        }
        return 0;
    }

    private void showRecyclerPicker() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {
            View view = inflater.inflate(R.layout.task_list_chooser_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            TextView dialogTitle = (TextView) view.findViewById(R.id.picker_title);
            // Same layout as showPremiumPicker, but with its own title and filled with sub-task
            // lists. A tap stores the choice through setDefaultSubTaskList.
            dialogTitle.setText(R.string.default_add_from_list_title);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.picker_list);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager manager = new LinearLayoutManager(this.context);
            recyclerView.setLayoutManager(manager);
            SubTaskListAdapter adapter = new SubTaskListAdapter(this.context, true);
            adapter.setClickListener(subTaskList -> setDefaultSubTaskList(dialog, subTaskList));
            recyclerView.setAdapter(adapter);
            TextView closeDialogBtn = (TextView) view.findViewById(R.id.picker_cancel);
            closeDialogBtn.setOnClickListener(view1 -> dialog.dismiss());
            closeDialogBtn.setStateListAnimator(null);
            dialog.show();
        }
    }
}
