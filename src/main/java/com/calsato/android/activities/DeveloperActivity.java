/*
 * Developer screen for inspecting and changing app state by hand. It shows stored preference
 * values, record counts and device status, and its buttons sync, probe the server, fetch a
 * messaging token, seed or wipe the local database, and reset stored stats. onCreate picks a
 * theme, binds each view and listener, then calls refreshAll while updatingSwitches is true, so
 * filling the switches does not run their handlers; onResume and the refresh menu item call
 * refreshAll again. The five repositories are built lazily by their getters and shared by all
 * actions. The sync, seeding and wipe actions call setResult with the launch intent, so a caller
 * that started this screen for a result receives RESULT_OK. Asynchronous results come back through
 * the SyncManager, UserLoader and ServerProbe callback methods, which update views or write to the
 * log.
 */
package com.calsato.android.activities;

import dialogs.views.RemoteViewAttributes;

import responses.ProbeResponse;
import responses.UserResponse;

import app.sync.ServerProbe;
import app.sync.SyncManager;
import app.sync.UserLoader;

import strings.lists.ListTitles;

import logging.tags.LogTags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.it.YwKAITuCEgz;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.android.circlecolorview.Zw.QQztHa;
import com.google.android.material.bottomsheet.messages.BottomSheetStrings;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calsato.android.R;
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
import com.calsato.android.text.StringPool;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.NotificationHelper;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import retrofit2.http.noE.DEyNwAwSQPSTs;

/**
 * Implements the three callback interfaces so that the SyncManager, UserLoader and ServerProbe
 * instances built here report back to this activity.
 */
public class DeveloperActivity extends AppCompatActivity implements SyncManager.Callback, UserLoader.UserCallback, ServerProbe.ProbeCallback {

    /**
     * Alias of this, used wherever a Context is needed, including inside lambdas and callbacks.
     */
    private final Context context = this;

    /**
     * Alias of this that the listener lambdas in onCreate use to reach the private action methods.
     */
    private final DeveloperActivity activity = this;

    private TextView userIdView;

    /**
     * Filled with the install's user UUID by refreshUserInfo, and overwritten with the account
     * email when onUser receives a response.
     */
    private TextView userNameView;

    /**
     * Shows the server time from the last probe, formatted by TaskDates.
     */
    private TextView probeTimeView;

    private TextView fcmTokenView;

    /**
     * Mirrors the premium preference. A click writes the new state back through onPremiumToggled.
     */
    private AppCompatCheckBox premiumCheckBox;

    /**
     * Bound to the seen-order-help preference through onRemoteSyncChanged and
     * refreshAutoSyncSwitch.
     */
    private SwitchCompat autoSyncSwitch;

    /**
     * Bound to the seen-swipe-help preference through onNotificationChanged and
     * refreshNotificationSwitch.
     */
    private SwitchCompat notificationSwitch;

    /**
     * Bound to the seen-rate-dialog preference.
     */
    private SwitchCompat reminderSwitch;

    /**
     * Bound to the seen-premium-dialog preference, although its layout id names a premium switch.
     */
    private SwitchCompat debugModeSwitch;

    /**
     * Bound to the seen-new-list-help preference.
     */
    private SwitchCompat dataSyncSwitch;

    /**
     * Bound to the seen-new-task-help preference.
     */
    private SwitchCompat remoteSyncSwitch;

    /**
     * Bound to the seen-overdue-help preference.
     */
    private SwitchCompat offlineSwitch;

    /**
     * Bound to the seen-battery-warning preference.
     */
    private SwitchCompat analyticsSwitch;

    private TextView batteryOptView;

    private TextView apiUrlView;

    private TextView defaultCountView;

    private TextView lastSyncView;

    /**
     * Display only: it reflects Utils.canBackup and has no listener.
     */
    private AppCompatCheckBox utilsCheckBox;

    /**
     * The intent that started this screen, handed back to setResult so the caller gets the same
     * intent along with RESULT_OK.
     */
    private Intent launchIntent;

    /**
     * All five repository fields start null and are read only through their getters, which build
     * them on first use.
     */
    private TaskListRepo taskListRepo = null;

    private TaskRepo taskRepo = null;

    private SubTaskRepo subTaskRepo = null;

    private SubTaskListRepo subTaskListRepo = null;

    private TagRepo tagRepo = null;

    /**
     * Sub task list chosen by the caller through the sub_task_list_id extra. -1 means none was
     * given, and addRandomTasks refuses any value that is not above zero.
     */
    private long subTaskListId = -1;

    /**
     * True while onCreate fills the switches. Every switch handler checks it and does nothing
     * while it is set, so programmatic setChecked calls cannot flip stored flags.
     */
    private boolean updatingSwitches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views use it. Any other stored mode keeps the default theme.
        switch (AppPreferences.getTheme(this)) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                setTheme(R.style.MyCustomDarkTheme);
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                setTheme(R.style.MyCustomLightTheme);
                break;
            default:
                break;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        // show back button on toolbar
        // on back button press, it will call onOptionsItemSelected below
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Kept in a field because several actions pass it back to setResult later.
        launchIntent = getIntent();
        final Bundle extras = launchIntent.getExtras();
        if (extras != null) {
            // If the extra is missing, the value stays at -1.
            subTaskListId = extras.getLong("sub_task_list_id", -1);
        }

        // Titles the screen after the chosen sub task list when the repository returns one;
        // otherwise the title is left as it is.
        final SubTaskList subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
        if (subTaskList != null) {
            setTitle(subTaskList.getTitle());
        }

        // Set before any switch listener is registered and cleared only after refreshAll. The
        // first setChecked calls therefore run with the handlers muted.
        updatingSwitches = true;

        final Button premiumSubscriptionButton = findViewById(R.id.activity_developer_premium_subscription_btn);
        // Each lambda forwards the view to a private method on the activity alias. The methods
        // take the view only to match the listener signature.
        premiumSubscriptionButton.setOnClickListener(v -> activity.openSubscription(v));

        userIdView = findViewById(R.id.activity_developer_user_id);

        final Button forceSyncButton = findViewById(R.id.activity_developer_force_sync_btn);
        forceSyncButton.setOnClickListener(v -> activity.syncUser(v));

        userNameView = findViewById(R.id.activity_developer_user_name);

        final Button forceLocalSyncButton = findViewById(R.id.activity_developer_force_local_sync_btn);
        forceLocalSyncButton.setOnClickListener(v -> activity.runLocalSync(v));

        final Button clearPreferencesButton = findViewById(R.id.activity_developer_clear_preferences_btn);
        clearPreferencesButton.setOnClickListener(v -> activity.clearPreferences(v));

        final Button resetUUIDSButton = findViewById(R.id.activity_developer_reset_uuids_btn);
        resetUUIDSButton.setOnClickListener(v -> activity.resetUuids(v));

        probeTimeView = findViewById(R.id.activity_developer_probe_time);

        final Button probeTestButton = findViewById(R.id.activity_developer_probe_test_btn);
        probeTestButton.setOnClickListener(v -> activity.runProbeTest(v));

        fcmTokenView = findViewById(R.id.activity_developer_fcm_token);

        final Button fetchFcmButton = findViewById(R.id.activity_developer_fetch_fcm_tokn_btn);
        fetchFcmButton.setOnClickListener(view -> activity.fetchFcmToken(view));

        premiumCheckBox = findViewById(R.id.activity_developer_premium_check_box);
        premiumCheckBox.setOnClickListener(v -> activity.onPremiumToggled(v));

        final Button largeListButton = findViewById(R.id.activity_developer_create_large_list_btn);
        largeListButton.setOnClickListener(v -> activity.createLargeTaskList(v));

        final Button addRandomTasksButton = findViewById(R.id.activity_developer_add_24_random_items_btn);
        addRandomTasksButton.setOnClickListener(v -> activity.addRandomTasks(v));

        final Button addDataButton = findViewById(R.id.activity_developer_add_sample_data_btn);
        addDataButton.setOnClickListener(v -> activity.addSampleData(v));

        final Button resetAppStatsButton = findViewById(R.id.activity_developer_reset_app_stats_btn);
        resetAppStatsButton.setOnClickListener(v -> activity.resetAppStats(v));

        final Button deleteAllButton = findViewById(R.id.activity_developer_delete_all_btn);
        deleteAllButton.setOnClickListener(v -> activity.clearAllData(v));

        final Button openRandomTaskButton = findViewById(R.id.activity_developer_open_random_task_btn);
        openRandomTaskButton.setOnClickListener(v -> activity.openRandomTask(v));

        batteryOptView = findViewById(R.id.activity_developer_battery_optimization);

        final Button batteryOptButton = findViewById(R.id.activity_developer_check_battery_optimization_btn);
        batteryOptButton.setOnClickListener(v -> activity.openBatterySettings(v));

        utilsCheckBox = findViewById(R.id.activity_developer_utils_check_box);

        // Master switch. Its handler sets all eight flag switches below to its own state.
        final SwitchCompat allFlagsSwitch = findViewById(R.id.activity_developer_switch_all_flags);
        allFlagsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onDataSyncChanged(buttonView, isChecked));

        autoSyncSwitch = findViewById(R.id.activity_developer_switch_auto_sync);
        autoSyncSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onRemoteSyncChanged(buttonView, isChecked));

        notificationSwitch = findViewById(R.id.activity_developer_switch_notifications);
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onNotificationChanged(buttonView, isChecked));

        reminderSwitch = findViewById(R.id.activity_developer_switch_reminder);
        reminderSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onReminderChanged(buttonView, isChecked));

        debugModeSwitch = findViewById(R.id.activity_developer_switch_premium);
        debugModeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onDebugModeChanged(buttonView, isChecked));

        dataSyncSwitch = findViewById(R.id.activity_developer_switch_data_sync);
        dataSyncSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onDataSyncSwitchChanged(buttonView, isChecked));

        remoteSyncSwitch = findViewById(R.id.activity_developer_switch_remote_sync);
        remoteSyncSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onRemoteSwitchChanged(buttonView, isChecked));

        offlineSwitch = findViewById(R.id.activity_developer_switch_offline);
        offlineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onOfflineChanged(buttonView, isChecked));

        analyticsSwitch = findViewById(R.id.activity_developer_switch_analytics);
        analyticsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> activity.onAnalyticsChanged(buttonView, isChecked));

        apiUrlView = findViewById(R.id.activity_developer_api_url);

        defaultCountView = findViewById(R.id.activity_developer_default_count);

        lastSyncView = findViewById(R.id.activity_developer_last_sync);

        // Fills every view from preferences, repositories and the system before the user can
        // interact.
        refreshAll();

        // From here on, switch changes reach the preferences. onResume runs refreshAll again right
        // after this, but setChecked with an unchanged state does not notify the listener, so
        // nothing flips.
        updatingSwitches = false;
    }

    @Override
    public void onSignInFailed() {

    }

    /**
     * The sync hands back raw sets. Only their sizes are logged, in the order task lists, sub task
     * lists, tasks, sub tasks, tags, which must match the placeholders in
     * StringPool.syncResultFormat.
     */
    @Override
    public void onSyncResult(Set taskLists, Set subTaskLists, Set tasks, Set subTasks, Set tags) {
        Log.d("appDeveloperActivity", String.format(StringPool.syncResultFormat, taskLists.size(), subTaskLists.size(), tasks.size(), subTasks.size(), tags.size()));
    }

    @Override
    public void onSyncStarted() {
        // Shown as soon as the SyncManager reports that it has started.
        Toast.makeText(context, R.string.reminder_sync_all_done, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgress(int progressCount) {
        Log.d("appDeveloperActivity", String.format("onSyncAllProgress: %s", progressCount));
    }

    @Override
    public void onSyncTimestamp(long timestamp) {
        Log.d("appDeveloperActivity", String.format(YwKAITuCEgz.zXJaiGyNIsirN, timestamp));
        // Shows the reported timestamp, formatted by TaskDates, after the localized last-sync
        // label.
        Toast.makeText(context, String.format("%s: %s", getString(R.string.last_sync), TaskDates.formatDateTimeMillis(timestamp)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUser(UserResponse userResponse) {
        // A null response is only logged. Otherwise the premium expiry and email are stored in
        // preferences, and the email replaces the text in the user name view until the next
        // refreshUserInfo.
        if (userResponse != null) {
            Log.d("appDeveloperActivity", String.format("onGetUserComplete: %s %S", userResponse.premiumExpiry, userResponse.premium));
            // premiumExpiry is passed to new Date, so it is read as epoch milliseconds. Logging it
            // next to the current time shows whether premium has lapsed.
            Log.d("appDeveloperActivity", String.format("onGetUserComplete: %s", TaskDates.formatDateTimeCustom(new Date(userResponse.premiumExpiry))));
            Log.d("appDeveloperActivity", String.format("onGetUserComplete now: %s", TaskDates.formatDateTimeCustom(new Date())));
            AppPreferences.setPremiumExpiry(context, userResponse.premiumExpiry);
            AppPreferences.setUserEmail(context, userResponse.email);
            userNameView.setText(userResponse.email);
        }
        else {
            Log.d("appDeveloperActivity", "onGetUserComplete response is NULL");
        }
    }

    @Override
    public void onProbe(ProbeResponse probeResponse) {
        if (probeResponse != null) {
            final Date deviceNow = new Date();
            // The delta is device time minus server time, computed as a double. For example,
            // device 1000 and server 990.5 log a delta of 9.5, which means the device clock is
            // ahead.
            Log.d(LogTags.probeTag, String.format("onProbe local: %s server: %.4f delta: %s",
                    deviceNow.getTime(),
                    probeResponse.timestamp,
                    (deviceNow.getTime() - probeResponse.timestamp)
            ));
            // The cast drops the fraction before the Date is built, so 990.5 becomes 990.
            final Date serverDate = new Date((long)probeResponse.timestamp);
            probeTimeView.setText(TaskDates.formatDateTimeCustom(serverDate));
        }
        else {
            Log.d(LogTags.probeTag, "onProbe response is NULL");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds this screen's menu, which holds the refresh item handled below.
        getMenuInflater().inflate(R.menu.menu_developer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            //return true to tell Android that we've handled this event, so it doesn't need to perform its own
            return true;
        }

        if(item.getItemId() == R.id.menu_refresh) {
            // Re-reads every value so changes made elsewhere, such as by a finished sync, become
            // visible without leaving the screen.
            refreshAll();

            return true;
        }

        // Leaves any other item to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads everything whenever the screen returns to the foreground, for example after the
        // subscription or battery settings screens close.
        refreshAll();
    }

    /**
     * Runs only when the premium preference is enabled; otherwise it logs and shows a toast. The
     * SyncManager reports through this activity's Callback methods. RESULT_OK is set right after
     * sync is called, without waiting for the sync to finish.
     */
    private void syncUser(final View v) {
        if (AppPreferences.isPremiumEnabled(context)) {
            final SyncManager syncManager = new SyncManager(context, this, true);
            syncManager.sync(true, false, false, false);
            setResult(Activity.RESULT_OK, launchIntent);
        }
        else {
            final String msg = "User sync is disabled";
            Log.d("appDeveloperActivity", msg);
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    private void runLocalSync(final View v) {
        // The loader reports through onUser, which stores the premium expiry and email and shows
        // the email.
        final UserLoader userLoader = new UserLoader(context, activity);
        userLoader.start();
    }

    private void clearPreferences(final View v) {
        // Clears the stored sync timestamps, then redraws only the timestamp view.
        AppPreferences.resetSyncTimestamps(context);
        showSyncTimestamps();
    }

    private void resetUuids(final View v) {
        Log.d("appDeveloperActivity", "Reset UUIDs");
        // Passes all five repositories to Utils.resetUuids in one call. No view is refreshed
        // afterwards and no result is set.
        Utils.resetUuids(
                getTaskListRepo(),
                getSubTaskListRepo(),
                getTaskRepo(),
                getSubTaskRepo(),
                getTagRepo()
        );

        String msg = "UUIDs reset";
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    private void runProbeTest(final View v) {
        // The probe answers through onProbe, which logs the clock delta and shows the server time.
        final ServerProbe serverProbe = new ServerProbe(context, this);
        serverProbe.start();
    }

    /**
     * Completion listener for the token request. On failure the exception is logged and the stored
     * token and view stay as they were. On success the token is saved to preferences, logged and
     * shown.
     */
    private void onFcmTokenResult(@NonNull final com.google.android.gms.tasks.Task<String> task) {
        if (!task.isSuccessful()) {
            Log.d("appDeveloperActivity", "Fetching FCM registration token failed", task.getException());
            return;
        }

        // Get new FCM registration token
        final String token = task.getResult();
        AppPreferences.setFcmToken(context, token);
        Log.d("appDeveloperActivity", String.format("FCM token: %s", token));
        fcmTokenView.setText(token);
    }

    private void fetchFcmToken(final View v) {
        // The request is asynchronous, so onFcmTokenResult runs later, when the task completes.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::onFcmTokenResult);
    }

    /**
     * Reads the box after the click has already toggled it and stores that as the premium flag.
     * refreshUserInfo then re-reads storage. setChecked does not trigger a click listener, so this
     * cannot loop back into itself.
     */
    private void onPremiumToggled(final View v) {
        final boolean isChecked = premiumCheckBox.isChecked();
        Log.d("appDeveloperActivity", String.format("Premium enabled: %S", isChecked));
        AppPreferences.setPremium(context, isChecked);

        refreshUserInfo();
    }

    /**
     * Builds one task list with three sub task lists titled 0, 1 and 2, each holding 100 tasks,
     * 300 in all. It logs the time from System.nanoTime through TaskDates.elapsedMillis and shows
     * the new list id.
     */
    private void createLargeTaskList(View view) {
        final long startTime = System.nanoTime();

        final int subTaskListCount = 3;
        final int tasksPerSubListCount = 100;

        final int color = ContextCompat.getColor(context, R.color.color_element_primary_default);
        final TaskList taskList = new TaskList("Large Test List", color);
        getTaskListRepo().create(taskList);

        for (int i = 0; i < subTaskListCount; i++) {
            final SubTaskList subTaskList = new SubTaskList(taskList);
            subTaskList.setTitle(Integer.toString(i));
            // Each sub task list is created before its tasks, because every task is built with
            // that list's id.
            getSubTaskListRepo().create(subTaskList);

            final List<Task> tasks = new ArrayList<>();
            final Random random = new Random();

            // For each task: roughly half get a note, and completion, highlight and a priority
            // from 0 to 3 are all random.
            for (int j = 0; j < tasksPerSubListCount; ++j) {
                String note = null;
                if (new Random().nextBoolean()) {
                    note = String.format("Quick note for task %s", j);
                }

                Task task = new Task(subTaskList.getSubTaskListId(), String.format("Task %s", j), note);
                task.setCompleted(random.nextBoolean());
                task.setUserPriority(random.nextInt(4));
                task.setHighlight(random.nextBoolean());
                // Keeps consecutive tasks at least one millisecond apart in creation time.
                SystemClock.sleep(1);
                tasks.add(task);
            }

            // One bulk insert per sub task list instead of one insert per task.
            getTaskRepo().createBulk(tasks, false, true);
        }

        Log.d("appDeveloperActivity", String.format("Create large task list in %.2f ms", TaskDates.elapsedMillis(startTime)));

        Toast.makeText(context, String.format("TaskList created with ID: %s", taskList.getTaskListId()), Toast.LENGTH_LONG).show();

        setResult(Activity.RESULT_OK, launchIntent);
    }

    private void addRandomTasks(final View v) {
        // Needs a positive subTaskListId from the launch extras; otherwise it only shows a toast.
        // Numbering continues after the list's current task count, so with 10 existing tasks the
        // first new task is titled Task 11.
        if (subTaskListId > 0) {
            final List<Task> tasks = new ArrayList<>();
            final int taskCount = 6;
            int lastCount = getTaskRepo().getCountBySubTaskListId(subTaskListId);

            final Random random = new Random();

            for (int i = lastCount + 1; i < lastCount + taskCount; ++i) {
                Task task = new Task(subTaskListId, String.format("Task %s", i), String.format("Quick note for task %s", i));

                // Each task gets 0 to 3 sub tasks with random completion. These are written at
                // once using the task's id, while the tasks themselves are saved together after
                // the loop.
                final int subTaskCount = random.nextInt(4);
                for (int j = 1; j <= subTaskCount; ++j) {
                    getSubTaskRepo().create(new SubTask(task.getTaskId(), String.format("Sub task %s", j), random.nextBoolean()), false, true);
                    SystemClock.sleep(1);
                }
                SystemClock.sleep(1);
                tasks.add(task);
            }

            // All new tasks for the list are written in a single bulk call.
            getTaskRepo().createBulk(tasks, false, true);

            Toast.makeText(context, "Items added", Toast.LENGTH_LONG).show();

            setResult(Activity.RESULT_OK, launchIntent);
        }
        else {
            Toast.makeText(context, "We need a sub task list to add tasks", Toast.LENGTH_LONG).show();
        }
    }

    private void addSampleData(final View view) {
        // Does all the inserting; this handler only reports the result and sets RESULT_OK.
        createSampleData();
        Toast.makeText(context, "Data added", Toast.LENGTH_LONG).show();
        setResult(Activity.RESULT_OK, launchIntent);
    }

    private void resetAppStats(final View view) {
        // Zeroes the launch counter, then redraws only the launch stats view.
        AppPreferences.setAppLaunches(context, 0);
        showLaunchStats();
    }

    /**
     * Deletes tags, tasks and sub tasks in bulk, then each sub task list and task list one at a
     * time. The contents go before the lists that hold them. refreshAll then shows the new zero
     * counts.
     */
    private void clearAllData(final View view) {
        List<Tag> tags = getTagRepo().getAll();
        getTagRepo().deleteBulk(tags, true);

        List<Task> tasks = getTaskRepo().getAll();
        getTaskRepo().deleteBulk(tasks, true);

        List<SubTask> subTasks = getSubTaskRepo().getAll();
        getSubTaskRepo().deleteBulk(subTasks, true);

        // getAll is evaluated once, before the loop starts, so deleting inside the loop does not
        // change what is iterated.
        for (SubTaskList subTaskList : getSubTaskListRepo().getAll()) {
            getSubTaskListRepo().delete(subTaskList, true);
        }

        for (TaskList taskList : getTaskListRepo().getAll()) {
            getTaskListRepo().delete(taskList, true);
        }

        refreshAll();

        setResult(Activity.RESULT_OK, launchIntent);
    }

    /**
     * Picks a task uniformly at random, with an index from 0 to size minus 1, and fires its alarm
     * notification directly. With no tasks it only shows a toast.
     */
    private void openRandomTask(final View view) {
        List<Task> tasks = getTaskRepo().getAll();
        if (!tasks.isEmpty()) {
            Random random = new Random();
            Task task = tasks.get(random.nextInt(tasks.size()));
            NotificationHelper.showAlarm(context, task);
        }
        else {
            Toast.makeText(context, "No tasks in database", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Seeds a fixed demo data set. Task lists and sub task lists are created immediately because
     * tasks are built with their ids. Tasks, sub tasks and tags are collected in lists and saved
     * in three bulk calls at the end. Tag UUIDs come from getUniqueUuid up front, so tasks can
     * reference tags before the tags are stored.
     */
    private void createSampleData() {
        Resources res = getResources();
        // Colors are read by fixed index. The highest index used is 11, so the array needs at
        // least 12 entries or an ArrayIndexOutOfBoundsException is thrown.
        int[] colors = res.getIntArray(R.array.color_primary);

        final List<Task> tasks = new ArrayList<>();
        final List<SubTask> subTasks = new ArrayList<>();
        final List<Tag> tags = new ArrayList<>();

        // Four tags, each holding a UUID, name, flag and color. Later tasks refer to them only by
        // UUID.
        Tag tagMarge = new Tag(getTagRepo().getUniqueUuid(), "Marge", true, colors[0]);
        tags.add(tagMarge);

        Tag tagHomer = new Tag(getTagRepo().getUniqueUuid(), "Homer", true, colors[7]);
        tags.add(tagHomer);

        Tag tagLisa = new Tag(getTagRepo().getUniqueUuid(), "Lisa", true, colors[11]);
        tags.add(tagLisa);

        Tag tagUrgent = new Tag(getTagRepo().getUniqueUuid(), "Urgent", true, colors[2]);
        tags.add(tagUrgent);

        int sampleColor = colors[10];
        TaskList taskList = new TaskList("Movies to Watch", sampleColor);
        getTaskListRepo().create(taskList);

        // This sub task list gets no title, unlike the titled ones further down.
        SubTaskList subTaskList = new SubTaskList(taskList);
        getSubTaskListRepo().create(subTaskList);

        List<String> movies = new ArrayList<>();
        movies.add("The Usual Suspects");
        movies.add("Pretty Woman");
        movies.add("The Green Mile");
        movies.add("The Lion King");
        movies.add("Forest Gump");
        movies.add("The Shawshank Redemption");
        movies.add(DEyNwAwSQPSTs.LnlCNIaWEH);

        // One untitled-note task per entry, in list order.
        for (int i = 0; i < movies.size(); ++i) {
            tasks.add(new Task(subTaskList.getSubTaskListId(), movies.get(i), ""));
            SystemClock.sleep(1);
        }

        sampleColor = colors[6];
        taskList = new TaskList("Shopping", sampleColor);
        getTaskListRepo().create(taskList);

        subTaskList = new SubTaskList(taskList);
        subTaskList.setTitle("Groceries");

        getSubTaskListRepo().create(subTaskList);

        // The first three grocery items start out completed.
        Task task = new Task(subTaskList.getSubTaskListId(), "Oranges", "");
        task.setCompleted(true);
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(subTaskList.getSubTaskListId(), "Apples", "");
        task.setCompleted(true);
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(subTaskList.getSubTaskListId(), "Bagels", "");
        task.setCompleted(true);
        tasks.add(task);
        SystemClock.sleep(1);

        // Task that carries sub tasks. Each SubTask below takes this task's id before the task
        // itself is stored.
        Task subTaskSubTask = new Task(subTaskList.getSubTaskListId(), StringPool.groceryTaskTitle, "");

            subTasks.add(new SubTask(subTaskSubTask.getTaskId(), "Onion", false));
            SystemClock.sleep(1);

            subTasks.add(new SubTask(subTaskSubTask.getTaskId(), "Chopped Tomatoes", true));
            SystemClock.sleep(1);

            subTasks.add(new SubTask(subTaskSubTask.getTaskId(), "Veg Stock", false));
            SystemClock.sleep(1);

            subTasks.add(new SubTask(subTaskSubTask.getTaskId(), "Red/yellow pepper", false));
            SystemClock.sleep(1);

            subTasks.add(new SubTask(subTaskSubTask.getTaskId(), "Mixed beans", true));

        // Marks the task so its sub tasks are shown expanded.
        subTaskSubTask.setSubTasksExpanded(true);
        tasks.add(subTaskSubTask);
        SystemClock.sleep(1);

        task = new Task(subTaskList.getSubTaskListId(), "Eggs", "");
        // A task stores tags as a list of tag UUIDs. Wrapping the result in an ArrayList gives a
        // list that can be changed.
        task.setTags(new ArrayList<>(Collections.singletonList(tagUrgent.getTagUuid())));

        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(subTaskList.getSubTaskListId(), "Tea", "");
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(subTaskList.getSubTaskListId(), "Milk", "4 pints");
        task.setHighlight(true);
        tasks.add(task);

        // A second sub task list under the same Shopping task list.
        SubTaskList subList = new SubTaskList(taskList);
        subList.setTitle("Holiday");
        getSubTaskListRepo().create(subList);

        List<String> titles = new ArrayList<>();
        titles.add("Flip flops");
        titles.add("Toothbrush");
        titles.add("Sun cream");
        titles.add("Sun glasses");
        titles.add("Swimmers");
        titles.add("Charger");
        titles.add("Tickets");

        // These lists run parallel to titles: index i in titles, notes and hasDetails describes
        // one task, so all three must have the same length, seven here.
        List<String> notes = new ArrayList<>();
        notes.add("");
        notes.add("");
        notes.add("Factor 30");
        notes.add("");
        notes.add("");
        notes.add("And european adapter");
        notes.add("");

        List<Boolean> hasDetails = new ArrayList<>();
        hasDetails.add(true);
        hasDetails.add(true);
        hasDetails.add(true);
        hasDetails.add(true);
        hasDetails.add(false);
        hasDetails.add(false);
        hasDetails.add(false);

        for (int i = 0; i < titles.size(); ++i) {
            // Uses the four-argument Task constructor, whose last argument comes from hasDetails.
            Task item = new Task(subList.getSubTaskListId(), titles.get(i), notes.get(i), hasDetails.get(i));
            tasks.add(item);
            SystemClock.sleep(1);
        }

        subList = new SubTaskList(taskList);
        subList.setTitle("DIY");
        getSubTaskListRepo().create(subList);

        titles = new ArrayList<>();
        titles.add("Shower head");
        titles.add("Shower curtain");
        titles.add("Shelves");

        notes = new ArrayList<>();
        notes.add("");
        notes.add("Colorful");
        notes.add("for the living room");

        // Parallel to the three DIY titles and notes.
        hasDetails = new ArrayList<>();
        hasDetails.add(true);
        hasDetails.add(false);
        hasDetails.add(false);

        for (int i = 0; i < titles.size(); ++i) {
            Task item = new Task(subList.getSubTaskListId(), titles.get(i), notes.get(i), hasDetails.get(i));
            tasks.add(item);
            SystemClock.sleep(1);
        }

        sampleColor = colors[4];
        // The list title comes from ListTitles instead of an inline string.
        taskList = new TaskList(ListTitles.sampleListTitle, sampleColor);
        getTaskListRepo().create(taskList);

        SubTaskList familySubList = new SubTaskList(taskList);
        getSubTaskListRepo().create(familySubList);

        task = new Task(familySubList.getSubTaskListId(), "Parents evening", "Take Lisa's report");
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(familySubList.getSubTaskListId(), "Renew passports", "");
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(familySubList.getSubTaskListId(), "Dentist appointment", "Tuesday morning");
        tasks.add(task);
        SystemClock.sleep(1);

        sampleColor = colors[11];
        taskList = new TaskList("Personal", sampleColor);
        getTaskListRepo().create(taskList);

        SubTaskList personalList = new SubTaskList(taskList);
        getSubTaskListRepo().create(personalList);

        task = new Task(personalList.getSubTaskListId(), "Pick up parcel", "Post office");
        tasks.add(task);
        SystemClock.sleep(1);

            // Starts from TaskDates.nextHour and is moved forward for each task with a reminder
            // below.
            final Calendar reminder = TaskDates.nextHour();

            task = new Task(personalList.getSubTaskListId(), "Pick up dry cleaning", "");

                // The dry-cleaning reminder is one day after the next hour, with both the reminder
                // and the due date turned on.
                reminder.add(Calendar.DATE, 1);

                task.setReminderEnabled(true);
                task.setDueDateEnabled(true);
                task.setReminder(reminder);

            tasks.add(task);
            SystemClock.sleep(1);

            task = new Task(personalList.getSubTaskListId(), "Pay rent", "");

                task.setReminderEnabled(true);
                task.setDueDateEnabled(true);

                // The rent reminder is derived from the same Calendar after its one-day shift: one
                // month later, with the hour set to 9. For example, if the next hour is 14:00, dry
                // cleaning is at 14:00 tomorrow and rent is at 09:00 on the day one month after
                // tomorrow.
                reminder.add(Calendar.MONTH, 1);
                reminder.set(Calendar.HOUR_OF_DAY, 9);
                task.setReminder(reminder);

            tasks.add(task);
            SystemClock.sleep(1);

        task = new Task(personalList.getSubTaskListId(), "Book restaurant for Friday", "");
        task.setCompleted(true);
        tasks.add(task);

        task = new Task(personalList.getSubTaskListId(), "Birthday card", "Mum");
        tasks.add(task);
        SystemClock.sleep(1);

        sampleColor = colors[3];
        taskList = new TaskList("Present Ideas", sampleColor);
        getTaskListRepo().create(taskList);

        SubTaskList presentList = new SubTaskList(taskList);
        getSubTaskListRepo().create(presentList);

        // The title comes from BottomSheetStrings instead of an inline string.
        task = new Task(presentList.getSubTaskListId(), BottomSheetStrings.necklaceName, "");
        task.setTags(new ArrayList<>(Collections.singletonList(tagMarge.getTagUuid())));

        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(presentList.getSubTaskListId(), "Puppy", "Santa's little helper");
        task.setTags(new ArrayList<>(Collections.singletonList(tagLisa.getTagUuid())));
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(presentList.getSubTaskListId(), "Champagne", "");
        task.setTags(new ArrayList<>(Collections.singletonList(tagMarge.getTagUuid())));
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(presentList.getSubTaskListId(), "Flowers", "");
        task.setTags(new ArrayList<>(Collections.singletonList(tagMarge.getTagUuid())));
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(presentList.getSubTaskListId(), "Chocolates", "");
        // A task can carry several tag UUIDs; this one carries two.
        task.setTags(new ArrayList<>(Arrays.asList(tagHomer.getTagUuid(), tagMarge.getTagUuid())));
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(presentList.getSubTaskListId(), "Cuddly toy", "");
        task.setTags(new ArrayList<>(Collections.singletonList(tagLisa.getTagUuid())));
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(presentList.getSubTaskListId(), "Socks", "");
        // This one carries all three person tags.
        task.setTags(new ArrayList<>(Arrays.asList(tagHomer.getTagUuid(), tagMarge.getTagUuid(), tagLisa.getTagUuid())));
        tasks.add(task);
        SystemClock.sleep(1);

        task = new Task(presentList.getSubTaskListId(), "Hover board", "");
        task.setTags(new ArrayList<>(Collections.singletonList(tagLisa.getTagUuid())));
        task.setHighlight(true);
        tasks.add(task);
        SystemClock.sleep(1);

        sampleColor = colors[2];
        taskList = new TaskList("Work", sampleColor);
        getTaskListRepo().create(taskList);

        SubTaskList workSubList = new SubTaskList(taskList);
        getSubTaskListRepo().create(workSubList);

        titles = new ArrayList<>();
        titles.add("Mock ups");
        titles.add("Sprint planning");
        titles.add("Review the logo with Tom");
        titles.add("Share docs with the team");
        titles.add("Review design docs");
        titles.add(QQztHa.LrXIBOzePyRH);
        titles.add("Marketing strategy");
        titles.add("Development feature priority");

        // Work tasks get empty notes and use the three-argument constructor.
        for (String tTile : titles) {
            task = new Task(workSubList.getSubTaskListId(), tTile, "");
            tasks.add(task);
            SystemClock.sleep(1);
        }

        titles = new ArrayList<>();
        titles.add("Task 1");
        titles.add("Task 2");
        titles.add("Task 3");
        titles.add("Task 4");
        titles.add("Task 5");
        titles.add("Task 6");
        titles.add("Task 7");
        titles.add("Task 8");

        // Eight flags paired by index with the eight titles above for the demo list.
        hasDetails = new ArrayList<>();
        hasDetails.add(true);
        hasDetails.add(true);
        hasDetails.add(false);
        hasDetails.add(false);
        hasDetails.add(true);
        hasDetails.add(false);
        hasDetails.add(true);
        hasDetails.add(false);

        sampleColor = colors[0];
        // The demo list title comes from RemoteViewAttributes.
        taskList = new TaskList(RemoteViewAttributes.demoListTitle, sampleColor);
        getTaskListRepo().create(taskList);

        subList = new SubTaskList(taskList);
        getSubTaskListRepo().create(subList);

        for (int i = 0; i < titles.size(); ++i) {
            task = new Task(subList.getSubTaskListId(), titles.get(i), "", hasDetails.get(i));
            tasks.add(task);
            SystemClock.sleep(1);
        }

        sampleColor = colors[9];
        taskList = new TaskList("Bucket List", sampleColor);
        getTaskListRepo().create(taskList);

        subList = new SubTaskList(taskList);
        getSubTaskListRepo().create(subList);

        // Six titles, paired by index with the notes and hasDetails lists below.
        titles = new ArrayList<>();
        titles.add("Run a marathon");
        titles.add("Bathe in the Blue Lagoon Geothermal Spa");
        titles.add("Drive route 66");
        titles.add("Enter the Forbidden City");
        titles.add("Go on an African safari");
        titles.add("Ride a gondola");

        notes = new ArrayList<>();
        notes.add("");
        notes.add("Iceland");
        notes.add("");
        notes.add("Beijing, China");
        notes.add("");
        notes.add("Venice, Italy");

        hasDetails = new ArrayList<>();
        hasDetails.add(true);
        hasDetails.add(false);
        hasDetails.add(false);
        hasDetails.add(false);
        hasDetails.add(false);
        hasDetails.add(false);

        for (int i = 0; i < titles.size(); ++i) {
            task = new Task(subList.getSubTaskListId(), titles.get(i), notes.get(i), hasDetails.get(i));
            tasks.add(task);
            SystemClock.sleep(1);
        }

        // Tasks, then sub tasks, then tags, each saved in a single bulk call.
        getTaskRepo().createBulk(tasks, false, true);

        getSubTaskRepo().createBulk(subTasks, false, true);

        getTagRepo().createBulk(tags, true);
    }

    /**
     * Opens the system screen where battery optimisation exemptions are managed. onResume
     * refreshes the status shown when the user returns.
     */
    private void openBatterySettings(final View view) {
        final Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        startActivity(intent);
    }

    /**
     * Handler of the all-flags switch. It sets the eight flag switches to its own state.
     * CompoundButton notifies its listener only when the state actually changes, so only the
     * switches that differ run their handlers, each flipping its own flag. The result is every
     * flag equal to the master state. For example, with the master turned on and three switches
     * off, three handlers run and three flags become true.
     */
    private void onDataSyncChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            autoSyncSwitch.setChecked(flag);
            notificationSwitch.setChecked(flag);
            reminderSwitch.setChecked(flag);
            debugModeSwitch.setChecked(flag);
            dataSyncSwitch.setChecked(flag);
            remoteSyncSwitch.setChecked(flag);
            offlineSwitch.setChecked(flag);
            analyticsSwitch.setChecked(flag);
        }
    }

    /**
     * Toggles the stored seen-order-help flag instead of writing the passed state, then reloads
     * the switch. After a user click the stored value already matches the switch, so the reload
     * changes nothing and fires no listener. The seven handlers below follow the same pattern for
     * their own flags.
     */
    private void onRemoteSyncChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            boolean sync = AppPreferences.hasSeenOrderHelp(context);
            AppPreferences.setSeenOrderHelp(context, !sync);

            refreshAutoSyncSwitch();
        }
    }

    /**
     * Toggles the seen-swipe-help flag.
     */
    private void onNotificationChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            boolean b = AppPreferences.hasSeenSwipeHelp(context);
            AppPreferences.setSeenSwipeHelp(context, !b);

            refreshNotificationSwitch();
        }
    }

    /**
     * Toggles the seen-rate-dialog flag.
     */
    private void onReminderChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            boolean reminder = AppPreferences.hasSeenRateDialog(context);
            AppPreferences.setSeenRateDialog(context, !reminder);

            refreshReminderSwitch();
        }
    }

    /**
     * Toggles the seen-premium-dialog flag.
     */
    private void onDebugModeChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            boolean b = AppPreferences.hasSeenPremiumDialog(context);
            AppPreferences.setSeenPremiumDialog(context, !b);

            refreshPremiumSwitch();
        }
    }

    /**
     * Toggles the seen-new-list-help flag.
     */
    private void onDataSyncSwitchChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            boolean sync = AppPreferences.hasSeenNewListHelp(context);
            AppPreferences.setSeenNewListHelp(context, !sync);

            refreshDataSyncSwitch();
        }
    }

    /**
     * Toggles the seen-new-task-help flag.
     */
    private void onRemoteSwitchChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            boolean sync = AppPreferences.hasSeenNewTaskHelp(context);
            AppPreferences.setSeenNewTaskHelp(context, !sync);

            refreshRemoteSyncSwitch();
        }
    }

    /**
     * Toggles the seen-overdue-help flag.
     */
    private void onOfflineChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            boolean sync = AppPreferences.hasSeenOverdueHelp(context);
            AppPreferences.setSeenOverdueHelp(context, !sync);

            refreshOfflineSwitch();
        }
    }

    /**
     * Toggles the seen-battery-warning flag.
     */
    private void onAnalyticsChanged(final CompoundButton view, boolean flag) {
        if (!updatingSwitches) {
            boolean sync = AppPreferences.hasSeenBatteryWarning(context);
            AppPreferences.setSeenBatteryWarning(context, !sync);

            refreshAnalyticsSwitch();
        }
    }

    /**
     * Shows the install id in the user id view and the user UUID in the user name view, replacing
     * any email onUser put there.
     */
    private void refreshUserInfo() {
        premiumCheckBox.setChecked(AppPreferences.isPremiumEnabled(this));

        userIdView.setText(AppPreferences.getInstallId(this));

        userNameView.setText(AppPreferences.getUserUuid(this));
    }

    /**
     * Each refresh method copies one stored flag into its switch. refreshAll calls all eight in
     * turn.
     */
    private void refreshAutoSyncSwitch() {
        autoSyncSwitch.setChecked(AppPreferences.hasSeenOrderHelp(context));
    }

    private void refreshNotificationSwitch() {
        notificationSwitch.setChecked(AppPreferences.hasSeenSwipeHelp(context));
    }

    private void refreshReminderSwitch() {
        reminderSwitch.setChecked(AppPreferences.hasSeenRateDialog(context));
    }

    private void refreshPremiumSwitch() {
        debugModeSwitch.setChecked(AppPreferences.hasSeenPremiumDialog(context));
    }

    private void refreshDataSyncSwitch() {
        dataSyncSwitch.setChecked(AppPreferences.hasSeenNewListHelp(context));
    }

    private void refreshRemoteSyncSwitch() {
        remoteSyncSwitch.setChecked(AppPreferences.hasSeenNewTaskHelp(context));
    }

    private void refreshOfflineSwitch() {
        offlineSwitch.setChecked(AppPreferences.hasSeenOverdueHelp(context));
    }

    private void refreshAnalyticsSwitch() {
        analyticsSwitch.setChecked(AppPreferences.hasSeenBatteryWarning(context));
    }

    private void openSubscription(final View v) {
        // Opens the promo subscription screen while TaskDates reports the promo window, and the
        // regular subscription screen otherwise.
        Class<?> activityClass = TaskDates.isInPromoWindow() ? SubscriptionPromoActivity.class : SubscriptionActivity.class;

        final Intent intent = new Intent(context, activityClass);

        context.startActivity(intent);
    }

    /**
     * Reloads every displayed value from preferences, repositories and the system. It is called
     * from onCreate, onResume, the refresh menu item and clearAllData.
     */
    private void refreshAll() {
        showApiUrl();
        refreshUserInfo();
        showSyncTimestamps();
        showInstallDate();
        showLaunchStats();
        showCounts();
        showBatteryOptimization();
        refreshUtilsCheck();
        refreshAutoSyncSwitch();
        refreshNotificationSwitch();
        refreshReminderSwitch();
        refreshPremiumSwitch();
        refreshDataSyncSwitch();
        refreshRemoteSyncSwitch();
        refreshOfflineSwitch();
        refreshAnalyticsSwitch();
        showDefaultCount();
        showLastSyncDate();
    }

    /**
     * Reads the launch counter and the days and minutes since first launch from preferences and
     * shows them on three lines.
     */
    private void showLaunchStats() {
        final TextView view = findViewById(R.id.activity_developer_app_launch);
        int lauches = AppPreferences.getAppLaunches(context);
        long days = AppPreferences.getDaysSinceFirstLaunch(context);
        long mins = AppPreferences.getMinutesSinceFirstLaunch(context);

        view.setText(String.format("App Launches:: %s\nDays since launch: %s\nMinutes since launch: %s", lauches, days, mins));
    }

    /**
     * Runs five count queries, one per repository, on the calling thread.
     */
    private void showCounts() {
        final TextView view = findViewById(R.id.debug_activity_counts);
        final int taskLists = getTaskListRepo().getAllCount();
        final int subTaskLists = getSubTaskListRepo().getAllCount();
        final int tasks = getTaskRepo().getAllCount();
        final int subTasks = getSubTaskRepo().getAllCount();
        final int tags = getTagRepo().getAllCount();

        view.setText(String.format("Tasklists: %s\nSubTaskLists: %s\nTasks: %s\nSubTasks: %s\nTags: %s", taskLists, subTaskLists, tasks, subTasks, tags));
    }

    private void refreshUtilsCheck() {
        // Reflects Utils.canBackup at refresh time only.
        utilsCheckBox.setChecked(Utils.canBackup());
    }

    /**
     * %S prints TRUE when the app is exempt from battery optimisation and FALSE otherwise. If the
     * power service is unavailable, the view keeps its previous text.
     */
    private void showBatteryOptimization() {

        final PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            boolean isInBackground = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            batteryOptView.setText(String.format("%S", isInBackground));
        }
    }

    private void showApiUrl() {
        // Shows a constant string rather than any stored setting.
        apiUrlView.setText("https://backend.example/api/v1/");
    }

    private void showDefaultCount() {
        // Shows the constant 25, formatted with the default locale so its digits follow the device
        // locale.
        defaultCountView.setText(String.format(Locale.getDefault(), "%d", 25));
    }

    private void showInstallDate() {
        TextView view = findViewById(R.id.activity_developer_install_date);
        // The stored install date is taken as epoch milliseconds by new Date.
        Date dateInstalled = new Date(AppPreferences.getInstallDate(context));
        String nextText = TaskDates.formatDateTimeCustom(dateInstalled);
        view.setText(nextText);
    }

    private void showLastSyncDate() {
        // The last sync view shows the stored user-last-shutdown date, formatted with the year.
        Date date = AppPreferences.getUserLastShutdown(context);
        String nextText = TaskDates.formatDateWithYear(context, date, true);
        lastSyncView.setText(nextText);
    }

    /**
     * Shows five pairs of lines, one pair per record type. The local value is a stored date
     * formatted for display; the remote value is a stored double printed with six decimals. The
     * ten arguments must stay in the same order as the placeholders.
     */
    private void showSyncTimestamps() {
        final TextView view = findViewById(R.id.activity_developer_data_sync);
        String nextText = String.format(
                Locale.getDefault(),
                "TL Local: %s\nTL Remote: %.6f\nSTL Local: %s\nSTL Remote: %.6f\nT Local: %s\nT Remote: %.6f\nST Local: %s\nST Remote: %.6f\nTAG Local: %s\nTAG Remote: %.6f",
                TaskDates.formatDateTimeCustom(AppPreferences.getDateByKey(this, "pref_key_local_sync_task_lists_update")),
                AppPreferences.getDoubleSetting(this, "pref_key_remote_sync_task_lists"),
                TaskDates.formatDateTimeCustom(AppPreferences.getDateByKey(this, "pref_key_local_sync_sub_task_lists_update")),
                AppPreferences.getDoubleSetting(this, "pref_key_remote_sync_sub_task_lists"),
                TaskDates.formatDateTimeCustom(AppPreferences.getDateByKey(this, "pref_key_local_sync_tasks_update")),
                AppPreferences.getDoubleSetting(this, "pref_key_remote_sync_tasks"),
                TaskDates.formatDateTimeCustom(AppPreferences.getDateByKey(this, "pref_key_local_sync_sub_tasks_update")),
                AppPreferences.getDoubleSetting(this, "pref_key_remote_sync_sub_tasks"),
                TaskDates.formatDateTimeCustom(AppPreferences.getDateByKey(this, "pref_key_local_sync_tags_update")),
                AppPreferences.getDoubleSetting(this, "pref_key_remote_sync_tags")
        );
        view.setText(nextText);
    }

    /**
     * Lazy getter: builds the repository on its first call and returns the same instance
     * afterwards. The other four getters follow the same pattern.
     */
    private SubTaskListRepo getSubTaskListRepo() {
        if (subTaskListRepo == null) {
            subTaskListRepo = new SubTaskListRepo(context);
        }

        return subTaskListRepo;
    }

    private SubTaskRepo getSubTaskRepo() {
        if (subTaskRepo == null) {
            subTaskRepo = new SubTaskRepo(context);
        }

        return subTaskRepo;
    }

    private TagRepo getTagRepo() {
        if (tagRepo == null) {
            tagRepo = new TagRepo(context);
        }

        return tagRepo;
    }

    private TaskListRepo getTaskListRepo() {
        if (taskListRepo == null) {
            taskListRepo = new TaskListRepo(context);
        }
        return taskListRepo;
    }

    private TaskRepo getTaskRepo() {
        if (taskRepo == null) {
            taskRepo = new TaskRepo(context);
        }
        return taskRepo;
    }
}
