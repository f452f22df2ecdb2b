/*
 * Wraps the ORMLite DAO for SubTask rows with create, delete, restore, update and query
 * operations; database errors are caught and logged under TAG, and the method then returns null,
 * -1 or nothing instead of throwing. Priorities for new rows come from getNextPriority, which
 * reads the current lowest or highest priority in the table and steps one past it, depending on
 * the insert-at-beginning preference. Bulk operations wrap a private invoke method in a small
 * Callable and hand it to callBatchTasks, so the whole list runs as one batch. Deletes are soft
 * (isDeleted flag plus a new modified stamp) when the license check passes and hard otherwise, and
 * several queries filter on that flag.
 */
package com.calsato.android.database;

import B2.Zdow.Ixgc;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.it.YwKAITuCEgz;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.Utils;

import d1.Fcwr.IzZCYPlojVQInL;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import app.constants.AppStrings;

public class SubTaskRepo {

    private static final String TAG = "appSubTaskRepo";

    private Dao<SubTask, Integer> mSubTaskDao;
    /**
     * Used for the license check in delete and deleteBulk and for reading the insert-new-subtasks
     * preference; it is assigned only after the DAO lookup succeeds.
     */
    private Context mContext;

    /**
     * Gets the helper through DatabaseManager and takes the SubTask DAO from it; a SQLException is
     * logged and not rethrown.
     */
    public SubTaskRepo(Context context) {
        DatabaseHelper helper;

        try {
            helper = new DatabaseManager().getHelper(context);
            mSubTaskDao = helper.getSubTaskDao();
            mContext = context;

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * With keepPriority false, the caller's priority is replaced by getNextPriority(), which
     * queries the table first; with keepUpdated true, updateModified runs before the insert.
     */
    public void create(SubTask subTask, boolean keepPriority, boolean keepUpdated) {
        try {
            if (!keepPriority)
                subTask.setPriority(getNextPriority());

            if (keepUpdated)
                subTask.updateModified();

            mSubTaskDao.create(subTask);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Runs invokeCreateBulk through callBatchTasks so all inserts go through the DAO as one batch;
     * any exception from the batch, not only SQLException, is logged and not rethrown.
     */
    public void createBulk(final List<SubTask> subTaskList, boolean keepPriority, boolean keepUpdated) {
        Callable<Object> task = new CreateBulkTask(this, keepPriority, subTaskList, keepUpdated);

        try {
            mSubTaskDao.callBatchTasks(task);

        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Removes the row outright when hardDelete is set or the license check fails; otherwise it
     * marks the row deleted and saves it via update with keepUpdated true, so the change carries a
     * fresh modified stamp.
     */
    public void delete(SubTask subTask, boolean hardDelete) {
        try {
            if (hardDelete || !Utils.isLicenseOk(mContext))
                mSubTaskDao.delete(subTask);

            else {
                subTask.setDeleted(true);
                update(subTask, true);
            }

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void deleteBulk(final List<SubTask> subTaskList, boolean hardDelete) {
        boolean softDelete;
        Callable<Object> task;

        try {
            // Same rule as delete, in inverse form: soft only when hardDelete is false and the
            // license check passes. Example: hardDelete false with a failing check gives
            // softDelete false, so the rows are removed outright.
            softDelete = !hardDelete && Utils.isLicenseOk(mContext);
            task = new DeleteBulkTask2(this, softDelete, subTaskList);
            mSubTaskDao.callBatchTasks(task);

        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Includes soft-deleted rows.
     */
    public List<SubTask> getAll() {
        try {
            return mSubTaskDao.queryForAll();

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Every row not marked deleted, with no ordering applied.
     */
    public List<SubTask> getAllBackup() {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().eq("isDeleted", false);

            query = qb.prepare();
            return mSubTaskDao.query(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Delegates to getAllByTaskId, so the result holds the task's non-deleted subtasks in
     * ascending priority.
     */
    public List<SubTask> getAllByTask(Task task) {
        return getAllByTaskId(task.getTaskId());
    }

    /**
     * Narrows to one task, one completion state and non-deleted rows, sorted ascending on
     * YwKAITuCEgz.iLTDr.
     */
    public List<SubTask> getAllByTask(Task task, boolean done) {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().eq(AppStrings.taskIdKey, task.getTaskId()).and()
                    .eq("completed", done).and()
                    .eq("isDeleted", false);

            qb.orderBy(YwKAITuCEgz.iLTDr, true);

            query = qb.prepare();
            return mSubTaskDao.query(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    private List<SubTask> getAllByTaskId(long taskId) {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().eq("task_id", taskId).and()
                    .eq("isDeleted", false);

            qb.orderBy("priority", true);

            query = qb.prepare();
            return mSubTaskDao.query(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Counts by loading every row through getAll, soft-deleted ones included.
     */
    public int getAllCount() {
        return getAll().size();
    }

    /**
     * Matches the column named by IzZCYPlojVQInL.nGYTZZrXUPRYY; if several rows match, the
     * priority sort makes the lowest priority the one returned, and null comes back when none
     * match or the query fails.
     */
    public SubTask getById(int subTaskId) {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().eq(IzZCYPlojVQInL.nGYTZZrXUPRYY, subTaskId);

            qb.orderBy("priority", true);

            query = qb.prepare();
            return mSubTaskDao.queryForFirst(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * No order is set, so if several rows share this sub_task_id, which one is returned is up to
     * the database.
     */
    public SubTask getBySubTaskId(long subTaskId) {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().eq("sub_task_id", subTaskId);

            query = qb.prepare();
            return mSubTaskDao.queryForFirst(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Returns null both when no row has this uuid and when the query throws.
     */
    public SubTask getByUuid(String subTaskUuid) {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().eq("uuid", subTaskUuid);

            query = qb.prepare();
            return mSubTaskDao.queryForFirst(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Takes no date: returns rows whose uuid is still null, oldest created first, soft-deleted
     * rows included.
     */
    public List<SubTask> getCreatedAfter() {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().isNull("uuid");

            qb.orderBy("created", true);

            query = qb.prepare();
            return mSubTaskDao.query(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Soft-deleted rows that have a uuid, oldest modification first; rows deleted before ever
     * getting a uuid are left out.
     */
    public List<SubTask> getDeleted() {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().eq("isDeleted", true).and().isNotNull("uuid");

            qb.orderBy("modified", true);

            query = qb.prepare();
            return mSubTaskDao.query(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Soft-deleted rows whose Ixgc.VSshJ column is strictly before date, sorted ascending on that
     * same column; unlike getDeleted, uuid is not checked.
     */
    public List<SubTask> getDeletedOlderThan(Date date) {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().eq("isDeleted", true).and().lt(Ixgc.VSshJ, date);

            qb.orderBy(Ixgc.VSshJ, true);

            query = qb.prepare();
            return mSubTaskDao.query(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Steps one away from currentPriority, down when new items go first and up when they go last;
     * for example, 5 gives 4 or 6.
     */
    private int getNextPriority(int currentPriority, boolean insertNewToBeginning) {
        return insertNewToBeginning ? currentPriority - 1 : currentPriority + 1;
    }

    /**
     * Reads the insert-at-beginning preference from mContext and defers to the querying overload.
     */
    public int getNextPriority() {
        return getNextPriority(AppPreferences.isInsertNewSubTasks(mContext));
    }

    /**
     * The extreme priority is taken over the whole table, across all tasks and including
     * soft-deleted rows. Example: stored priorities 3, 7 and 10 give 2 when inserting at the
     * beginning and 11 when inserting at the end.
     */
    public int getNextPriority(boolean insertNewToBeginning) {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        int firstSubTaskPriority = 0;
        SubTask firstSubTask;
        int nextPriority = 0;

        try {
            qb = mSubTaskDao.queryBuilder();
            // Ascending order puts the smallest priority first for insert-at-beginning; descending
            // puts the largest first otherwise.
            qb.orderBy("priority", insertNewToBeginning);

            query = qb.prepare();
            firstSubTask = mSubTaskDao.queryForFirst(query);

            // An empty table leaves the base at 0, so the result is -1 or 1.
            if (firstSubTask != null)
                firstSubTaskPriority = firstSubTask.getPriority();

            nextPriority = getNextPriority(firstSubTaskPriority, insertNewToBeginning);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            // A query error yields -1.
            nextPriority = -1;
        }

        return nextPriority;
    }

    /**
     * Keys each row by getSubTaskId; when two rows share an id, the later one in getAll's order
     * replaces the earlier one. Soft-deleted rows are included.
     */
    public HashMap<Long, SubTask> getSubTaskIds() {
        List<SubTask> subTaskList = getAll();
        HashMap<Long, SubTask> subTaskHashMap = new HashMap<>();

        for (SubTask subTask : subTaskList) {
            subTaskHashMap.put(subTask.getSubTaskId(), subTask);
        }

        return subTaskHashMap;
    }

    /**
     * Only synced, non-deleted rows changed strictly after afterDate, oldest change first; a row
     * whose modified equals afterDate is excluded because gt is strict.
     */
    public List<SubTask> getUpdated(Date afterDate) {
        QueryBuilder<SubTask, Integer> qb;
        PreparedQuery<SubTask> query;

        try {
            qb = mSubTaskDao.queryBuilder();
            qb.where().gt("modified", afterDate).and().isNotNull("uuid")
                    .and().eq("isDeleted", false);

            qb.orderBy("modified", true);

            query = qb.prepare();
            return mSubTaskDao.query(query);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * A soft-deleted subtask is undeleted in place with a fresh modified stamp; any other subtask
     * is inserted as it is, keeping its priority and modified value.
     */
    public void restore(SubTask subTask) {
        try {
            if (subTask.isDeleted()) {
                subTask.setDeleted(false);
                update(subTask, true);

            } else
                mSubTaskDao.create(subTask);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Splits the list the same way as the single restore, then runs two separate batches: updates
     * first, then inserts.
     */
    public void restore(List<SubTask> subTaskList) {
        List<SubTask> subTasksToUpdate = new ArrayList<>();
        List<SubTask> subTasksToInsert = new ArrayList<>();

        for (SubTask subTask : subTaskList) {
            if (subTask.isDeleted()) {
                subTask.setDeleted(false);
                subTasksToUpdate.add(subTask);

            } else
                subTasksToInsert.add(subTask);
        }

        // keepUpdated false means undeleted rows keep their old modified stamp, unlike the
        // single-item restore, and throttledUpdate true adds a 1 ms sleep per row.
        updateBulk(subTasksToUpdate, false, true);
        // keepPriority true keeps the stored priorities, and keepUpdated true stamps modified on
        // each inserted row.
        createBulk(subTasksToInsert, true, true);
    }

    public void update(SubTask subTask, boolean keepUpdated) {
        try {
            if (keepUpdated)
                subTask.updateModified();

            mSubTaskDao.update(subTask);

        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Argument order shifts along the way: the task stores throttledUpdate and keepUpdated, and
     * call() passes them to invokeUpdateBulk as keepUpdated, then updateSlowly.
     */
    public void updateBulk(final List<SubTask> updatedSubTasks, boolean keepUpdated, boolean throttledUpdate) {
        Callable<Object> task = new UpdateBulkTask2(this, updatedSubTasks, throttledUpdate, keepUpdated);

        try {
            mSubTaskDao.callBatchTasks(task);

        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * The soft path goes through update for each row, so each row gets its own modified stamp; the
     * hard path deletes rows one by one. Returns null only because callBatchTasks needs a Callable
     * result.
     */
    private Object invokeDeleteBulk(boolean softDelete, List<SubTask> subTaskList) throws SQLException {
        if (softDelete)
            for (SubTask subTask : subTaskList) {
                subTask.setDeleted(true);
                update(subTask, true);
            }

        else
            for (SubTask subTask : subTaskList)
                mSubTaskDao.delete(subTask);

        return null;
    }

    /**
     * With updateSlowly, a 500-row batch spends at least about half a second in sleeps alone.
     */
    private Object invokeUpdateBulk(List<SubTask> updatedSubTasks, boolean keepUpdated, boolean updateSlowly) throws java.sql.SQLException {
        for (SubTask subTask : updatedSubTasks) {
            if (keepUpdated)
                subTask.updateModified();

            mSubTaskDao.update(subTask);

            // pause briefly between updates when throttled
            if (updateSlowly)
                SystemClock.sleep(1);
        }

        return null;
    }

    /**
     * Without keepPriority, one getNextPriority query sets the start and later rows are numbered
     * locally from it. Example: inserting at the beginning with a current minimum of 3, three rows
     * get 2, 1 and 0; inserting at the end with a maximum of 3, they get 4, 5 and 6.
     */
    private Object invokeCreateBulk(boolean keepPriority, List<SubTask> subTaskList, boolean keepUpdated) throws SQLException {
        int nextPriority;
        boolean insertNewToBeginning;

        if (keepPriority)
            for (SubTask subTask : subTaskList) {
                if (keepUpdated)
                    subTask.updateModified();

                mSubTaskDao.create(subTask);
            }

        else {
            // Read once so every row in the batch steps in the same direction.
            insertNewToBeginning = AppPreferences.isInsertNewSubTasks(mContext);
            nextPriority = getNextPriority();

            for (SubTask subTask : subTaskList) {
                subTask.setPriority(nextPriority);

                if (keepUpdated)
                    subTask.updateModified();

                mSubTaskDao.create(subTask);

                nextPriority = getNextPriority(nextPriority, insertNewToBeginning);
            }
        }

        return null;
    }

    /**
     * Captures updateBulk's arguments so callBatchTasks can run invokeUpdateBulk when it calls
     * call().
     */
    private class UpdateBulkTask2 implements Callable<Object> {

        private List<SubTask> subTaskList;
        private boolean throttledUpdate;
        private boolean updateModified;
        private SubTaskRepo subTaskRepo;

        UpdateBulkTask2(SubTaskRepo subTaskRepo, List<SubTask> subTaskList, boolean throttledUpdate, boolean updateModified) {
            this.subTaskRepo = subTaskRepo;
            this.subTaskList = subTaskList;
            this.throttledUpdate = throttledUpdate;
            this.updateModified = updateModified;
        }

        @Override
        public Object call() throws SQLException {
            return subTaskRepo.invokeUpdateBulk(subTaskList, updateModified, throttledUpdate);
        }
    }

    /**
     * Captures deleteBulk's already-resolved soft or hard choice for invokeDeleteBulk.
     */
    private class DeleteBulkTask2 implements Callable<Object> {

        private boolean softDelete;
        private List<SubTask> subTaskList;
        private SubTaskRepo subTaskRepo;

        DeleteBulkTask2(SubTaskRepo subTaskRepo, boolean softDelete, List<SubTask> subTaskList) {
            this.subTaskRepo = subTaskRepo;
            this.softDelete = softDelete;
            this.subTaskList = subTaskList;
        }

        @Override
        public Object call() throws SQLException {
            return subTaskRepo.invokeDeleteBulk(softDelete, subTaskList);
        }
    }

    /**
     * Captures createBulk's arguments for invokeCreateBulk.
     */
    private class CreateBulkTask implements Callable<Object> {

        private boolean keepPriority;
        private List<SubTask> subTaskList;
        private boolean keepUpdated;
        private SubTaskRepo subTaskRepo;

        CreateBulkTask(SubTaskRepo subTaskRepo, boolean keepPriority, List<SubTask> subTaskList, boolean keepUpdated) {
            this.subTaskRepo = subTaskRepo;
            this.keepPriority = keepPriority;
            this.subTaskList = subTaskList;
            this.keepUpdated = keepUpdated;
        }

        @Override
        public Object call() throws SQLException {
            return subTaskRepo.invokeCreateBulk(keepPriority, subTaskList, keepUpdated);
        }
    }

}
