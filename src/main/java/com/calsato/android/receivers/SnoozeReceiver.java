package com.calsato.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AlarmScheduler;

/**
 * Fires when a snooze (AlarmScheduler.scheduleSnooze) ends: shows the task's reminder again without
 * moving the reminder itself.
 */
public class SnoozeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TaskRepo taskRepo = new TaskRepo(context);
        Task task = taskRepo.getById(intent.getIntExtra("notification_id", 0));
        if (task != null) {
            AlarmScheduler.refreshTaskReminder(context, taskRepo, task, false);
        }
    }
}
