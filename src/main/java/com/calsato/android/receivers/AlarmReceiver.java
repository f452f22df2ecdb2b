package com.calsato.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AlarmScheduler;

/**
 * Handles the scheduled reminder of a task (AlarmScheduler.scheduleTaskReminder). The Done, Snooze
 * and Dismiss buttons of its notification have their own receivers and dialog.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static String notificationIdExtra = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra(notificationIdExtra, 0);
        TaskRepo taskRepo = new TaskRepo(context);

        // The notification id doubles as the task id.
        Task task = taskRepo.getById(notificationId);

        // Missing tasks get no notification and no further scheduling.
        if (task != null) {
            AlarmScheduler.refreshTaskReminder(context, taskRepo, task, true);
        }
    }

}
