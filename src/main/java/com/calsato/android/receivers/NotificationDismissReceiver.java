package com.calsato.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.NotificationHelper;

/**
 * A task notification swiped away: the task named by the "task_id" extra no longer shows one.
 */
public class NotificationDismissReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.cancelTaskById(context, intent.getIntExtra("task_id", -1), new TaskRepo(context));
    }
}
