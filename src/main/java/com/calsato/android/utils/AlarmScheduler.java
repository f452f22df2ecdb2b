/*
 * Schedules, cancels and advances exact alarms for task reminders, snoozes and list summaries, and
 * shows a task's reminder on request. Each alarm is a broadcast PendingIntent. Its request code is
 * the task id or the list's notification id, and its receiver class tells the three kinds apart.
 * Cancelling rebuilds the same receiver and id so that it matches the pending alarm. The advance
 * methods move a task's reminder forward through the task's own getNextAlarm, save it through
 * TaskRepo when one is given, and schedule it again. refreshTaskReminder combines these steps with
 * showing a notification or alarm, recording the shutdown time and refreshing the UI.
 */
package com.calsato.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.AlarmManagerCompat;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.receivers.AlarmReceiver;
import com.calsato.android.receivers.AlarmSummaryReceiver;
import com.calsato.android.receivers.SnoozeReceiver;

import java.util.Calendar;

import retrofit2.http.noE.DEyNwAwSQPSTs;

public abstract class AlarmScheduler {

    /**
     * Builds a PendingIntent with the same receiver class and request code as the scheduled one.
     * Intent matching ignores extras, so the notification_id extra added when scheduling does not
     * need to be present here for the cancel to match.
     */
    private static void cancelAlarm(Context context, Intent intent, int notificationId) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                notificationId,
                intent,
                NotificationHelper.getPendingIntentFlags());
        // A missing AlarmManager makes the cancel a silent no-op.
        if (alarmManager != null) alarmManager.cancel(pendingIntent);
    }

    /**
     * A null list is skipped without error. Summary alarms are keyed by the list's notification
     * id, not by a task id.
     */
    private static void cancelListAlarm(Context context, Intent intent, SubTaskList list) {
        if (list != null) cancelAlarm(context, intent, list.getNotificationId());
    }

    private static void cancelTaskAlarm(Context context, Intent intent, Task task) {
        if (task != null) cancelAlarm(context, intent, task.getId());
    }

    public static void cancelSummaryAlarm(Context context, SubTaskList list) {
        Intent intent = new Intent(context, AlarmSummaryReceiver.class);
        cancelListAlarm(context, intent, list);
    }

    /**
     * Clears both the main reminder and any pending snooze. Both use the task id as request code
     * but target different receivers, so each needs its own cancel.
     */
    public static void cancelTaskAlarms(Context context, Task task) {
        cancelTaskAlarm(context, alarmIntent(context), task);
        cancelTaskAlarm(context, snoozeIntent(context), task);
    }

    public static void cancelSnoozeAlarm(Context context, Task task) {
        cancelTaskAlarm(context, snoozeIntent(context), task);
    }

    /**
     * Maps the stored duration setting to seconds: 1 gives 60, 2 gives 300, 3 gives 600, 4 gives
     * 15 and 5 gives 30. Any other value yields Long.MAX_VALUE.
     */
    public static long getSnoozeSeconds(Context context) {
        int duration = AppPreferences.getAlarmDuration(context);

        switch (duration) {
            case 1:
                return 60L;
            case 2:
                return 300L;
            case 3:
                return 600L;
            case 4:
                return 15L;
            case 5:
                return 30L;
            default:
                return Long.MAX_VALUE;
        }
    }

    private static Intent alarmIntent(Context context) {
        return new Intent(context, AlarmReceiver.class);
    }

    /**
     * Each pass stores the result of getNextAlarm as the reminder and then tests it against now.
     * The first step always runs, so a reminder already in the future still moves one step. The
     * task is changed in place and the same object is returned.
     */
    public static Task rescheduleToFuture(Context context, Task task) {
        Calendar calendar = task.getNextAlarm(false);
        task.setReminder(calendar);
        Calendar now = Calendar.getInstance();
        while (calendar.before(now)) {
            calendar = task.getNextAlarm(false);
            task.setReminder(calendar);
        }
        return task;
    }

    private static Intent snoozeIntent(Context context) {
        return new Intent(context, SnoozeReceiver.class);
    }

    /**
     * The id serves both as the request code and as an extra. The same receiver and id therefore
     * address the same alarm, which is what cancelAlarm relies on.
     */
    private static void scheduleExactAlarm(Context context, Intent intent, int notificationId, Calendar calendar) {
        intent.putExtra("notification_id", notificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, NotificationHelper.getPendingIntentFlags());
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            try {
                // From API 31 exact alarms need the user's permission. Without it, no alarm is set
                // and the system screen for granting it opens instead. FLAG_ACTIVITY_NEW_TASK lets
                // a non-activity context start that screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (alarmManager.canScheduleExactAlarms()) {
                        // Type 0 is RTC_WAKEUP: a wall-clock time in milliseconds that wakes the
                        // device and may fire while the device idles.
                        AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, 0, calendar.getTimeInMillis(), pendingIntent);
                    }else {
                        Intent settingsIntent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(settingsIntent);
                    }
                } else {
                    AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, 0, calendar.getTimeInMillis(), pendingIntent);
                }
            } catch (IllegalStateException e) {
                // An IllegalStateException from scheduling is logged and swallowed, so the caller
                // gets no signal that the alarm was not set.
                Log.e("appAlarmUtils", DEyNwAwSQPSTs.aKQfl, e);
            }
        }
    }

    /**
     * warning selects which reminder time the task returns. Nothing is scheduled when the reminder
     * is invalid or the task sits in the deleted-items list.
     */
    private static void scheduleTaskAlarm(Context context, Intent intent, Task task, boolean warning) {
        if (task.isReminderValid() && !Utils.isDeletedItemsListId(task.getSubTaskListId())) {
            Calendar calendar = task.getReminderCalendar(warning);
            scheduleExactAlarm(context, intent, task.getId(), calendar);
        }
    }

    /**
     * Only lists with reminders enabled get a summary alarm. A disabled list leaves any existing
     * alarm untouched, so removing it needs cancelSummaryAlarm.
     */
    public static void scheduleSummaryAlarm(Context context, SubTaskList list) {
        if (list.isReminderEnabled()) {
            Intent intent = new Intent(context, AlarmSummaryReceiver.class);
            Calendar calendar = list.getReminderCalendar();
            scheduleExactAlarm(context, intent, list.getNotificationId(), calendar);
        }
    }

    public static void scheduleTaskReminder(Context context, Task task, boolean warning) {
        Intent intent = alarmIntent(context);
        if (!Utils.isDeletedItemsListId(task.getSubTaskListId())) {
            scheduleTaskAlarm(context, intent, task, warning);
        }

    }


    /**
     * Acts only when the auto-increment preference is on. It moves the reminder one step, saves
     * with update(task, true) and reschedules with warning set to true. The returned flag tells
     * refreshTaskReminder whether to send refresh broadcasts.
     */
    public static boolean advanceAndSchedule(Context context, TaskRepo taskRepo, Task task) {
        boolean isAutoIncrement = AppPreferences.isAutoIncrementReminder(context);
        if (isAutoIncrement) {
            task.setReminder(task.getNextAlarm(false));
            taskRepo.update(task, true);
            scheduleTaskReminder(context, task, true);

        }
        return isAutoIncrement;
    }


    public static Task advanceRepeatingReminder(Context context, TaskRepo taskRepo, Task task) {
        if (task.isReminderEnabled() && task.taskRepeats()) {
            // Proceeds unless the repeat-until type is 1 and the current reminder already lies
            // after the until-calendar. Other until types skip the end check here.
            if (task.getRepeatUntilType() != 1
                    || !task.getReminderCalendar(false).after(task.getRepeatUntilCalendar())) {
                // rescheduleToFuture mutates task and returns it, so updatedTask and task are the
                // same object. The update below therefore saves the advanced reminder.
                Task updatedTask = rescheduleToFuture(context, task);
                if (updatedTask.nextAlarmValid()) {
                    // A null repo skips saving, but the alarm is still scheduled.
                    if (taskRepo != null) {
                        taskRepo.update(task, true);
                    }
                    scheduleTaskReminder(context, updatedTask, true);
                    return updatedTask;
                }
            }
        }
        return task;
    }


    /**
     * Uses the snooze receiver, so it matches cancelSnoozeAlarm when id is the task's id.
     */
    public static void scheduleSnooze(Context context, int id, Calendar calendar) {
        Intent intent = snoozeIntent(context);
        scheduleExactAlarm(context, intent, id, calendar);
    }


    public static void refreshTaskReminder(Context context, TaskRepo taskRepo, Task task, boolean saveToDb) {
        boolean updated = false;

        // The reminder is advanced, saved and rescheduled only when saveToDb is true.
        if (saveToDb) {
            updated = advanceAndSchedule(context, taskRepo, task);
        }

        // Tasks in the deleted-items list or with isComplete true show nothing. A task with
        // getComplete true still passes the first clause when its repeat type is non-zero.
        if ((!task.getComplete() || task.getReminderRepeatType() != 0)
                && !task.isComplete()
                && !Utils.isDeletedItemsListId(task.getSubTaskListId())) {

            // Type 0 posts a notification. Type 1 opens the full alarm unless the user is in a
            // call and prefers notifications then. Any other type shows nothing.
            switch (task.getReminderType()) {
                case 0:
                    NotificationHelper.showTaskNotification(context, task, taskRepo);
                    break;

                case 1:
                    if (Utils.isInCall(context) && AppPreferences.useNotificationDuringCall(context)) {
                        NotificationHelper.showTaskNotification(context, task, taskRepo);
                    } else {
                        NotificationHelper.showAlarm(context, task);
                    }
                    break;
            }
        }

        // Runs on every call, whether or not anything was shown.
        AppPreferences.saveShutdownTime(context);

        // The refresh broadcast and widget updates happen only if advanceAndSchedule actually
        // moved the reminder.
        if (updated) {
            Utils.sendRefreshBroadcast(context);
            WidgetPrefs.updateAllWidgets(context);
        }
    }
}
