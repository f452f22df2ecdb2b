/*
 * Completes a task from its notification action. It looks the task up by the id extra, marks it
 * and each of its subtasks completed, and may move it to the list that its current list nominates.
 * Depending on preferences, it then creates the next repeat and advances the reminder. Finally it
 * refreshes the app and widgets and cancels the notification. If no task is found, it only cancels
 * the notification.
 */
package com.calsato.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.NotificationHelper;
import com.calsato.android.utils.Utils;
import com.calsato.android.utils.WidgetPrefs;

import java.util.List;

public class MarkAsDoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, which is still passed to the lookup and the cancel call.
        int taskId = intent.getIntExtra("notification_id", -1);
        TaskRepo taskRepo = new TaskRepo(context);
        Task task = taskRepo.getById(taskId);
        if (task == null) {
            NotificationHelper.cancelTaskById(context, taskId, taskRepo);
            return;
        }

        task.setCompleted(true);

        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(context);
        SubTaskRepo subTaskRepo = new SubTaskRepo(context);
        // Move the completed task to the list nominated by its current list, if any
        SubTaskList source = subTaskListRepo.getBySubTaskListId(task.getSubTaskListId());
        if (source != null) {
            // If the nominated id resolves to no list, the task keeps its current list.
            SubTaskList destination = subTaskListRepo.getBySubTaskListId(source.getNominatedSubTaskListId());
            if (destination != null) {
                task.setSubTaskListId(destination.getSubTaskListId());
            }
        }

        // The task is saved before its subtasks are loaded.
        taskRepo.update(task, true);

        List<SubTask> subTasks = subTaskRepo.getAllByTask(task);
        for (SubTask subTask : subTasks) {
            subTask.setCompleted(true);
        }

        subTaskRepo.updateBulk(subTasks, false, false);

        // The next repeat is built from the task after it has been completed and possibly moved.
        if (AppPreferences.isDuplicateOnComplete(context)) {
            Utils.createNextRepeat(task, taskRepo, subTaskRepo);
        }

        // The reminder is advanced here only when the auto-increment preference is off.
        if (!AppPreferences.isAutoIncrementReminder(context)) {
            AlarmScheduler.advanceRepeatingReminder(context, taskRepo, task);
        }

        Utils.sendRefreshBroadcast(context);
        WidgetPrefs.updateAllWidgets(context);
        // The notification is cancelled last, after the refresh and widget updates.
        NotificationHelper.cancelTaskById(context, taskId, taskRepo);
    }

}
