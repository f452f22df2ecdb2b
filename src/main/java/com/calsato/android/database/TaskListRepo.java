package com.calsato.android.database;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calsato.android.utils.Utils;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Repository for TaskList rows, the twin of SubTaskListRepo. Every method catches SQLException,
 * logs it and returns null or nothing.
 */
public class TaskListRepo {

    private static final String TAG = "appTaskListRepo";

    private Dao<TaskList, Integer> mTaskListDao;

    private Context mContext;

    /**
     * The context is kept for the license check that decides between hard and soft deletes.
     */
    public TaskListRepo(Context context) {
        try {
            mTaskListDao = new DatabaseManager().getHelper(context).getTaskListDao();
            mContext = context;
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Appends the list after the non-deleted lists.
     */
    public void create(TaskList taskList) {
        Utils.noOp(TAG, "create", String.format("%s", taskList));
        try {
            taskList.setPriority(getNextPriority());
            mTaskListDao.create(taskList);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Inserts a list (one that sync brought in) at the given priority, renewing its modified
     * stamp only with updateModified.
     */
    public void create(TaskList taskList, int priority, boolean updateModified) {
        try {
            taskList.setPriority(priority);
            if (updateModified) {
                taskList.updateModified();
            }
            mTaskListDao.create(taskList);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Hard delete when forced or when the license check fails. Otherwise the row stays, flagged
     * deleted, with a fresh modified stamp so that getDeleted picks it up.
     */
    public void delete(TaskList taskList, boolean force) {
        Utils.noOp(TAG, "delete", String.format("%s %S", taskList, force));
        try {
            if (force || !Utils.isLicenseOk(mContext)) {
                mTaskListDao.delete(taskList);
            } else {
                taskList.setDeleted(true);
                update(taskList, true);
            }
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void deleteBulk(List<TaskList> taskLists, boolean force) {
        Utils.noOp(TAG, "deleteBulk", String.format("%s taskLists", taskLists.size()));
        try {
            boolean softDelete = !force && Utils.isLicenseOk(mContext);
            mTaskListDao.callBatchTasks(() -> lambdaDeleteBulk(softDelete, taskLists));
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    public List<TaskList> getAll() {
        Utils.noOp(TAG, "getAll", "");
        try {
            return mTaskListDao.queryForAll();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * The non-deleted lists, without the deleted-items list.
     */
    public List<TaskList> getAllBackup() {
        return query("getAllBackup", "priority", where -> where.ne("listType", 2).and().eq("isDeleted", false));
    }

    public List<TaskList> getAllButDeleted() {
        return query("getAllButDeleted", "priority", where -> where.eq("isDeleted", false));
    }

    /**
     * Excludes the filtered and deleted-items list types and deleted rows.
     */
    public List<TaskList> getAllButFiltered() {
        return query("getAllButFiltered", null, where -> where.ne("listType", 1).and().ne("listType", 2).and().eq("isDeleted", false));
    }

    public List<TaskList> getAllByDate() {
        return query("getAllByDate", "created", where -> where.eq("isDeleted", false));
    }

    public List<TaskList> getAllByPriority() {
        return query("getAllByPriority", "priority", where -> where.eq("isDeleted", false));
    }

    /**
     * Like getAllButFiltered, in priority order; shared lists (list type 3) only when asked for.
     */
    public List<TaskList> getAllByPriorityButFiltered(boolean includeShared) {
        return query("getAllByPriorityButFiltered", "priority", where -> {
            where.ne("listType", 1).and().ne("listType", 2).and().eq("isDeleted", false);
            if (!includeShared) {
                where.and().ne("listType", 3);
            }
            return where;
        });
    }

    public int getAllCount() {
        Utils.noOp(TAG, "getAllCount", "");
        return getAll().size();
    }

    public List<TaskList> getAllFiltered() {
        return query("getAllFiltered", "priority", where -> where.eq("listType", 1).and().eq("isDeleted", false));
    }

    /**
     * Returns null both when nothing matches and when the only match is flagged deleted.
     */
    public TaskList getByTaskListId(long taskListId) {
        List<TaskList> taskLists = query("getByTaskListId", null, where -> where.eq("task_list_id", taskListId).and().eq("isDeleted", false));
        return taskLists == null || taskLists.isEmpty() ? null : taskLists.get(0);
    }

    /**
     * Deleted rows are included.
     */
    public TaskList getByUuid(String uuid) {
        List<TaskList> taskLists = query("getByUuid", null, where -> where.eq("uuid", uuid));
        return taskLists == null || taskLists.isEmpty() ? null : taskLists.get(0);
    }

    /**
     * @return List of taskLists without a uuid, ordered by creation date.
     */
    public List<TaskList> getCreatedAfter() {
        return query("getCreatedAfter", "created", where -> where.isNull("uuid").and().ne("listType", 2));
    }

    /**
     * @return List of deleted taskLists that have a uuid.
     */
    public List<TaskList> getDeleted() {
        return query("getDeleted", "modified", where -> where.eq("isDeleted", true).and().isNotNull("uuid").and().ne("listType", 2));
    }

    /**
     * One above the highest priority of the non-deleted lists; 1 when there are none.
     */
    public int getNextPriority() {
        List<TaskList> taskLists = getAllByPriority();
        return (taskLists == null || taskLists.isEmpty() ? 0 : taskLists.get(taskLists.size() - 1).getPriority()) + 1;
    }

    /**
     * Every row, deleted ones too, by taskListId.
     */
    public HashMap<Long, TaskList> getTaskListIds() {
        HashMap<Long, TaskList> taskListIds = new HashMap<>();
        for (TaskList taskList : getAll()) {
            taskListIds.put(taskList.getTaskListId(), taskList);
        }
        return taskListIds;
    }

    /**
     * @return List of taskLists modified after date. These have a uuid.
     */
    public List<TaskList> getUpdated(Date date) {
        return query("getUpdated", "modified", where -> where.gt("modified", date).and().isNotNull("uuid").and().eq("isDeleted", false).and().ne("listType", 2));
    }

    /**
     * A row flagged deleted is unflagged and re-stamped. Anything else is inserted again.
     */
    public void restore(TaskList taskList) {
        Utils.noOp(TAG, "restore", String.format("%s", taskList));
        try {
            if (taskList.isDeleted()) {
                taskList.setDeleted(false);
                update(taskList, true);
            } else {
                mTaskListDao.create(taskList);
            }
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void update(TaskList taskList, boolean setModified) {
        Utils.noOp(TAG, "update", String.format("%s", taskList));
        try {
            if (setModified) {
                taskList.updateModified();
            }
            mTaskListDao.update(taskList);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void updateBulk(List<TaskList> taskLists, boolean wait, boolean setModified) {
        Utils.noOp(TAG, "updateBulk", String.format("%s taskLists", taskLists.size()));
        try {
            mTaskListDao.callBatchTasks(() -> lambdaUpdateBulk(taskLists, setModified, wait));
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    private interface Condition {
        Where<TaskList, Integer> apply(Where<TaskList, Integer> where) throws SQLException;
    }

    /**
     * Rows matching the condition, in ascending order of the given column (none when null).
     */
    private List<TaskList> query(String method, String orderBy, Condition condition) {
        try {
            QueryBuilder<TaskList, Integer> qb = mTaskListDao.queryBuilder();
            condition.apply(qb.where());
            if (orderBy != null) {
                qb.orderBy(orderBy, true);
            }
            PreparedQuery<TaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, method, preparedQuery.toString());
            return mTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    private Object lambdaUpdateBulk(List<TaskList> taskLists, boolean setModified, boolean wait) throws SQLException {
        for (TaskList taskList : taskLists) {
            if (setModified) {
                taskList.updateModified();
            }
            mTaskListDao.update(taskList);
            if (wait) {
                SystemClock.sleep(2);
            }
        }
        return null;
    }

    private Object lambdaDeleteBulk(boolean softDelete, List<TaskList> taskLists) throws SQLException {
        for (TaskList taskList : taskLists) {
            if (softDelete) {
                taskList.setDeleted(true);
                update(taskList, true);
            } else {
                mTaskListDao.delete(taskList);
            }
        }
        return null;
    }
}
