package com.calsato.android;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;

import java.util.Calendar;

/**
 * Handles two kinds of broadcast: the scheduled reminder (no action) and the Done, Snooze and
 * Close buttons (action set).
 */
public class NotificationPublisher extends BroadcastReceiver {

    public static String notificationIdExtra = "notification_id";
    public static String actionDone = "DONE";
    public static String actionSnooze = "SNOOZE";
    public static String actionClose = "CLOSE";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = intent.getIntExtra(notificationIdExtra, 0);
        String action = intent.getAction();
        TaskRepo taskRepo = new TaskRepo(context);

        if (action != null) {
            // For button actions the task comes from the "task_id" extra. A missing extra gives 0.
            int taskId = intent.getIntExtra("task_id", 0);
            Task task = taskRepo.getById(taskId);

            if (actionDone.equals(action)) {
                task.setCompleted(true);
                taskRepo.update(task);

                notificationManager.cancel(notificationId);
                // Only Done lowers the stored notification count by one. Snooze and Close cancel
                // the notification without changing the count.
                AppHelper.updateNotificationCount(context, -1);
            } else if (actionSnooze.equals(action)) {
                notificationManager.cancel(notificationId);

                Intent snoozeIntent = new Intent(context, SnoozeDialog.class);
                snoozeIntent.putExtra("sub_task_list_id", task.getSubTaskListId());
                snoozeIntent.putExtra("task_id", taskId);
                snoozeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                snoozeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(snoozeIntent);

                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); // Close the notification drawer

            } else if (actionClose.equals(action)) {
                notificationManager.cancel(notificationId);
            }

        } else {
            // Without an action, the notification id doubles as the task id.
            Task task = taskRepo.getById(notificationId);

            // Missing or completed tasks get no notification and no further scheduling.
            if (task != null && !task.isComplete()) {
                notificationManager.notify(notificationId, AppHelper.createNotification(context, task));

                Calendar nextReminder = AppHelper.nextReminder(task.getReminderDate(), task.getReminderRepeat());

                // A null next reminder ends the repeat: the task is left unchanged and nothing
                // more is scheduled.
                if (nextReminder != null) {
                    task.setReminder(nextReminder);
                    taskRepo.update(task);
                    AppHelper.scheduleReminder(context, task);
                }
            }
        }
    }

}
