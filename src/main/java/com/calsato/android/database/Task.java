/*
 * A persisted task row that ORMLite stores through its DatabaseField columns, and that Gson reads
 * and writes under the SerializedName keys where they are given. Besides plain fields, it keeps
 * list-like data as text: tags and shared user uuids as JSON string lists, and an image attachment
 * as a Base64 string. The reminder logic joins several integer codes: the repeat type, the
 * repeat-from type, the repeat-until type and the advance type. getNextAlarm turns these into the
 * next occurrence, and isComplete and nextAlarmValid use that result to judge repeating tasks.
 * Copy constructors, updateValuesFrom and toCsv move the same field set between instances or out
 * to export text.
 */
package com.calsato.android.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.strings.SharedStrings;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.calsato.android.R;
import com.calsato.android.export.ExportStrings;
import com.calsato.android.utils.ImageUtils;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.messages.MessageStrings;
import com.google.gson.annotations.SerializedName;

public class Task {

    /**
     * Assigned by ORMLite on insert, so it stays 0 until the row is saved, and no constructor or
     * updateValuesFrom sets it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * A non-null value is what isSynced treats as "synced"; no constructor sets it, and the copy
     * paths leave it out.
     */
    @DatabaseField
    private String uuid;

    @DatabaseField()
    private Date created;

    /**
     * May stay null until updateModified is called; getModified then reports the epoch.
     */
    @DatabaseField()
    private Date modified;

    @DatabaseField(columnName = "list_id")
    private long taskListId;

    /**
     * Filled with System.currentTimeMillis() by every non-default constructor, so two tasks built
     * in the same millisecond get the same value.
     */
    @DatabaseField(columnName = "task_id")
    private long taskId;

    @DatabaseField()
    private String title;

    @DatabaseField()
    private String notes;

    /**
     * Boxed, so it can be null on a task that came from the no-argument constructor, and
     * getComplete and setCompleted(Boolean) unbox it.
     */
    @DatabaseField()
    private Boolean completed;

    @DatabaseField()
    private Date completedDate;

    /**
     * Nullable; getReminderDate and getReminderAdvanceDate substitute TaskDates.nextHourDate()
     * when it is null.
     */
    @DatabaseField()
    private Date reminder;

    @DatabaseField()
    private boolean reminderEnabled;

    /**
     * Repeat code read by taskRepeats and getNextAlarm: 0 means no repeat, 1 to 4 step by
     * day/week/month/year, 5 uses daysOfWeek, and 6 hands off to advancedRepeatType.
     */
    @DatabaseField()
    private int reminderRepeat;

    @DatabaseField()
    private Date snoozeDate;

    @DatabaseField()
    private int priority;

    @DatabaseField()
    private boolean highlight;

    @SerializedName("highlight_color")
    @DatabaseField()
    private int highlightColor;

    @DatabaseField()
    private int userPriority;

    @DatabaseField()
    private int repeatFromType;

    @DatabaseField()
    private Date repeatUntil;

    /**
     * Read by isComplete and nextAlarmValid, where 0 and 1 pick the completion rules.
     */
    @DatabaseField()
    private int repeatUntilType;

    @DatabaseField()
    private int interval;

    /**
     * Bitmask form of the weekday flags, converted through TaskDates on get and set.
     */
    @DatabaseField()
    private int daysOfWeek;

    @DatabaseField()
    private int reminderType;

    @DatabaseField()
    private boolean dueDateEnabled;

    @DatabaseField()
    private int advancedRepeatType;

    /**
     * Only the value 2 makes getReminderAdvanceDate subtract the advance from the reminder.
     */
    @DatabaseField()
    private int reminderAdvanceType;

    @DatabaseField()
    private int reminderAdvanceInterval;

    @DatabaseField()
    private int reminderAdvance;

    @DatabaseField()
    private long deletedSubListId;

    @SerializedName("is_deleted")
    @DatabaseField()
    private boolean isDeleted;

    @DatabaseField()
    private boolean subTasksExpanded;

    @DatabaseField()
    private boolean reminderAllDay;

    /**
     * JSON array of strings, written by setTags with Gson and parsed back by getTags.
     */
    @DatabaseField()
    private String tags;

    @SerializedName("shared_user_uuids")
    @DatabaseField()
    private String sharedUserUuids;

    @DatabaseField()
    private boolean shared;

    @SerializedName("self_link")
    @DatabaseField()
    private String selfLink;

    @SerializedName("attachment_enabled")
    @DatabaseField()
    private boolean attachmentEnabled;

    /**
     * Base64 text of the attached bitmap, produced by addImage and decoded again on each getImage
     * call.
     */
    @SerializedName("attachment_data")
    @DatabaseField()
    private String attachmentData;

    @DatabaseField()
    private String subTasks;

    @DatabaseField()
    private boolean notificationVisible;

    private static final String TAG = "appTask";

    /**
     * Needed by ORMLite, which builds instances before filling their fields; nothing is set here,
     * so completed, created and reminder start out null.
     */
    @SuppressWarnings("unused")
    public Task() {
    }

    /**
     * Starts an empty, incomplete task in the given list; setCompleted(false) also clears
     * completedDate.
     */
    public Task(long listId) {
        this.created = new Date();
        this.taskListId = listId;
        this.title = "";
        this.notes = "";
        this.taskId = System.currentTimeMillis();
        this.reminderEnabled = false;
        this.reminder = null;
        this.isDeleted = false;
        this.reminderAllDay = false;
        this.highlightColor = 0;
        this.attachmentEnabled = false;
        this.attachmentData = null;
        setCompleted(false);
    }

    public Task(long listId, String title, String notes) {
        this.created = new Date();
        this.taskListId = listId;
        this.title = title;
        this.notes = notes;
        this.taskId = System.currentTimeMillis();
        this.reminderEnabled = false;
        this.reminder = null;
        this.isDeleted = false;
        this.reminderAllDay = false;
        this.highlightColor = 0;
        this.attachmentEnabled = false;
        this.attachmentData = null;
        setCompleted(false);
    }

    /**
     * Unlike the other new-task constructors, this one sets a concrete reminder an hour ahead,
     * while it keeps reminders disabled.
     */
    public Task(long listId, String title, String notes, boolean completed) {
        this.created = new Date();
        this.taskListId = listId;
        this.title = title;
        this.notes = notes;
        this.taskId = System.currentTimeMillis();
        this.reminderEnabled = false;
        this.reminder = TaskDates.nextHourDate();
        this.reminderAllDay = false;
        this.highlightColor = 0;
        this.attachmentEnabled = false;
        this.attachmentData = null;
        setCompleted(completed);
    }

    /**
     * Copies the content of t into list listId as a new task with fresh created and taskId values.
     * Its id, uuid, modified, selfLink, subTasks and notificationVisible are not copied. Getters
     * are used for title, notes and reminder, so the copy gets trimmed text and a non-null
     * reminder (next hour) even where t had none.
     */
    public Task(Task t, long listId) {
        this.created = new Date();
        this.taskListId = listId;
        this.title = t.getTitle();
        this.notes = t.getNotes();
        this.taskId = System.currentTimeMillis();
        this.reminder = t.getReminderDate();
        this.reminderEnabled = t.isReminderEnabled();
        this.reminderRepeat = t.getReminderRepeatType();
        this.priority = t.priority;
        this.highlight = t.isHighlight();
        this.highlightColor = t.highlightColor;
        this.userPriority = t.userPriority();
        this.snoozeDate = t.snoozeDate;
        this.completed = t.completed;
        this.completedDate = t.completedDate;
        this.repeatFromType = t.repeatFromType;
        this.repeatUntil = t.getRepeatUntil();
        this.repeatUntilType = t.getRepeatUntilType();
        this.interval = t.getInterval();
        this.daysOfWeek = t.daysOfWeek;
        this.reminderType = t.getReminderType();
        this.dueDateEnabled = t.getDueDateEnabled();
        this.advancedRepeatType = t.getAdvancedRepeatType();
        this.reminderAdvanceType = t.reminderAdvanceType;
        this.reminderAdvanceInterval = t.reminderAdvanceInterval;
        this.reminderAdvance = t.reminderAdvance;
        this.deletedSubListId = t.deletedSubListId;
        this.isDeleted = t.isDeleted;
        this.subTasksExpanded = t.subTasksExpanded;
        this.reminderAllDay = t.reminderAllDay;
        this.tags = t.tags;
        this.sharedUserUuids = t.sharedUserUuids;
        this.shared = t.shared;
        this.attachmentEnabled = t.attachmentEnabled;
        this.attachmentData = t.attachmentData;
    }

    /**
     * Like the two-argument copy, but it keeps t's own list id.
     */
    public Task(Task t) {
        this.created = new Date();
        this.taskListId = t.getSubTaskListId();
        this.title = t.getTitle();
        this.notes = t.getNotes();
        this.taskId = System.currentTimeMillis();
        this.reminder = t.getReminderDate();
        this.reminderEnabled = t.isReminderEnabled();
        this.reminderRepeat = t.getReminderRepeatType();
        this.priority = t.priority;
        this.highlight = t.isHighlight();
        this.highlightColor = t.highlightColor;
        this.userPriority = t.userPriority();
        this.snoozeDate = t.snoozeDate;
        this.completed = t.completed;
        this.completedDate = t.completedDate;
        this.repeatFromType = t.repeatFromType;
        this.repeatUntil = t.getRepeatUntil();
        this.repeatUntilType = t.getRepeatUntilType();
        this.interval = t.getInterval();
        this.daysOfWeek = t.daysOfWeek;
        this.reminderType = t.getReminderType();
        this.dueDateEnabled = t.getDueDateEnabled();
        this.advancedRepeatType = t.getAdvancedRepeatType();
        this.reminderAdvanceType = t.reminderAdvanceType;
        this.reminderAdvanceInterval = t.reminderAdvanceInterval;
        this.reminderAdvance = t.reminderAdvance;
        this.deletedSubListId = t.deletedSubListId;
        this.isDeleted = t.isDeleted;
        this.subTasksExpanded = t.subTasksExpanded;
        this.reminderAllDay = t.reminderAllDay;
        this.tags = t.tags;
        this.sharedUserUuids = t.sharedUserUuids;
        this.shared = t.shared;
        this.attachmentEnabled = t.attachmentEnabled;
        this.attachmentData = t.attachmentData;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getSubTaskListId() {
        return this.taskListId;
    }

    public void setSubTaskListId(long id) {
        this.taskListId = id;
    }

    public Date getCreated() {
        return created;
    }

    public Calendar getCreatedCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(created);
        return c;
    }

    public String getCreatedString(Context c) {
        return TaskDates.formatDateTime(c, created);
    }

    public void setCreated(Calendar created) {
        this.created = new Date(created.getTimeInMillis());
    }

    public Date getModified() {
        // A null modified reads as the epoch, so a task never marked modified sorts as older than
        // any modified one.
        return modified == null ? new Date(0) : modified;
    }

    public void updateModified() {
        this.modified = new Date();
    }

    public int getModifiedUnixTime() {
        // Seconds since the epoch, cast to int; 1700000000123 ms becomes 1700000000.
        return (int) (getModified().getTime() / 1000);
    }

    public long getTaskId() {
        return this.taskId;
    }

    public boolean isSynced() {
        return uuid != null;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        // Null reads as "", and stored text is returned trimmed, so padding never reaches callers
        // even if the database holds it.
        if (title == null)
            return "";
        return title.trim();
    }

    public void setTitle(String title) {
        // The argument must be non-null, since trim() is called on it.
        this.title = title.trim();
    }

    public String getNotes() {
        if (notes == null)
            return "";
        return notes.trim();
    }

    public void setNotes(String notes) {
        this.notes = notes.trim();
    }

    public boolean getComplete() {
        // Raw stored flag, unboxed, so completed must be non-null here; unlike isComplete, it
        // ignores repeat rules.
        return completed;
    }

    public boolean isComplete() {
        // For a repeating enabled reminder, completion is judged per occurrence. With repeat-until
        // type 1 and the next occurrence not before the end date, the stored flag decides.
        // Otherwise the task counts as complete only if it was completed today, and either the
        // until type is 0 or another occurrence still falls before the end date. Example: type 2,
        // completed yesterday, next alarm before the end gives false.
        if (isReminderEnabled() && taskRepeats()) {
            /* check if it's complete for the period */
            boolean completedEver = getRepeatUntilType() == 1;
            boolean completedCount = getRepeatUntilType() == 0;
            boolean nextOccurrenceIsBeforeEndDate = getNextAlarm(true).before(getRepeatUntilCalendar());

            if (completedEver && !nextOccurrenceIsBeforeEndDate)
                return completed != null && completed;
            else {
                return completedToday() && (completedCount || nextOccurrenceIsBeforeEndDate);
            }
        }
        return (completed != null && completed);
    }

    private boolean completedToday() {
        // DateUtils.isToday compares against the device's current local day.
        return completedDate != null && DateUtils.isToday(completedDate.getTime());
    }

    public void setCompleted(Boolean completed) {
        // Unboxes the argument, so null is not accepted; true stamps completedDate with now, and
        // false clears it.
        this.completed = completed;
        if (completed) {
            this.completedDate = new Date();
        } else {
            this.completedDate = null;
        }
    }

    public String getCompletedDateString(Context c) {
        return TaskDates.formatDueLabel(c, completedDate);
    }

    public Calendar getCompletedCalendar() {
        // Falls back to now when no completion was recorded, so callers always get a usable
        // Calendar.
        Calendar c = Calendar.getInstance();
        if (completedDate != null)
            c.setTime(completedDate);
        else
            c.setTime(new Date());
        return c;
    }

    public void setCompleted(Calendar cal) {
        // Changes only the completion timestamp and leaves the completed flag as it is.
        completedDate = cal.getTime();
    }

    public Date getReminderDate() {
        // A null reminder yields a new next-hour Date on each call, so two calls can return
        // different values.
        return this.reminder == null ? TaskDates.nextHourDate() : this.reminder;
    }

    public void setReminder(Calendar reminder) {
        this.reminder = new Date(reminder.getTimeInMillis());
    }

    public long getReminderLong() {
        return getReminderDate().getTime();
    }

    public Calendar getReminderCalendar(boolean advanced) {
        // A new Calendar is built each time, so getNextAlarm can advance it without touching the
        // stored reminder.
        Calendar cal = Calendar.getInstance();
        if (advanced)
            cal.setTime(getReminderAdvanceDate());
        else
            cal.setTime(getReminderDate());
        return cal;
    }

    public void setReminder(Date reminder) {
        this.reminder = reminder;
    }

    public boolean isReminderEnabled() {
        return this.reminderEnabled;
    }

    public boolean isReminderValid() {
        // Uses the advance-adjusted time, so a reminder set in the future with its warning already
        // past counts as not valid.
        return isReminderEnabled() && getReminderAdvanceDate().after(new Date());
    }

    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }

    public void setReminderAllDay(boolean allday) {
        this.reminderAllDay = allday;
    }

    public boolean isReminderAllDay() {
        return this.reminderAllDay;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getReminderRepeatType() {
        return this.reminderRepeat;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public int getHighlightColor() {
        return this.highlightColor;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return this.highlight;
    }

    public int userPriority() {
        return userPriority;
    }

    public void setUserPriority(int priority) {
        this.userPriority = priority;
    }

    public void setReminderRepeatType(int repeat) {
        this.reminderRepeat = repeat;
    }

    public void setRepeatFromType(int type) {
        this.repeatFromType = type;
    }

    public int getRepeatFromType() {
        return this.repeatFromType;
    }

    public Date getRepeatUntil() {
        return this.repeatUntil;
    }

    public void setRepeatUntil(Calendar repeatUntil) {
        // Moves the caller's Calendar to 23:59:59.999 of its own day before storing it, which
        // changes the passed object too. A 14:05 value on some day becomes the last millisecond of
        // that day, so that whole day counts as before the end.
        repeatUntil.set(Calendar.HOUR_OF_DAY, 23);
        repeatUntil.set(Calendar.MINUTE, 59);
        repeatUntil.set(Calendar.SECOND, 59);
        repeatUntil.set(Calendar.MILLISECOND, 999);
        this.repeatUntil = new Date(repeatUntil.getTimeInMillis());
    }

    public Calendar getRepeatUntilCalendar() {
        Calendar c = Calendar.getInstance();
        // With no end date stored, the end of next week from TaskDates serves as the limit for the
        // before-end checks.
        if (repeatUntil == null) {
            c = TaskDates.endOfNextWeek();
        } else
            c.setTime(repeatUntil);
        return c;
    }

    public int getRepeatUntilType() {
        return this.repeatUntilType;
    }

    public void setRepeatUntilType(int repeatUntilType) {
        this.repeatUntilType = repeatUntilType;
    }

    public int getInterval() {
        return this.interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public boolean[] getDaysOfWeek() {
        return TaskDates.bitmaskToBooleans(this.daysOfWeek);
    }

    public int getDaysOfWeekRaw() {
        return this.daysOfWeek;
    }

    public boolean setDaysOfWeek(boolean[] days) {
        // An all-false array gives bitmask 0, which is rejected: the old value stays and false is
        // returned, so at least one day is always kept once set.
        int bitmask = TaskDates.booleansToBitmask(days);
        if (bitmask > 0) {
            this.daysOfWeek = bitmask;
            return true;
        }
        return false;
    }

    public int getReminderType() {
        return this.reminderType;
    }

    public void setReminderType(int type) {
        this.reminderType = type;
    }

    public boolean getDueDateEnabled() {
        return this.dueDateEnabled;
    }

    public void setDueDateEnabled(boolean enabled) {
        this.dueDateEnabled = enabled;
    }

    public void setSubTasksExpanded(boolean expanded) {
        this.subTasksExpanded = expanded;
    }

    public boolean getSubTasksExpanded() {
        return this.subTasksExpanded;
    }

    public void setAdvancedRepeatType(int type) {
        this.advancedRepeatType = type;
    }

    public int getAdvancedRepeatType() {
        return this.advancedRepeatType;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return this.isDeleted;
    }

    public void setDeletedSubListId() {
        this.deletedSubListId = getSubTaskListId();
    }

    public long getDeletedSubListId() {
        return deletedSubListId;
    }

    public void setReminderAdvanceType(int type) {
        this.reminderAdvanceType = type;
    }

    public int getReminderAdvanceType() {
        return this.reminderAdvanceType;
    }

    public void setReminderAdvanceInterval(int interval) {
        this.reminderAdvanceInterval = interval;
    }

    public int getReminderAdvanceInterval() {
        return this.reminderAdvanceInterval;
    }

    public void setReminderAdvance(int advance) {
        this.reminderAdvance = advance;
    }

    public int getReminderAdvance() {
        return this.reminderAdvance;
    }

    public Date getReminderAdvanceDate() {
        // Without a reminder this returns the next-hour date, and advance settings are ignored.
        if (reminder == null)
            return TaskDates.nextHourDate();

        if (reminderAdvanceType == 2) {
            // Only advance type 2 applies the interval and amount; any other type returns the
            // stored reminder Date itself, not a copy.
            return TaskDates.subtractAdvance(reminder, reminderAdvanceInterval, reminderAdvance);
        }
        return reminder;
    }

    public String getTagsRaw() {
        return tags;
    }

    public List<String> getTags() {
        // A null or unparseable tag string is mapped to an empty list, so callers can add to or
        // iterate the result.
        List<String> asList = Utils.fromJsonStringList(tags);
        return asList == null ? new ArrayList<>() : asList;
    }

    public void setTags(List<String> tags) {
        Gson gson = new Gson();
        this.tags = gson.toJson(tags, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * A null tag is ignored; otherwise the first equal entry is removed and the list is written
     * back as JSON.
     */
    public void removeTag(String tag) {
        if (tag == null)
            return;
        List<String> existingTags = getTags();
        existingTags.remove(tag);
        setTags(existingTags);
    }

    public String getShareContent(Context c) {
        StringBuilder title = new StringBuilder();

        // Produces text such as "<status> *Buy milk* - two litres", where the status comes from a
        // string resource, and the notes part is added only when notes are non-empty.
        title.append(String.format("%s *%s*",
                c.getString(getComplete() ? R.string.status_completed : R.string.status_not_completed), getTitle()));
        if (!getNotes().isEmpty()) {
            title.append(String.format(" - %s", getNotes()));
        }
        return title.toString();
    }

    public List<String> getSharedUserUuids() {
        // Null storage gives an empty list; stored text is parsed as a JSON string list.
        List<String> asList = sharedUserUuids == null ? new ArrayList<>() : Utils.fromJsonStringList(sharedUserUuids);
        return asList;
    }

    public String getSharedUserUuidsRaw() {
        return sharedUserUuids;
    }

    public void setSharedUserUuidsRaw(String string) {
        this.sharedUserUuids = string;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean getAttachmentEnabled() {
        return this.attachmentEnabled;
    }

    public void setAttachmentEnabled(boolean enabled) {
        this.attachmentEnabled = enabled;
    }

    public void setAttachmentData(String data) {
        this.attachmentData = data;
    }

    public String getAttachmentData() {
        return this.attachmentData;
    }

    public Bitmap getImage() {
        if (attachmentData != null)
            return ImageUtils.base64ToBitmap(attachmentData);
        return null;
    }

    public void addImage(Bitmap bmp) {
        // A null bitmap leaves the attachment as it is; otherwise the flag follows whether
        // encoding produced a string.
        if (bmp != null) {
            String encodedImage = ImageUtils.bitmapToBase64(bmp);
            this.attachmentData = encodedImage;
            this.attachmentEnabled = encodedImage != null;
        }
    }

    public boolean nextAlarmValid() {
        // Only enabled repeating reminders can have a next alarm. It is valid when the until type
        // is 0, or when the next advance-adjusted occurrence is still before the end date.
        if (!isReminderEnabled())
            return false;
        if (!taskRepeats())
            return false;
        boolean completedCount = getRepeatUntilType() == 0;
        boolean nextOccurrenceIsBeforeEndDate = getNextAlarm(true).before(getRepeatUntilCalendar());

        return completedCount || nextOccurrenceIsBeforeEndDate;
    }

    public Calendar getNextAlarm(boolean advanced) {
        // repeat type 6 is the advanced repeat; repeat-from type 1 counts from now
        if (getReminderRepeatType() == 6) {
            Calendar currentDate = getRepeatFromType() == 1 ? Calendar.getInstance()
                    : getReminderCalendar(advanced);
            return getNextAlarmAdvanced(currentDate);
        }
        Calendar currentDate = getRepeatFromType() == 1 ? Calendar.getInstance()
                : getReminderCalendar(advanced);
        return getNextAlarm(currentDate);
    }

    private Calendar getNextAlarmAdvanced(Calendar currentDate) {
        // Advanced codes map to fields: 4 minutes, 5 hours, 0 days, 1 weeks, 2 months, 3 years,
        // each times interval. Example: code 5 with interval 3 moves 10:00 to 13:00. Unknown codes
        // return the start unchanged.
        switch (getAdvancedRepeatType()) {
            case 4:
                currentDate.add(Calendar.MINUTE, getInterval());
                break;
            case 5:
                currentDate.add(Calendar.HOUR_OF_DAY, getInterval());
                break;
            case 0:
                currentDate.add(Calendar.DATE, getInterval());
                break;
            case 1:
                currentDate.add(Calendar.WEEK_OF_YEAR, getInterval());
                break;
            case 2:
                // Calendar.add clamps to the month length, so January 31 plus one month lands on
                // the last day of February.
                currentDate.add(Calendar.MONTH, getInterval());
                break;
            case 3:
                currentDate.add(Calendar.YEAR, getInterval());
                break;
            default:
                break;
        }
        return currentDate;
    }

    private Calendar getNextAlarm(Calendar currentDate) {
        // Steps the given Calendar in place and returns it. Codes 1 to 4 add interval days, weeks,
        // months or years, code 5 finds the next flagged weekday, and any other code, including 0,
        // leaves the date unchanged.
        switch (getReminderRepeatType()) {
            case 1:
                currentDate.add(Calendar.DATE, getInterval());
                break;
            case 2:
                currentDate.add(Calendar.WEEK_OF_YEAR, getInterval());
                break;
            case 3:
                currentDate.add(Calendar.MONTH, getInterval());
                break;
            case 4:
                currentDate.add(Calendar.YEAR, getInterval());
                break;
            case 5:
                final Calendar nextDayToCheck = (Calendar) currentDate.clone();
                nextDayToCheck.add(Calendar.DATE, 1);
                // DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so minus one gives an index
                // 0 to 6 into the weekday flags, with Sunday at 0.
                int dayCheckNumber = ((nextDayToCheck.get(Calendar.DAY_OF_WEEK) - 1));

                boolean[] daysOfWeek = getDaysOfWeek();

                // Scans the seven days starting tomorrow and stops at the first flagged one; the
                // interval plays no part here. Example: on a Wednesday with only Monday (index 1)
                // flagged, tomorrow gives index 4, the scan matches at i = 4, and 5 days are added
                // to reach Monday. If no flag is set, the date does not move.
                for (int i = 0; i < 7; i++) {
                    if (daysOfWeek[(dayCheckNumber + i) % 7]) {
                        // add the number of days to get to the repeat day
                        currentDate.add(Calendar.DATE, i + 1);
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return currentDate;
    }

    public boolean taskRepeats() {
        return getReminderRepeatType() != 0;
    }

    public boolean reminderEquals(Date newAlarm, boolean includeTime) {
        Calendar c = Calendar.getInstance();
        c.setTime(newAlarm);
        return reminderEquals(c, includeTime);
    }

    /**
     * Compares against the stored reminder, or the next-hour fallback when none is stored. The day
     * is matched by day of month, week of year and year; with checkTime, the hour and minute must
     * match as well. Seconds are never compared, so 09:30:15 and 09:30:50 on the same day are
     * equal.
     */
    public boolean reminderEquals(Calendar newAlarm, boolean checkTime) {
        Calendar current = Calendar.getInstance();
        current.setTime(this.getReminderDate());

        if (checkTime) {

            boolean equalMinute = current.get(Calendar.MINUTE) == newAlarm.get(Calendar.MINUTE);
            boolean equalHour = current.get(Calendar.HOUR_OF_DAY) == newAlarm.get(Calendar.HOUR_OF_DAY);
            boolean equalDay = current.get(Calendar.DAY_OF_MONTH) == newAlarm.get(Calendar.DAY_OF_MONTH);
            boolean equalWeek = current.get(Calendar.WEEK_OF_YEAR) == newAlarm.get(Calendar.WEEK_OF_YEAR);
            boolean equalYear = current.get(Calendar.YEAR) == newAlarm.get(Calendar.YEAR);

            if (equalMinute && equalHour && equalDay && equalWeek && equalYear)
                return true;
        } else {
            boolean equalDay = current.get(Calendar.DAY_OF_MONTH) == newAlarm.get(Calendar.DAY_OF_MONTH);
            boolean equalWeek = current.get(Calendar.WEEK_OF_YEAR) == newAlarm.get(Calendar.WEEK_OF_YEAR);
            boolean equalYear = current.get(Calendar.YEAR) == newAlarm.get(Calendar.YEAR);

            if (equalDay && equalWeek && equalYear)
                return true;
        }
        return false;
    }

    public String toCsv() {
        StringBuilder sb = new StringBuilder();

        // The leading fields are the class name, created millis, modified millis (0 if never
        // modified), task id and list id, followed by the separator that opens the quoted title.
        sb.append(getClass().getSimpleName()).append(",");
        sb.append(getCreated().getTime()).append(",");
        sb.append(getModified().getTime()).append(",");
        sb.append(getTaskId()).append(",");
        sb.append(getSubTaskListId()).append(MessageStrings.jsonQuoteSeparator);

        // Embedded quotes are doubled, so a title such as say "hi" stays inside its quoted field.
        sb.append(getTitle().replace("\"", "\"\"")).append(SharedStrings.quotedCommaSeparator);
        sb.append(getNotes().replace("\"", "\"\"")).append("\",");
        sb.append(getComplete()).append(",");
        // An empty completion date is written as the export placeholder rather than a timestamp.
        sb.append(completedDate == null ? ExportStrings.noCompletedDate : completedDate.getTime()).append(MessageStrings.jsonQuoteSeparator);

        // All tags share a single quoted field, joined by commas, and an empty tag list gives an
        // empty field.
        sb.append(TextUtils.join(",", getTags())).append("\"");
        sb.append("\n");

        return sb.toString();
    }

    @Override
    public String toString() {
        // Prints raw fields, so a null title or completed shows as "null" here, unlike the
        // getters.
        return String.format("<Task Id=%s, taskId=%s, taskListId=%s, title=%s, uuid=%s, completed=%s, sharedUserUuids=%s>",
                this.id, this.taskId, this.taskListId, this.title,
                this.uuid, this.completed, this.sharedUserUuids);
    }

    /**
     * Copies the same fields as the copy constructors, and like Task(Task t, long) it includes the
     * list id. It keeps this task's id, uuid, created, modified, taskId, selfLink, subTasks and
     * notificationVisible. It reads raw fields rather than getters, so a null reminder stays null
     * and text is not trimmed.
     */
    public void updateValuesFrom(Task t) {
        this.taskListId = t.taskListId;
        this.completed = t.completed;
        this.completedDate = t.completedDate;
        this.reminder = t.reminder;
        this.reminderEnabled = t.reminderEnabled;
        this.reminderRepeat = t.reminderRepeat;
        this.snoozeDate = t.snoozeDate;
        this.title = t.title;
        this.notes = t.notes;
        this.priority = t.priority;
        this.highlight = t.highlight;
        this.highlightColor = t.highlightColor;
        this.userPriority = t.userPriority;
        this.repeatFromType = t.repeatFromType;
        this.repeatUntil = t.repeatUntil;
        this.repeatUntilType = t.repeatUntilType;
        this.interval = t.interval;
        this.daysOfWeek = t.daysOfWeek;
        this.reminderType = t.reminderType;
        this.dueDateEnabled = t.dueDateEnabled;
        this.advancedRepeatType = t.advancedRepeatType;
        this.reminderAdvanceType = t.reminderAdvanceType;
        this.reminderAdvanceInterval = t.reminderAdvanceInterval;
        this.reminderAdvance = t.reminderAdvance;
        this.deletedSubListId = t.deletedSubListId;
        this.isDeleted = t.isDeleted;
        this.subTasksExpanded = t.subTasksExpanded;
        this.reminderAllDay = t.reminderAllDay;
        this.tags = t.tags;
        this.sharedUserUuids = t.sharedUserUuids;
        this.shared = t.shared;
        this.attachmentEnabled = t.attachmentEnabled;
        this.attachmentData = t.attachmentData;
    }

    public boolean isNotificationVisible() {
        return notificationVisible;
    }

    public void setNotificationVisible(boolean notificationVisible) {
        this.notificationVisible = notificationVisible;
    }
}
