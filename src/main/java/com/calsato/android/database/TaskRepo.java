/*
 * Reads and writes Task rows through one ORMLite Dao that the constructor fetches from a
 * DatabaseManager helper. Most methods catch SQLException, log it, and return null, an empty list,
 * 0 or -1 rather than throw. The list readers build a Where clause and then add an ordering picked
 * from a numeric sort code; codes 1 and 2 are instead sorted by title in memory after the query.
 * Bulk create, delete and update each run inside Dao.callBatchTasks through a small inner Callable
 * that forwards to a private helper sharing the same Dao and Context. A deleted task either gets
 * the isDeleted flag or is moved to list id 727488000000L with its old list remembered, so the
 * restore methods can undo either form.
 */
package com.calsato.android.database;

import B2.Zdow.Ixgc;

import T2.kYm.rNZl;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.android.circlecolorview.Zw.FoNxA;
import com.flask.colorpicker.slider.strings.SliderStrings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.calsato.android.DBMI.mviUrKUqRxds;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;

import d1.Fcwr.IzZCYPlojVQInL;

import java.sql.SQLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.joda.time.base.MH.wqwVHjefvxVfF;

import app.constants3.ConfigStrings;

import p3.yZzm.fqhQEaC;

public class TaskRepo {

    private static final String TAG = "appTaskRepo";

    /**
     * Set once by the constructor and used by every query. It stays null if the helper lookup
     * throws.
     */
    private Dao<Task, Integer> mTaskDao = null;

    /**
     * Assigned only after the Dao lookup succeeds. It is read only for the license check in the
     * delete paths and for the insert-new-tasks preference in the priority paths.
     */
    private Context mContext;

    /**
     * If getTaskDao throws, the exception is only logged, and both mTaskDao and mContext are left
     * null.
     */
    public TaskRepo(Context context) {
        try {
            DatabaseManager manager = new DatabaseManager();
            mTaskDao = manager.getHelper(context).getTaskDao();
            mContext = context;
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * When insert is false, the caller's priority is overwritten by getNextPriority(), which
     * itself reads the insert-at-top preference. When insert is true, the priority already on the
     * task is stored unchanged. The modified stamp is refreshed before create, so the new row is
     * written with it.
     */
    public void create(Task task, boolean insert, boolean updatePreviousModified) {
        try {
            if (!insert) {
                task.setPriority(getNextPriority());
            }
            if (updatePreviousModified) {
                task.updateModified();
            }
            Utils.noOp(TAG, "create", String.format("%s %S", task, insert));
            mTaskDao.create(task);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }

    }

    /**
     * The whole list is created inside one callBatchTasks call. Any Exception from the callable,
     * not only SQLException, is caught here and logged and is not passed on to the caller.
     */
    public void createBulk(List<Task> taskList, boolean isInsertTasks, boolean updatePreviousModified) {
        Utils.noOp(TAG, "createBulk", String.format("%s %S", taskList.size(), isInsertTasks));
        try {
            mTaskDao.callBatchTasks(new CreateBulkCallable(isInsertTasks, taskList, updatePreviousModified));
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * A soft delete happens only when hardDelete is false and Utils.isLicenseOk returns true. It
     * sets the flag and saves through update with a refreshed modified stamp. In every other case
     * the row is removed from the table.
     */
    public void delete(Task task, boolean hardDelete) {
        Utils.noOp(TAG, "delete", String.format("%s %S", task, hardDelete));
        try {
            if (!hardDelete && Utils.isLicenseOk(mContext)) {
                task.setDeleted(true);
                update(task, true);
            } else {
                mTaskDao.delete(task);
            }
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    public void deleteBulk(List<Task> taskList, boolean hardDelete) {
        Utils.noOp(TAG, "deleteBulk", String.format("%s %S", taskList.size(), hardDelete));
        try {
            // The soft-or-hard choice is made once for the whole list, before the batch starts.
            // DeleteBulkCallable receives true to mean flag rather than remove.
            boolean isDelete = !hardDelete && Utils.isLicenseOk(mContext);
            mTaskDao.callBatchTasks(new DeleteBulkCallable(isDelete, taskList));
        } catch (Exception e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Builds one AND-only Where clause from the list's filter settings, adds the soft-delete
     * exclusions and the sort order, runs the query, and returns an empty list on SQLException.
     * Each filter calls and() only when an earlier filter has already added a clause, so the chain
     * alternates clause, and(), clause. The closing block at the end relies on isFiltered to know
     * whether a clause already exists.
     */
    private List<Task> getAllTasksFiltered(SubTaskList subTaskList) {
        Utils.noOp(TAG, "getAllTasksFiltered", String.format("%s", subTaskList));
        List<Long> listQuery = subTaskList.getFilterSubTaskLists();
        boolean useListFilter = !(listQuery == null || listQuery.isEmpty());

        List<String> tags = subTaskList.getFilterTags();
        boolean useTagFilter = !(tags == null || tags.isEmpty());

        // A negative value turns each of these three filters off. For completed and highlight, the
        // value 1 matches true and any other non-negative value matches false.
        boolean usePriorityFilter = subTaskList.getFilterPriority() >= 0;
        boolean useCompletedFilter = subTaskList.getFilterCompleted() >= 0;
        boolean useHighlightFilter = subTaskList.getFilterHighlight() >= 0;

        // This is consulted only when the due-days filter is negative. In that case it limits the
        // results to tasks that have a due date.
        boolean isCalendarShowCompleted = subTaskList.showCalendar();

        try {
            QueryBuilder<Task, Integer> now = mTaskDao.queryBuilder();
            Where<Task, Integer> where = now.where();
            boolean isFiltered = false;

            // Keeps rows whose FoNxA.ZIsgDOQayLIMb column holds one of the ids from
            // getFilterSubTaskLists.
            if (useListFilter) {
                where.in(FoNxA.ZIsgDOQayLIMb, listQuery);
                isFiltered = true;
            }

            // Each tag becomes its own LIKE '%tag%' clause joined by AND, so a task must contain
            // every tag as a substring of the SliderStrings.tagsName column. Two tags give two LIKE
            // clauses and one and() between them.
            if (useTagFilter) {
                // The tag clauses need a joining and() only when the list clause came first;
                // otherwise the first tag starts the chain.
                if (useListFilter) {
                    where.and();
                }

                for (int i = 0; i < tags.size(); i++) {
                    Utils.noOp(TAG, "getAllTasksFiltered", String.format("%s", tags.get(i)));
                    where.like(SliderStrings.tagsName, "%" + tags.get(i) + "%");
                    // No and() is added after the last tag, because the next filter adds its own
                    // joining and() when it needs one.
                    if (i < tags.size() - 1) {
                        Utils.noOp(TAG, "getAllTasksFiltered", "Adding an AND");
                        where.and();
                    }

                    isFiltered = true;
                }
            }

            if (usePriorityFilter) {
                // Each later filter checks every earlier use flag. Adding a new filter means
                // adding its flag to the conditions of all the filters that follow it.
                if (useListFilter || useTagFilter) {
                    where.and();
                }

                where.eq("userPriority", subTaskList.getFilterPriority());
                isFiltered = true;
            }

            if (useCompletedFilter) {
                if (useListFilter || useTagFilter || usePriorityFilter) {
                    where.and();
                }
                where.eq("completed", subTaskList.getFilterCompleted() == 1);
                isFiltered = true;
            }

            if (useHighlightFilter) {
                if (useListFilter || useTagFilter || usePriorityFilter || useCompletedFilter) {
                    where.and();
                }
                where.eq("highlight", subTaskList.getFilterHighlight() == 1);
                isFiltered = true;
            }

            // A value of 0 or more keeps tasks with a due date whose reminder falls on or before
            // the end of the day that is filterDue days ahead. For example, 0 means up to today at
            // 23:59:59.999, and 2 means up to the end of the day after tomorrow. The and() after
            // the dueDateEnabled clause is always completed, either by the ge clause and its own
            // and(), or by the le clause.
            int filterDue = subTaskList.getFilterDueDays();
            if (filterDue >= 0) {
                if (useListFilter || useTagFilter || usePriorityFilter || useCompletedFilter || useHighlightFilter) {
                    where.and();
                }
                where.eq("dueDateEnabled", true);
                where.and();
                // Unless overdue tasks are included, the lower bound is today at 00:00:00.000,
                // which drops reminders from earlier days. With overdue included there is no lower
                // bound.
                if (!subTaskList.getFilterIncludeOverdue()) {
                    Calendar today = Calendar.getInstance();
                    today.set(Calendar.HOUR_OF_DAY, 0);
                    today.set(Calendar.MINUTE, 0);
                    today.set(Calendar.SECOND, 0);
                    today.set(Calendar.MILLISECOND, 0);
                    where.ge("reminder", today.getTime()).and();
                }

                Calendar end = Calendar.getInstance();
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                end.set(Calendar.MILLISECOND, 999);
                // Days are added only after the time is set to the end of the day. Calendar.add on
                // DAY_OF_YEAR carries over into the next month or year.
                end.add(Calendar.DAY_OF_YEAR, filterDue);

                where.le("reminder", end.getTime());
                isFiltered = true;
            } else if (isCalendarShowCompleted) {
                if (useListFilter || useTagFilter || usePriorityFilter || useCompletedFilter || useHighlightFilter) {
                    where.and();
                }
                where.eq("dueDateEnabled", true);
                isFiltered = true;
            } else if (filterDue == -2) {
                if (useListFilter || useTagFilter || usePriorityFilter || useCompletedFilter || useHighlightFilter) {
                    where.and();
                }
                where.eq("dueDateEnabled", false);
                isFiltered = true;
            }

            // With no earlier clause, isNotNull on FoNxA.ZIsgDOQayLIMb opens the chain so the
            // following and() has a left side; otherwise the chain continues with and(). Both
            // branches drop rows whose FoNxA.ZIsgDOQayLIMb is 727488000000L and rows flagged
            // isDeleted.
            if (!isFiltered) {
                where.isNotNull(FoNxA.ZIsgDOQayLIMb).and().ne(FoNxA.ZIsgDOQayLIMb, 727488000000L).and().eq("isDeleted", false);
            } else {
                where.and().ne(FoNxA.ZIsgDOQayLIMb, 727488000000L).and().eq("isDeleted", false);
            }

            // Codes 1 and 2 add no SQL ordering because they are sorted by title after the query.
            // Code 0 and any code not listed fall to the default, which sorts by priority
            // ascending.
            int sortOrder = subTaskList.getSortOrder();
            switch (sortOrder) {
                case 1:
                case 2:
                    break;
                case 3:
                    now.orderBy("created", false);
                    break;
                case 4:
                    now.orderBy("created", true);
                    break;
                case 5:
                    now.orderBy("modified", false);
                    now.orderBy("userPriority", false);
                    break;
                case 6:
                    now.orderBy("modified", true);
                    now.orderBy("userPriority", false);
                    break;
                case 7:
                    // Code 7 groups rows by the FoNxA.ZIsgDOQayLIMb column first and then by
                    // priority.
                    now.orderBy(FoNxA.ZIsgDOQayLIMb, true).orderBy("priority", true);
                    break;
                case 8:
                    // Rows with a due date come first because of the descending dueDateEnabled
                    // sort. Within them the latest reminder comes first, and code 9 reverses only
                    // the reminder direction.
                    now.orderBy("dueDateEnabled", false).orderBy("reminder", false).orderBy("userPriority", false);
                    break;
                case 9:
                    now.orderBy("dueDateEnabled", false).orderBy("reminder", true).orderBy("userPriority", false);
                    break;
                case 10:
                    now.orderBy("userPriority", false);
                    break;
                case 11:
                    now.orderBy("highlight", false);
                    break;
                case 12:
                    now.orderBy("completedDate", false);
                    break;
                case 13:
                    now.orderBy("completedDate", true);
                    break;
                default:
                    now.orderBy("priority", true);
            }

            PreparedQuery<Task> preparedQuery = now.prepare();
            Utils.noOp(TAG, "getAllTasksFiltered", preparedQuery.toString());
            List<Task> taskList = mTaskDao.query(preparedQuery);
            // Collections.sort is stable. Code 2 reverses that stable result, so tasks whose
            // titles compare equal also come out in reverse order.
            if (sortOrder == 1) {
                Collections.sort(taskList, new TaskRepo.TitleComparator());
            } else if (sortOrder == 2) {
                Collections.sort(taskList, new TaskRepo.TitleComparator());
                Collections.reverse(taskList);
            }

            return taskList;
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns every row, including flagged ones and those in list 727488000000L. Returns null on
     * failure.
     */
    public List<Task> getAll() {
        Utils.noOp(TAG, "getAll", "");
        try {
            return mTaskDao.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Keys the map by getTaskId. If two rows share a task id, the row that comes later from getAll
     * replaces the earlier one.
     */
    public HashMap<Long, Task> getTaskIds() {
        Utils.noOp(TAG, "getTaskIds", "");
        List<Task> taskListTemp = getAll();
        HashMap<Long, Task> map = new HashMap<>();
        for (Task task : taskListTemp) {
            map.put(task.getTaskId(), task);
        }
        return map;
    }

    /**
     * Excludes only the rows flagged isDeleted. Rows moved to list 727488000000L are still
     * included, since no list_id condition is applied.
     */
    public List<Task> getAllBackup() {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("isDeleted", false);
            PreparedQuery<Task> preparedQuery = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllBackup", preparedQuery.toString());
            return mTaskDao.query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Both bounds are exclusive, so a task created exactly at startDate or exactly at endDate is
     * left out.
     */
    public List<Task> getAllCreatedBetween(Date startDate, Date endDate) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().gt("created", startDate).and().lt("created", endDate);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllCreatedBetween", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Reads one list by its own id, excluding flagged rows, and returns null on failure. It uses
     * the same sort codes as getAllTasksFiltered except 7, which here falls to the default sort by
     * priority ascending.
     */
    private List<Task> getAllTasksNotFiltered(SubTaskList list) {
        Utils.noOp(TAG, "getAllTasksNotFiltered", String.format("%s", list));
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("list_id", list.getSubTaskListId()).and().eq("isDeleted", false);
            int sortOrder = list.getSortOrder();
            switch (sortOrder) {
                case 1:
                case 2:
                    break;
                case 3:
                    queryBuilder.orderBy("created", false);
                    break;
                case 4:
                    queryBuilder.orderBy("created", true);
                    break;
                case 5:
                    queryBuilder.orderBy("modified", false);
                    queryBuilder.orderBy("userPriority", false);
                    break;
                case 6:
                    queryBuilder.orderBy("modified", true);
                    queryBuilder.orderBy("userPriority", false);
                    break;
                case 8:
                    queryBuilder.orderBy("dueDateEnabled", false).orderBy("reminder", false).orderBy("userPriority", false);
                    break;
                case 9:
                    queryBuilder.orderBy("dueDateEnabled", false).orderBy("reminder", true).orderBy("userPriority", false);
                    break;
                case 10:
                    queryBuilder.orderBy("userPriority", false);
                    break;
                case 11:
                    queryBuilder.orderBy("highlight", false);
                    break;
                case 12:
                    queryBuilder.orderBy("completedDate", false);
                    break;
                case 13:
                    queryBuilder.orderBy("completedDate", true);
                    break;
                default:
                    queryBuilder.orderBy("priority", true);
            }

            PreparedQuery<Task> preparedQuery = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllTasksNotFiltered", preparedQuery.toString());
            List<Task> result = mTaskDao.query(preparedQuery);

            if (sortOrder == 1) {
                Collections.sort(result, new TaskRepo.TitleComparator());
            } else if (sortOrder == 2) {
                Collections.sort(result, new TaskRepo.TitleComparator());
                Collections.reverse(result);
            }

            return result;
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Returns an empty list for a null list. A non-null reminderDate narrows the results in memory
     * to due-dated tasks whose reminderEquals(reminderDate, false) check passes. With
     * separateCompleted, incomplete tasks are placed before completed ones and each group keeps
     * its order; for example [A done, B, C done, D] becomes [B, D, A, C]. When the query fails,
     * separateCompleted turns the null into an empty list, while without it the null is returned
     * as is.
     */
    public List<Task> getAllTasksSorted(SubTaskList subTaskList, boolean separateCompleted, Date reminderDate) {
        if (subTaskList == null) {
            return new ArrayList<>();
        } else {
            long startTime = System.nanoTime();
            List<Task> result;
            if (subTaskList.isFilteredList()) {
                result = getAllTasksFiltered(subTaskList);
            } else {
                result = getAllTasksNotFiltered(subTaskList);
            }

            if (reminderDate != null && result != null) {
                List<Task> filteredResult = new ArrayList<>();
                for (Task task : result) {
                    if (task.getDueDateEnabled() && task.reminderEquals(reminderDate, false)) {
                        filteredResult.add(task);
                    }
                }
                result = filteredResult;
            }

            // The measured time covers both the query and the in-memory reminder filtering.
            double queryTime = TaskDates.elapsedMillis(startTime);
            Utils.noOp(TAG, "getAllTasksSorted", String.format("DB Query time: %.2f ms", queryTime));

            if (separateCompleted) {
                List<Task> completedTasks = new ArrayList<>();
                List<Task> incompleteTasks = new ArrayList<>();
                if (result != null) {
                    for (Task task : result) {
                        if (task.isComplete()) {
                            completedTasks.add(task);
                        } else {
                            incompleteTasks.add(task);
                        }
                    }
                }

                incompleteTasks.addAll(completedTasks);
                return incompleteTasks;
            } else {
                return result;
            }
        }
    }

    /**
     * Uses now when date is null. It keeps tasks outside list 727488000000L whose rNZl.JTTKS
     * column is true and whose reminder falls within that calendar day, with both ends inclusive.
     * For example, a date at 15:30 searches from 00:00:00.000 to 23:59:59.999 of the same day.
     * Returns an empty list on failure.
     */
    public List<Task> getAllByDate(Date date, int sortOrder) {
        Utils.noOp(TAG, "getAllByDate", String.format("%s", date));
        try {
            if (date == null) {
                date = new Date();
            }

            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            Where<Task, Integer> where = queryBuilder.where();
            where.ne("list_id", 727488000000L);
            where.and().eq(rNZl.JTTKS, true).and();

            Calendar thisDay = Calendar.getInstance();
            thisDay.setTime(date);
            thisDay.set(Calendar.HOUR_OF_DAY, 0);
            thisDay.set(Calendar.MINUTE, 0);
            thisDay.set(Calendar.SECOND, 0);
            thisDay.set(Calendar.MILLISECOND, 0);
            where.ge("reminder", thisDay.getTime()).and();

            thisDay = Calendar.getInstance();
            thisDay.setTime(date);
            thisDay.set(Calendar.HOUR_OF_DAY, 23);
            thisDay.set(Calendar.MINUTE, 59);
            thisDay.set(Calendar.SECOND, 59);
            thisDay.set(Calendar.MILLISECOND, 999);
            where.le("reminder", thisDay.getTime());

            // These are the same sort codes as the other readers. Here code 7 sorts by list_id,
            // and codes 8 and 9 lead with the rNZl.JTTKS column.
            switch (sortOrder) {
                case 1:
                case 2:
                    break;
                case 3:
                    queryBuilder.orderBy("created", false);
                    break;
                case 4:
                    queryBuilder.orderBy("created", true);
                    break;
                case 5:
                    queryBuilder.orderBy("modified", false);
                    queryBuilder.orderBy("userPriority", false);
                    break;
                case 6:
                    queryBuilder.orderBy("modified", true);
                    queryBuilder.orderBy("userPriority", false);
                    break;
                case 7:
                    queryBuilder.orderBy("list_id", true).orderBy("priority", true);
                    break;
                case 8:
                    queryBuilder.orderBy(rNZl.JTTKS, false).orderBy("reminder", false).orderBy("userPriority", false);
                    break;
                case 9:
                    queryBuilder.orderBy(rNZl.JTTKS, false).orderBy("reminder", true).orderBy("userPriority", false);
                    break;
                case 10:
                    queryBuilder.orderBy("userPriority", false);
                    break;
                case 11:
                    queryBuilder.orderBy("highlight", false);
                    break;
                case 12:
                    queryBuilder.orderBy("completedDate", false);
                    break;
                case 13:
                    queryBuilder.orderBy("completedDate", true);
                    break;
                default:
                    queryBuilder.orderBy("priority", true);
            }

            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllByDate", now.toString());
            List<Task> result = mTaskDao.query(now);
            if (sortOrder == 1) {
                Collections.sort(result, new TaskRepo.TitleComparator());
            } else if (sortOrder == 2) {
                Collections.sort(result, new TaskRepo.TitleComparator());
                Collections.reverse(result);
            }

            return result;
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return new ArrayList<>();
        }
    }

    /**
     * queryForFirst returns null when no row matches, and null is also returned after an
     * SQLException, so the caller sees the same result for both. getByTaskId and getByUuid below
     * follow the same pattern on their own columns.
     */
    public Task getById(int id) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("id", id);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getById", now.toString());
            return mTaskDao.queryForFirst(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public Task getByTaskId(long taskId) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("task_id", taskId);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getByTaskId", now.toString());
            return mTaskDao.queryForFirst(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    public Task getByUuid(String uuid) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("uuid", uuid);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getByUuid", now.toString());
            return mTaskDao.queryForFirst(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * A flagged task is unflagged and saved with a refreshed modified stamp. A task that is not
     * flagged is inserted again as a new row through create.
     */
    public void restore(Task task) {
        Utils.noOp(TAG, "restore", String.format("%s", task));
        try {
            if (task.isDeleted()) {
                task.setDeleted(false);
                update(task, true);
            } else {
                mTaskDao.create(task);
            }
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * Moves each task back to the list saved by setDeletedSubListId. The batch update passes false
     * for the modified refresh, so modified keeps its earlier value, and true for clearCache,
     * which adds a 1 ms pause per row.
     */
    public void restoreDeleted(List<Task> taskList) {
        Utils.noOp(TAG, "restoreDeleted", String.format("%s", taskList.size()));
        for (Task task : taskList) {
            task.setSubTaskListId(task.getDeletedSubListId());
        }
        updateBulk(taskList, false, true);
    }

    /**
     * The same move back as the list overload, except this path saves through update(task, true),
     * which does refresh modified.
     */
    public Task restoreDeleted(Task task) {
        Utils.noOp(TAG, "restoreDeleted", String.format("%s", task));
        task.setSubTaskListId(task.getDeletedSubListId());
        update(task, true);
        return task;
    }

    /**
     * setDeletedSubListId must run before the list id is overwritten; in the other order the saved
     * previous list would be 727488000000L. This path never sets isDeleted and does not refresh
     * modified.
     */
    public void setDeleted(List<Task> taskList) {
        Utils.noOp(TAG, "setDeleted", String.format("%s", taskList.size()));
        for (Task task : taskList) {
            task.setDeletedSubListId();
            task.setSubTaskListId(727488000000L);
        }
        updateBulk(taskList, false, true);
    }

    /**
     * Works like the list overload, but for a single task, and refreshes modified through
     * update(task, true).
     */
    public void setDeleted(Task task) {
        Utils.noOp(TAG, "setDeleted", String.format("%s", task));
        task.setDeletedSubListId();
        task.setSubTaskListId(727488000000L);
        update(task, true);
    }

    /**
     * The refresh happens before the Dao write, so the new modified value is saved in the same
     * update.
     */
    public void update(Task task, boolean updatePreviousModified) {
        Utils.noOp(TAG, "update", String.format("%s %S", task, updatePreviousModified));
        try {
            if (updatePreviousModified) {
                task.updateModified();
            }

            mTaskDao.update(task);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * clearCache only makes updateBulkItems pause 1 ms after each row. Any Exception thrown inside
     * the batch is logged here and goes no further.
     */
    public void updateBulk(final List<Task> tasks, final boolean updatePreviousModified, final boolean clearCache) {
        Utils.noOp(TAG, FoNxA.TiGyjYwatopC, String.format("%s tasks %S %S", tasks.size(), updatePreviousModified, clearCache));
        try {
            mTaskDao.callBatchTasks(new UpdateBulkCallable(tasks, clearCache, updatePreviousModified));
        } catch (Exception e) {
            Log.e(TAG, fqhQEaC.FxIUsbd, e);
        }
    }

    /**
     * Keeps rows whose notification is visible, except those in list 727488000000L. The isDeleted
     * flag is not checked.
     */
    public List<Task> getAllWithNotifications() {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("notificationVisible", true).and().ne("list_id", 727488000000L);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllWithNotifications", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Orders the results by earliest reminder first. Completed and flagged rows in that list are
     * also returned.
     */
    public List<Task> getAllWithReminder(long listId) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("list_id", listId).and().eq("reminderEnabled", true);
            queryBuilder.orderBy("reminder", true);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllWithReminder", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Loads every non-flagged row of the list into memory just to take its size.
     */
    public int getCountBySubTaskListId(long subTaskListID) {
        return getAllBySubTaskListId(subTaskListID).size();
    }

    /**
     * A filtered list uses its own filters and sort code. A plain list always sorts by priority
     * ascending and ignores the list's sort code.
     */
    public List<Task> getAllBySubTaskList(SubTaskList subTaskList) {
        Utils.noOp(TAG, "getAllBySubTaskList", String.format("%s", subTaskList));
        if (subTaskList == null) {
            return new ArrayList<>();
        } else {
            return subTaskList.isFilteredList() ? getAllTasksFiltered(subTaskList) : getAllBySubTaskListId(subTaskList.getSubTaskListId());
        }
    }

    /**
     * A filtered list is queried in full and then split in memory on getComplete. A plain list
     * instead uses the private overload, which puts the completed test in SQL and checks only
     * list_id and completed.
     */
    public List<Task> getAllBySubTaskList(SubTaskList subTaskList, boolean showCompletedTasks) {
        Utils.noOp(TAG, "getAllBySubTaskList", String.format("%s %S", subTaskList, showCompletedTasks));
        if (subTaskList == null) {
            return new ArrayList<>();
        } else {
            if (subTaskList.isFilteredList()) {
                List<Task> allTasks = getAllTasksFiltered(subTaskList);
                List<Task> filteredTasks = new ArrayList<>();
                for (Task task : allTasks) {
                    if (task.getComplete() == showCompletedTasks) {
                        filteredTasks.add(task);
                    }
                }
                return filteredTasks;
            } else {
                return getAllBySubTaskListId(subTaskList.getSubTaskListId(), showCompletedTasks);
            }
        }
    }

    public List<Task> getAllBySubTaskListId(long subTaskListId) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("list_id", subTaskListId).and().eq("isDeleted", false);
            queryBuilder.orderBy("priority", true);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllBySubTaskListId", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }


    private List<Task> getAllBySubTaskListId(long subTaskListId, boolean isComplete) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("list_id", subTaskListId).and().eq("completed", isComplete);
            queryBuilder.orderBy("priority", true);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllBySubTaskListId", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }


    /**
     * Counts every row, including flagged rows and those in list 727488000000L.
     */
    public int getAllCount() {
        Utils.noOp(TAG, fqhQEaC.TsxXYN, "");
        return getAll().size();
    }

    public List<Task> getAllWithReminder() {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("reminderEnabled", true);
            // Sorts ascending on the Ixgc.LPfYoRokCsi column.
            queryBuilder.orderBy(Ixgc.LPfYoRokCsi, true);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllWithReminder", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Counts tasks that are not flagged, not in list 727488000000L, have a reminder enabled and
     * are not completed. Returns 0 on failure or when the query returns null.
     */
    public int getAllActiveWithReminder() {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("isDeleted", false).and()
                    .ne("list_id", 727488000000L).and().eq("reminderEnabled", true).and()
                    .eq("completed", false);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllActiveWithReminder", now.toString());
            List<Task> taskList = mTaskDao.query(now);
            return taskList != null ? taskList.size() : 0;
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
        }

        return 0;
    }

    /**
     * Keeps rows modified strictly after modifiedTime that have a uuid and whose
     * IzZCYPlojVQInL.KjyXJf column is false, oldest change first. getCreatedAfter returns the
     * opposite uuid case.
     */
    public List<Task> getUpdated(Date modifiedTime) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().gt("modified", modifiedTime).and().isNotNull("uuid")
                    .and().eq(IzZCYPlojVQInL.KjyXJf, false);
            queryBuilder.orderBy("modified", true);

            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getUpdated", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Keeps flagged rows whose modified stamp is strictly before refDate, oldest first.
     */
    public List<Task> getDeletedOlderThan(Date refDate) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("isDeleted", true).and().lt("modified", refDate);
            queryBuilder.orderBy("modified", true);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getDeletedOlderThan", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Returns flagged rows that have a uuid, oldest modification first.
     */
    public List<Task> getDeleted() {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("isDeleted", true).and().isNotNull("uuid");
            queryBuilder.orderBy("modified", true);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getDeleted", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Selects rows in list 727488000000L, where setDeleted moves tasks, modified strictly before
     * refDate. Tasks moved by the list overload of setDeleted still carry their earlier modified
     * stamp, so they may match sooner.
     */
    public List<Task> getDeletedItemsOlderThan(Date refDate) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("list_id", 727488000000L).and().lt("modified", refDate);
            queryBuilder.orderBy("modified", true);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getDeletedItemsOlderThan", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, mviUrKUqRxds.SWWfcuE, e);
            return null;
        }
    }

    /**
     * Uses a substring match of the tag's uuid against the tags column. Any stored text that
     * contains that uuid also matches.
     */
    public List<Task> getAllWithTag(Tag tag) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().like("tags", "%" + tag.getTagUuid() + "%");
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllWithTag", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Takes no date. It returns every row whose uuid is null, oldest created first, and logs under
     * ConfigStrings.appTaskRepoKey instead of TAG.
     */
    public List<Task> getCreatedAfter() {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().isNull("uuid");
            queryBuilder.orderBy("created", true);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(ConfigStrings.appTaskRepoKey, "getCreatedAfter", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(ConfigStrings.appTaskRepoKey, "exception", e);
            return null;
        }
    }

    public List<Task> getAllWithDueDate() {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("dueDateEnabled", true).and().ne("list_id", 727488000000L);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllWithDueDate", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, wqwVHjefvxVfF.NaqVwIYwqBqhiXF, e);
            return null;
        }
    }

    /**
     * Both reminder bounds are exclusive.
     */
    public List<Task> getAllWithReminderBetween(Date reminderDate, Date reminderEndDate) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("reminderEnabled", true).and().gt("reminder", reminderDate).and().lt("reminder", reminderEndDate);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getAllWithReminderBetween", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * The filtered path tests in memory for a due date and a reminder before now, with no
     * completed check. The plain path does the same test in SQL and also requires the task to be
     * incomplete.
     */
    public List<Task> getOverdueBySubTaskList(SubTaskList subTaskList) {
        Utils.noOp(TAG, "getOverdueBySubTaskList", String.format("%s", subTaskList));
        if (subTaskList == null) {
            return new ArrayList<>();
        } else if (subTaskList.isFilteredList()) {
            List<Task> allTasks = getAllTasksFiltered(subTaskList);
            List<Task> filteredTasks = new ArrayList<>();
            Date now = new Date();
            for (Task task : allTasks) {
                if (task.getDueDateEnabled() && task.getReminderDate().before(now)) {
                    filteredTasks.add(task);
                }
            }
            return filteredTasks;
        } else {
            return getOverdueBySubTaskListId(subTaskList.getSubTaskListId());
        }
    }

    private List<Task> getOverdueBySubTaskListId(long sublistid) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.where().eq("list_id", sublistid).and().eq("dueDateEnabled", true).and()
                    .lt("reminder", new Date()).and().eq("completed", false);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(TAG, "getOverdueBySubTaskListId", now.toString());
            return mTaskDao.query(now);
        } catch (SQLException e) {
            Log.e(TAG, "exception", e);
            return null;
        }
    }

    /**
     * Sorts ascending when insert is true, so the first row has the lowest priority, or descending
     * otherwise, so it has the highest. It then steps one past that value. For stored priorities
     * 3, 5 and 9, insert gives 2 and append gives 10; an empty table gives -1 or 1. All rows
     * count, including flagged ones. Returns -1 on failure.
     */
    public int getNextPriority(boolean insert) {
        try {
            QueryBuilder<Task, Integer> queryBuilder = mTaskDao.queryBuilder();
            queryBuilder.orderBy("priority", insert);
            PreparedQuery<Task> now = queryBuilder.prepare();
            Utils.noOp(rNZl.HAdW, "getNextPriority", now.toString());
            Task task = mTaskDao.queryForFirst(now);
            return getNextPriority(task != null ? task.getPriority() : 0, insert);
        } catch (SQLException e) {
            Log.e(rNZl.HAdW, rNZl.oqm, e);
            return -1;
        }
    }

    /**
     * Reads the insert-new-tasks preference on every call, so a changed setting takes effect on
     * the next new task.
     */
    public int getNextPriority() {
        boolean insert = AppPreferences.isInsertNewTasks(mContext);
        int result = getNextPriority(insert);
        String priority = String.format("%s", result);
        Utils.noOp(TAG, ConfigStrings.nextPriorityMethod, priority);
        return result;
    }

    /**
     * Moving toward the top lowers the priority number, since lists sort priority ascending;
     * appending raises it.
     */
    private int getNextPriority(int basePriority, boolean insert) {
        int result;
        if (insert) {
            result = basePriority - 1;
        } else {
            result = basePriority + 1;
        }

        Utils.noOp(TAG, "getNextPriority", String.format("%s %S", result, insert));
        return result;
    }

    /**
     * Uses a Collator with strength 1, which is Collator.SECONDARY. Case differences are ignored
     * but accents still count, so "apple" and "Apple" compare equal. A new Collator is built for
     * each comparison in the current default locale.
     */
    public static class TitleComparator implements Comparator<Task> {
        public TitleComparator() {
        }

        public int compareTitles(Task title1, Task title2) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            collator.setStrength(1);
            return collator.compare(title1.getTitle(), title2.getTitle());
        }

        @Override
        public int compare(Task obj1, Task obj2) {
            return this.compareTitles(obj1, obj2);
        }
    }


    /**
     * With isInsertTasks the caller's priorities are kept. Otherwise priorities start at
     * getNextPriority(), which is read once before any of these rows is created, and step by one
     * per task. Appending after a highest value of 9 gives 10, 11, 12 in list order. Inserting at
     * the top with a lowest value of 3 gives 2, 1, 0, so the last task in the list ends up first
     * in ascending order.
     */
    private Object createBulkItems(boolean isInsertTasks, List<Task> taskList, boolean updatePreviousModified) throws SQLException {
        if (isInsertTasks) {
            for (Task task : taskList) {
                Utils.noOp(TAG, "createBulk", String.format("%s", task));
                if (updatePreviousModified) {
                    task.updateModified();
                }
                mTaskDao.create(task);
            }
        } else {
            boolean newTasksAtTop = AppPreferences.isInsertNewTasks(mContext);
            int nextPriority = getNextPriority();
            for (Task task : taskList) {
                task.setPriority(nextPriority);
                if (updatePreviousModified) {
                    task.updateModified();
                }
                Utils.noOp(TAG, "createBulk", String.format("%s", task));
                mTaskDao.create(task);
                nextPriority = getNextPriority(nextPriority, newTasksAtTop);
            }
        }

        return null;
    }

    /**
     * The flagging path saves through update, which catches its own SQLException, so a failure on
     * one row does not stop the others. An SQLException from a hard delete ends the loop and
     * reaches deleteBulk's catch.
     */
    private Object deleteBulkItems(boolean isDelete, List<Task> callableTaskList) throws SQLException {
        if (isDelete) {
            for (Task task : callableTaskList) {
                task.setDeleted(true);
                update(task, true);
            }
        } else {
            for (Task task : callableTaskList) {
                mTaskDao.delete(task);
            }
        }

        return null;
    }

    /**
     * An SQLException on any row ends the loop, so later rows are not updated, and it reaches
     * updateBulk's catch. With clearCache, 100 rows add at least 100 ms of pauses inside the
     * batch.
     */
    private Object updateBulkItems(final List<Task> tasks, boolean updatePreviousModified, boolean clearCache) throws SQLException {
        for (Task task : tasks) {
            if (updatePreviousModified) {
                task.updateModified();
            }
            mTaskDao.update(task);
            if (clearCache) {
                SystemClock.sleep(1L);
            }
        }
        return null;
    }

    /**
     * Inner classes like this one hold their arguments so callBatchTasks can run the matching
     * private helper against this repository's Dao and Context.
     */
    private class CreateBulkCallable implements Callable<Object> {

        private final boolean isInsertTasks;
        private final List<Task> taskList;
        private final boolean updatePreviousModified;

        public CreateBulkCallable(boolean isInsertTasks, List<Task> taskList, boolean updatePreviousModified) {
            this.isInsertTasks = isInsertTasks;
            this.taskList = taskList;
            this.updatePreviousModified = updatePreviousModified;
        }

        @Override
        public Object call() throws Exception {
            return createBulkItems(isInsertTasks, taskList, updatePreviousModified);
        }
    }

    private class DeleteBulkCallable implements Callable<Object> {

        private final List<Task> callableTaskList;
        /**
         * A value of true sets the isDeleted flag on each task; false removes each row.
         */
        private final boolean softDelete;

        public DeleteBulkCallable(boolean softDelete, List<Task> taskList) {
            this.softDelete = softDelete;
            this.callableTaskList = taskList;
        }

        @Override
        public Object call() throws Exception {
            return deleteBulkItems(softDelete, callableTaskList);
        }
    }

    private class UpdateBulkCallable implements Callable<Object> {

        /**
         * Holds the tasks to update. updateBulk passes in its whole tasks list.
         */
        private final List<Task> subTasks;
        private final boolean clearCache;
        private final boolean updatePreviousModified;

        public UpdateBulkCallable(final List<Task> subTasks, final boolean clearCache, final boolean updatePreviousModified) {
            this.subTasks = subTasks;
            this.clearCache = clearCache;
            this.updatePreviousModified = updatePreviousModified;
        }

        @Override
        public Object call() throws Exception {
            return updateBulkItems(this.subTasks, this.updatePreviousModified, this.clearCache);
        }
    }
}
