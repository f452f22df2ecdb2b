/*
 * Stores one list under a parent task list, persisted through ORMLite with some fields named for
 * Gson. It holds display colors, sorting, filter settings, a weekly reminder and sharing state.
 * Three constructors build new lists with fresh created and modified dates and a millisecond-based
 * subTaskListId: from explicit values, by copying another list, or from a TaskList. Factory
 * methods derive the deleted-items and filtered lists from a TaskList, and isDeletedItemsList and
 * isFilteredList recognise those kinds by list type or by fixed ids. Filter ids and tags are kept
 * as JSON text and converted with Gson on each access, while getNextValidReminder and getNextAlarm
 * combine the stored reminder time with the daysOfWeek bitmask.
 */
package com.calsato.android.database;

import android.view.it.YwKAITuCEgz;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubTaskList {

    static final String TAG = "appSubTaskList";
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * subTaskListId is expressed as unix time milliseconds - constructors take care of that
     */
    @DatabaseField(columnName = "sub_task_list_id")
    private long subTaskListId;
    @DatabaseField(columnName = "parent_task_list_id")
    private long parentTaskListId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String uuid;
    @DatabaseField
    private Date created;
    @DatabaseField
    private Date modified;
    @DatabaseField
    private int color;
    /**
     * Dark variant of color; the explicit-value constructor derives it with
     * ColorUtils.darkenColor, and the other constructors copy it.
     */
    @DatabaseField
    private int colorDark;
    @DatabaseField
    private boolean hideCompleted;
    /**
     * Constructors that do not copy this value set it to -1.
     */
    @DatabaseField
    private long nominatedSubTaskListId;
    /**
     * 1 marks a filtered list and 2 a deleted-items list, as isFilteredList and isDeletedItemsList
     * read it.
     */
    @DatabaseField
    private int listType;
    @DatabaseField
    @SerializedName("is_deleted")
    private boolean isDeleted;
    @DatabaseField
    private Date reminder;
    @DatabaseField
    private boolean reminderEnabled;
    /**
     * Bitmask of selected weekdays. setDaysOfWeek only accepts a positive mask, and getNextAlarm
     * moves the calendar only when some day is set.
     */
    @DatabaseField
    private int daysOfWeek;
    @DatabaseField
    private int sortOrder;
    /**
     * JSON array of list ids, read and written through Gson in the filter accessors.
     */
    @DatabaseField
    private String filterSubTaskLists;
    /**
     * JSON array of tag strings; setFilterTags stores an empty list as JSON null.
     */
    @DatabaseField
    private String filterTags;
    @DatabaseField
    private int filterPriority;
    @DatabaseField
    private int filterCompleted;
    @DatabaseField
    private int filterHighlight;
    @DatabaseField
    private int filterDueDays;
    @DatabaseField
    private boolean filterIncludeOverdue;
    @DatabaseField
    private boolean showCalendar;
    /**
     * JSON array of user uuids as text, parsed by getSharedUserUuids and passed through unchanged
     * by the raw accessors.
     */
    @DatabaseField
    @SerializedName("shared_user_uuids")
    private String sharedUserUuids;
    @DatabaseField
    private boolean shared;
    @DatabaseField
    @SerializedName("self_link")
    private String selfLink;
    @DatabaseField
    private int priority;

    public SubTaskList() {
    }

    public SubTaskList(long parentTaskListId, String title, int color, int listType) {
        this.title = title;
        created = new Date();
        modified = new Date();
        subTaskListId = System.currentTimeMillis();
        this.parentTaskListId = parentTaskListId;
        this.color = color;
        // Derived from color only here; later setColor calls do not update it.
        this.colorDark = ColorUtils.darkenColor(color);
        hideCompleted = false;
        nominatedSubTaskListId = -1L;
        this.listType = listType;
        isDeleted = false;
        reminder = null;
        reminderEnabled = false;
        // all seven days of the week
        daysOfWeek = 127;
    }

    /**
     * Copies the settings into a new list with a fresh id and fresh dates. uuid, selfLink and
     * priority are not copied, so the copy starts unsynced with priority 0.
     */
    public SubTaskList(SubTaskList subTaskList) {
        title = subTaskList.title;
        created = new Date();
        modified = new Date();
        subTaskListId = System.currentTimeMillis();
        parentTaskListId = subTaskList.parentTaskListId;
        color = subTaskList.color;
        colorDark = subTaskList.colorDark;
        sortOrder = subTaskList.sortOrder;
        hideCompleted = subTaskList.hideCompleted;
        nominatedSubTaskListId = subTaskList.nominatedSubTaskListId;
        listType = subTaskList.listType;
        filterSubTaskLists = subTaskList.filterSubTaskLists;
        filterTags = subTaskList.filterTags;
        filterPriority = subTaskList.filterPriority;
        filterCompleted = subTaskList.filterCompleted;
        filterHighlight = subTaskList.filterHighlight;
        filterDueDays = subTaskList.filterDueDays;
        filterIncludeOverdue = subTaskList.filterIncludeOverdue;
        showCalendar = subTaskList.showCalendar;
        isDeleted = subTaskList.isDeleted;
        reminder = subTaskList.reminder;
        reminderEnabled = subTaskList.reminderEnabled;
        daysOfWeek = subTaskList.daysOfWeek;
        sharedUserUuids = subTaskList.sharedUserUuids;
        shared = subTaskList.shared;
    }

    /**
     * Seeds a list from its parent: title, colors, sort order, list type and sharing come from the
     * TaskList, and parentTaskListId links back to it. Filters and reminder start empty or
     * disabled, with all days selected.
     */
    public SubTaskList(TaskList taskList) {
        title = taskList.getTitle();
        created = new Date();
        modified = new Date();
        parentTaskListId = taskList.getTaskListId();
        subTaskListId = System.currentTimeMillis();
        color = taskList.getColor();
        colorDark = taskList.getColorDark();
        sortOrder = taskList.getSortOrder();
        priority = 0;
        hideCompleted = false;
        nominatedSubTaskListId = -1L;
        listType = taskList.getListType();
        isDeleted = false;
        reminder = null;
        reminderEnabled = false;
        daysOfWeek = 127;
        sharedUserUuids = taskList.getSharedUserUuidsRaw();
        shared = taskList.isShared();
    }

    /**
     * Turns a parent-derived list into the deleted-items list by setting list type 2 and the fixed
     * id that isDeletedItemsList also recognises; sharing and the calendar are switched off.
     */
    public static SubTaskList getDefaultDeletedItemsList(TaskList parent) {
        final SubTaskList list = new SubTaskList(parent);
        list.setListType(2);
        list.setSortOrder(0);
        list.setSubTaskListId(727488000000L);
        list.setShowCalendar(false);
        list.setShared(false);
        return list;
    }

    /**
     * Marks the list as filtered with type 1 and sort order 7, turns include-overdue on, and puts
     * -1 in the four integer filters.
     */
    public static SubTaskList getDefaultFilteredList(TaskList parent) {
        final SubTaskList list = new SubTaskList(parent);
        list.setListType(1);
        list.setSortOrder(7);
        list.setFilterDueDays(-1);
        list.setFilterCompleted(-1);
        list.setFilterHighlight(-1);
        list.setFilterIncludeOverdue(true);
        list.setFilterPriority(-1);
        list.setShared(false);
        return list;
    }

    public int getColor() {
        return color;
    }

    public int getColorDark() {
        return colorDark;
    }

    public Date getCreated() {
        return created;
    }

    public boolean[] getDaysOfWeek() {
        return TaskDates.bitmaskToBooleans(daysOfWeek);
    }

    public int getDaysOfWeekRaw() {
        return daysOfWeek;
    }

    public int getFilterCompleted() {
        return filterCompleted;
    }

    public int getFilterDueDays() {
        return filterDueDays;
    }

    public int getFilterHighlight() {
        return filterHighlight;
    }

    public boolean getFilterIncludeOverdue() {
        return filterIncludeOverdue;
    }

    public int getFilterPriority() {
        return filterPriority;
    }

    /**
     * Parses the stored JSON on each call; Gson returns null when nothing is stored, so callers
     * can get null rather than an empty list.
     */
    public List<Long> getFilterSubTaskLists() {
        List<Long> list;
        list = new Gson().fromJson(filterSubTaskLists, new TypeToken<List<Long>>(){}.getType());
        return list;
    }

    public String getFilterSubTaskListsRaw() {
        return filterSubTaskLists;
    }

    /**
     * Parses the same way as getFilterSubTaskLists; a value stored from an empty list parses back
     * as null.
     */
    public List<String> getFilterTags() {
        List<String> list;
        list = new Gson().fromJson(filterTags, new TypeToken<List<String>>(){}.getType());
        return list;
    }

    public boolean getHideCompleted() {
        return hideCompleted;
    }

    /**
     * Blends the list color with the given highlight color through ColorUtils.
     */
    public int getHighlightColor(int highlightColor) {
        return ColorUtils.blendColorSafe(this.color, highlightColor);
    }

    public int getId() {
        return id;
    }

    int getListType() {
        return listType;
    }

    public Date getModified() {
        if (modified == null) {
            return new Date(0);
        }
        return modified;
    }

    /**
     * Gives whole seconds since the epoch, truncated and narrowed to int; an unset date gives 0.
     */
    public int getModifiedUnixTime() {
        return (int) (getModified().getTime() / 1000);
    }

    /**
     * Moves the given calendar forward to the next selected day of the week and returns it
     */
    public Calendar getNextAlarm(Calendar now) {
        // The search probes a clone starting at the following day, and only a match changes the
        // caller's calendar. That calendar is then returned.
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.DATE, 1);
        // start searching from the next day so the current calendar date is not the target date
        int diff;
        // Sunday is 0, Monday is 1, etc.
        final int startDay = next.get(Calendar.DAY_OF_WEEK) - 1;
        // Checks up to seven days, starting from tomorrow. For example, on a Friday, next is
        // Saturday and startDay is 6; with only Monday (index 1) selected, i=0 checks 6, i=1
        // checks 0, i=2 checks 1 and matches, and now moves 3 days to Monday. If no day matches,
        // now comes back unchanged.
        for (int i = 0; i < 7; i++) {
            int selectedDay = (i + startDay) % 7;
            // getDaysOfWeek rebuilds the array from the bitmask on every iteration.
            if (getDaysOfWeek()[selectedDay]) {
                diff = i;
                // diff counts from tomorrow, hence the extra day; the time of day in now is kept.
                now.add(Calendar.DATE, diff + 1);
                break;
            }
        }
        return now;
    }

    /**
     * Return the next valid reminder calendar.
     */
    public Calendar getNextValidReminder() {
        // A null reminder falls back to TaskDates.nextHourDate, whose time of day is then used.
        Calendar nextReminder = getReminderCalendar();
        // If the reminder minus a week is already after now, it is returned as is; otherwise
        // selected days are stepped through until one is not before now. Example: reminder
        // Wednesday 9:00, now Tuesday 10:00, all days selected; stepping from the previous
        // Wednesday passes Tuesday 9:00, which is still before now, and stops at Wednesday 9:00.
        nextReminder.add(Calendar.DATE, -7); // go back a week
        Calendar now = Calendar.getInstance();
        // getNextAlarm changes and returns the calendar it is given; with at least one day
        // selected, each step moves forward at least one day.
        while (nextReminder.before(now)) {
            nextReminder = getNextAlarm(nextReminder);
        }
        return nextReminder;
    }

    public long getNominatedSubTaskListId() {
        return nominatedSubTaskListId;
    }

    /**
     * Example: row id 5 gives 2147483642.
     */
    public int getNotificationId() {
        // counts down from Integer.MAX_VALUE by the row id
        return Integer.MAX_VALUE - id;
    }

    public long getParentTaskListId() {
        return parentTaskListId;
    }

    public int getPriority() {
        return priority;
    }

    public Calendar getReminderCalendar() {
        Calendar reminderCalendar = Calendar.getInstance();
        reminderCalendar.setTime(getReminderDate());
        return reminderCalendar;
    }

    /**
     * An unset reminder reads as TaskDates.nextHourDate instead of null.
     */
    public Date getReminderDate() {
        if (reminder == null) {
            return TaskDates.nextHourDate();
        }
        return this.reminder;
    }

    /**
     * Wraps the trimmed title in asterisks, for example *Groceries*.
     */
    public String getShareContent() {
        return String.format("*%s*", getTitle());
    }

    public List<String> getSharedUserUuids() {
        if (sharedUserUuids == null) {
            return new ArrayList<>();
        }
        return Utils.fromJsonStringList(sharedUserUuids);
    }

    public String getSharedUserUuidsRaw() {
        return sharedUserUuids;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public long getSubTaskListId() {
        return subTaskListId;
    }

    public String getTitle() {
        return title.trim();
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Recognised only by this fixed id, not by list type.
     */
    public boolean isCalendarList() {
        return subTaskListId == 613396800000L;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Either the list type or the fixed id assigned by getDefaultDeletedItemsList is enough.
     */
    public boolean isDeletedItemsList() {
        return getListType() == 2 ||
                getSubTaskListId() == 727488000000L;
    }

    /**
     * Either type 1, as set by getDefaultFilteredList, or a fixed id of its own is enough.
     */
    public boolean isFilteredList() {
        return getListType() == 1 ||
                getSubTaskListId() == 491702400000L;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isSynced() {
        return uuid != null;
    }

    /**
     * Reads the tags, removes the first equal one, and writes the list back. Removing the last tag
     * stores JSON null through setFilterTags, and a null stored list is left untouched.
     */
    public void removeTag(String tagString) {
        if (tagString != null) {
            List<String> list = getFilterTags();
            if (list != null) {
                list.remove(tagString);
                setFilterTags(list);
            }
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorDark(int colorDark) {
        this.colorDark = colorDark;
    }

    /**
     * A mask that is not positive is rejected: the method returns false and keeps the old days.
     */
    public boolean setDaysOfWeek(boolean[] days) {
        final int daysOfWeek = TaskDates.booleansToBitmask(days);
        if (daysOfWeek > 0) {
            this.daysOfWeek = daysOfWeek;
            return true;
        }
        return false;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setFilterCompleted(int filterCompleted) {
        this.filterCompleted = filterCompleted;
    }

    public void setFilterDueDays(int filterDueDays) {
        this.filterDueDays = filterDueDays;
    }

    public void setFilterHighlight(int filterHighlight) {
        this.filterHighlight = filterHighlight;
    }

    public void setFilterIncludeOverdue(boolean filterIncludeOverdue) {
        this.filterIncludeOverdue = filterIncludeOverdue;
    }

    public void setFilterPriority(int filterPriority) {
        this.filterPriority = filterPriority;
    }

    /**
     * Gson turns a null list into the text null.
     */
    public void setFilterSubTaskLists(List<Long> filterSubTaskLists) {
        this.filterSubTaskLists = new Gson().toJson(filterSubTaskLists,
                new TypeToken<List<Long>>(){}.getType());
    }

    public void setFilterSubTaskListsRaw(String filterSubTaskLists) {
        this.filterSubTaskLists = filterSubTaskLists;
    }

    /**
     * Empty lists are stored as JSON null, so empty and missing tag filters both read back as
     * null.
     */
    public void setFilterTags(List<String> filterTags) {
        if (filterTags != null && filterTags.isEmpty()) {
            filterTags = null;
        }
        this.filterTags = new Gson().toJson(filterTags,
                new TypeToken<List<String>>(){}.getType());
    }

    public void setHideCompleted(boolean hideCompleted) {
        this.hideCompleted = hideCompleted;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setNominatedSubTaskListId(long nominatedSubTaskListId) {
        this.nominatedSubTaskListId = nominatedSubTaskListId;
    }

    public void setParentTaskListId(long parentTaskListId) {
        this.parentTaskListId = parentTaskListId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Copies the instant, so later changes to the calendar do not affect the stored reminder.
     */
    public void setReminder(Calendar c) {
        reminder = new Date(c.getTimeInMillis());
    }

    public void setReminder(Date reminder) {
        this.reminder = reminder;
    }

    public void setReminderEnabled(boolean enabled) {
        reminderEnabled = enabled;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setSharedUserUuidsRaw(String sharedUserUuids) {
        this.sharedUserUuids = sharedUserUuids;
    }

    public void setShowCalendar(boolean showCalendar) {
        this.showCalendar = showCalendar;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSubTaskListId(long subTaskListId) {
        this.subTaskListId = subTaskListId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean showCalendar() {
        return showCalendar;
    }

    /**
     * Emits ten columns, as SubTask.toCsv does, with the last four left empty for this kind;
     * quotes in the title are doubled.
     */
    public String toCsv() {
        return this.getClass().getSimpleName() + "," + // metadata
                getCreated().getTime() + "," + // created
                getModified().getTime() + "," + // modified
                getSubTaskListId() + "," + // id
                getParentTaskListId() + "," + // parent task list id
                "\"" + getTitle().replace("\"", "\"\"") + "\"," + // title
                "" + ","+
                "" + "," +
                "" + "," +
                "" + "\n";
    }

    @Override
    public String toString() {
        String s = YwKAITuCEgz.totYAZvdYGp;
        return String.format(s, subTaskListId, parentTaskListId, title, uuid,
                listType, sharedUserUuids);
    }

    /**
     * The setters leave modified alone; this is the only method in the class that stamps it.
     */
    public void updateModified() {
        modified = new Date();
    }

    /**
     * Update everything except the id, uuid, selfLink, subTaskListId and modified
     */
    public void updateValuesFrom(SubTaskList subTaskList) {
        // Unlike SubTask.updateValuesFrom, this also copies created, as its doc comment allows.
        parentTaskListId = subTaskList.parentTaskListId;
        title = subTaskList.title;
        created = subTaskList.created;
        color = subTaskList.color;
        colorDark = subTaskList.colorDark;
        sortOrder = subTaskList.sortOrder;
        priority = subTaskList.priority;
        hideCompleted = subTaskList.hideCompleted;
        nominatedSubTaskListId = subTaskList.nominatedSubTaskListId;
        listType = subTaskList.listType;
        filterSubTaskLists = subTaskList.filterSubTaskLists;
        filterTags = subTaskList.filterTags;
        filterPriority = subTaskList.filterPriority;
        filterCompleted = subTaskList.filterCompleted;
        filterHighlight = subTaskList.filterHighlight;
        filterDueDays = subTaskList.filterDueDays;
        filterIncludeOverdue = subTaskList.filterIncludeOverdue;
        showCalendar = subTaskList.showCalendar;
        isDeleted = subTaskList.isDeleted;
        reminder = subTaskList.reminder;
        reminderEnabled = subTaskList.reminderEnabled;
        daysOfWeek = subTaskList.daysOfWeek;
        sharedUserUuids = subTaskList.sharedUserUuids;
        shared = subTaskList.shared;
    }
}
