/*
 * Drives DeveloperActivity under Robolectric the way the main screen starts it, against a database
 * that setUp seeds with one task list "Home" and its sub task list. Each test reaches the screen
 * through open(), which clicks MainActivity's developer menu item, takes the intent that click
 * recorded, adds the sub task list id and builds the activity from it. The click and idle helpers
 * drain the paused main looper so work posted by a click has run before an assertion reads views
 * or preferences. Work finished on other threads is awaited with waitFor, which polls the
 * condition.
 */
package com.calsato.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.server.SyncServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The developer screen as the main screen's developer item starts it: its status view and each
 * of its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    /**
     * The Robolectric application, passed to every repo and to AppPreferences so the test and the
     * screen read the same database and preferences.
     */
    private Context app;
    /**
     * The sub task list whose id open() puts in the intent; the screen's title is expected to be
     * its parent's title, "Home".
     */
    private SubTaskList home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TaskList taskList = new TaskList("Home", 0xFF3366CC);
        // The parent list is stored before the sub list built from it is stored.
        new TaskListRepo(app).create(taskList);
        home = new SubTaskList(taskList);
        new SubTaskListRepo(app).create(home);
    }

    /** Starts the screen as MainActivity's developer item does, for the shown sub task list. */
    private DeveloperActivity open() {
        // setup() runs the activity through create, start and resume; idle() then lets work the
        // main screen posted run before its menu is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.id.developer_settings);
        // clickMenuItem does not start anything itself; Robolectric records the intent, and
        // getNextStartedActivity takes it off that record.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DeveloperActivity.class.getName(), started.getComponent().getClassName());
        // The test sets the list id itself, so the screen opens for home whatever list the main
        // screen had selected.
        started.putExtra("sub_task_list_id", home.getSubTaskListId());
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class, started).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, so a condition that never holds fails with "timed
        // out" after about ten seconds; between checks the main looper is drained so results
        // posted from other threads can land.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(10);
            idle();
        }
    }

    private static String counts(int lists, int subLists, int tasks, int subTasks, int tags) {
        // For example, counts(1, 1, 0, 0, 0) gives "Tasklists: 1\nSubTaskLists: 1\nTasks:
        // 0\nSubTasks: 0\nTags: 0", the exact text the status view is expected to hold.
        return String.format("Tasklists: %s\nSubTaskLists: %s\nTasks: %s\nSubTasks: %s\nTags: %s",
                lists, subLists, tasks, subTasks, tags);
    }

    @Test
    public void statusViewShowsCountsAndIdsAndDataButtonsChangeThem() {
        DeveloperActivity activity = open();
        assertEquals("Home", activity.getTitle().toString());
        assertEquals(counts(1, 1, 0, 0, 0), text(activity, R.id.debug_activity_counts));
        assertEquals(AppPreferences.getInstallId(app), text(activity, R.id.activity_developer_user_id));

        click(activity, R.id.activity_developer_add_24_random_items_btn);
        // The random-items button is expected to add five tasks to the shown list, toast, and set
        // RESULT_OK on the screen.
        assertEquals(5, new TaskRepo(app).getCountBySubTaskListId(home.getSubTaskListId()));
        assertEquals("Items added", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        click(activity, R.id.activity_developer_add_sample_data_btn);
        click(activity, R.id.activity_developer_create_large_list_btn);
        TaskList large = null;
        // The large list is found by its title; the screen is expected to give it three sub lists.
        for (TaskList list : new TaskListRepo(app).getAll()) {
            if (list.getTitle().equals("Large Test List")) large = list;
        }
        assertEquals(3, new SubTaskListRepo(app).getByParentTaskListId(large.getTaskListId()).size());
        // Refresh goes through onOptionsItemSelected with the real menu item so the status view
        // re-reads the counts; only the list lines and the tag line are checked.
        activity.onOptionsItemSelected(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh));
        String shown = text(activity, R.id.debug_activity_counts);
        assertTrue(shown, shown.startsWith("Tasklists: 10\nSubTaskLists: 14\n"));
        assertTrue(shown, shown.endsWith("Tags: 4"));

        // Delete all is expected to empty every table, shown both on screen and through TaskRepo.
        click(activity, R.id.activity_developer_delete_all_btn);
        assertEquals(counts(0, 0, 0, 0, 0), text(activity, R.id.debug_activity_counts));
        assertEquals(0, new TaskRepo(app).getAllCount());
    }

    @Test
    public void resetsLaunchCounterAndFlipsEveryFlagFromTheAllSwitch() {
        AppPreferences.setAppLaunches(app, 7);
        AppPreferences.setSeenSwipeHelp(app, true);
        DeveloperActivity activity = open();
        // Opening goes through MainActivity, which may count a launch, so only a lower bound of
        // seven is checked.
        int launches = AppPreferences.getAppLaunches(app);
        assertTrue(launches >= 7);
        assertTrue(text(activity, R.id.activity_developer_app_launch).startsWith("App Launches:: " + launches + "\n"));
        click(activity, R.id.activity_developer_reset_app_stats_btn);
        assertEquals(0, AppPreferences.getAppLaunches(app));
        assertTrue(text(activity, R.id.activity_developer_app_launch).startsWith("App Launches:: 0\n"));

        // The all switch sets each switch; only those that change flip their preference.
        click(activity, R.id.activity_developer_switch_all_flags);
        // After the all switch each seen flag reads true.
        assertTrue(AppPreferences.hasSeenOrderHelp(app));
        assertTrue(AppPreferences.hasSeenSwipeHelp(app));
        assertTrue(AppPreferences.hasSeenRateDialog(app));
        assertTrue(AppPreferences.hasSeenPremiumDialog(app));
        assertTrue(AppPreferences.hasSeenNewListHelp(app));
        assertTrue(AppPreferences.hasSeenNewTaskHelp(app));
        assertTrue(AppPreferences.hasSeenOverdueHelp(app));
        assertTrue(AppPreferences.hasSeenBatteryWarning(app));
        // Clicking the notifications switch is expected to turn the swipe help flag back off.
        click(activity, R.id.activity_developer_switch_notifications);
        assertFalse(AppPreferences.hasSeenSwipeHelp(app));
    }

    @Test
    public void serverButtonsLoadUserProbeSyncAndFetchFcmToken() throws Exception {
        // A local SyncServer; its URL and the sign-in account reach the app through system
        // properties, which the finally block clears along with stopping the server so later tests
        // start without them.
        SyncServer server = new SyncServer(0, 10);
        server.start();
        System.setProperty("sync.server.url", server.getUrl());
        System.setProperty("signin.account", "ann@example.com");
        AppPreferences.setSyncEnabled(app, true);
        try {
            // One task exists before the sync, so the server is expected to end up with exactly
            // one task row for the account.
            new TaskRepo(app).create(new com.calsato.android.database.Task(home.getSubTaskListId(), "Milk", ""), false, true);
            DeveloperActivity activity = open();

            click(activity, R.id.activity_developer_force_sync_btn);
            // Without premium the force sync button only toasts; ticking premium lets the second
            // press upload.
            assertEquals("User sync is disabled", ShadowToast.getTextOfLatestToast());
            click(activity, R.id.activity_developer_premium_check_box);
            assertTrue(AppPreferences.isPremiumEnabled(app));
            click(activity, R.id.activity_developer_force_sync_btn);
            waitFor(() -> server.getUser("ann@example.com") != null
                    && server.getUser("ann@example.com").rows("tasks").size() == 1);

            click(activity, R.id.activity_developer_force_local_sync_btn);
            // The local sync button is expected to show the signed-in account as the user name and
            // store it as the user email.
            waitFor(() -> text(activity, R.id.activity_developer_user_name).equals("ann@example.com"));
            assertEquals("ann@example.com", AppPreferences.getUserEmail(app));

            click(activity, R.id.activity_developer_probe_test_btn);
            waitFor(() -> !text(activity, R.id.activity_developer_probe_time).isEmpty());

            click(activity, R.id.activity_developer_fetch_fcm_tokn_btn);
            // The shown FCM token must be the one stored in preferences.
            waitFor(() -> !text(activity, R.id.activity_developer_fcm_token).isEmpty());
            assertEquals(text(activity, R.id.activity_developer_fcm_token), AppPreferences.getFcmToken(app));
        } finally {
            server.stop();
            System.clearProperty("sync.server.url");
            System.clearProperty("signin.account");
        }
    }

    @Test
    public void alarmTestRingsForATaskOrSaysThereIsNone() {
        // Posting notifications needs this runtime permission on recent API levels; without it no
        // notification would be counted.
        shadowOf((Application) app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DeveloperActivity activity = open();
        click(activity, R.id.activity_developer_open_random_task_btn);
        // With no task the button only toasts; once one task exists it posts one notification
        // titled with that task's title.
        assertEquals("No tasks in database", ShadowToast.getTextOfLatestToast());

        new TaskRepo(app).create(new com.calsato.android.database.Task(home.getSubTaskListId(), "Call mum", ""), false, true);
        click(activity, R.id.activity_developer_open_random_task_btn);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification alarm = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Call mum", alarm.extras.getString(Notification.EXTRA_TITLE));
    }
}
