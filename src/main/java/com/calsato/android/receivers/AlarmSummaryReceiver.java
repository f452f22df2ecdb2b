package com.calsato.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.NotificationHelper;

/**
 * Fires at a list's summary reminder (AlarmScheduler.scheduleSummaryAlarm): shows the list's
 * notification, then moves the reminder to the next selected day and schedules it.
 */
public class AlarmSummaryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The notification id counts down from Integer.MAX_VALUE by the list's row id.
        int id = Integer.MAX_VALUE - intent.getIntExtra("notification_id", 0);
        SubTaskListRepo repo = new SubTaskListRepo(context);
        SubTaskList list = repo.getById(id);
        if (list != null && list.isReminderEnabled() && !list.isDeleted()) {
            NotificationHelper.showListNotification(context, list);
            list.setReminder(list.getNextValidReminder());
            repo.update(list, false);
            AlarmScheduler.scheduleSummaryAlarm(context, list);
        }
    }
}
