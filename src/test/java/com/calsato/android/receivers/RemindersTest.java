/*
 * Robolectric tests that follow task and list reminders from scheduling through delivery and the
 * user's response. setUp grants the notification permission, allows exact alarms and stores one
 * parent list with its sub-list, which newTask fills with tasks carrying enabled reminders. The
 * tests then read the shadow alarm manager for scheduled alarms and pass them to fire(), which
 * runs the receiver and idles the main looper. They read the shadow notification manager for the
 * resulting notification, and send() invokes its action or delete intents the same way. target()
 * reports which component a pending intent starts, which is how each alarm, action and full-screen
 * intent is told apart.
 */
package com.calsato.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.calsato.android.R;
import com.calsato.android.activities.AlarmActivity;
import com.calsato.android.activities.MainActivity;
import com.calsato.android.activities.NewTaskActivity;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.SnoozeDialog;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.NotificationHelper;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Task reminders end to end: scheduled as exact alarms, fired into notifications or the full-screen
 * alarm, acted on with Mark done, Snooze and Dismiss, and scheduled again after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Minute and day lengths in milliseconds, used to place reminders before or after now.
     */
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private Application app;
    private TaskRepo taskRepo;
    private SubTaskList list;
    /**
     * Shadow of the system alarm manager; it records alarms instead of running them, and fireAlarm
     * delivers one on demand.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notificationManager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Exact alarms are allowed by default; the permission test turns this off for its own run.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notificationManager = app.getSystemService(NotificationManager.class);
        notifications = shadowOf(notificationManager);
        TaskList parent = new TaskList("Home", Color.GREEN);
        new TaskListRepo(app).create(parent);
        list = new SubTaskList(parent);
        new SubTaskListRepo(app).create(list);
        taskRepo = new TaskRepo(app);
    }

    /** A task in the list whose reminder is at the given time; repeatType 1 repeats daily. */
    private Task newTask(String title, long reminderMillis, int repeatType) {
        Task task = new Task(list.getSubTaskListId(), title, "notes of " + title);
        Calendar reminder = Calendar.getInstance();
        reminder.setTimeInMillis(reminderMillis);
        task.setReminder(reminder);
        task.setReminderEnabled(true);
        // Reminders are stored together with an enabled due date and an interval of 1, so repeat
        // type 1 moves the reminder on by one day.
        task.setDueDateEnabled(true);
        task.setReminderRepeatType(repeatType);
        task.setInterval(1);
        taskRepo.create(task, false, true);
        return task;
    }

    /** A task whose reminder, a minute from now, is a full alarm (reminder type 1), scheduled. */
    private Task scheduledAlarm() {
        // The type is changed and saved before scheduling, so the scheduler reads the alarm type
        // from the stored task.
        Task task = newTask("Train leaves", now() + MINUTE, 0);
        task.setReminderType(1);
        taskRepo.update(task, false);
        AlarmScheduler.scheduleTaskReminder(app, task, true);
        return task;
    }

    private static String target(PendingIntent pendingIntent) {
        // Reads the component of the intent the pending intent wraps, so it only works for
        // explicit intents.
        return shadowOf(pendingIntent).getSavedIntent().getComponent().getClassName();
    }

    /** Wall time as the app's Calendar and Date see it. */
    private static long now() {
        return new Date().getTime();
    }

    /** The same time on the next day, as the app's Calendar steps it. */
    private static long nextDay(long millis) {
        // Calendar.add on DATE keeps the local clock time, e.g. 08:00 becomes 08:00 on the next
        // day even across a daylight-saving change, where adding 24 hours would not.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    private void fire(ScheduledAlarm alarm) {
        // The shadow sends the alarm's pending intent; the receiver's work runs when the main
        // looper is idled right after.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(PendingIntent pendingIntent) throws PendingIntent.CanceledException {
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reminderIsScheduledAndFiringItPostsTheTaskNotification() throws Exception {
        // One hour ahead, and the scheduled trigger is expected to equal this exact value.
        long inOneHour = now() + 60 * MINUTE;
        Task task = newTask("Water plants", inOneHour, 0);

        // the task's reminder is saved in the editor
        Intent edit = new Intent(app, NewTaskActivity.class);
        edit.putExtra("sub_task_list_id", list.getSubTaskListId());
        edit.putExtra("task_id", task.getId());
        // The editor opens on the stored task; saving it is what schedules the reminder, and then
        // the editor finishes.
        NewTaskActivity editor = Robolectric.buildActivity(NewTaskActivity.class, edit).setup().get();
        editor.findViewById(R.id.fab_new_task).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly one alarm, an RTC_WAKEUP one aimed at AlarmReceiver.
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(inOneHour, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmReceiver.class.getName(), target(alarm.operation));

        fire(alarm);

        // Task notifications are posted under the task's id.
        Notification notification = notifications.getNotification(task.getId());
        assertNotNull(notification);
        assertEquals("Water plants", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("TASKS_CHANNEL_01", notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel("TASKS_CHANNEL_01"));
        // Two actions: Mark done first and Snooze second.
        assertEquals(2, notification.actions.length);
        assertEquals(MarkAsDoneReceiver.class.getName(), target(notification.actions[0].actionIntent));
        assertEquals(SnoozeDialog.class.getName(), target(notification.actions[1].actionIntent));
        assertTrue(taskRepo.getById(task.getId()).isNotificationVisible());

        // swiping it away clears the task's flag
        send(notification.deleteIntent);
        assertFalse(taskRepo.getById(task.getId()).isNotificationVisible());
    }

    @Test
    public void markDoneCompletesTheTaskAndSchedulesItsNextRepeat() throws Exception {
        // A daily reminder one minute in the past; Mark done completes the task, cancels its
        // notification and moves both the stored reminder and a new alarm to the same time
        // tomorrow.
        long reminder = now() - MINUTE;
        Task task = newTask("Feed cat", reminder, 1);
        NotificationHelper.showTaskNotification(app, task, taskRepo);
        Notification notification = notifications.getNotification(task.getId());

        send(notification.actions[0].actionIntent);

        Task done = taskRepo.getById(task.getId());
        assertTrue(done.getComplete());
        assertFalse(done.isNotificationVisible());
        assertNull(notifications.getNotification(task.getId()));
        assertEquals(nextDay(reminder), done.getReminderLong());
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(nextDay(reminder), next.triggerAtTime);
        assertEquals(AlarmReceiver.class.getName(), target(next.operation));
    }

    @Test
    public void snoozeHidesTheNotificationAndShowsItAgainLater() throws Exception {
        long reminder = now() - MINUTE;
        Task task = newTask("Call mum", reminder, 0);
        NotificationHelper.showTaskNotification(app, task, taskRepo);
        // The Snooze action starts SnoozeDialog as an activity, so the test builds that activity
        // from the action's saved intent.
        PendingIntent snooze = notifications.getNotification(task.getId()).actions[1].actionIntent;

        ActivityController<SnoozeDialog> controller = Robolectric.buildActivity(SnoozeDialog.class,
                shadowOf(snooze).getSavedIntent()).setup();
        SnoozeDialog dialog = controller.get();
        assertEquals("Call mum", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        GridView grid = dialog.findViewById(R.id.grid_view);
        // The first entry of the snooze durations matches grid row 0, which is the row clicked
        // below.
        int minutes = app.getResources().getIntArray(R.array.snooze_duration_minutes)[0];
        // Taken before the click, so the trigger time must lie between before plus the snooze
        // length and now plus the snooze length.
        long before = now();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertTrue(dialog.isFinishing());
        assertNull(notifications.getNotification(task.getId()));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // A snooze is scheduled as its own alarm aimed at SnoozeReceiver.
        assertEquals(SnoozeReceiver.class.getName(), target(alarm.operation));
        assertTrue(alarm.triggerAtTime >= before + minutes * MINUTE);
        assertTrue(alarm.triggerAtTime <= now() + minutes * MINUTE);

        fire(alarm);

        // Firing the snooze shows the notification again and leaves the task's stored reminder
        // unchanged.
        assertNotNull(notifications.getNotification(task.getId()));
        assertEquals(reminder, taskRepo.getById(task.getId()).getReminderLong());
    }

    @Test
    public void alarmReminderShowsTheFullScreenAlarm() throws Exception {
        Task task = scheduledAlarm();

        fire(alarms.peekNextScheduledAlarm());

        Notification notification = notifications.getNotification(task.getId());
        // A full alarm uses channel 02, opens AlarmActivity full screen, and its second action is
        // Dismiss.
        assertEquals("TASKS_CHANNEL_02", notification.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel("TASKS_CHANNEL_02"));
        assertEquals(AlarmActivity.class.getName(), target(notification.fullScreenIntent));
        assertEquals(DismissReceiver.class.getName(), target(notification.actions[1].actionIntent));

        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(notification.fullScreenIntent).getSavedIntent()).setup().get();
        assertEquals("Train leaves", ((TextView) activity.findViewById(R.id.alarm_title)).getText().toString());
        // Dismissing in the activity finishes it and cancels the task's notification.
        activity.findViewById(R.id.alarm_dismiss).performClick();

        assertTrue(activity.isFinishing());
        assertNull(notifications.getNotification(task.getId()));

        // the notification's own Dismiss button does the same
        NotificationHelper.showAlarm(app, task);
        // Posted again directly and dismissed through the notification action, with the same
        // result.
        send(notifications.getNotification(task.getId()).actions[1].actionIntent);
        assertNull(notifications.getNotification(task.getId()));
    }

    @Test
    public void duringACallAnAlarmReminderComesAsANotificationOnlyWithMuteOnCallsOn() {
        // Sets the audio mode to an ongoing call. With the default mute-on-call setting, the alarm
        // comes as a plain channel 01 notification without a full-screen intent.
        app.getSystemService(AudioManager.class).setMode(AudioManager.MODE_IN_CALL);
        Task task = scheduledAlarm();
        fire(alarms.peekNextScheduledAlarm());
        Notification notification = notifications.getNotification(task.getId());
        assertEquals("TASKS_CHANNEL_01", notification.getChannelId());
        assertNull(notification.fullScreenIntent);

        AppPreferences.setMuteAlarmOnCall(app, false);
        // Scheduled again because the previous alarm was already fired; with muting off, the call
        // no longer downgrades the alarm.
        AlarmScheduler.scheduleTaskReminder(app, task, true);
        fire(alarms.peekNextScheduledAlarm());
        assertEquals("TASKS_CHANNEL_02", notifications.getNotification(task.getId()).getChannelId());
    }

    @Test
    public void bootReschedulesTaskRemindersAndListSummaries() {
        long now = now();
        Task future = newTask("Future", now + 2 * DAY, 0);
        // A past reminder and a deleted task are both skipped on boot, so only the future task and
        // the list summary are scheduled.
        newTask("Past", now - DAY, 0);
        Task deleted = newTask("Deleted", now + DAY, 0);
        taskRepo.setDeleted(deleted);
        SubTaskList filtered = new SubTaskList(1L, "Today", Color.BLUE, 1);
        Calendar summary = Calendar.getInstance();
        summary.setTimeInMillis(now + 3 * DAY);
        filtered.setReminder(summary);
        filtered.setReminderEnabled(true);
        new SubTaskListRepo(app).create(filtered);

        // Sends the boot broadcast to the receivers, and idling runs their rescheduling.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The task alarm is expected first and the summary alarm second.
        assertEquals(AlarmReceiver.class.getName(), target(scheduled.get(0).operation));
        assertEquals(future.getReminderLong(), scheduled.get(0).triggerAtTime);
        assertEquals(AlarmSummaryReceiver.class.getName(), target(scheduled.get(1).operation));
        assertEquals(now + 3 * DAY, scheduled.get(1).triggerAtTime);
    }

    @Test
    public void listSummaryShowsItsTasksAndMovesToTheNextDay() {
        // Two tasks due tomorrow; the summary notification's text lists both.
        newTask("Milk", now() + DAY, 0);
        newTask("Bread", now() + DAY, 0);
        long reminder = now() - MINUTE;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder);
        list.setReminder(calendar);
        list.setReminderEnabled(true);
        new SubTaskListRepo(app).update(list, false);
        AlarmScheduler.scheduleSummaryAlarm(app, list);

        fire(alarms.peekNextScheduledAlarm());

        // List summaries are posted under the list's own notification id, not a task id.
        Notification notification = notifications.getNotification(list.getNotificationId());
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith(" - Home"));
        String text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text.contains("Milk") && text.contains("Bread"));
        // After firing, the summary is scheduled again for the same time on the next day, and the
        // stored reminder date moves with it.
        ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmSummaryReceiver.class.getName(), target(next.operation));
        assertEquals(nextDay(reminder), next.triggerAtTime);
        assertEquals(nextDay(reminder), new SubTaskListRepo(app).getById(list.getId()).getReminderDate().getTime());
    }

    @Test
    public void tappingAListSummaryOpensItsListOnTheMainScreen() {
        // A second list with fixed ids, so the summary's content intent points at a list other
        // than Home.
        TaskList work = new TaskList("Work", 2000L, Color.BLUE, 0);
        new TaskListRepo(app).create(work);
        SubTaskList today = new SubTaskList(work);
        today.setSubTaskListId(2001L);
        today.setReminder(Calendar.getInstance());
        today.setReminderEnabled(true);
        new SubTaskListRepo(app).create(today);
        taskRepo.create(new Task(today.getSubTaskListId(), "Call", ""), false, true);
        AlarmScheduler.scheduleSummaryAlarm(app, today);
        fire(alarms.peekNextScheduledAlarm());

        // The content intent's saved intent opens the main screen on that list, which shows its
        // title.
        Intent open = shadowOf(notifications.getNotification(today.getNotificationId()).contentIntent).getSavedIntent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
        settle();
        assertEquals("Work", main.get().getTitle().toString());

        // the main screen already open on another list: the tap comes as a new intent
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(new TaskListRepo(app).getByTaskListId(list.getParentTaskListId()).getId(), 0);
        settle();
        assertEquals("Home", main.get().getTitle().toString());
        // Delivers the same intent to the running activity as a new intent, which must switch it
        // back to Work.
        main.newIntent(open);
        settle();
        assertEquals("Work", main.get().getTitle().toString());
    }

    /** Lets the main screen's background loads finish. */
    private static void settle() {
        // Ten rounds of a 20 ms sleep followed by an idle, 200 ms in all, so background loads can
        // post their results and have them run.
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cancellingATaskCancelsBothItsReminderAndItsSnooze() {
        Task task = newTask("Pay rent", now() + DAY, 0);
        AlarmScheduler.scheduleTaskReminder(app, task, true);
        Calendar snooze = Calendar.getInstance();
        snooze.add(Calendar.MINUTE, 10);
        AlarmScheduler.scheduleSnooze(app, task.getId(), snooze);
        // The task reminder and the snooze are two separate alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Cancelling the snooze leaves only the reminder, while cancelTaskAlarms removes both.
        AlarmScheduler.cancelSnoozeAlarm(app, task);
        assertEquals(AlarmReceiver.class.getName(), target(alarms.getScheduledAlarms().get(0).operation));
        AlarmScheduler.scheduleSnooze(app, task.getId(), snooze);
        AlarmScheduler.cancelTaskAlarms(app, task);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutExactAlarmPermissionTheSettingsScreenOpensInstead() {
        // Without the exact-alarm permission, nothing is scheduled and the system screen that
        // requests the permission is started instead.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        Task task = newTask("Gym", now() + DAY, 0);

        AlarmScheduler.scheduleTaskReminder(app, task, true);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void addTaskNotificationIsPersistentAndNeedsThePermission() {
        NotificationHelper.showDefaultNotification(app);
        // The add-task notification uses a fixed id, is ongoing, and sits on the low-importance
        // channel 04.
        Notification notification = notifications.getNotification(491716800);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                notificationManager.getNotificationChannel("TASKS_CHANNEL_04").getImportance());
        NotificationHelper.cancelDefaultNotification(app);
        assertEquals(0, notifications.size());

        // Once the permission is denied, showing the notification posts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationHelper.showDefaultNotification(app);
        assertEquals(0, notifications.size());
    }

    @Test
    public void shutdownIsRecorded() {
        long before = System.currentTimeMillis();
        // The shutdown broadcast stores the time it arrived, which is no earlier than the time
        // taken just before it was sent.
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getUserLastShutdown(app).getTime() >= before);
    }
}
