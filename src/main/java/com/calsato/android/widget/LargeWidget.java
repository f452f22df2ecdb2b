package com.calsato.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import app.constants.AppStrings;
import app.widget.TaskWidgetService;

import com.calsato.android.R;
import com.calsato.android.activities.MainActivity;
import com.calsato.android.activities.NewTaskActivity;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.SubTaskListChooserWidgetDialog;
import com.calsato.android.dialogs.WidgetSettingsDialog;
import com.calsato.android.receivers.MarkAsDoneReceiver;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.WidgetPrefs;

/**
 * The large home-screen widget (WidgetPrefs type 0): the tasks of the sub task list chosen for
 * it, with buttons to choose the list, open its settings and add a task. ListWidget (type 1) and
 * CalendarWidget (type 2, the tasks due on its date) are the same widget in other sizes.
 * Row taps come back here as ACTION_CLICK broadcasts told apart by their "event" extra.
 */
public class LargeWidget extends AppWidgetProvider {

    public static final String ACTION_CLICK = "com.calsato.android.widget.ACTION_CLICK";

    /**
     * The widget type stored for this provider's widgets, read by WidgetPrefs and the row factory.
     */
    protected int getWidgetType() {
        return 0;
    }

    /**
     * The header text: the widget's list title, or the app name while no list is chosen.
     */
    protected String getHeaderTitle(Context context, int appWidgetId) {
        SubTaskList list = new SubTaskListRepo(context).getBySubTaskListId(WidgetPrefs.getSubListId(context, appWidgetId));
        return list != null ? list.getTitle() : context.getString(R.string.widget_choose_list);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetPrefs.setType(context, appWidgetId, getWidgetType());
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId));
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetPrefs.removeWidgetPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // WidgetPrefs sends each provider its own ids; a host that hands the broadcast to every
        // provider (all share the update filter) must not make the others take those widgets.
        if (intent.getComponent() != null && !intent.getComponent().getClassName().equals(getClass().getName())) {
            return;
        }
        if (ACTION_CLICK.equals(intent.getAction()) && intent.getExtras() != null) {
            onRowClick(context, intent.getExtras());
        } else {
            super.onReceive(context, intent);
        }
    }

    /**
     * A tap on a row opens the task in the editor, on its check completes it, on the expand icon
     * shows or hides its sub tasks.
     */
    private void onRowClick(Context context, Bundle extras) {
        String event = extras.getString("event", "");
        int taskId = extras.getInt("task_id", -1);
        if (event.equals("com.calsato.android.widget.OPEN_TASK")) {
            Intent editor = new Intent(context, NewTaskActivity.class);
            editor.putExtras(extras);
            editor.putExtra("launched_from", 2);
            editor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(editor);
        } else if (event.equals(AppStrings.clickCheckboxAction)) {
            new MarkAsDoneReceiver().onReceive(context, new Intent().putExtra("notification_id", taskId));
        } else if (event.equals("com.calsato.android.widget.EXPAND_COLLAPSE")) {
            TaskRepo taskRepo = new TaskRepo(context);
            Task task = taskRepo.getById(taskId);
            if (task != null) {
                task.setSubTasksExpanded(!task.getSubTasksExpanded());
                taskRepo.update(task, false);
                WidgetPrefs.updateAllWidgets(context);
            }
        }
    }

    private RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_list);
        int background = ContextCompat.getColor(context, AppPreferences.isDarkThemeActive(context) ? R.color.dark_card_background_color : R.color.white);
        views.setInt(R.id.widget_background, "setBackgroundColor", ColorUtils.withAlpha(background, WidgetPrefs.getBackgroundAlpha(context, appWidgetId)));
        views.setTextViewText(R.id.widget_title, getHeaderTitle(context, appWidgetId));

        // The rows; the data uri keeps each widget's adapter intent distinct.
        Intent rows = new Intent(context, TaskWidgetService.class);
        rows.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        rows.setData(Uri.parse(rows.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(R.id.widget_list, rows);
        views.setEmptyView(R.id.widget_list, R.id.widget_empty);
        Intent click = new Intent(context, getClass()).setAction(ACTION_CLICK);
        views.setPendingIntentTemplate(R.id.widget_list, PendingIntent.getBroadcast(context, appWidgetId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

        // The title opens the app on the widget's list.
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("launched_from", 2);
        main.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        views.setOnClickPendingIntent(R.id.widget_title, activityIntent(context, appWidgetId, main));

        Intent chooser = new Intent(context, SubTaskListChooserWidgetDialog.class);
        chooser.putExtra("sub_task_list_id", WidgetPrefs.getSubListId(context, appWidgetId));
        chooser.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        chooser.putExtra("widget_type", getWidgetType());
        views.setOnClickPendingIntent(R.id.widget_choose_list, activityIntent(context, appWidgetId, chooser));
        views.setViewVisibility(R.id.widget_choose_list, getWidgetType() == 2 ? View.GONE : View.VISIBLE);

        Intent settings = new Intent(context, WidgetSettingsDialog.class);
        settings.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        views.setOnClickPendingIntent(R.id.widget_settings, activityIntent(context, appWidgetId, settings));

        // The add button opens the editor for the widget's list, at the top or the bottom.
        boolean showAdd = getWidgetType() != 2 && WidgetPrefs.isShowFab(context, appWidgetId);
        boolean addOnTop = WidgetPrefs.isMoveAddEnabled(context, appWidgetId);
        Intent add = new Intent(context, NewTaskActivity.class);
        add.putExtra("launched_from", 2);
        add.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent addIntent = activityIntent(context, appWidgetId, add);
        views.setOnClickPendingIntent(R.id.widget_add_top, addIntent);
        views.setOnClickPendingIntent(R.id.widget_add, addIntent);
        views.setViewVisibility(R.id.widget_add_top, showAdd && addOnTop ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.widget_add, showAdd && !addOnTop ? View.VISIBLE : View.GONE);
        return views;
    }

    private static PendingIntent activityIntent(Context context, int appWidgetId, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
