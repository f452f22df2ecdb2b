/*
 * Builds, posts and cancels the app's notifications: a persistent quiet entry that opens the
 * add-task screen, per-task reminders, full-screen alarms and per-list summaries. Each build
 * method fills a NotificationCompat builder, takes sound, vibration and LED settings from
 * AppPreferences, and attaches PendingIntents to activities or broadcast receivers.
 * postNotification then checks the notification permission, creates the channel on demand and
 * posts. Task notifications use the task id as both notification id and request code, so posting
 * or cancelling with that id replaces or removes them. The task's notificationVisible flag is
 * written to the repository when a reminder is shown or cancelled.
 */
package com.calsato.android.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.view.it.YwKAITuCEgz;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.calsato.android.R;
import com.calsato.android.activities.AlarmActivity;
import com.calsato.android.activities.MainActivity;
import com.calsato.android.activities.NewTaskActivity;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.SnoozeDialog;
import com.calsato.android.receivers.DismissReceiver;
import com.calsato.android.receivers.MarkAsDoneReceiver;
import com.calsato.android.receivers.NotificationDismissReceiver;

import java.util.Date;
import java.util.List;

import app.attrs.AnimationDurations;

public abstract class NotificationHelper {

    /**
     * The id must match the one passed to postNotification, which for tasks is the task id cast to
     * int.
     */
    public static void cancelNotification(Context context, int taskId) {
        NotificationManagerCompat.from(context).cancel(taskId);
    }

    /**
     * getById may find no task; cancelTask then returns without doing anything.
     */
    public static void cancelTaskById(Context context, int taskId, TaskRepo repo) {
        cancelTask(context, repo.getById(taskId), repo);
    }

    public static void cancelTask(Context context, com.calsato.android.database.Task task, TaskRepo repo) {
        if (task == null)
            return;
        // A missing repository is replaced by a new one, so callers that already hold a repository
        // can share it.
        if (repo == null)
            repo = new TaskRepo(context);
        // The flag is written only when it is set, which avoids a database update for tasks that
        // are already marked hidden.
        if (task.isNotificationVisible()) {
            task.setNotificationVisible(false);
            repo.update(task, false);
        }
        // The cancel runs even when the flag was already false, so a notification whose flag fell
        // out of step is still removed.
        cancelNotification(context, (int) task.getId());
    }

    private static Notification buildDefaultNotification(Context context) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);

        // Ongoing and not auto-cancelling, so swiping or tapping does not remove it; only
        // cancelDefaultNotification does.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "TASKS_CHANNEL_04")
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setLargeIcon(icon)
                        .setContentTitle(context.getString(R.string.notification_header))
                        .setContentText(context.getString(R.string.notification_message))
                        .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary))
                        .setPriority(0)
                        .setOngoing(true)
                        .setShowWhen(false)
                        .setAutoCancel(false);
        Intent aboutIntent = new Intent(context, NewTaskActivity.class);
        aboutIntent.putExtra("launched_from", 1);
        PendingIntent pi = PendingIntent.getActivity(context, 0, aboutIntent, getPendingIntentFlags());
        builder.setContentIntent(pi);
        return builder.build();
    }

    /**
     * Builds the alarm form of a task notification on the alarm channel, with a full-screen
     * intent, a timeout and an insistent sound.
     */
    private static Notification buildAlarmNotification(Context context, com.calsato.android.database.Task task) {
        Intent i = new Intent(context, AlarmActivity.class);
        // NEW_TASK is required to start an activity from outside an activity, and CLEAR_TASK
        // starts the alarm screen in a fresh task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        i.putExtra("task_id", task.getId());
        i.putExtra("LAUNCHED_FROM_NOTIFICATION", true);

        PendingIntent alarmIntent = PendingIntent.getActivity(context, 0, i, getPendingIntentFlags());
        Bitmap taskIcon = createTaskIcon(context, task);
        SubTaskListRepo dbHelperToDo = new SubTaskListRepo(context);
        SubTaskList subTaskList = dbHelperToDo.getBySubTaskListId(task.getSubTaskListId());
        // If the task's list is missing, the color falls back to the app's primary color and the
        // subtext is empty.
        int color = subTaskList != null ? subTaskList.getColor() : androidx.core.content.ContextCompat.getColor(context, R.color.primary);
        // The timeout is computed in long milliseconds, for example 300 snooze seconds times 1000L
        // gives 300000, so the alarm disappears when the snooze period would end.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "TASKS_CHANNEL_02")
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentTitle(task.getTitle())
                        .setSubText(subTaskList != null ? subTaskList.getTitle() : "")
                        .setColor(color)
                        .setPriority(1)
                        .setContentText(task.getNotes())
                        .setTicker(task.getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(task.getNotes()))
                        .setOngoing(AppPreferences.isNotificationPersistent(context))
                        .setLargeIcon(taskIcon)
                        .setDeleteIntent(createDismissPendingIntent(context, task))
                        .setCategory("alarm")
                        .setTimeoutAfter(AlarmScheduler.getSnoozeSeconds(context) * 1000L)     //Show notification for the duration of snooze
                        .setFullScreenIntent(alarmIntent, true);

        // An empty stored URI skips setSound, so the channel's or system's default sound applies.
        String alarmSoundUri = AppPreferences.getAlarmSoundUri(context);
        if (!alarmSoundUri.isEmpty()) {
            builder.setSound(Uri.parse(alarmSoundUri));
        }

        if (AppPreferences.isNotificationVibrate(context)) {
            // The stored array is used as the vibration pattern.
            builder.setVibrate(AnimationDurations.durations);
        }

        if (AppPreferences.isNotificationLedEnabled(context)) {
            // Set the LED color to blue, on for 0.7 second and off for 1.5 seconds
            builder.setLights(0xff0000ff, 700, 1500);
        }

        // The alarm offers Snooze then Dismiss, and tapping the body opens the task for editing.
        builder.addAction(createSnoozeAction(context, task));
        builder.addAction(createDismissAction(context, task));
        builder.setContentIntent(createEditTaskIntent(context, task));

        Notification notification = builder.build();
        // FLAG_INSISTENT repeats the sound until the notification is cancelled or the user opens
        // the shade.
        notification.flags |= Notification.FLAG_INSISTENT;
        return notification;
    }

    /**
     * The request code comes from the list's row id, while the extra carries its sub-task-list id
     * under the given key constant.
     */
    private static PendingIntent createListPendingIntent(Context context, SubTaskList list) {
        Intent listIntent = new Intent(context, MainActivity.class);
        long todoListId = list.getSubTaskListId();
        listIntent.putExtra(YwKAITuCEgz.ySWmSeRsr, todoListId);
        listIntent.putExtra("launched_from", 1);
        return PendingIntent.getActivity(context, (int) list.getId(), listIntent, getPendingIntentFlags());

    }

    /**
     * The task id is also the request code here, but PendingIntents for different components or
     * kinds (activity or broadcast) stay distinct, so this does not replace the snooze, dismiss or
     * mark-done intents.
     */
    private static PendingIntent createEditTaskIntent(Context context, com.calsato.android.database.Task task) {
        // Create intent to open Task
        Intent activityIntent = new Intent(context, NewTaskActivity.class);
        activityIntent.putExtra("sub_task_list_id", task.getSubTaskListId());
        activityIntent.putExtra("task_id", task.getId());
        activityIntent.putExtra("launched_from", 1);
        return PendingIntent.getActivity(context, (int) task.getId(), activityIntent, getPendingIntentFlags());
    }

    private static NotificationCompat.Action createDismissAction(Context context, com.calsato.android.database.Task task) {
        // Create intent to dismiss this task
        Intent dismissIntent = new Intent(context, DismissReceiver.class);
        // DismissReceiver reads the task id from "notification_id", while the delete intent below
        // passes it as "task_id".
        dismissIntent.putExtra("notification_id", task.getId());

        PendingIntent piDismiss = PendingIntent.getBroadcast(context, (int) task.getId(), dismissIntent, getPendingIntentFlags());

        return new NotificationCompat.Action(R.drawable.ic_notification_action, context.getString(R.string.action_dismiss),
                piDismiss);
    }

    /**
     * The delete intent fires when the user clears the notification, not when the app cancels it.
     */
    private static PendingIntent createDismissPendingIntent(Context context, com.calsato.android.database.Task task) {
        // Create intent to dismiss this task
        Intent dismissPendingIntent = new Intent(context, NotificationDismissReceiver.class);
        dismissPendingIntent.putExtra("task_id", task.getId());
        return PendingIntent.getBroadcast(context, (int) task.getId(), dismissPendingIntent, getPendingIntentFlags());
    }

    private static NotificationCompat.Action createMarkDoneAction(Context context, com.calsato.android.database.Task task) {
        // Create intent to mark this task as done
        Intent markDoneIntent = new Intent(context, MarkAsDoneReceiver.class);
        markDoneIntent.putExtra("notification_id", task.getId());
        PendingIntent piMarkDone = PendingIntent.getBroadcast(context, (int) task.getId(), markDoneIntent, getPendingIntentFlags());
        return new NotificationCompat.Action(R.drawable.ic_notification_action, context.getString(R.string.action_mark_as_completed), piMarkDone);
    }

    /**
     * Builds the ordinary reminder on channel 01, offering Mark as done then Snooze, with a delete
     * intent and a tap that opens the task.
     */
    private static Notification buildTaskNotification(Context context, com.calsato.android.database.Task task) {
        Bitmap taskIcon = createTaskIcon(context, task);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "TASKS_CHANNEL_01")
                        .setSmallIcon(R.drawable.ic_stat_notification)
                        .setContentTitle(task.getTitle())
                        .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary))
                        .setPriority(1)
                        .setContentText(task.getNotes())
                        .setTicker(task.getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(task.getNotes()))
                        .setOngoing(AppPreferences.isNotificationPersistent(context))
                        .setLargeIcon(taskIcon)
                        .setDeleteIntent(createDismissPendingIntent(context, task));

        // Reminders use the notification sound setting, not the alarm sound.
        String alarmSoundUri = AppPreferences.getNotificationSoundUri(context);
        if (!alarmSoundUri.isEmpty()) {
            builder.setSound(Uri.parse(alarmSoundUri));
        }

        if (AppPreferences.isNotificationVibrate(context)) {
            builder.setVibrate(AnimationDurations.durations);
        }

        if (AppPreferences.isNotificationLedEnabled(context)) {
            // Set the LED color to blue, on for 0.7 second and off for 1.5 seconds
            builder.setLights(0xff0000ff, 700, 1500);
        }

        builder.addAction(createMarkDoneAction(context, task));
        builder.addAction(createSnoozeAction(context, task));
        builder.setContentIntent(createEditTaskIntent(context, task));

        return builder.build();
    }

    /**
     * Draws a round list badge at the size of the check icon: an outer circle in the list's dark
     * color, an inner circle in its main color, then the check icon on top. For a 48 px icon the
     * center is 24, the outer radius 24 and the inner radius (48 / 2) * 0.95 = 22.8. Without a
     * list, the app's primary colors are used.
     */
    private static Bitmap createListIcon(Context context, SubTaskList list) {
        int colorOuter = list != null ? list.getColorDark() : androidx.core.content.ContextCompat.getColor(context, R.color.primary_dark);
        int colorInner = list != null ? list.getColor() : androidx.core.content.ContextCompat.getColor(context, R.color.primary);
        Bitmap completeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_done_black_24dp);
        int icon_size = completeIcon.getWidth();
        int center = icon_size / 2;

        Bitmap icBackBitmap = Bitmap.createBitmap(icon_size, icon_size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icBackBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps the corners outside the circles see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(colorOuter);
        canvas.drawCircle(center, center, icBackBitmap.getWidth() / 2f, paint);
        float innerSize = (float) ((icBackBitmap.getWidth() / 2) * 0.95d);
        paint.setColor(colorInner);
        canvas.drawCircle(center, center, innerSize, paint);

        canvas.drawBitmap(completeIcon, 0, 0, paint);
        return icBackBitmap;
    }

    /**
     * Looks up the task's list so the badge shows the list colors; a missing list gives the
     * default colors.
     */
    private static Bitmap createTaskIcon(Context context, com.calsato.android.database.Task task) {
        SubTaskListRepo dbHelperToDo = new SubTaskListRepo(context);
        SubTaskList subTaskList = dbHelperToDo.getBySubTaskListId(task.getSubTaskListId());
        return createListIcon(context, subTaskList);
    }

    /**
     * From Android 12 (S) every PendingIntent must state its mutability, so FLAG_MUTABLE is added
     * there. FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with the
     * new ones.
     */
    public static int getPendingIntentFlags() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_MUTABLE;
        return android.app.PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Snooze opens SnoozeDialog as an activity in a new, cleared task rather than sending a
     * broadcast.
     */
    private static NotificationCompat.Action createSnoozeAction(Context context, com.calsato.android.database.Task task) {
        Intent alarmIntent = new Intent(context, SnoozeDialog.class);
        alarmIntent.putExtra("task_id", task.getId());
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent piSnooze = PendingIntent.getActivity(context, (int) task.getId(), alarmIntent, getPendingIntentFlags());

        return new NotificationCompat.Action(R.drawable.ic_snooze_white_24dp, context.getString(R.string.snooze), piSnooze);
    }

    /**
     * Builds a list summary whose expanded text holds the titles of the list's tasks in the
     * repository's sort order.
     */
    private static Notification buildListNotification(Context context,
                                                      SubTaskList list) {
        Bitmap taskIcon = createListIcon(context, list);
        TaskRepo dbHelperToDo = new TaskRepo(context);
        // Whether completed tasks take part in the sort follows the user's setting.
        List<com.calsato.android.database.Task> tasks = dbHelperToDo.getAllTasksSorted(list, AppPreferences.isSortCompleted(context), null);
        StringBuilder taskList = new StringBuilder();
        for (com.calsato.android.database.Task task : tasks) {
            taskList.append(task.getTitle());
            // A newline goes between titles but not after the last one, so titles A, B and C give
            // "A\nB\nC"; an empty list gives empty text.
            if (
                    (tasks.indexOf(task) < (tasks.size() - 1))
            ) {
                taskList.append("\n");
            }
        }
        // The title pairs today's short date with the list name, for example "<date> - Groceries".
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TASKS_CHANNEL_01")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(String.format("%s - %s", TaskDates.formatShortDate(new Date(), false), list.getTitle()))
                .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.primary))
                .setPriority(1)
                .setContentText(list.getTitle())
                .setTicker(list.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(taskList.toString()))
                .setLargeIcon(taskIcon);


        String alarmSoundUri = AppPreferences.getNotificationSoundUri(context);
        if (!alarmSoundUri.isEmpty()) {
            builder.setSound(Uri.parse(alarmSoundUri));
        }

        if (AppPreferences.isNotificationVibrate(context)) {
            builder.setVibrate(AnimationDurations.durations);
        }

        if (AppPreferences.isNotificationLedEnabled(context)) {
            // Set the LED color to blue, on for 0.7 second and off for 1.5 seconds
            builder.setLights(0xff0000ff, 700, 1500);
        }


        // There are no actions or delete intent here; tapping opens MainActivity for this list.
        builder.setContentIntent(createListPendingIntent(context, list));

        return builder.build();
    }

    public static void cancelDefaultNotification(Context context) {
        // This fixed id is the same one showDefaultNotification posts with, and it must stay in
        // step with it.
        NotificationManagerCompat.from(context).cancel(491716800);
    }


    /**
     * Posts with the given id, or returns silently if notification permission is not granted. The
     * caller may pass a manager, and otherwise one is obtained from the context.
     */
    public static void postNotification(Context context, int notificationId, Notification notification, NotificationManagerCompat manager) {
        NotificationManagerCompat managerCompat = null;

        int notificationPermission = androidx.core.content.ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS);
        if (notificationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }
       if (manager != null) {
            managerCompat = manager;
        } else {
            managerCompat = NotificationManagerCompat.from(context);
       }
        // The channel has to exist before notify on Android 8 and later, otherwise the
        // notification is not shown.
        createChannel(context, managerCompat, notification);
        managerCompat.notify(notificationId, notification);
    }

    /**
     * From Android 8 (O), a notification posts only to an existing channel. Its channel is created
     * the first time it is used; an existing one keeps the user's settings. The persistent
     * add-task channel is quiet.
     */
    private static void createChannel(Context context, NotificationManagerCompat manager, Notification notification) {
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? notification.getChannelId() : null;
        if (channelId != null && manager.getNotificationChannel(channelId) == null) {
            // Channel 02 is named for alarms, quiet channel 04 after the notification header, and
            // any other channel after the app; only 04 gets low importance.
            boolean quiet = channelId.equals("TASKS_CHANNEL_04");
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(
                    channelId.equals("TASKS_CHANNEL_02") ? R.string.notification_channel_alarms
                            : quiet ? R.string.notification_header : R.string.app_name),
                    quiet ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public static void showDefaultNotification(Context context) {
        postNotification(context, 491716800, buildDefaultNotification(context), null);
    }

    /**
     * From Android 10 (Q) the alarm goes through a full-screen notification, because background
     * activity starts are restricted. Earlier versions open AlarmActivity directly.
     */
    public static void showAlarm(Context context, com.calsato.android.database.Task task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            postNotification(context, (int) task.getId(), buildAlarmNotification(context, task), null);
        } else {
            Intent i = new Intent(context, AlarmActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("task_id", task.getId());
            context.startActivity(i);
        }
    }

    /**
     * Marks the task as showing a notification and saves it without the second update argument,
     * then posts the reminder under the task id. A null task returns before anything is written.
     */
    public static void showTaskNotification(Context context, com.calsato.android.database.Task task, TaskRepo repo) {
        if (repo == null)
            repo = new TaskRepo(context);
        if (task == null)
            return;
        task.setNotificationVisible(true);
        repo.update(task, false);
        postNotification(context, (int) task.getId(), buildTaskNotification(context, task), null);
    }

    public static void showListNotification(Context context, SubTaskList list) {
        // List notifications use the list's own notification id, cast to int, so they cannot
        // replace each other's or a task's notification unless their ids collide.
        postNotification(context, (int)list.getNotificationId(), buildListNotification(context, list), null);
    }


}
