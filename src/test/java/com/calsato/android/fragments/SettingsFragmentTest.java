/*
 * Robolectric tests that drive the settings screen through its own preference items and then check
 * the stored values, repository rows, notifications, started screens and dialogs the app ends up
 * with. open() builds the settings activity and finds its fragment, and it must run before pref,
 * click or choose. Every tap is followed by an idle of the paused main looper so that posted work
 * such as dialogs and result handling runs. For backup and export, written() or an input stream is
 * registered against DOCUMENT before pickDocument answers the picker. signIn starts a local
 * SyncServer and sets two system properties, which tearDown stops and clears after each test.
 */
package com.calsato.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.view.TaskRowSettings;

import com.calsato.android.R;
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
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.Utils;
import com.calsato.server.SyncServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The settings screen as the main screen opens it: each setting changed on the screen and read
 * back by the code that uses it, backup and restore, CSV export, the dialogs and links, and the
 * sync, account and upgrade items.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The account named by the sign-in property, and the key under which the tests look up the
     * test server's user.
     */
    private static final String ACCOUNT = "ann@example.com";
    /**
     * The single URI every picker answer returns; streams registered on the shadow content
     * resolver for it keep exports and restores in memory.
     */
    private static final Uri DOCUMENT = Uri.parse("content://com.android.externalstorage.documents/document/tasks");

    /**
     * The same application context the screen writes through, so repositories and preferences read
     * here see what the screen stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;
    private SettingsFragment fragment;
    /**
     * Set only by signIn; it stays null in the other tests, which is why tearDown checks it.
     */
    private SyncServer server;

    @After
    public void tearDown() {
        // Stops the server and clears both properties so a sign-in never carries over into the
        // next test.
        if (server != null) {
            server.stop();
        }
        System.clearProperty("sync.server.url");
        System.clearProperty("signin.account");
    }

    private void open() {
        // setup() takes the activity through create, start and resume, and idle then runs anything
        // posted during that.
        activity = Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)).setup().get();
        idle();
        // The screen is a framework preference fragment placed in the content view, so it is
        // looked up in the platform fragment manager rather than the support one.
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void idle() {
        // Under Robolectric's paused looper, posted messages run only when the looper is idled
        // like this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background jobs run. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives background work up to 20 seconds; each pass idles the main looper so results
        // posted from other threads get delivered, then sleeps 5 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test with the name of the awaited event once the deadline has passed and
            // the condition still does not hold.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
    }

    /** The replacement sync server, with an account signed in on this device. */
    private void signIn() throws Exception {
        server = new SyncServer(0, 100);
        server.start();
        // Both properties stay set until tearDown clears them.
        System.setProperty("sync.server.url", server.getUrl());
        System.setProperty("signin.account", ACCOUNT);
    }

    private Preference pref(String key) {
        // Returns null for a key that is not on the screen, which the upgrade and sync tests rely
        // on to check which items are shown.
        return fragment.findPreference(key);
    }

    private void click(String key) {
        // Goes through the framework click handling with the screen as parent, so the item's
        // listener or dialog runs just as it does for a user tap.
        pref(key).performClick(fragment.getPreferenceScreen());
        idle();
    }

    /** Opens a list setting and picks a row of its dialog. */
    private void choose(String key, int row) {
        click(key);
        // Rows count from 0; for example, row 2 of the theme list gives the summary "Dark".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
        idle();
    }

    private static AlertDialog latestDialog() {
        // The cast only holds for AppCompat dialogs. The task padding dialog is a framework
        // AlertDialog, so that test reaches it through getDialog instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The document picker the screen opened answers with the document. */
    private void pickDocument(String action) {
        // Takes the pending request off the queue, so each request is answered once; checking the
        // action makes a wrong picker fail here.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // Answers with RESULT_OK and DOCUMENT as data, which sends the screen down its result path
        // to read or write the document.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
        idle();
    }

    /** The documents written to the picked document. */
    private ByteArrayOutputStream written() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Must be registered before the export or backup is clicked, because the write happens
        // while the result is handled.
        shadowOf(activity.getContentResolver()).registerOutputStream(DOCUMENT, out);
        return out;
    }

    /** The classes of the screens started, the last first. */
    private List<String> started() {
        List<String> screens = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so this drains the queue and a
        // later call sees only newer starts.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Implicit intents such as link views have no component, so their action is recorded
            // instead.
            screens.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return screens;
    }

    private static SubTaskList newList(Context context, String title) {
        TaskList taskList = new TaskList(title, 0xFF3366CC);
        // The parent TaskList is stored first and the SubTaskList is built from it, so both the
        // parent id and the sub-list id exist for later lookups.
        new TaskListRepo(context).create(taskList);
        SubTaskList list = new SubTaskList(taskList);
        new SubTaskListRepo(context).create(list);
        return list;
    }

    private static Task newTask(Context context, SubTaskList list, String title) {
        // Moves the clock on between creations, so tasks made back to back do not share a time;
        // the ordering test compares their priorities.
        SystemClock.sleep(5);
        Task task = new Task(list.getSubTaskListId(), title, "");
        new TaskRepo(context).create(task, false, true);
        return task;
    }

    /**
     * Depth-first search of the view tree that returns the first view of the type, or null when
     * none is found.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void themeIsStoredAndTheMainScreenRestarts() {
        open();
        // Row 2 picks the dark theme. Afterwards the settings screen is started again and the main
        // screen is restarted, and the screen sets RESULT_OK for whoever opened it.
        choose("pref_key_theme", 2);

        assertEquals("Dark", pref("pref_key_theme").getSummary());
        assertTrue(AppPreferences.isDarkThemeActive(context));
        assertEquals(Arrays.asList(SettingsActivity.class.getName(), MainActivity.class.getName()), started());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void newTasksGoToTheChosenEndOfTheList() {
        open();
        // Row 1 means "At the top": the second task then gets a lower priority value than the
        // first.
        choose("pref_key_insert_new_tasks", 1);
        assertEquals("At the top", pref("pref_key_insert_new_tasks").getSummary());

        SubTaskList list = newList(context, "Home");
        Task first = newTask(context, list, "First");
        Task second = newTask(context, list, "Second");
        assertTrue(second.getPriority() < first.getPriority());

        // Row 0 switches back, and the next new task gets a priority value above the first task's.
        choose("pref_key_insert_new_tasks", 0);
        assertTrue(newTask(context, list, "Third").getPriority() > first.getPriority());
    }

    @Test
    public void tagSizeAndTaskPaddingReachTheTaskRows() {
        open();
        // Row 2 is "Large", which TaskRowSettings turns into the large chip height resource.
        choose("pref_key_tag_size", 2);
        assertEquals("Large", pref("pref_key_tag_size").getSummary());

        click("pref_key_task_padding");
        // DialogPreference exposes its framework dialog, which is why the next line casts to
        // android.app.AlertDialog.
        Dialog dialog = ((android.preference.DialogPreference) pref("pref_key_task_padding")).getDialog();
        // Sets the picker to 12; the value is stored only when the positive button is pressed.
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(12);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("12", pref("pref_key_task_padding").getSummary());

        TaskRowSettings row = new TaskRowSettings(context);
        assertEquals(R.dimen.tag_chip_height_large, row.minHeight);
        assertEquals(12, row.paddingVertical);
    }

    @Test
    public void alarmDurationSetsTheSnoozeTime() {
        open();
        // 60 seconds before anything is chosen; row 1 ("5 minutes") makes it 300.
        assertEquals(60L, AlarmScheduler.getSnoozeSeconds(context));
        choose("pref_key_alarm_duration", 1);
        assertEquals("5 minutes", pref("pref_key_alarm_duration").getSummary());
        assertEquals(300L, AlarmScheduler.getSnoozeSeconds(context));
    }

    @Test
    public void showCalendarCreatesAndRemovesTheCalendarList() {
        open();
        // The first click creates the calendar list under a fixed id in both repositories, and the
        // second click deletes both rows.
        click("pref_key_show_calendar");
        SubTaskList calendar = new SubTaskListRepo(context).getBySubTaskListId(613396800000L);
        assertTrue(calendar.isCalendarList());
        assertEquals("Calendar", new TaskListRepo(context).getByTaskListId(613396800000L).getTitle());

        click("pref_key_show_calendar");
        assertNull(new SubTaskListRepo(context).getBySubTaskListId(613396800000L));
        assertNull(new TaskListRepo(context).getByTaskListId(613396800000L));
    }

    @Test
    public void defaultListsArePickedFromTheLists() {
        // The list is created before the screen opens, so the picker has a row for it.
        SubTaskList list = newList(context, "Groceries");
        open();
        assertEquals("All lists", pref("pref_key_default_list").getSummary());

        click("pref_key_default_list");
        pickSecondRow();
        assertEquals(list.getParentTaskListId(), AppPreferences.getDefaultList(context));
        assertEquals("Groceries", pref("pref_key_default_list").getSummary());

        click("pref_key_default_add_from_list");
        // Both pickers share one layout, and only the title tells them apart.
        assertEquals("Add new tasks to", ((TextView) latestDialog().findViewById(R.id.picker_title)).getText().toString());
        pickSecondRow();
        assertEquals(list.getSubTaskListId(), AppPreferences.getDefaultAddFromList(context));
        assertEquals("Groceries", pref("pref_key_default_add_from_list").getSummary());
    }

    /** Taps the row after "All lists" in the list picker. */
    private static void pickSecondRow() {
        // A RecyclerView has no size and no child rows until it is measured and laid out, so the
        // layout call is what makes getChildAt(1) return a row.
        RecyclerView lists = latestDialog().findViewById(R.id.picker_list);
        lists.measure(0, 0);
        lists.layout(0, 0, 800, 2000);
        // Child 0 is the "All lists" row and child 1 is the one list created in the test.
        lists.getChildAt(1).performClick();
        idle();
        // Picking a row closes the dialog.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void addFromNotificationShowsAndRemovesTheNotification() {
        // Granted before the screen opens; the reminders tests show that without this permission
        // the add-task notification is not posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        open();
        click("pref_key_add_from_notification");
        // Switching the item on posts exactly one notification, and switching it off on the next
        // click cancels it.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        click("pref_key_add_from_notification");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void backupRestoresListsTasksAndSettingsIntoAnEmptiedDatabase() throws Exception {
        // Each backup, restore and export test marks external storage as mounted before opening
        // the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SubTaskList list = newList(context, "Home");
        Task task = newTask(context, list, "Water the roses");
        new TagRepo(context).create(new Tag("tag-garden", "Garden", true, 0xFF33CC66), true);
        open();
        choose("pref_key_insert_new_tasks", 1);
        ByteArrayOutputStream backup = written();

        click("pref_key_backup");
        pickDocument(Intent.ACTION_CREATE_DOCUMENT);
        assertTrue(backup.size() > 0);

        // Empties all five repositories, so every row seen afterwards comes from the restore.
        Utils.clearAllData(new TaskListRepo(context), new SubTaskListRepo(context), new TaskRepo(context),
                new SubTaskRepo(context), new TagRepo(context));
        AppPreferences.setInsertNewTasks(context, false);
        assertTrue(new TaskRepo(context).getAll().isEmpty());

        // The restore needs a purchase or an account: an account signed in, set by test code.
        signIn();
        restore(backup.toByteArray());

        assertEquals("Home", new TaskListRepo(context).getByTaskListId(list.getParentTaskListId()).getTitle());
        assertNotNull(new SubTaskListRepo(context).getBySubTaskListId(list.getSubTaskListId()));
        assertEquals("Water the roses", new TaskRepo(context).getByTaskId(task.getTaskId()).getTitle());
        assertEquals("Garden", new TagRepo(context).getByTagId("tag-garden").getTitle());
        assertTrue(AppPreferences.isInsertNewTasks(context));
        // The five counts before the colon match the one list, one sub-list, one task, no subtasks
        // and one tag created above.
        assertEquals("Backup restored - 1 1 1 0 1 : 0 0 0 0 0", ShadowToast.getTextOfLatestToast());

        // Restored rows count as newer than the backup: restoring it again changes nothing.
        restore(backup.toByteArray());
        assertEquals("Backup restored - 0 0 0 0 0 : 0 0 0 0 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupOfAnotherDatabaseVersionIsNotRestored() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn();
        open();
        // A backup with database version 24; the dialog's message names it against the current 25,
        // and nothing is imported.
        restore(("{\"app_version\":190,\"database_version\":24,\"task_lists\":\"[{\\\"taskListId\\\":5,\\\"title\\\":\\\"Old\\\"}]\","
                + "\"sub_task_lists\":\"[]\",\"tasks\":\"[]\",\"sub_tasks\":\"[]\",\"tags\":\"[]\"}").getBytes());
        String message = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("(24 != 25)"));
        assertTrue(new TaskListRepo(context).getAll().isEmpty());
    }

    /** Restore as the user starts it, reading the given backup from the picked document. */
    private void restore(byte[] backup) throws InterruptedException {
        // Drains earlier for-result requests, such as the backup's picker, so the await below can
        // only see the restore's picker.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // screens started before
        }
        click("pref_key_restore");
        // The picker is started asynchronously after the purchase or account check, so the loop
        // polls; peek leaves the request for pickDocument to take.
        await("document picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Must be in place before the result is delivered, because delivering it triggers the
        // read.
        shadowOf(activity.getContentResolver()).registerInputStream(DOCUMENT, new ByteArrayInputStream(backup));
        pickDocument(Intent.ACTION_OPEN_DOCUMENT);
    }

    @Test
    public void restoreWithoutPurchaseOrAccountOnlyShowsThePremiumDialog() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        click("pref_key_restore");
        idle();
        assertEquals("Restoring a backup is a premium feature.",
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // No picker request is made when the premium dialog is shown.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void csvExportHasItsHeaderAndOneRowATask() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SubTaskList list = newList(context, "Home");
        newTask(context, list, "Bread");
        newTask(context, list, "Milk");
        open();
        ByteArrayOutputStream csv = written();

        click("pref_key_export_csv");
        pickDocument(Intent.ACTION_CREATE_DOCUMENT);

        // Splits on newlines only, so each exported record is expected on a single line.
        List<String> lines = Arrays.asList(csv.toString().split("\n"));
        assertEquals("type,created,modified,id,parent_id,title,notes,completed,completed_date,tag_ids", lines.get(0));
        // Two tasks were created, so exactly two rows start with "Task,".
        long taskRows = lines.stream().filter(line -> line.startsWith("Task,")).count();
        assertEquals(2, taskRows);
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("Task,") && line.contains("\"Milk\"")));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("TaskList,") && line.contains("\"Home\"")));
    }

    @Test
    public void csvExportDoublesTheQuotesInsideATitle() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Puts double quotes into the list, task, subtask and tag titles.
        Task task = newTask(context, newList(context, "The \"big\" shop"), "Say \"hi\"");
        new SubTaskRepo(context).create(new SubTask(task.getTaskId(), "Say \"bye\"", false), false, true);
        new TagRepo(context).create(new Tag("tag-quote", "\"Urgent\"", true, 0xFF33CC66), true);
        open();
        ByteArrayOutputStream csv = written();

        click("pref_key_export_csv");
        pickDocument(Intent.ACTION_CREATE_DOCUMENT);

        List<String> lines = Arrays.asList(csv.toString().split("\n"));
        // Each inner quote is doubled and the field is wrapped in quotes, e.g. Say "hi" becomes
        // "Say ""hi""".
        assertTrue(csv.toString(), lines.stream().anyMatch(line -> line.startsWith("Task,") && line.contains(",\"Say \"\"hi\"\"\",\"")));
        // Two rows end with the quoted list title followed by four empty fields.
        assertEquals(csv.toString(), 2, lines.stream().filter(line -> line.endsWith(",\"The \"\"big\"\" shop\",,,,")).count());
        assertTrue(csv.toString(), lines.stream().anyMatch(line -> line.startsWith("SubTask,") && line.contains(",\"Say \"\"bye\"\"\",")));
        // The tag row ends with its id, an empty field, the quoted title and four empty fields.
        assertTrue(csv.toString(), lines.stream().anyMatch(line -> line.startsWith("Tag,") && line.endsWith(",tag-quote,,\"\"\"Urgent\"\"\",,,,")));
    }

    @Test
    public void aboutDebugInfoAndFeedbackDialogs() {
        newTask(context, newList(context, "Home"), "Bread");
        open();
        click("pref_key_about_version");
        AlertDialog about = latestDialog();
        // The version text begins with a line break.
        assertEquals("\nVersion 3.19.3", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.about_debug_info).performClick();
        idle();
        String debug = ((TextView) latestDialog().findViewById(R.id.debug_info_text)).getText().toString();
        // The debug info counts the single task created at the start of this test.
        assertTrue(debug, debug.contains("Tasks: 1"));

        click("pref_key_feedback");
        // Row 0 of the feedback list starts the rating intent, whose data names the app's store
        // page.
        latestDialog().getListView().performItemClick(null, 0, 0);
        idle();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.calsato.android", rate.getDataString());
    }

    @Test
    public void linksOpenTheirPages() {
        open();
        // Each pair is a preference key and a substring its view URL must contain.
        for (String[] link : new String[][]{{"pref_key_privacy_policy", "privacy-policy"}, {"pref_key_youtube", "youtube.com"},
                {"pref_key_instagram", "instagram.com"}}) {
            click(link[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertTrue(intent.getDataString(), intent.getDataString().contains(link[1]));
        }
        click("pref_key_share_tasks_app");
        // The share item starts a chooser, and the actual share intent is carried in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.calsato.android"));
    }

    @Test
    public void upgradeOpensTheSubscriptionScreenForAnUnpaidUser() {
        open();
        // An unpaid user without an account sees neither sync nor logout.
        assertNull(pref("pref_key_sync"));
        assertNull(pref("pref_key_logout"));
        click("pref_key_upgrade_to_premium");
        ShadowActivity.IntentForResult upgrade = shadowOf(activity).getNextStartedActivityForResult();
        // The upgrade screen is started for a result under request code 14, and either
        // subscription screen is accepted.
        assertEquals(14, upgrade.requestCode);
        String screen = upgrade.intent.getComponent().getClassName();
        assertTrue(screen, screen.equals(SubscriptionActivity.class.getName()) || screen.equals(SubscriptionPromoActivity.class.getName()));

        // A cancelled purchase still leads to the main screen being started.
        shadowOf(activity).receiveResult(upgrade.intent, Activity.RESULT_CANCELED, null);
        assertTrue(started().contains(MainActivity.class.getName()));
    }

    @Test
    public void syncSwitchProbeAndDeleteAccountReachTheServer() throws Exception {
        // The sign-in and premium flags are set before open(), so the screen shows sync and logout
        // and hides the upgrade item.
        signIn();
        // Premium: set here by test code only.
        AppPreferences.setPremium(context, true);
        AppPreferences.setPremiumExpiry(context, System.currentTimeMillis() + 86400000L);
        newTask(context, newList(context, "Home"), "Bread");
        open();
        assertNull(pref("pref_key_upgrade_to_premium"));

        click("pref_key_about_version");
        latestDialog().findViewById(R.id.about_debug_info).performClick();
        idle();
        // The neutral button of the debug info dialog runs a probe against the server; its toast
        // arrives from background work.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await("probe", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Probe success"));

        click("pref_key_sync");
        assertTrue(AppPreferences.isSyncEnabled(context));
        // Waits for the server to hold the user and a completed sync, then checks that the one
        // local task reached the server.
        await("sync", () -> server.getUser(ACCOUNT) != null && !server.getUser(ACCOUNT).syncCompletes.isEmpty());
        assertEquals(1, server.getUser(ACCOUNT).rows("tasks").size());

        click("pref_key_logout");
        // Confirming deletion removes the server user, turns premium off and empties the local
        // tasks.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("deletion", () -> "Your account was deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.getUser(ACCOUNT));
        assertFalse(Utils.isPremium(context));
        assertTrue(new TaskRepo(context).getAll().isEmpty());
    }

    @Test
    public void deletingTheAccountWithNoSignedInAccountReportsItAndKeepsTheData() throws Exception {
        // Premium: set here by test code only. No account is signed in on this device.
        AppPreferences.setPremium(context, true);
        AppPreferences.setPremiumExpiry(context, System.currentTimeMillis() + 86400000L);
        newTask(context, newList(context, "Home"), "Bread");
        open();
        // No account is signed in, so the deletion fails; the dialog closes and the one task
        // stays.
        click("pref_key_logout");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the outcome", () -> "Your account could not be deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(latestDialog().isShowing());
        assertEquals(1, new TaskRepo(context).getAll().size());
    }
}
