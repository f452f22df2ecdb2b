/*
 * Stores one checklist item belonging to a task, persisted through ORMLite field annotations, with
 * some fields named for JSON through Gson annotations. The constructors stamp a creation date and
 * a millisecond-based subTaskId, and setCompleted keeps the completion flag and the completion
 * date in step. Readers substitute defaults for missing values: epoch zero for an unset modified
 * date, the current time for a missing completion date, and an empty list for absent shared users.
 * A sub-task counts as synced once it has a uuid, and updateValuesFrom merges content from another
 * copy while keeping the identity fields.
 */
package com.calsato.android.database;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.calsato.android.R;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SubTask {

    private static final String TAG = "appSubTask";
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * subTaskId is expressed as unix time milliseconds - constructors take care of that
     */
    @DatabaseField(columnName = "sub_task_id")
    private long subTaskId;
    @DatabaseField(columnName = "task_id")
    private long taskId;
    @DatabaseField
    private String title;
    /**
     * A non-null uuid is all that isSynced checks.
     */
    @DatabaseField
    private String uuid;
    /**
     * Boxed flag read through isComplete; the task-bound constructors set it through setCompleted
     * or by copying it.
     */
    @DatabaseField
    private Boolean completed;
    @DatabaseField
    private int priority;
    @DatabaseField
    @SerializedName("is_deleted")
    private boolean isDeleted;
    /**
     * Holds a JSON array of user uuids as text; getSharedUserUuids parses it, and the raw
     * accessors pass it through unchanged.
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
    private Date modified;
    @DatabaseField
    private Date created;
    /**
     * Null while incomplete; setCompleted sets it to the current time on completion and clears it
     * otherwise.
     */
    @DatabaseField
    private Date completedDate;

    public SubTask() {
    }

    public SubTask(long taskId) {
        created = new Date();
        subTaskId = System.currentTimeMillis();
        this.taskId = taskId;
        setCompleted(false);
        isDeleted = false;
    }

    public SubTask(long taskId, String title, boolean isCompleted) {
        created = new Date();
        subTaskId = System.currentTimeMillis();
        this.taskId = taskId;
        this.title = title;
        setCompleted(isCompleted);
        isDeleted = false;
    }

    /**
     * Copies content into a new sub-task for taskId, with a fresh subTaskId and created date.
     * completed and completedDate are assigned directly rather than through setCompleted, so the
     * original completion time survives. uuid and selfLink are left unset, so the copy is not
     * synced.
     */
    public SubTask(SubTask prevSubTask, long taskId) {
        this.taskId = taskId;
        subTaskId = System.currentTimeMillis();
        created = new Date();
        modified = prevSubTask.modified;
        completed = prevSubTask.completed;
        completedDate = prevSubTask.completedDate;
        title = prevSubTask.title;
        priority = prevSubTask.priority;
        isDeleted = prevSubTask.isDeleted;
        sharedUserUuids = prevSubTask.sharedUserUuids;
        shared = prevSubTask.shared;
    }

    /**
     * Joins subTaskId, the trimmed title, priority and completion with colons, for example
     * 42:Milk:0:false, so two sub-tasks give equal strings when those four values match.
     */
    public String compare() {
        return String.format("%s:%s:%s:%s",
                getSubTaskId(), getTitle(), getPriority(), isComplete());
    }

    /**
     * Falls back to the current time when no completion date is stored, so callers always get a
     * usable calendar.
     */
    public Calendar getCompletedCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (completedDate == null) {
            calendar.setTime(new Date());
        } else {
            calendar.setTime(completedDate);
        }
        return calendar;
    }

    public String getCompletedDateString(Context context) {
        return TaskDates.formatDueLabel(context, completedDate);
    }

    public Date getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }
    /**
     * An unset modified date reads as epoch zero, which sorts before any real modification.
     */
    public Date getModified() {
        if (modified == null) {
            return new Date(0);
        }
        return modified;
    }

    /**
     * Gives whole seconds since the epoch, truncated by integer division and narrowed to int; an
     * unset date gives 0.
     */
    public int getModifiedUnixTime() {
        return (int) (getModified().getTime() / 1000);
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Get share text only for the subtask
     * @param position the position of the subTask within the group
     */
    public String getShareContent(Context context, int position, boolean isExport) {
        // The prefix depends on completion. Export output adds the 1-based position, so position 0
        // with title Milk gives the complete string, then 1, then Milk, separated by spaces.
        String prefix;
        StringBuilder sb = new StringBuilder();
        if (isComplete()) {
            prefix = context.getString(R.string.complete);
        } else {
            prefix = context.getString(R.string.incomplete);
        }
        if (isExport) {
            sb.append(String.format(Locale.getDefault(), "%s %d %s",
                    prefix, position + 1, getTitle()));
        } else {
            sb.append(String.format("%s %s",
                    prefix, getTitle()));
        }

        return sb.toString();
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

    public long getSubTaskId() {
        return subTaskId;
    }

    public long getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title.trim();
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isComplete() {
        return completed;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isSynced() {
        return uuid != null;
    }

    /**
     * Every call rewrites completedDate, so calling it with true again moves the completion time
     * to now.
     */
    public void setCompleted(Boolean completed) {
        this.completed = completed;
        if (completed) {
            completedDate = new Date();
        } else {
            completedDate = null;
        }
    }

    public void setCompletedDate(Calendar calendar) {
        completedDate = calendar.getTime();
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setSharedUserUuidsRaw(String sharedUserUuids) {
        this.sharedUserUuids = sharedUserUuids;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Emits ten comma-separated columns, the same count as SubTaskList.toCsv. The title is quoted
     * with embedded quotes doubled, and a missing completion date leaves its column empty.
     */
    public String toCsv() {
        return this.getClass().getSimpleName() + "," + // metadata
                getCreated().getTime() + "," + // created
                getModified().getTime() + "," + // modified
                getSubTaskId() + "," + // id
                getTaskId() + "," + // task_id
                "\"" + getTitle().replace("\"", "\"\"") + "\"," + // title
                "" + "," +
                isComplete() + "," + // is_completed
                (completedDate == null ? "" : completedDate.getTime()) + "," + // completed date
                "" + "\n";
    }

    @Override
    public String toString() {
        return String.format(
                "<SubTask Id=%s, subTaskId=%s, taskId=%s, title=%s, uuid=%s, completed=%s, priority=%s, " +
                        "sharedUserUuids=%s>",
                id, subTaskId, taskId, title, uuid, completed, priority, sharedUserUuids
        );
    }

    /**
     * The setters leave modified untouched; this is the only method in the class that stamps it.
     */
    public void updateModified() {
        modified = new Date();
    }

    /**
     * Update everything except the id, uuid, selfLink, subTaskId, created and modified
     */
    public void updateValuesFrom(SubTask subTask) {
        // taskId is copied too, so merging can move the sub-task to another task; id, uuid,
        // selfLink, subTaskId and both timestamps stay as they were.
        taskId = subTask.taskId;
        completed = subTask.completed;
        completedDate = subTask.completedDate;
        title = subTask.title;
        priority = subTask.priority;
        isDeleted = subTask.isDeleted;
        sharedUserUuids = subTask.sharedUserUuids;
        shared = subTask.shared;
    }
}
