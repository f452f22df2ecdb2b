/*
 * Reads and writes SubTaskList rows through one ORMLite DAO, which the constructor obtains from
 * the database helper. Each query method builds a Where clause whose conditions are chained with
 * and(). The methods differ in which listType values they exclude, whether they honour the
 * isDeleted flag, whether uuid must be present, and how results are ordered. Deletion is soft
 * unless forced or unless Utils.isLicenseOk returns false; soft deletion sets the flag and saves
 * through update, which also refreshes the modified stamp. When a query or write fails, the
 * SQLException is logged; statement-building queries then return null, and writes return nothing.
 */
package com.calsato.android.database;

import B2.Zdow.oGgqh;

import T2.kYm.rNZl;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.it.YwKAITuCEgz;

import androidx.viewpager.widget.pxp.pBEq;

import com.google.gson.strings.SharedStrings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calsato.android.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SubTaskListRepo {

    private static final String TAG = "appSubTaskListRepo";
    /**
     * Keyed by the Integer "id" column. If the constructor catches an exception, this field stays
     * null, and so does mContext.
     */
    private Dao<SubTaskList, Integer> mSubTaskListDao;
    /**
     * Read only by delete and deleteBulk, where it is passed to the license check.
     */
    private Context mContext;

    public SubTaskListRepo(Context context) {
        try {
            // The context is stored only after the DAO lookup succeeds, so a failure leaves both
            // fields unset.
            mSubTaskListDao = new DatabaseManager().getHelper(context).getSubTaskListDao();
            mContext = context;
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void create(SubTaskList subTaskList) {
        Utils.noOp(TAG, "create", String.format("%s", subTaskList));
        // Appends after the highest non-deleted sibling. For example, siblings with priorities 1,
        // 2 and 5 make this list priority 6; with no siblings it gets 1.
        create(subTaskList, getMaxPriority(subTaskList.getParentTaskListId()) + 1);
    }


    public void create(SubTaskList subTaskList, int parentPriority) {
        try {
            // Any priority already on the object is overwritten before the insert.
            subTaskList.setPriority(parentPriority);
            Utils.noOp(TAG, "create", String.format("%s %s", subTaskList, parentPriority));
            // Failure is only logged, so the caller cannot tell whether the row was inserted.
            mSubTaskListDao.create(subTaskList);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void delete(SubTaskList subTaskList, boolean force) {
        Utils.noOp(TAG, "delete", String.format("%s %S", subTaskList, force));
        try {
            // A hard delete happens when force is true or the license check fails. Otherwise the
            // row is kept, flagged as deleted, and re-saved with a fresh modified time.
            if (force || !Utils.isLicenseOk(mContext)) {
                mSubTaskListDao.delete(subTaskList);
            } else {
                subTaskList.setDeleted(true);
                update(subTaskList, true);
            }
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void deleteBulk(List<SubTaskList> subTaskLists, boolean force) {
        Utils.noOp(TAG, "deleteBulk", String.format("%s subTaskLists", subTaskLists.size()));
        try {
            // The same rule as in delete, inverted and computed once, so every item in the batch
            // is treated the same way.
            boolean softDelete = !force && Utils.isLicenseOk(mContext);
            // The lambda runs inside ORMLite's callBatchTasks. Anything it throws reaches the
            // catch below, which handles Exception, not only SQLException.
            mSubTaskListDao.callBatchTasks(() -> lambdaDeleteBulk(softDelete, subTaskLists));
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    public List<SubTaskList> getAll() {
        Utils.noOp(TAG, "getAll", "");
        try {

            // Soft-deleted rows and all listType values are included. On failure this returns null
            // rather than an empty list.
            return mSubTaskListDao.queryForAll();
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<SubTaskList> getAllBackup() {
        try {

            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.ne("sub_task_list_id", 727488000000L);
            where.and();
            where.eq("isDeleted", false);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getAllBackup", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<SubTaskList> getAllButDeleted() {
        try {

            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.ne("listType", 2);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getAllButDeleted", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<SubTaskList> getAllButFiltered() {
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.ne("listType", 1);
            where.and();
            where.ne("listType", 2);
            where.and();
            where.eq("isDeleted", false);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getAllButFiltered", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<Long> getAllButFilteredId() {
        Utils.noOp(TAG, "getAllButFilteredId", "");
        List<Long> subTaskListIds = new ArrayList<>();
        // If getAllButFiltered fails it returns null, and the for loop then throws
        // NullPointerException. Ids come out in query order, which is unspecified.
        List<SubTaskList> subTaskLists = getAllButFiltered();
        for(SubTaskList subTaskList : subTaskLists) {
            subTaskListIds.add(subTaskList.getSubTaskListId());
        }
        return subTaskListIds;
    }

    public List<SubTaskList> getAllByParentIdButFilteredOrShared() {
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.ne("listType", 1);
            where.and();
            where.ne("listType", 2);
            where.and();
            where.ne("listType", 3);
            where.and();
            where.eq("isDeleted", false);
            // Ascending by parent id. Rows that share a parent have no defined order among
            // themselves.
            qb.orderBy("parent_task_list_id", true);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getAllByParentIdButFilteredOrShared", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<SubTaskList> getAllByPriorityButFilteredOrShared() {
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.ne("listType", 1);
            where.and();
            where.ne("listType", 2);
            where.and();
            where.ne("listType", 3);
            where.and();
            where.eq("isDeleted", false);
            // The same filter as the previous method, but sorted by ascending priority instead of
            // by parent.
            qb.orderBy("priority", true);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getAllByPriorityButFilteredOrShared", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public int getAllCount() {
        Utils.noOp(TAG, "getAllCount", "");
        // Loads every row, soft-deleted ones included, just to count them.
        List<SubTaskList> subTaskLists = getAll();
        return subTaskLists.size();
    }

    public List<SubTaskList> getAllCreatedBetween(Date start, Date end) {
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.gt("created", start);
            where.and();
            where.lt("created", end);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getAllCreatedBetween", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<SubTaskList> getAllFilteredWithReminder() {
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("listType", 1);
            where.and();
            where.ne("listType", 2);
            where.and();
            where.eq("reminderEnabled", true);
            where.and();
            where.eq("isDeleted", false);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getAllFilteredWithReminder", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<SubTaskList> getAllForWidget() {
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("showCalendar", false);
            where.and();
            where.ne("sub_task_list_id", 727488000000L);
            where.and();
            where.eq(SharedStrings.isDeletedKey, false);
            qb.orderBy("priority", true);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getAllForWidget", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<SubTaskList> getAllWithTag(Tag tag) {

        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.like("filterTags", "%" + tag.getTagUuid() + "%");
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            // The log label is the constant rNZl.xsImVo, not a literal.
            Utils.noOp(TAG, rNZl.xsImVo, preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public SubTaskList getById(int id) {

        SubTaskList subTaskList = null;
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("id", id);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getById", preparedQuery.toString());
            subTaskList = mSubTaskListDao.queryForFirst(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }

        return subTaskList;
    }

    public List<SubTaskList> getByParentTaskList(TaskList taskList) {
        Utils.noOp(TAG, "getByParentTaskList", String.format("%s", taskList));
        // Delegates using the parent's task list id, so it shares that method's filter and
        // ordering.
        return getByParentTaskListId(taskList.getTaskListId());
    }

    public List<SubTaskList> getByParentTaskListId(long parentTaskListId) {

        Utils.noOp(TAG, "getByParentTaskListId", String.format("%s", parentTaskListId));
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            // Ascending priority is what getMaxPriority depends on: the last element of this list
            // holds the highest priority.
            qb.orderBy("priority", true);
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("parent_task_list_id", parentTaskListId);
            where.and();
            where.eq("isDeleted", false);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getByParentTaskListId", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public List<SubTaskList> getByParentTaskListIdNoCalendar(long parentTaskListId) {

        Utils.noOp(TAG, pBEq.HReQGlGtoQAGU, String.format("%s", parentTaskListId));

        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            qb.orderBy("priority", true);
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("showCalendar", false);
            where.and();
            where.eq("parent_task_list_id", parentTaskListId);
            where.and();
            where.eq("isDeleted", false);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, pBEq.HReQGlGtoQAGU, preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public SubTaskList getBySubTaskListId(long subTaskListId) {

        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("sub_task_list_id", subTaskListId);
            where.and();
            where.eq("isDeleted", false);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getBySubTaskListId", preparedQuery.toString());
            return mSubTaskListDao.queryForFirst(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public SubTaskList getByUuid(String uuid) {

        SubTaskList subTaskList = null;
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("uuid", uuid);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getByUuid", preparedQuery.toString());
            subTaskList = mSubTaskListDao.queryForFirst(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }

        return subTaskList;
    }

    /**
     * @return List of subTaskLists without a uuid, ordered by creation date.
     */

    public List<SubTaskList> getCreatedAfter() {

        // Takes no date argument. It also excludes listType 2 and includes soft-deleted rows,
        // because isDeleted is not checked.
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.isNull("uuid");
            where.and();
            where.ne("listType", 2);
            qb.orderBy("created", true);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getCreatedAfter", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * @return List of deleted subTaskLists that have a uuid. They are marked with {@code deleted = true}
     */

    public List<SubTaskList> getDeleted() {

        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("isDeleted", true);
            where.and();
            where.isNotNull("uuid");
            where.and();
            where.ne("listType", 2);
            // Oldest modification first.
            qb.orderBy("modified", true);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getDeleted", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * @return List of deleted subTaskLists last modified before date.
     */

    public List<SubTaskList> getDeletedOlderThan(Date date) {

        // The cut-off is strict, and neither listType nor uuid is filtered, so every kind of
        // flagged row qualifies.
        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.eq("isDeleted", true);
            where.and();
            where.lt("modified", date);
            qb.orderBy("modified", true);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getDeletedOlderThan", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public int getMaxPriority(long parentTaskListId) {
        Utils.noOp(TAG, "getMaxPriority", String.format("%S", parentTaskListId));
        int parentPriority = 0;
        // A null result from a failed query would throw here on isEmpty().
        List<SubTaskList> subTaskLists = getByParentTaskListId(parentTaskListId);
        if (!subTaskLists.isEmpty()) {
            // The list is sorted by ascending priority, so the last item is the maximum.
            // Priorities 1, 2 and 5 give 5; an empty list leaves 0.
            parentPriority = subTaskLists.get(subTaskLists.size() - 1).getPriority();
        }
        Utils.noOp(TAG, "getMaxPriority", String.format("%s", parentPriority));

        return parentPriority;
    }

    public HashMap<Long, SubTaskList> getSubTaskListIds(boolean all) {
        Utils.noOp(TAG, "getSubTaskListIds", String.format("%S", all));
        HashMap<Long, SubTaskList> subTaskListIds = new HashMap<Long, SubTaskList>();
        // When all is true, every row is used, soft-deleted ones included. Otherwise the listType
        // 1 and 2 filter of getAllButFiltered applies.
        List<SubTaskList> subTaskLists = (all ? getAll() : getAllButFiltered());
        for(SubTaskList subTaskList : subTaskLists) {
            // HashMap.put overwrites existing keys, so if two rows share a sub_task_list_id, the
            // one later in query order wins.
            subTaskListIds.put(subTaskList.getSubTaskListId(), subTaskList);
        }

        return subTaskListIds;
    }

    /**
     * @return List of subTaskLists modified after date. These have a uuid.
     */

    public List<SubTaskList> getUpdated(Date date) {

        try {
            QueryBuilder<SubTaskList, Integer> qb = mSubTaskListDao.queryBuilder();
            Where<SubTaskList, Integer> where = qb.where();
            where.gt("modified", date);
            where.and();
            where.isNotNull("uuid");
            where.and();
            where.eq("isDeleted", false);
            where.and();
            where.ne(oGgqh.YGKjSfewYnbZc, 2);
            // Ascending, so the earliest change after date comes first.
            qb.orderBy("modified", true);
            PreparedQuery<SubTaskList> preparedQuery = qb.prepare();
            Utils.noOp(TAG, "getUpdated", preparedQuery.toString());
            return mSubTaskListDao.query(preparedQuery);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public void restore(SubTaskList subTaskList) {
        Utils.noOp(TAG, "restore", String.format("%s", subTaskList));
        try {
            // A flagged row is un-flagged and re-saved with a fresh modified time.
            if (subTaskList.isDeleted()) {
                subTaskList.setDeleted(false);
                update(subTaskList, true);
            } else {
                // Otherwise the object is inserted as a new row with whatever priority it already
                // carries, without the max-priority step that create uses.
                mSubTaskListDao.create(subTaskList);
            }
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void update(SubTaskList subTaskList, boolean setModified) {
        Utils.noOp(TAG, "update", String.format("%s", subTaskList));
        try {
            // The modified time is stamped on the object before the DAO write, so it is saved in
            // the same update.
            if(setModified) {
                subTaskList.updateModified();
            }
            // ORMLite matches the row by its Integer id, so the object must already have one.
            mSubTaskListDao.update(subTaskList);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, YwKAITuCEgz.fDzidRgTxiZV, e);
        }
    }

    public void updateBulk(List<SubTaskList> subTaskLists, boolean wait, boolean setModified) {
        // This method logs under oGgqh.eiMWjtIVzP instead of TAG.
        String tag = oGgqh.eiMWjtIVzP;
        Utils.noOp(tag, "updateBulk", String.format("%s subTaskLists", subTaskLists.size()));
        try {
            // All updates run in one callBatchTasks call. If one update fails, the rest of the
            // list is skipped and the exception is logged below.
            mSubTaskListDao.callBatchTasks(() -> lambdaUpdateBulk(subTaskLists, setModified, wait));
        } catch (Exception e) {
            Log.e(tag, "exception", e);
        }
    }

    /**
     * Returns Object so it can serve as the Callable that callBatchTasks needs. The null return
     * carries no meaning.
     */
    private Object lambdaUpdateBulk(List<SubTaskList> subTaskLists, boolean setModified, boolean wait) throws SQLException {
        for(SubTaskList subTaskList : subTaskLists) {
            if(setModified) {
                subTaskList.updateModified();
            }
            // This calls the DAO directly, not update, so an SQLException leaves the loop at once.
            mSubTaskListDao.update(subTaskList);
            if(wait) {
                // SystemClock.sleep ignores interrupts. With wait set, 100 lists add at least 200
                // ms to the batch.
                SystemClock.sleep(2);
            }
        }
        return null;
    }

    private Object lambdaDeleteBulk(boolean softDelete, List<SubTaskList> subTaskLists) throws SQLException {
        if (softDelete) {
            for(SubTaskList subTaskList : subTaskLists) {
                subTaskList.setDeleted(true);
                // update catches and logs its own SQLException, so one failing row does not stop
                // the remaining soft deletes.
                this.update(subTaskList, true);
            }
        } else {
            for(SubTaskList subTaskList : subTaskLists) {
                // A direct DAO delete: the first SQLException ends the loop and is logged by
                // deleteBulk.
                mSubTaskListDao.delete(subTaskList);
            }
        }
        return null;
    }
}
