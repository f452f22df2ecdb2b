/*
 * Supplies the rows of a home-screen collection widget that lists tasks. reloadData runs on
 * onCreate and onDataSetChanged. It picks either a chosen task list or the tasks due on the
 * widget's date, filters out completed tasks when that list asks for it, and caches list colours,
 * tags and the row settings. getViewAt then builds each task_item row from the task and those
 * cached settings. The row shows the title, notes, subtask progress, due date, reminder icon and
 * tag chips, and it attaches fill-in intents for opening the task, ticking its checkbox and
 * expanding its subtasks. getViewAt relies on config, which is set only by reloadData, so a reload
 * must happen first.
 */
package app.widget;

import app.dialogs.constants.RemoteViewAttributes;

import app.tasks.view.SubTaskRowSettings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.core.content.ContextCompat;

import com.calsato.android.R;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;
import com.calsato.android.utils.WidgetPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TaskWidgetFactory implements RemoteViewsService.RemoteViewsFactory {
    private final HashMap tagsById;
    private final TagRepo tagRepo;
    private final HashMap listColors;
    private final SubTaskRepo subTaskRepo;
    private final SubTaskListRepo subTaskListRepo;
    private final TaskRepo taskRepo;
    private final Context context;
    private final int appWidgetId;
    private List tasks;
    private boolean loaded;
    private SubTaskRowSettings config;
    private int accentColor;

    public TaskWidgetFactory(Context context, Intent intent) {
        tasks = new ArrayList();
        tagsById = new HashMap();
        listColors = new HashMap();
        loaded = false;
        this.context = context;
        tagRepo = new TagRepo(this.context);
        taskRepo = new TaskRepo(this.context);
        subTaskRepo = new SubTaskRepo(this.context);
        subTaskListRepo = new SubTaskListRepo(this.context);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The key is the same string as AppWidgetManager.EXTRA_APPWIDGET_ID; a missing key or
            // missing extras leave -1, and the WidgetPrefs lookups are then made with that id.
            appWidgetId = extras.getInt("appWidgetId", -1);
        } else {
            appWidgetId = -1;
        }
    }

    private int getListColorWithAlpha(long listId, int alpha) {
        return ColorUtils.blendColorSafe(getListColor(listId), alpha);
    }

    /**
     * Falls back to the theme's primary colour for ids missing from the cache, which includes
     * lists excluded by getAllButDeleted.
     */
    private int getListColor(long listId) {
        Integer c = (Integer) listColors.get(listId);
        return c == null ? ContextCompat.getColor(context, R.color.colorPrimary) : c;
    }

    private int getTaskColorWithAlpha(Task task, int alpha) {
        // A highlight colour of 0 means the task has none, so the task's list colour is used
        // instead.
        int taskColor = task.getHighlightColor() == 0 ? getListColor(task.getSubTaskListId()) : task.getHighlightColor();
        return ColorUtils.blendColorSafe(taskColor, alpha);
    }

    private void reloadData() {
        // All three caches are cleared before refilling, so stale tasks, colours or tags never
        // survive a reload.
        tasks.clear();
        listColors.clear();
        tagsById.clear();
        Date taskDate = WidgetPrefs.getDate(context, appWidgetId);
        // The list widgets (types 0 and 1) show the list chosen for them, the calendar widget the
        // tasks due on its date in the calendar list's order.
        boolean calendar = WidgetPrefs.getType(context, appWidgetId) > 1;
        // A list that cannot be found leaves subTaskList null; for a list widget, tasks then stays
        // empty and the widget shows no rows.
        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(calendar ? 613396800000L : WidgetPrefs.getSubListId(context, appWidgetId));
        if (subTaskList != null) {
            List _tasks = calendar ? taskRepo.getAllByDate(taskDate, subTaskList.getSortOrder()) :
                    taskRepo.getAllTasksSorted(subTaskList, AppPreferences.isSortCompleted(context), null);
            // Only incomplete tasks are copied into the field's list; the loop's local iterator
            // named tasks shadows the field, which is why the field is reached through this.
            if (subTaskList.getHideCompleted()) {
                for (Iterator tasks = _tasks.iterator(); tasks.hasNext(); ) {
                    Task _task = (Task) tasks.next();
                    if (!_task.isComplete()) {
                        this.tasks.add(_task);
                    }
                }
            } else {
                // Replaces the field with the repository's list instead of copying it.
                tasks = _tasks;
            }
        } else if (calendar) {
            // Runs only when the calendar list itself is not found; the date query then uses the
            // fixed value 9 in place of the list's sort order.
            tasks = taskRepo.getAllByDate(taskDate, 9);
        }

        accentColor = Utils.resolveThemeAttrData(context, R.attr.colorAccent);
        // Colours come from every list except deleted ones, so rows of the calendar widget can be
        // coloured by their own list.
        for (SubTaskList subTaskList1 : subTaskListRepo.getAllButDeleted()) {
            listColors.put(subTaskList1.getSubTaskListId(), subTaskList1.getColor());
        }
        tagsById.putAll(tagRepo.getTagIds());
        // Rebuilt on every reload, so changes to the widget's settings show up after the next
        // onDataSetChanged.
        config = new SubTaskRowSettings(context, appWidgetId);
    }

    @Override
    public RemoteViews getViewAt(int i) {
        // The list can change between getCount and getViewAt, so out-of-range positions return
        // null instead of throwing.
        if (i < 0 || i >= tasks.size()) {
            return null;
        }

        Task task = (Task) tasks.get(i);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.task_item);
        // showDivider selects the light-theme text colours when true and the dark-theme colours
        // when false; the same switch chooses the icon variants further down.
        int activeTextColor = ContextCompat.getColor(context, config.showDivider ? R.color.secondary_text_default_material_light : R.color.secondary_text_default_material_dark);
        int doneTextColor = ContextCompat.getColor(context, config.showDivider ? R.color.secondary_text_disabled_material_light : R.color.secondary_text_disabled_material_dark);

        // linkify holds the auto-number-tasks preference (SubTaskRowSettings).
        if (config.linkify) {
            // Numbers the rows from 1, so position 0 with the title "Milk" shows "1 Milk".
            rv.setTextViewText(R.id.title, String.format(Locale.getDefault(), "%d %s", i + 1, task.getTitle()));
        } else {
            rv.setTextViewText(R.id.title, task.getTitle());
        }

        boolean complete = task.isComplete();
        String setterName = RemoteViewAttributes.SETTER_NAME;
        // The title of a completed task gets the value 16 through SETTER_NAME when strikeCompleted
        // is set, and 1 otherwise; incomplete tasks always get 1.
        if (complete) {
            rv.setTextColor(R.id.title, doneTextColor);
            if (config.strikeCompleted) {
                rv.setInt(R.id.title, setterName, 16);
            } else {
                rv.setInt(R.id.title, setterName, 1);
            }

            if (config.highlightEnabled) {
                rv.setInt(R.id.notes, setterName, 1);
            } else if (config.strikeCompleted) {
                rv.setInt(R.id.notes, setterName, 16);
            }

            // blendARGB with ratio 0.15 keeps 85% of the list colour and mixes in 15% of the theme
            // background, which dims completed rows.
            rv.setInt(R.id.card_background, "setBackgroundColor", androidx.core.graphics.ColorUtils.blendARGB(getListColorWithAlpha(task.getSubTaskListId(), accentColor), Utils.resolveThemeAttrData(context, android.R.attr.colorBackground), 0.15f));
        } else {
            rv.setTextColor(R.id.title, activeTextColor);
            rv.setInt(R.id.title, setterName, 1);
            rv.setInt(R.id.notes, setterName, 1);
            rv.setInt(R.id.card_background, "setBackgroundColor", getListColor(task.getSubTaskListId()));
        }

        rv.setViewVisibility(R.id.card_background, View.VISIBLE);

        // Setting 0 means unlimited lines, 1 means two lines and 2 means one line; setting 3 is
        // handled by the notes-visibility block below, and any other value leaves max lines
        // untouched.
        switch (config.maxNotesLines) {
            case 0:
                rv.setInt(R.id.notes, "setMaxLines", Integer.MAX_VALUE);
                break;
            case 1:
                rv.setInt(R.id.notes, "setMaxLines", 2);
                break;
            case 2:
                rv.setInt(R.id.notes, "setMaxLines", 1);
                break;
        }

        // The expand button, progress bar and subtask text are shown only when the task has at
        // least one subtask; otherwise all three are hidden.
        List subTasks = subTaskRepo.getAllByTask(task);
        if (subTasks != null && !subTasks.isEmpty()) {
            rv.setViewVisibility(R.id.expand_collapse, View.VISIBLE);

            rv.setViewVisibility(R.id.progress, View.VISIBLE);
            int count = 0;
            for (Iterator iterator1 = subTasks.iterator(); iterator1.hasNext(); ) {
                SubTask _task = (SubTask) iterator1.next();
                if (_task.isComplete()) {
                    count++;
                }
            }

            // The bar counts completed subtasks out of the total; for example, 2 done out of 5
            // fills two fifths.
            rv.setInt(R.id.progress, "setMax", subTasks.size());
            rv.setInt(R.id.progress, "setProgress", count);

            // The expanded state lives on the task, and the EXPAND_COLLAPSE fill-in intent below
            // is what toggles it.
            if (task.getSubTasksExpanded()) {
                rv.setViewVisibility(R.id.subtasks, View.VISIBLE);
                rv.setTextViewText(R.id.subtasks, Utils.buildSubTasksShareText(context, subTasks, config.keepScreenOn));
                rv.setImageViewResource(R.id.expand_collapse, config.showDivider ? R.drawable.expand_collapse_light_icon : R.drawable.expand_collapse_dark_icon);
                rv.setTextColor(R.id.subtasks, doneTextColor);
            } else {
                rv.setViewVisibility(R.id.subtasks, View.GONE);
                rv.setImageViewResource(R.id.expand_collapse, config.showDivider ? R.drawable.check_box_multiple_light_icon : R.drawable.check_box_multiple_dark_icon);
            }
        } else {
            rv.setViewVisibility(R.id.expand_collapse, View.GONE);
            rv.setViewVisibility(R.id.subtasks, View.GONE);
            rv.setViewVisibility(R.id.progress, View.GONE);
        }

        // showIcon holds the auto-link preference.
        if (config.showIcon) {
            // Email, map, phone and web links are detected in the title, notes and subtask text,
            // all coloured with config.indentLevel.
            rv.setInt(R.id.title, "setAutoLinkMask", (Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS));
            rv.setInt(R.id.title, "setLinkTextColor", config.indentLevel);
            rv.setInt(R.id.notes, "setAutoLinkMask", (Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS));
            rv.setInt(R.id.notes, "setLinkTextColor", config.indentLevel);
            rv.setInt(R.id.subtasks, "setAutoLinkMask", (Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS));
            rv.setInt(R.id.subtasks, "setLinkTextColor", config.indentLevel);
        } else {
            // A mask of 0 turns link detection off again, since a recycled row may still carry the
            // mask set for an earlier task.
            rv.setInt(R.id.title, "setAutoLinkMask", 0);
            rv.setInt(R.id.notes, "setAutoLinkMask", 0);
            rv.setInt(R.id.subtasks, "setAutoLinkMask", 0);
        }

        if (task.getAttachmentEnabled()) {
            rv.setViewVisibility(R.id.attachment, View.VISIBLE);
            rv.setImageViewResource(R.id.attachment, config.showDivider ? R.drawable.attachment_black_18dp : R.drawable.attachment_white_18dp);
        } else {
            rv.setViewVisibility(R.id.attachment, View.GONE);
        }

        // Turns the due-date text red once the reminder date has passed; for an all-day task the
        // comparison is against the start of today, so a task due today stays muted until
        // tomorrow.
        if (task.getDueDateEnabled() || !complete) {
            int mutedTextColorRes = config.showDivider ? R.color.secondary_text_disabled_material_light : R.color.secondary_text_disabled_material_dark;
            Date nowOrToday = task.isReminderAllDay() ? TaskDates.getTodayStart() : new Date();
            rv.setTextColor(R.id.item_task_due_date, ContextCompat.getColor(context, task.getReminderDate().before(nowOrToday) ? R.color.red_500 : mutedTextColorRes));
        }

        // An alignment of 2 hides the whole alarm group, 0 aligns it left, and any other value
        // aligns it right.
        if (config.alignment == 2) {
            rv.setViewVisibility(R.id.alarm_group, View.GONE);
        } else {
            rv.setViewVisibility(R.id.alarm_group, View.VISIBLE);
            rv.setInt(R.id.alarm_group, "setGravity", (config.alignment == 0 ? Gravity.LEFT : Gravity.RIGHT));
            rv.setInt(R.id.alarm_group, "setVerticalGravity", Gravity.CENTER_VERTICAL);
            if (task.isReminderEnabled()) {
                int reminderIcon;
                // Reminder type 1 uses the alarm icon and any other type uses the location icon;
                // the off variants are always the dark ones.
                if (task.getReminderType() == 1) {
                    reminderIcon = config.showDivider ? R.drawable.alarm_light_icon : R.drawable.alarm_dark_icon;
                    // A repeating reminder with repeat-until type 1 counts as off once its end
                    // date has passed.
                    if (task.getRepeatUntilType() == 1 && task.getReminderRepeatType() != 0) {
                        if (task.getRepeatUntil() != null && task.getRepeatUntil().before(new Date())) {
                            reminderIcon = R.drawable.alarm_off_dark;
                        }
                    } else if (task.getReminderRepeatType() == 0 && task.getReminderDate() != null && task.getReminderDate().before(new Date())) {
                        // A one-time reminder (repeat type 0) counts as off once its date has
                        // passed.
                        reminderIcon = R.drawable.alarm_off_dark;
                    }
                } else {
                    reminderIcon = config.showDivider ? R.drawable.alarm_location_light_icon : R.drawable.alarm_location_dark_icon;
                    if (task.getRepeatUntilType() == 1 && task.getReminderRepeatType() != 0) {
                        if (task.getRepeatUntil() != null && task.getRepeatUntil().before(new Date())) {
                            reminderIcon = R.drawable.alarm_location_off_dark;
                        }
                    } else if (task.getReminderRepeatType() == 0 && task.getReminderDate() != null && task.getReminderDate().before(new Date())) {
                        reminderIcon = R.drawable.alarm_location_off_dark;
                    }
                }
                rv.setImageViewResource(R.id.alarm_icon, reminderIcon);
            }
        }

        // The date line and alarm icon are shown only for incomplete tasks with a due date; the
        // alarm icon is also hidden for reminder type 2.
        if (task.getDueDateEnabled() && !complete) {
            rv.setViewVisibility(R.id.item_task_due_date, View.VISIBLE);
            if (task.getReminderType() != 2 && task.isReminderEnabled()) {
                rv.setViewVisibility(R.id.alarm_icon, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.alarm_icon, View.GONE);
            }

            String dateResult;
            // The time is included unless the reminder is all-day.
            if (config.useRelativeDate) {
                dateResult = TaskDates.formatDateWithYear(context, task.getReminderDate(), !task.isReminderAllDay());
            } else {
                dateResult = TaskDates.formatDateSmart(context, task.getReminderDate(), !task.isReminderAllDay());
            }

            // Repeating tasks with an active reminder show "date - repeat label".
            if (task.taskRepeats() && task.isReminderEnabled()) {
                rv.setTextViewText(R.id.item_task_due_date, String.format("%s - %s", dateResult, TaskDates.formatRepeatLabel(context, task)));
            } else {
                rv.setTextViewText(R.id.item_task_due_date, dateResult);
            }
        } else {
            rv.setViewVisibility(R.id.item_task_due_date, View.GONE);
            rv.setViewVisibility(R.id.alarm_icon, View.GONE);
        }

        // For completed tasks with highlightEnabled, the notes slot shows the completion date in
        // place of the notes.
        if (complete && config.highlightEnabled) {
            rv.setTextViewText(R.id.notes, task.getCompletedDateString(context));
        } else {
            rv.setTextViewText(R.id.notes, task.getNotes());
        }

        rv.setTextColor(R.id.notes, doneTextColor);

        // Completed tasks show the ticked checkbox; open tasks show a priority icon for priorities
        // 1 to 3 and a theme-dependent empty icon for any other value.
        if (complete) {
            rv.setImageViewResource(R.id.card_checkbox, R.drawable.check_box_marked_icon);
        } else {
            int userPriority = task.userPriority();
            int priorityColor;
            switch (userPriority) {
                case 1:
                    priorityColor = R.drawable.high_icon;
                    break;
                case 2:
                    priorityColor = R.drawable.moderate_icon;
                    break;
                case 3:
                    priorityColor = R.drawable.normal_icon;
                    break;
                default:
                    priorityColor = config.showDivider ? R.drawable.priority_none_icon_light : R.drawable.priority_none_icon_dark;
                    break;
            }
            rv.setImageViewResource(R.id.card_checkbox, priorityColor);
        }

        // With maxNotesLines 3, notes are hidden unless the slot shows a completion date;
        // otherwise non-empty notes are shown, and empty notes appear only when a completion date
        // replaces them.
        if (!task.getNotes().isEmpty()) {
            if (config.maxNotesLines == 3) {
                if (complete && config.highlightEnabled) {
                    rv.setViewVisibility(R.id.notes, View.VISIBLE);
                } else {
                    rv.setViewVisibility(R.id.notes, View.GONE);
                }
            } else {
                rv.setViewVisibility(R.id.notes, View.VISIBLE);
            }
        } else if (complete && config.highlightEnabled) {
            rv.setViewVisibility(R.id.notes, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.notes, View.GONE);
        }

        // paddingVertical picks the base card colour (1 highlight, 2 white, anything else dark),
        // and config.iconResId is passed as its alpha.
        int cardBgColor = config.paddingVertical == 1 ?
                ColorUtils.withAlpha(ContextCompat.getColor(context, R.color.highlight_card_background_color), config.iconResId) :
                config.paddingVertical == 2 ?
                        ColorUtils.withAlpha(ContextCompat.getColor(context, R.color.white), config.iconResId) :
                        ColorUtils.withAlpha(ContextCompat.getColor(context, R.color.dark_card_background_color), config.iconResId);

        // Highlighted tasks take the task colour, with the card colour passed as the alpha
        // argument.
        if (task.isHighlight()) {
            cardBgColor = getTaskColorWithAlpha(task, cardBgColor);
        }
        rv.setInt(R.id.card, "setBackgroundColor", cardBgColor);

        // Fill-in intents carry only per-row extras; the framework merges them into the
        // pending-intent template set on the collection view, and the event extra tells the
        // handler which action was tapped.
        Intent fillInIntent = new Intent();
        fillInIntent.setAction("com.calsato.android.widget.ACTION_CLICK");
        Bundle extras = new Bundle();
        extras.putString("event", "com.calsato.android.widget.OPEN_TASK");
        extras.putLong("sub_task_list_id", task.getSubTaskListId());
        extras.putInt("task_id", task.getId());
        extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.task_item_layout, fillInIntent);

        List taskTags = task.getTags();
        // A dividerColor of -4 switches tag chips off entirely.
        if (taskTags != null && !taskTags.isEmpty() && config.dividerColor != -4) {
            rv.setViewVisibility(R.id.item_chip_group, View.VISIBLE);
            // Clears chips left from an earlier binding so rebinding does not duplicate them.
            rv.removeAllViews(R.id.item_chip_group);
            Iterator iterator = taskTags.iterator();
            while (iterator.hasNext()) {
                String tagId = (String) iterator.next();
                // Tag ids without a cached tag are skipped silently.
                Tag tag = (Tag) tagsById.get(tagId);
                if (tag != null) {
                    boolean isDark = ColorUtils.isColorDark(tag.getColor());
                    RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.tag_chips_item);
                    view.setTextViewText(R.id.chip_label, tag.getTitle());
                    view.setTextViewTextSize(R.id.chip_label, TypedValue.COMPLEX_UNIT_SP, Utils.mapStatusCode(config.dividerColor));
                    view.setInt(R.id.chip_layout, "setBackgroundColor", tag.getColor());
                    // An unfilled chip's label sits on the card colour forced to full alpha, so
                    // only the chip's outer layout shows the tag colour; a filled chip picks light
                    // or dark text from the tag colour's darkness.
                    if (!tag.isFilled()) {
                        view.setInt(R.id.chip_label, "setBackgroundColor", ColorUtils.withAlpha(cardBgColor, 255));
                        view.setTextColor(R.id.chip_label, activeTextColor);
                    } else {
                        int tagTextColorRes = isDark ? R.color.secondary_text_default_material_dark : R.color.secondary_text_default_material_light;
                        view.setTextColor(R.id.chip_label, ContextCompat.getColor(context, tagTextColorRes));
                    }
                    rv.addView(R.id.item_chip_group, view);
                }
            }
            // Tapping the chip group opens the task just like tapping the row.
            rv.setOnClickFillInIntent(R.id.item_chip_group, fillInIntent);
        } else {
            rv.setViewVisibility(R.id.item_chip_group, View.GONE);
        }

        // The title uses the offset size for config.textColor, while notes, date and subtasks use
        // the base size.
        rv.setTextViewTextSize(R.id.title, TypedValue.COMPLEX_UNIT_SP, Utils.mapStatusCodeOffset(config.textColor));
        rv.setTextViewTextSize(R.id.notes, TypedValue.COMPLEX_UNIT_SP, Utils.mapStatusCode(config.textColor));
        rv.setTextViewTextSize(R.id.item_task_due_date, TypedValue.COMPLEX_UNIT_SP, Utils.mapStatusCode(config.textColor));
        rv.setTextViewTextSize(R.id.subtasks, TypedValue.COMPLEX_UNIT_SP, Utils.mapStatusCode(config.textColor));

        // The checkbox and expand intents carry only the event and task id, not the widget id.
        Intent checkboxIntent = new Intent();
        checkboxIntent.setAction("com.calsato.android.widget.ACTION_CLICK");
        Bundle checkboxExtras = new Bundle();
        checkboxExtras.putString("event", "com.calsato.android.widget.CLICK_CHECKBOX");
        checkboxExtras.putInt("task_id", task.getId());
        checkboxIntent.putExtras(checkboxExtras);
        rv.setOnClickFillInIntent(R.id.card_checkbox, checkboxIntent);

        Intent expandCollapseIntent = new Intent();
        expandCollapseIntent.setAction("com.calsato.android.widget.ACTION_CLICK");
        Bundle expandExtras = new Bundle();
        expandExtras.putString("event", "com.calsato.android.widget.EXPAND_COLLAPSE");
        expandExtras.putInt("task_id", task.getId());
        expandCollapseIntent.putExtras(expandExtras);
        rv.setOnClickFillInIntent(R.id.expand_collapse, expandCollapseIntent);

        return rv;
    }

    /**
     * Returning null makes the host show its default loading row.
     */
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    /**
     * Out-of-range positions return -1; because hasStableIds is false, the host does not rely on
     * these ids across reloads.
     */
    @Override
    public long getItemId(int i) {
        return i < tasks.size() ? ((Task) tasks.get(i)).getId() : -1L;
    }

    /**
     * Every row, including the tag chips nested inside it, comes from the task_item layout, so
     * there is one row view type.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Read by the host after each reload, so it always reflects the list that reloadData built.
     */
    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public void onCreate() {
        reloadData();
    }

    /**
     * Called by the framework after notifyAppWidgetViewDataChanged; it reruns the full reload so
     * that rows, colours, tags and settings all refresh together.
     */
    @Override
    public void onDataSetChanged() {
        reloadData();
    }

    /**
     * There is nothing to release; the repositories and caches are held only in fields.
     */
    @Override
    public void onDestroy() {
    }
}
