/*
 * Reschedules reminder alarms when a broadcast arrives: every task with a reminder gets its task
 * alarm again, then each filtered sub task list with a reminder gets its summary alarm.
 */
package com.calsato.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AlarmScheduler;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TaskRepo taskRepo = new TaskRepo(context);
        List<Task> tasks = taskRepo.getAllWithReminder();

        for (Task task: tasks) {
            AlarmScheduler.scheduleTaskReminder(context, task, true);
        }

        for (SubTaskList list : new SubTaskListRepo(context).getAllFilteredWithReminder()) {
            AlarmScheduler.scheduleSummaryAlarm(context, list);
        }
    }
}
