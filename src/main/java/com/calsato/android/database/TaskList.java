/*
 * Holds one task list both as a database row and as the JSON shape that sync reads and writes.
 * Fields with SerializedName use snake_case keys for Gson, and the others keep their field names.
 * The two value constructors stamp created and modified with the current time and derive colorDark
 * from color. The no-argument constructor leaves every field for ORMLite to fill when it loads a
 * row. Sharing state lives in two JSON array strings, which the add methods parse, extend without
 * duplicates and write back whole.
 */
package com.calsato.android.database;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.sync.ServerClient;

/**
 * Task list row stored through ORMLite: the top level of the drawer, holding sub task lists.
 * sharedUserEmails and sharedUserUuids hold JSON arrays of strings.
 */
public class TaskList {

    static final String TAG = "appTaskList";

    /**
     * ORMLite assigns this key on insert, so it stays 0 on a new object until the DAO creates the
     * row.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * taskListId is expressed as unix time milliseconds - constructors take care of that
     */
    @DatabaseField(columnName = "task_list_id")
    private long taskListId;

    @DatabaseField
    private String title;

    @DatabaseField
    private String uuid;

    @DatabaseField
    private Date created;

    /**
     * A stored row may hold null here, and getModified then reports the epoch instead.
     */
    @DatabaseField
    private Date modified;

    @DatabaseField
    private int color;

    /**
     * Stored rather than recomputed: only the value constructor derives it from color, and
     * setColor leaves it as it was, so a color change needs setColorDark as well.
     */
    @DatabaseField
    private int colorDark;

    @DatabaseField
    private int sortOrder;

    @DatabaseField
    private int priority;

    @DatabaseField
    private int listType;

    /**
     * This is a soft-delete flag: a flagged row stays in the table, and repository queries filter
     * on it.
     */
    @DatabaseField
    @SerializedName("is_deleted")
    private boolean isDeleted;

    /**
     * Holds JSON array text or null, and is read and extended only through getSharedUserEmails and
     * addSharedUserEmail.
     */
    @DatabaseField
    @SerializedName("shared_user_emails")
    private String sharedUserEmails;

    /**
     * Holds JSON array text or null, and getSharedUserUuids turns null into an empty list before
     * parsing.
     */
    @DatabaseField
    @SerializedName("shared_user_uuids")
    private String sharedUserUuids;

    @DatabaseField
    @SerializedName("share_token")
    private String shareToken;

    @DatabaseField
    @SerializedName("admin_uuid")
    private String adminUuid;

    @DatabaseField
    @SerializedName("admin_email")
    private String adminEmail;

    @DatabaseField
    private boolean locked;

    @DatabaseField
    private boolean shared;

    public TaskList() {
    }

    public TaskList(String title, int color) {
        // The current time in milliseconds becomes the taskListId, and the sort order starts at 0.
        this(title, System.currentTimeMillis(), color, 0);
    }

    public TaskList(String title, long taskListId, int color, int sortOrder) {
        this.title = title;
        created = new Date();
        modified = new Date();
        this.taskListId = taskListId;
        this.color = color;
        // Derived only here, and nothing in this class refreshes it later.
        this.colorDark = ColorUtils.darkenColor(color);
        this.sortOrder = sortOrder;
        isDeleted = false;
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

    public int getId() {
        return id;
    }

    public int getListType() {
        return listType;
    }

    public Date getModified() {
        if (modified == null) {
            // Returning the epoch instead of null keeps getModifiedUnixTime and toCsv from
            // dereferencing null; for a row with no stamp they report 0.
            return new Date(0);
        }
        return modified;
    }

    /**
     * Milliseconds to whole seconds, truncating, as sync compares them.
     */
    public int getModifiedUnixTime() {
        // For example, 12999 ms gives 12.
        return (int) (getModified().getTime() / 1000);
    }

    public int getPriority() {
        return priority;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public long getTaskListId() {
        return taskListId;
    }

    public String getTitle() {
        // Trimmed on every read while the field keeps exactly what setTitle stored, so a null
        // title throws here.
        return title.trim();
    }

    public String getUuid() {
        return uuid;
    }

    public String getAdminUuid() {
        return adminUuid;
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    public String getShareToken() {
        return shareToken;
    }

    /**
     * The link that invites others to this shared list, on the server the app is set to.
     */
    public String getShareURL() {
        return ServerClient.getBaseUrl() + "share/" + shareToken;
    }

    public int getHighlightColor(int highlightColor) {
        return ColorUtils.blendColorSafe(this.color, highlightColor);
    }

    public List<String> getSharedUserEmails() {
        // Unlike getSharedUserUuids, a null field goes straight to the parser.
        return Utils.fromJsonStringList(sharedUserEmails);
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

    public void addSharedUserEmail(String email) {
        List<String> emails = getSharedUserEmails();
        if (!emails.contains(email)) {
            emails.add(email);
        }
        // The stored text is rewritten even when the email was already present, so duplicates
        // never accumulate but the field always changes to Gson's output.
        sharedUserEmails = new Gson().toJson(emails);
    }

    public void addSharedUserUuid(String userUuid) {
        List<String> uuids = getSharedUserUuids();
        if (!uuids.contains(userUuid)) {
            uuids.add(userUuid);
        }
        // The same rule applies here: a duplicate uuid is skipped, and the array is serialized
        // again either way.
        sharedUserUuids = new Gson().toJson(uuids);
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * listType 2 marks the list that holds deleted items.
     */
    public boolean isDeletedItemsList() {
        return listType == 2;
    }

    /**
     * listType 1 marks a list of filtered sub lists.
     */
    public boolean isFilteredList() {
        return listType == 1;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isSynced() {
        // Counts as synced once a uuid is set; the constructors never set one, so a newly built
        // list reads as unsynced.
        return uuid != null;
    }

    public void setAdminEmail(String adminEmail) {
        this.adminEmail = adminEmail;
    }

    public void setAdminUuid(String adminUuid) {
        this.adminUuid = adminUuid;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorDark(int colorDark) {
        this.colorDark = colorDark;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setSharedUserUuidsRaw(String sharedUserUuids) {
        this.sharedUserUuids = sharedUserUuids;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTaskListId(long taskListId) {
        this.taskListId = taskListId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return String.format("TaskList %s %s %s %s", taskListId, title, uuid, listType);
    }

    public void updateModified() {
        // Only this call or the value constructors renew the stamp, and neither setters nor
        // updateValuesFrom touch it.
        modified = new Date();
    }

    /** One CSV row of ten fields, like SubTaskList.toCsv; a task list has no parent. */
    public String toCsv() {
        // Field order is class name, created ms, modified ms, taskListId, an empty parent, the
        // quoted title and four empty fields. Quotes inside the title are doubled, so a title of
        // He said "hi" becomes "He said ""hi""".
        return getClass().getSimpleName() + "," + getCreated().getTime() + "," + getModified().getTime() + ","
                + getTaskListId() + ",," + "\"" + getTitle().replace("\"", "\"\"") + "\",,,,\n";
    }

    /**
     * Update everything except the id, uuid, taskListId and modified
     */
    public void updateValuesFrom(TaskList taskList) {
        title = taskList.title;
        created = taskList.created;
        color = taskList.color;
        colorDark = taskList.colorDark;
        sortOrder = taskList.sortOrder;
        priority = taskList.priority;
        listType = taskList.listType;
        // Copying the flag means that merging from a deleted copy flags this list deleted as well.
        isDeleted = taskList.isDeleted;
        sharedUserEmails = taskList.sharedUserEmails;
        sharedUserUuids = taskList.sharedUserUuids;
        shareToken = taskList.shareToken;
        adminUuid = taskList.adminUuid;
        adminEmail = taskList.adminEmail;
        locked = taskList.locked;
        shared = taskList.shared;
    }
}
