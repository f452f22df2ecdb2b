package com.calsato.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.NotificationHelper;

/**
 * The alarm notification's Dismiss button: removes the notification of the task named by the
 * "notification_id" extra.
 */
public class DismissReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.cancelTaskById(context, intent.getIntExtra("notification_id", -1), new TaskRepo(context));
    }
}
