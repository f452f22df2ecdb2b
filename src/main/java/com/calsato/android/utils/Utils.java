package com.calsato.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.calsato.android.R;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.tasks.view.TaskItemList;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers shared across the app: licence checks, ids, logging and theme lookups.
 */
public class Utils {

    private static final String TAG = "appUtils";

    /**
     * Debug trace of repository calls. Does nothing in this build.
     */
    public static void noOp(String tag, String method, Object detail) {
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }

    /**
     * A premium subscription that has not yet expired.
     */
    public static boolean isPremium(Context context) {
        return AppPreferences.isPremiumEnabled(context)
                && AppPreferences.getPremiumExpiry(context) > System.currentTimeMillis();
    }

    /**
     * The user has paid: a running premium subscription or a supporter purchase.
     */
    public static boolean isLicenseOk(Context context) {
        return isPremium(context) || AppPreferences.isSupported(context);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * A JSON array of strings; null text gives an empty list.
     */
    public static List<String> fromJsonStringList(String json) {
        List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>(){}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The data (a colour, usually) of a theme attribute.
     */
    public static int resolveThemeAttrData(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * The deleted-items list has a fixed id.
     */
    public static boolean isDeletedItemsListId(long subTaskListId) {
        return subTaskListId == 727488000000L;
    }

    /**
     * A phone or VoIP call is going on.
     */
    public static boolean isInCall(Context context) {
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /**
     * Tells the app's open screens (action REFRESH_ACTION) that tasks changed in the background.
     */
    public static final String REFRESH_ACTION = "com.calsato.android.REFRESH";

    public static void sendRefreshBroadcast(Context context) {
        context.sendBroadcast(new Intent(REFRESH_ACTION).setPackage(context.getPackageName()));
    }

    // Sync

    /**
     * A network is connected; with wifiOnly, it must be Wi-Fi.
     */
    public static boolean isNetworkAvailable(Context context, boolean wifiOnly) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && (!wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * The OAuth client id of the sync server, for which Google sign-in asks an id token.
     */
    public static String getServerClientId() {
        return "sync-server.apps.example";
    }

    // Settings screen: backup, feedback and debug info

    /**
     * External storage can be written, for a backup or a CSV export.
     */
    public static boolean canBackup() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * External storage can be read, for a restore.
     */
    public static boolean canRestore() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * The fixed ids of the calendar, deleted-items and filtered lists, which each device makes for
     * itself.
     */
    public static boolean isReservedListId(long listId) {
        return listId == 613396800000L || listId == 727488000000L || listId == 491702400000L;
    }

    /**
     * Position of a task priority in the settings' priority values (and so in its entries).
     */
    public static int getPriorityIndex(Context context, int priority) {
        String[] values = context.getResources().getStringArray(R.array.pref_priority_values);
        for (int i = 0; i < values.length; i++) {
            if (Integer.parseInt(values[i]) == priority) {
                return i;
            }
        }
        return 0;
    }

    /**
     * When the last sync started, or "-" before the first.
     */
    public static String getLastSyncSummary(Context context, boolean includeTime) {
        long time = AppPreferences.getSyncInitTimestamp(context);
        return time == 0L ? "-" : TaskDates.formatDateSmart(context, new Date(time), includeTime);
    }

    /**
     * A content uri for one of the app's files, which other apps may read (see xml/file_paths).
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Position of a task's priority value in task_priority_values, which also orders the priority
     * names and colours; 0 when not found.
     */
    public static int findPriorityIndex(Context context, int priority) {
        return indexOf(context.getResources().getIntArray(R.array.task_priority_values), priority);
    }

    /**
     * Position of an interval repeat's unit (Task.advancedRepeatType) in
     * repeat_interval_unit_values, which also orders the unit names; 0 when not found.
     */
    public static int findRepeatUnitIndex(Context context, int unit) {
        return indexOf(context.getResources().getIntArray(R.array.repeat_interval_unit_values), unit);
    }

    /**
     * Position of a tag sort order in tag_sort_values, which also orders the tag sort labels; 0
     * when not found.
     */
    public static int findSortOrderIndex(Context context, int sortOrder) {
        return indexOf(context.getResources().getIntArray(R.array.tag_sort_values), sortOrder);
    }

    /**
     * Position of value in the int array arrayId; notFoundIndex when it is not there.
     */
    public static int findIndexInIntArray(Context context, int value, int arrayId, int notFoundIndex) {
        int[] values = context.getResources().getIntArray(arrayId);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return notFoundIndex;
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) return i;
        }
        return 0;
    }

    /**
     * A drawable tinted with the theme's icon colour.
     */
    public static Drawable getThemedDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        DrawableCompat.setTint(drawable, resolveThemeAttrData(context, R.attr.iconDefaultColor));
        return drawable;
    }

    /**
     * Offers the task as text to other apps, with its list's title as the subject.
     */
    public static void shareTask(Context context, SubTaskList list, Task task) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, list.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, task.getShareContent(context));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.editor_share)));
    }

    /**
     * A new calendar event for the task: its title and notes, and its due date (all day or
     * timed) when it has one.
     */
    public static Intent createCalendarIntent(Task task) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, task.getTitle());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, task.getNotes());
        if (task.getDueDateEnabled()) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, task.getReminderDate().getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, task.isReminderAllDay());
        }
        return intent;
    }

    /**
     * When a repeating task is completed, its next repeat: a new, incomplete copy at the task's
     * (already advanced) reminder, with incomplete copies of its sub tasks. Null for a task that
     * does not repeat.
     */
    public static Task createNextRepeat(Task task, TaskRepo taskRepo, SubTaskRepo subTaskRepo) {
        if (!task.taskRepeats()) return null;
        Task next = new Task(task);
        next.setCompleted(false);
        taskRepo.create(next, false, true);
        for (SubTask subTask : subTaskRepo.getAllByTask(task)) {
            SubTask copy = new SubTask(subTask, next.getTaskId());
            copy.setCompleted(false);
            subTaskRepo.create(copy, true, true);
        }
        return next;
    }

    /**
     * Deletes the files in the app's cache directory.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    /**
     * Hard-deletes every tag, task, sub task, sub task list and task list.
     */
    public static void clearAllData(TaskListRepo taskListRepo, SubTaskListRepo subTaskListRepo, TaskRepo taskRepo, SubTaskRepo subTaskRepo, TagRepo tagRepo) {
        tagRepo.deleteBulk(tagRepo.getAll(), true);
        taskRepo.deleteBulk(taskRepo.getAll(), true);
        subTaskRepo.deleteBulk(subTaskRepo.getAll(), true);
        for (SubTaskList subTaskList : subTaskListRepo.getAll()) {
            subTaskListRepo.delete(subTaskList, true);
        }
        for (TaskList taskList : taskListRepo.getAll()) {
            taskListRepo.delete(taskList, true);
        }
    }

    /**
     * Clears the sync uuid of every row, so the next sync sends them all as new.
     */
    public static void resetUuids(TaskListRepo taskListRepo, SubTaskListRepo subTaskListRepo, TaskRepo taskRepo, SubTaskRepo subTaskRepo, TagRepo tagRepo) {
        for (TaskList taskList : taskListRepo.getAll()) {
            taskList.setUuid(null);
            taskListRepo.update(taskList, false);
        }
        for (SubTaskList subTaskList : subTaskListRepo.getAll()) {
            subTaskList.setUuid(null);
            subTaskListRepo.update(subTaskList, false);
        }
        for (Task task : taskRepo.getAll()) {
            task.setUuid(null);
            taskRepo.update(task, false);
        }
        for (SubTask subTask : subTaskRepo.getAll()) {
            subTask.setUuid(null);
            subTaskRepo.update(subTask, false);
        }
        for (com.calsato.android.database.Tag tag : tagRepo.getAll()) {
            tag.setUuid(null);
            tagRepo.update(tag, false);
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The help page on shared lists. */
    public static void openHelpLink(Context context) {
        openUrl(context, "https://app.example/help/shared-lists");
    }

    public static void openFilteredListsHelp(Context context) {
        openUrl(context, "https://app.example/help/filtered-lists");
    }

    /**
     * Opens the app's store page: the market app, else the web page.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    /**
     * Opens an email app with a feedback mail; the event is logged when one opens.
     */
    public static void sendEmail(Context context, FirebaseAnalytics analytics, String event, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            analytics.logEvent(event, null);
        } else {
            Toast.makeText(context, R.string.no_email_client, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The foot of a feedback mail: the install id and, for a bug report, the device.
     */
    public static String getEmailBody(Context context, boolean withDevice) {
        String body = "\n\n--\nId: " + AppPreferences.getInstallId(context);
        if (withDevice) {
            body += String.format(Locale.US, "\nDevice: %s %s\nAndroid: %s (%d)", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        }
        return body + "\n";
    }

    /**
     * Row counts and account state, for the debug info dialog.
     */
    public static String getDebugInfo(Context context, TaskListRepo taskListRepo, SubTaskListRepo subTaskListRepo, TaskRepo taskRepo, SubTaskRepo subTaskRepo, TagRepo tagRepo) {
        return String.format(Locale.US, "Task lists: %d\nSub task lists: %d\nTasks: %d\nSub tasks: %d\nTags: %d\n\nPremium: %s\nSupported: %s\nSync: %s\nLast sync: %s\nUser: %s\nId: %s\nDevice: %s %s\nAndroid: %s (%d)",
                taskListRepo.getAllCount(), subTaskListRepo.getAllCount(), taskRepo.getAllCount(), subTaskRepo.getAllCount(), tagRepo.getAllCount(),
                isPremium(context), AppPreferences.isSupported(context), AppPreferences.isSyncEnabled(context), getLastSyncSummary(context, true),
                AppPreferences.getUserEmail(context), AppPreferences.getInstallId(context), Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }

    /**
     * Position of the task with this id in the list, or 0 when it is not there (containsTaskId
     * tells the two apart).
     */
    public static int indexOfTaskId(List<Task> tasks, int taskId) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == taskId) return i;
        }
        return 0;
    }

    public static boolean containsTaskId(List<Task> tasks, int taskId) {
        for (Task task : tasks) {
            if (task.getId() == taskId) return true;
        }
        return false;
    }

    /**
     * Position of the task with this id among the tasks whose ids are not in excludedIds (the
     * rows a filter hides), or 0 when it is not there.
     */
    public static int indexOfTaskIdExcluding(List<Task> tasks, int taskId, List<Integer> excludedIds) {
        int index = 0;
        for (Task task : tasks) {
            if (task.getId() == taskId) return index;
            if (!excludedIds.contains(task.getId())) index++;
        }
        return 0;
    }

    /**
     * Position of the row that holds the task with this id, or -1 when no row does.
     */
    public static int indexOfWrappedTaskId(List<TaskItemList.TaskHolder> rows, int taskId) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getTask() != null && rows.get(i).getTask().getId() == taskId) return i;
        }
        return -1;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * A tab's title, followed by the count that the sub task list heading setting picks: 1 the
     * open tasks, 2 all tasks, 0 none. Example: "Home (3)".
     */
    public static String getTitleWithProgress(Context context, SubTaskList list, TaskRepo taskRepo) {
        int heading = AppPreferences.getSubTaskListHeading(context);
        if (heading == 0) return list.getTitle();
        int count = heading == 1 ? taskRepo.getAllBySubTaskList(list, false).size() : taskRepo.getAllBySubTaskList(list).size();
        return String.format(Locale.getDefault(), "%s (%d)", list.getTitle(), count);
    }

    /**
     * A copy of the task in its list, with copies of its sub tasks. With insert false the copy
     * takes the next priority.
     */
    public static Task copyTask(Task task, TaskRepo taskRepo, SubTaskRepo subTaskRepo, boolean insert) {
        Task copy = new Task(task);
        taskRepo.create(copy, insert, true);
        for (SubTask subTask : subTaskRepo.getAllByTask(task)) {
            subTaskRepo.create(new SubTask(subTask, copy.getTaskId()), true, true);
        }
        return copy;
    }

    /**
     * The list that holds deleted items (fixed id 727488000000), made with its own task list the
     * first time it is asked for.
     */
    public static SubTaskList getOrCreateDeletedItemsList(Context context, TaskListRepo taskListRepo, SubTaskListRepo subTaskListRepo) {
        SubTaskList list = subTaskListRepo.getBySubTaskListId(727488000000L);
        if (list == null) {
            TaskList parent = new TaskList(context.getString(R.string.deleted_items_title), ContextCompat.getColor(context, R.color.colorPrimary));
            parent.setListType(2);
            taskListRepo.create(parent);
            list = SubTaskList.getDefaultDeletedItemsList(parent);
            subTaskListRepo.create(list);
        }
        return list;
    }

    // Widgets

    /**
     * The text size, in sp, of a widget row's small text (notes, dates, sub tasks, tags) for a
     * size step of the widget settings (0 to 4, 2 by default): 10, 12, 14, 16 or 18.
     */
    public static int mapStatusCode(int sizeStep) {
        return 10 + 2 * sizeStep;
    }

    /**
     * The text size, in sp, of a widget row's title: a step above mapStatusCode.
     */
    public static int mapStatusCodeOffset(int sizeStep) {
        return mapStatusCode(sizeStep) + 2;
    }

    /**
     * A task's sub tasks as share text, one per line; numbered gives each its one-based number.
     */
    public static String buildSubTasksShareText(Context context, List<SubTask> subTasks, boolean numbered) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < subTasks.size(); i++) {
            if (i > 0) {
                text.append("\n");
            }
            text.append(subTasks.get(i).getShareContent(context, i, numbered));
        }
        return text.toString();
    }
}
