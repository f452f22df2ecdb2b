/*
 * Backs a draggable, swipeable RecyclerView of the tasks in one sub-task list, with header rows
 * mixed in, and writes what the user does to those rows back to the repositories. A load job reads
 * the list, its sorted tasks, its tags and the owning lists into pending fields. onTasksLoaded
 * then swaps these into the row model and redraws. Row gestures (check, expand, popup menu, drag,
 * swipe) change the Task, save it, and move or remove rows; moves are collected in a position set
 * that a separate reorder job saves in bulk. filterItems parks non-matching rows in hiddenItems
 * and later puts them back at their sorted place, while the fragment and a TaskActionListener
 * receive the outcomes.
 */
package app.subtasks;

import app.tasks.view.HeaderViewHolder;
import app.tasks.view.ItemList;
import app.tasks.view.TaskItemList;
import app.tasks.view.TaskRowSettings;
import app.tasks.view.TaskViewHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.async.AsyncJob;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.R;
import com.calsato.android.activities.NewTaskActivity;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.fragments.SubTaskListFragment;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.NotificationHelper;
import com.calsato.android.utils.Utils;

import text.constants.ServiceNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

/**
 * Implements the row-move and swipe callbacks of the drag/swipe library and receives sub-task
 * check events from TaskViewHolder; all three paths end in the shared items model.
 */
public class TaskListAdapter extends RecyclerView.Adapter
        implements DraggableItemAdapter, SwipeableItemAdapter, TaskViewHolder.SubTaskCheckListener {

    private final Context context;
    /**
     * Id of the list whose tasks are shown; loadTasks and getSubTaskList look the list up by it.
     */
    private final long subTaskListId;
    /**
     * Row display settings handed to every TaskViewHolder.bindTask call.
     */
    private final TaskRowSettings helper;
    /**
     * Row model shared by every adapter method. Its indexes are adapter positions, and it holds
     * header rows (view type 0) as well as task rows (view type 1).
     */
    private final ItemList items;
    private final FirebaseAnalytics analytics;
    /**
     * Alias of this, used for the popup-menu dismiss reference and in onMenuItemSelected.
     */
    private final TaskListAdapter adapter = this;
    /**
     * Supplies the host activity, the selected calendar date and the onItemInserted callback.
     */
    private final SubTaskListFragment fragment;
    /**
     * Optional host callback, set by setListener; it may be null.
     */
    private TaskActionListener listener;
    /**
     * Cached list record, set by loadTasks on each load that finds the list, or lazily by
     * getSubTaskList.
     */
    private SubTaskList subTaskList = null;

    /**
     * The repositories below are created on first use by their getters, so code should reach them
     * through the getters.
     */
    private TaskRepo taskRepo;
    private SubTaskListRepo subTaskListRepo;
    private TagRepo tagRepo;
    private SubTaskRepo subTaskRepo;

    /**
     * Adapter positions touched by moves since the last save. markMoved adds to it and
     * reorderTasks swaps it out, both under this object's monitor.
     */
    private Set selectedPositions = new HashSet();
    /**
     * Rows currently taken out of items by filterItems, kept so they can be put back; dropped
     * after each load.
     */
    private List hiddenItems = new ArrayList();

    /**
     * Maps a list id to its SubTaskList so each row is bound with the list it belongs to. For a
     * filtered list it holds every list; otherwise it holds only this one.
     */
    private HashMap subTaskListsById = new HashMap();
    /**
     * All non-deleted tags, used to turn a task's tag ids into Tag objects.
     */
    private List tags = new ArrayList();

    /**
     * Results of the last background load. onTasksLoaded applies them on the main thread.
     */
    private volatile List<Task> pendingTasks = null;
    /**
     * Carried together with pendingTasks; see the order of the writes at the end of loadTasks.
     */
    private List pendingTags = null;
    private HashMap pendingListsById = null;

    /**
     * loadJob reruns the whole load each time it starts; reorderJob saves the rows marked by
     * moves.
     */
    private final AsyncJob loadJob;
    private final AsyncJob reorderJob;

    public TaskListAdapter(Context context, long subTaskListId, SubTaskListFragment fragment) {
        this.context = context;
        this.items = new TaskItemList();
        this.subTaskListId = subTaskListId;
        this.fragment = fragment;

        helper = new TaskRowSettings(context);
        analytics = FirebaseAnalytics.getInstance(context);

        // Stable ids come from TaskHolder.getId through getItemId.
        setHasStableIds(true);

        // The finish step passes the job result through unchanged. loadTasks always yields null,
        // so the data travels in the pending fields instead.
        loadJob = new AsyncJob.AsyncJobBuilder()
                .doInBackground(() -> loadTasks())
                .doWhenFinished(result -> onTasksLoaded((Void) result))
                .create();
        // The first load starts here, so the list fills without an explicit refresh; refresh
        // restarts the same job.
        loadJob.start();

        // reorderJob has no finish step and only writes. It runs when scheduleReorder starts it.
        reorderJob = new AsyncJob.AsyncJobBuilder()
                .doInBackground(() -> reorderTasks())
                .create();
    }

    /**
     * Background step of the load job. It reads the list, its sorted tasks and its tags, may
     * rewrite duplicate priorities, applies the calendar and hide-completed filters, and leaves
     * the results in the pending fields for onTasksLoaded.
     */
    private Void loadTasks() {
        SubTaskListRepo slRepo = new SubTaskListRepo(context);
        SubTaskList sl = slRepo.getBySubTaskListId(subTaskListId);

        // When the list is gone, nothing pending is set, so onTasksLoaded keeps the current rows
        // and still redraws.
        if (sl == null) return null;

        List<Task> rawTasks = getTaskRepo().getAllTasksSorted(sl, AppPreferences.isSortCompleted(context), null);
        List loadedTags = getTagRepo().getAllButDeleted(AppPreferences.getTagSortOrder(context));
        HashMap loadedListsById;

        // A filtered list gathers tasks from other lists, so every list must be on hand for row
        // binding.
        if (sl.isFilteredList()) {
            loadedListsById = slRepo.getSubTaskListIds(false);
        } else {

            loadedListsById = new HashMap();
            loadedListsById.put(subTaskListId, sl);

            // Fix priority collision before display
            if (sl.getSortOrder() == 0) {
                // In manual order (sort order 0) each task needs its own priority. Distinct
                // priorities are collected, and any repeat sets collision. Example: priorities
                // 3,3,5 give the distinct list [3,5] and set collision to true.
                List<Integer> priorities = new ArrayList<>();
                boolean collision = false;
                for (Task t : rawTasks) {
                    if (priorities.contains(t.getPriority())) {
                        collision = true;
                        continue;
                    }
                    priorities.add(t.getPriority());
                }

                // Pads the distinct values with consecutive numbers from getNextPriority until
                // there is one per task, sorts them, and gives the i-th value to the i-th task in
                // load order. Continuing with a next priority of 6: the list becomes [3,5,6], the
                // tasks get 3,5,6, and only the second and third are written.
                if (collision) {
                    // taskRepo is already set at this point, because getTaskRepo() ran above.
                    int nextPriority = taskRepo.getNextPriority(false);
                    while (priorities.size() < rawTasks.size()) {
                        priorities.add(nextPriority);
                        nextPriority++;
                    }
                    Collections.sort(priorities);

                    List<Task> tasksToUpdate = new ArrayList<>();
                    for (int i = 0; i < rawTasks.size(); i++) {
                        if (rawTasks.get(i).getPriority() != priorities.get(i)) {
                            rawTasks.get(i).setPriority(priorities.get(i));
                            tasksToUpdate.add(rawTasks.get(i));
                        }
                    }

                    taskRepo.updateBulk(tasksToUpdate, false,false);
                }
            }
        }

        // Set here so that later getSubTaskList calls see the freshly loaded list.
        subTaskList = sl;
        Date selectedDate = getReminderDate();
        List<Task> filteredTasks = rawTasks;

        // With the calendar shown and a date picked in the fragment, only tasks with an enabled
        // due date whose reminder matches that date are kept.
        if (sl.showCalendar() && selectedDate != null) {
            List<Task> tasksForCalendar = new ArrayList<>();
            for (Task t : rawTasks) {
                if (t.getDueDateEnabled() && t.reminderEquals(selectedDate, false)) {
                    tasksForCalendar.add(t);
                }
            }
            filteredTasks = tasksForCalendar;
        }

        // The hide-completed filter runs after the calendar filter, on whatever that filter left.
        if (sl.getHideCompleted()) {
            List<Task> filteredList = new ArrayList<>();
            for (Task t : filteredTasks) {
                if (!t.isComplete()) filteredList.add(t);
            }
            filteredTasks = filteredList;
        }
        pendingTags = loadedTags;
        pendingListsById = loadedListsById;
        // Written last on purpose. pendingTasks is volatile and is the field onTasksLoaded checks,
        // so the two writes above are visible to that reader once it sees a non-null value.
        pendingTasks = filteredTasks;
        return null;
    }

    /**
     * Finish step of the load job. It moves the pending results into tags, the list map and the
     * row model, then clears pendingTasks so that a later finish which found no list cannot apply
     * the same results twice. hiddenItems is dropped because its rows refer to the replaced data.
     * The listener and the full redraw run even when nothing new was loaded.
     */
    private void onTasksLoaded(Void unused) {
        if (pendingTasks != null) {
            tags = pendingTags;
            subTaskListsById = pendingListsById;
            items.setTasks(pendingTasks, getSubTaskRepo(), tags);
            pendingTasks = null;
            hiddenItems = new ArrayList();
        }
        if (listener != null) listener.onListRefreshed();
        notifyDataSetChanged();
    }

    /**
     * Reruns the full load; the rows change only when onTasksLoaded applies the result.
     */
    public void refresh() {
        loadJob.start();
    }

    private SubTaskListRepo getSubTaskListRepo() {
        if (subTaskListRepo == null) subTaskListRepo = new SubTaskListRepo(context);
        return subTaskListRepo;
    }

    private TaskRepo getTaskRepo() {
        if (taskRepo == null) taskRepo = new TaskRepo(context);
        return taskRepo;
    }

    private TagRepo getTagRepo() {
        if (tagRepo == null) tagRepo = new TagRepo(context);
        return tagRepo;
    }

    private SubTaskRepo getSubTaskRepo() {
        if (subTaskRepo == null) subTaskRepo = new SubTaskRepo(context);
        return subTaskRepo;
    }

    /**
     * Matches a task's tag ids against the loaded tags, so the result follows the order of tags,
     * not the order of the task's ids. A null task or a null id list gives an empty list, and ids
     * with no loaded tag are skipped.
     */
    private List getTagsForTask(Task task) {
        List result = new ArrayList();
        if (task == null) return result;

        List taskTagIds = task.getTags();
        if (taskTagIds == null) return result;

        for (Tag tag : (List<Tag>) tags) {
            if (taskTagIds.contains(tag.getTagUuid())) result.add(tag);
        }
        return result;
    }

    /**
     * Returns the cached list, reading it from the repository once if no load has set it. It can
     * still return null when the list does not exist.
     */
    private SubTaskList getSubTaskList() {
        if (subTaskList == null) {
            subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
        }
        return subTaskList;
    }

    /**
     * Used by filterItems to put a hidden row back. A position past the end is clamped to the row
     * count and the row is appended; for example, position 9 with 5 rows inserts at 5. The
     * fragment hears of the insert before RecyclerView is notified.
     */
    private void insertItem(TaskItemList.TaskHolder holder, int position) {
        if (position > getItemCount()) {
            position = getItemCount();
            items.add(holder);
        } else {
            items.insert(position, holder);
        }
        fragment.onItemInserted(position);
        notifyItemInserted(position);
    }

    /**
     * Builds a fresh row from the task, with its sub-tasks read through the repository and its
     * tags resolved. The position is clamped as in insertItem, but the fragment is not told.
     */
    public void insertTask(Task task, int position) {
        /**
         * Adds Task to UI, does not add to database
         */
        if (position > getItemCount()) {
            position = getItemCount();
            items.addTask(task, getSubTaskRepo(), getTagsForTask(task));
        } else {
            items.insertTask(position, task, getSubTaskRepo(), getTagsForTask(task));
        }
        notifyItemInserted(position);
    }

    /**
     * Finds the first row whose task has this id, replaces it with the database copy and lets
     * repositionTask move or remove it. If the database has no such task, the scan goes on and
     * that row stays unchanged; if no row has the id, nothing happens.
     */
    public void removeTaskById(int id, boolean doReposition) {
        /**
         * Reloads a task from the database into the UI, then places it in its position in the list
         * Does not write to the database
         */
        for (int i = 0; i < getItemCount(); i++) {
            Task t = items.get(i).getTask();
            if (t.getId() == id) {
                Task taskDatabase = getTaskRepo().getById(id);
                if (taskDatabase != null) {
                    items.replaceTask(i, taskDatabase, getSubTaskRepo(), getTagsForTask(taskDatabase));

                    notifyItemChanged(i);
                    repositionTask(i, taskDatabase, doReposition);
                    return;
                }
            }
        }
    }

    /**
     * Goes through deleteItem, so it also logs the delete menu event. Only the first matching row
     * is removed.
     */
    public void removeTaskWithId(int taskId) {
        /**
         * Removes a task from the UI
         */
        for (int i = 0; i < items.size(); i++) {
            Task t = items.get(i).getTask();
            if (t.getId() == taskId) {
                deleteItem(i);
                break;
            }
        }
    }

    /**
     * Redraws every row when a drag begins.
     */
    @Override
    public void onItemDragStarted(int i) {
        notifyDataSetChanged();
    }

    /**
     * Finds where the task now falls in a fresh sorted read of the list, using the fragment's
     * selected date, and moves the row there. When the index is 0, the code also checks that the
     * task is in that result; if it is not, the row is removed instead of being moved to the top.
     */
    private void repositionTask(int oldPosition, Task task, boolean doReposition) {
        List<Task> allTasks = getTaskRepo().getAllTasksSorted(getSubTaskList(), AppPreferences.isSortCompleted(context), getReminderDate());
        int newIndex = Utils.indexOfTaskId(allTasks, task.getId());
        if (newIndex == 0) {
            if (!Utils.containsTaskId(allTasks, task.getId())) {
                removeTaskWithId(task.getId());
                return;
            }
        }
        moveItem(oldPosition, newIndex, doReposition);
    }

    /**
     * Moves a row through repeated adjacent swaps. Every step is bounds-checked before anything
     * changes, so a move that is out of range logs an error and leaves items untouched. Example:
     * moving from 1 to 3 swaps (1,2) then (2,3). The moved row ends at 3, the two rows it passed
     * shift up to 1 and 2, and positions 1, 2 and 3 are marked for saving.
     */
    private void moveItem(int fromPosition, int toPosition, boolean doReposition) {
        // Equal positions need no swaps, no redraw and no save.
        if (fromPosition == toPosition) return;
        int currentCount = items.size();

        // A forward move needs each i+1 to be below the row count; a backward move needs each i-1
        // to stay at or above 0.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                if ((i +1) >= currentCount) {
                    Log.e("appDragSwipeAdapter", String.format("Index out of bounds %s : %s : %s", currentCount, i, i + 1));
                    return;
                }
            }
        }else{
            for (int i = fromPosition; i > toPosition; i--) {
                if (i > currentCount || (i-1) < 0) {
                    Log.e("appDragSwipeAdapter", String.format("Index out of bounds %s : %s : %s", currentCount, i, i - 1));
                    return;
                }
            }
        }

        // Sort order 0 counts as manual order, and only then do the swaps carry priorities along.
        boolean isManualSort = getSubTaskList().getSortOrder() == 0;

        // With doReposition in manual order, swapPriorities runs on the same pair after each row
        // swap, and reorderTasks later saves those tasks.
        if (fromPosition < toPosition){
            for (int i = fromPosition; i <toPosition; i++) {
                this.items.swap(i, i + 1);
                // Both swapped positions are recorded. reorderTasks saves whatever tasks sit at
                // them when it runs.
                markMoved(i, i + 1);

                if (doReposition && isManualSort)
                    this.items.swapPriorities(i, i + 1);
            }
        }else{
            for (int i = fromPosition; i > toPosition; i--) {
                this.items.swap(i, i - 1);
                markMoved(i, i - 1);

                if (doReposition && isManualSort)
                    this.items.swapPriorities(i, i - 1);
            }
        }

        // Posts a full data change rather than move events, then schedules the save.
        notifyDataSetChanged();
        scheduleReorder();
    }

    /**
     * Posts the start of the reorder job to the current thread's looper with no delay, so it
     * begins only after the running callback returns. Handler() needs a thread that has a looper.
     */
    private void scheduleReorder() {
        new Handler().postDelayed(reorderJob::start, 0);
    }

    /**
     * Synchronized with the set swap in reorderTasks, so no mark is lost between reading the set
     * and replacing it.
     */
    private synchronized void markMoved(int first, int second) {
        selectedPositions.add(first);
        selectedPositions.add(second);
    }

    /**
     * Body of the reorder job. For sort order 5 it saves every row's task, walking from last to
     * first. For any other order it saves only the tasks at marked positions, in ascending
     * position. Sort orders 5 and 6 pass true as the second updateBulk argument.
     */
    private Void reorderTasks() {
        System.nanoTime();
        // Taken before saving, so moves made meanwhile stay for the next save.
        Set positions;
        synchronized (this) {
            positions = selectedPositions;
            selectedPositions = new HashSet();
        }
        int sortOrder = getSubTaskList().getSortOrder();
        List<Task> selectedTasks = new ArrayList<Task>();

        if (sortOrder == 5) {
            for (int i = items.size() - 1; i >= 0; i--) {
                selectedTasks.add(items.get(i).getTask());
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (positions.contains(i))
                    selectedTasks.add(items.get(i).getTask());
            }
        }

        // Marked positions at or past the current row count are skipped. When no task is left,
        // nothing is written.
        if (!selectedTasks.isEmpty()) {
            boolean incrementDate = sortOrder == 6 || sortOrder == 5;
            getTaskRepo().updateBulk(selectedTasks, incrementDate,true);
        }

        return null;
    }

    /**
     * Captures the row's task when the menu opens, so the chosen action applies to that task; the
     * position handed on is the one from that moment. The pin items are removed unless the list is
     * in manual order (sort order 0).
     */
    private void showItemMenu(View view, int position) {
        TaskItemList.TaskHolder tempHolder = items.get(position);
        Task tempTask = tempHolder == null ? null : tempHolder.getTask();

        PopupMenu menu = new PopupMenu(context, view, Gravity.TOP);
        menu.inflate(R.menu.menu_task);
        menu.setOnMenuItemClickListener(item -> onMenuItemSelected(tempTask, position, item));
        menu.setOnDismissListener(adapter::onMenuDismissed);

        if (getSubTaskList().getSortOrder() != 0) {
            Menu pMenu = menu.getMenu();
            pMenu.removeItem(R.id.edit_menu_pin_to_top);
            pMenu.removeItem(R.id.edit_menu_pin_to_bottom);
        }

        menu.show();
    }

    private void shareTask(Task task) {
        analytics.logEvent("menu_share_task", null);
        Utils.shareTask(context, getSubTaskList(), task);
    }

    /**
     * Starts the calendar intent only when one was built and the fragment is still attached to an
     * activity.
     */
    private void addToCalendar(Task task) {
        analytics.logEvent("menu_add_to_calendar", null);
        Intent intent = Utils.createCalendarIntent(task);
        Activity activity = fragment.getActivity();
        if (intent != null && activity != null) activity.startActivity(intent);
    }

    /**
     * Copies the task with its sub-tasks through the repositories and reports the copy to the
     * listener. It is flagged as a scheduled list when the current list is a calendar list, and
     * the last flag is false here, whereas the completion paths pass true.
     */
    private void duplicateTask(Task task) {
        analytics.logEvent("menu_duplicate_task", null);
        Task duplicated = Utils.copyTask(task, getTaskRepo(), getSubTaskRepo(), false);
        if (duplicated != null && listener != null) {
            SubTaskList list = getSubTaskList();
            boolean isScheduledList = list != null && list.isCalendarList();
            listener.onTaskScheduled(duplicated, isScheduledList, false);
        }
    }

    /**
     * Removes the row from the UI only; nothing here deletes the task from storage. position must
     * be a valid row index.
     */
    private void deleteItem(int position) {
        analytics.logEvent("menu_delete_task", null);
        this.items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Pins the task through moveItem with doReposition true, so in manual order the priorities
     * move with it and the change is saved.
     */
    private void moveToBottom(Task task) {
        analytics.logEvent("menu_move_to_bottom", null);
        if (task != null) moveItem(findPosition(task.getId()), items.size() - 1, true);
    }

    private void moveToTop(Task task) {
        analytics.logEvent("menu_move_to_top", null);
        if (task != null) moveItem(findPosition(task.getId()), 0, true);
    }

    /**
     * Deletes the sub-tasks that the repository returns for the task with true as the second
     * argument. It then reloads and repositions the row so that it shows the sub-tasks that
     * remain.
     */
    private void deleteCompletedSubTasks(Task task) {
        analytics.logEvent("menu_remove_completed", null);
        if (task != null) {
            List<SubTask> toDelete = getSubTaskRepo().getAllByTask(task, true);
            getSubTaskRepo().deleteBulk(toDelete,false);
            removeTaskById(task.getId(), true);
        }
    }

    /**
     * Flips the highlight, saves it and redraws the row. In a filtered list the row is then
     * removed if its new state fails the filter: it goes when it becomes highlighted under filter
     * value 0, or becomes unhighlighted under filter value 1. Any other filter value keeps the
     * row.
     */
    private void toggleHighlight(Task task) {
        analytics.logEvent("menu_toggle_highlight", null);

        if (task != null) {
            boolean isHighlight = task.isHighlight();
            task.setHighlight(!isHighlight);
            getTaskRepo().update(task, true);

            int index = findPosition(task.getId());
            notifyItemChanged(index);

            SubTaskList sl = getSubTaskList();
            if (sl == null || !sl.isFilteredList()) return;

            boolean delete = false;

            if (!isHighlight && sl.getFilterHighlight() == 0) {
                delete = true;
            } else if (isHighlight && sl.getFilterHighlight() == 1) {
                delete = true;
            }

            if (delete) deleteItem(index);
        }
    }

    /**
     * Returning true reports the icon's long press as handled.
     */
    private static boolean consumeLongClick(View view) {
        return true;
    }

    /**
     * Gives a 10 ms vibration on touch down when the preference is on. It returns false, so the
     * touch still goes on to other handlers.
     */
    private boolean onVibrateTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && AppPreferences.isVibrateUi(context)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(ServiceNames.VIBRATION);
            vibrator.vibrate(10);
        }
        return false;
    }


    /**
     * Host callbacks for outcomes the adapter does not handle itself: refreshes, completions, new
     * copies to schedule, editor launches, move requests, and rows removed by delete or swipe.
     */
    public interface TaskActionListener {
        void onListRefreshed();

        void onTaskCompleted(Task task, int position);

        void onTaskScheduled(Task task, boolean scheduleParent, boolean duplicateRepeating);

        void onDataChanged();

        void onTaskSelected(Task task);

        void onTaskMoved(Task task, int position);
    }


    /**
     * View type 0 gets a header. Any other type gets a task row whose layout follows the list view
     * mode preference: 1 gives the compact row, 2 the large sub-task row, and anything else the
     * standard row.
     */
    @Override
    public AbstractDraggableSwipeableItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.header_main, parent, false);
            return new HeaderViewHolder(view);
        }

        int rowStyle = AppPreferences.getListViewMode(context);

        int mainLayout = R.layout.item_task;
        if (rowStyle == 1) {
            mainLayout = R.layout.item_task_compact;
        } else if (rowStyle == 2) {
            mainLayout = R.layout.item_task_large_subs;
        }

        View mainView = inflater.inflate(mainLayout, parent, false);
        return new  TaskViewHolder(mainView, inflater);
    }

    /**
     * Swipe reaction. It returns 0 when swipe-to-delete is off, when the touch lands in the touch
     * zone that onCheckCanStartDrag uses for drags, or for a header row. Any other task row gets
     * the fixed value 8194.
     */
    public int resolveMovementFlags(AbstractDraggableSwipeableItemViewHolder holder, int position, int viewX, int viewY) {
        if (AppPreferences.isSwipeToDeleteEnabled(context)) {
            if (isInTouchZone(holder, position, viewX, viewY)) return 0;

            int type = holder.getItemViewType();
            if (type == 0) return 0;

            return 8194;
        } else {
            return 0;
        }

    }

    /**
     * Any drop target is accepted.
     */
    @Override
    public boolean onCheckCanDrop(int from, int to) {
        return true;
    }

    /**
     * A header row binds only its header value.
     */
    private void bindHeader(HeaderViewHolder holder, int position) {
        TaskItemList.TaskHolder tempHolder = items.get(position);
        holder.bind(tempHolder.getHeader());
    }

    /**
     * Sets every listener on each bind, because holders are reused, then binds the task with its
     * owning list from subTaskListsById and its tags. Binding is skipped when the row or the list
     * is missing. The checkbox lambda captures the position at bind time, but onCheckClick looks
     * the row up by the live adapter position.
     */
    private void bindTaskRow(TaskViewHolder holder, int position) {
        TaskItemList.TaskHolder row = items.get(position);

        if (row == null) return;

        SubTaskList tempList = getSubTaskList();
        if (tempList == null) return;

        holder.layoutMode =tempList.getSortOrder();

        // Long presses on the container, the title and the notes all open the same item menu, and
        // plain clicks on them all open the editor.
        holder.container.setOnLongClickListener(view -> onTitleLongClick(holder, view));
        holder.titleText.setOnLongClickListener(view -> onDetailLongClick(holder, view));
        holder.notesText.setOnLongClickListener(view -> onTagLongClick(holder, view));

        holder.container.setOnClickListener(view -> onTitleClick(holder, view));
        holder.titleText.setOnClickListener(view ->onDetailClick(holder, view));
        holder.notesText.setOnClickListener(view ->onTagClick(holder, view));

        holder.checkBox.setOnClickListener(view -> onCheckClick(holder, position, view));

        holder.icon.setOnTouchListener((view, event) -> onVibrateTouch(view, event));
        holder.icon.setOnLongClickListener(view -> consumeLongClick(view));

        holder.expandIcon.setOnClickListener(view -> onExpandClick(holder, view));

        holder.bindTask(context, row.getSubTasks(), row.getTask(), (SubTaskList) subTaskListsById.get(row.getTask().getSubTaskListId()), tempList.isFilteredList(), this, row.getTags(), position, helper);
    }

    /**
     * Flips the stored expanded flag from the holder's current state, saves it and redraws the
     * row. The analytics event carries the new value.
     */
    private void onExpandClick(TaskViewHolder holder, View view){
        int position = holder.getAdapterPosition();
        TaskItemList.TaskHolder row = items.get(position);
        Task task = row.getTask();

        boolean isExpanded =!holder.subTasksExpanded;
        task.setSubTasksExpanded(isExpanded);
        getTaskRepo().update(task, true);
        notifyItemChanged(position);

        Bundle bundle = new Bundle();
        bundle.putBoolean("value", isExpanded);
        analytics.logEvent("task_expand_collapse", bundle);
    }

    /**
     * Handles the row checkbox. It uses the live adapter position and ignores a holder with a
     * negative position. The new state is saved first. The row is repositioned only when the
     * task's owning list is known, that list names no existing nominated list, and the current
     * list does not hide completed tasks.
     */
    private void onCheckClick(TaskViewHolder holder, int position, View view) {
        boolean isComplete = holder.checkBox.isChecked();

        int index = holder.getAdapterPosition();
        if (index >= 0) {
            TaskItemList.TaskHolder row = items.get(index);
            Task task = row.getTask();

            task.setCompleted(isComplete);
            getTaskRepo().update(task, true);

            SubTaskList sl = (SubTaskList) subTaskListsById.get(task.getSubTaskListId());
            SubTaskList nominatedList = null;

            if (sl != null) {
                nominatedList = getSubTaskListRepo().getBySubTaskListId(sl.getNominatedSubTaskListId());
                if (nominatedList == null && !getSubTaskList().getHideCompleted()) {
                    repositionTask(index, task, false);
                }
            }
            // Sub-tasks shown in the row follow the parent's new state.
            SubTaskAdapter adapter = holder.getSubTaskAdapter();
            if (adapter != null) {
                adapter.setAllComplete(isComplete);
            }
            analytics.logEvent("task_completed_from_list", null);

            // When a task is completed and duplicate-on-complete is on, the next repeat is created
            // and handed to the listener with the last flag set to true.
            if (AppPreferences.isDuplicateOnComplete(context) && isComplete) {
                Task duplicated = Utils.createNextRepeat(task, getTaskRepo(), getSubTaskRepo());
                if (duplicated != null && listener != null) {
                    SubTaskList subList = getSubTaskList();
                    boolean isScheduledList = subList != null && subList.isCalendarList();
                    listener.onTaskScheduled(duplicated, isScheduledList, true);
                }
            }

            // Only on completion: the task's notification is cleared if the preference says so,
            // and a repeating reminder is advanced when reminders are not auto-incremented.
            if (isComplete) {
                if (AppPreferences.isCompleteClearsNotification(context))
                    NotificationHelper.cancelTask(context, task, getTaskRepo());
                if (!AppPreferences.isAutoIncrementReminder(context))
                    AlarmScheduler.advanceRepeatingReminder(context, getTaskRepo(), task);
            }

            if (listener != null) listener.onTaskCompleted(task, index);
            // Rebinds the holder using the bind-time position that the click lambda captured.
            holder.bindTask(context, row.getSubTasks(),task, sl, getSubTaskList().isFilteredList(), this, row.getTags(), position, helper);
        }
    }

    private void onTagClick(TaskViewHolder holder, View view) {
        openTaskEditor(holder);
    }

    private void onDetailClick(TaskViewHolder holder, View view) {
        openTaskEditor(holder);
    }

    private void onTitleClick(TaskViewHolder holder, View view) {
        openTaskEditor(holder);
    }

    private boolean onTagLongClick(TaskViewHolder holder, View view) {
        showItemMenu(view, holder.getAdapterPosition());
        return true;
    }

    private boolean onDetailLongClick(TaskViewHolder holder, View view) {
        showItemMenu(view, holder.getAdapterPosition());
        return true;
    }

    private boolean onTitleLongClick(TaskViewHolder holder, View view) {
        showItemMenu(view, holder.getAdapterPosition());
        return true;
    }

    /**
     * Opens NewTaskActivity for a result with request code 2, passing the task and list ids.
     * onDataChanged is called right after the launch, not when the editor returns. Nothing happens
     * for a holder with a negative position or a fragment with no activity.
     */
    private void openTaskEditor(TaskViewHolder holder){
        Intent intent = new Intent(context, NewTaskActivity.class);

        int position = holder.getAdapterPosition();
        if (position >= 0) {
            Task task = items.get(position).getTask();

            intent.putExtra("task_id", task.getId());
            intent.putExtra("sub_task_list_id", task.getSubTaskListId());

            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.startActivityForResult(intent, 2);
                if (listener != null) listener.onDataChanged();
            }
        }
    }

    /**
     * Only task rows (type 1) with a visible icon have a touch zone. x must lie between the icon's
     * left edge and the right edge of the container, or of the icon itself in a right-to-left
     * layout; y must lie between the icon's top and bottom. Example: in a left-to-right layout
     * with icon left 16, top 20, bottom 70 and container right 1080, a touch at (40, 50) is inside
     * and one at (40, 90) is not.
     */
    public boolean isInTouchZone(AbstractDraggableSwipeableItemViewHolder viewHolder, int action, int x, int y) {
        int type = viewHolder.getItemViewType();
        boolean withinX = false;
        boolean withinY = false;

        if (type == 1) {
            TaskViewHolder holder = (TaskViewHolder) viewHolder;

            if (holder.icon.getVisibility() == View.GONE) {
                return false;
            }

            boolean isRtl = Utils.isRtl(context);
            View containerView = isRtl ? holder.icon : holder.container;
            int containerEnd = containerView.getRight();
            int checkStart = holder.icon.getLeft();
            int checkTop = holder.icon.getTop();
            int checkBottom = holder.icon.getBottom();

            withinX = (x >= checkStart && x <= containerEnd);
            withinY = (y >= checkTop && y <= checkBottom);
        }

        return withinX && withinY;
    }

    /**
     * Supplies no draggable range.
     */
    public ItemDraggableRange getDragHelper(AbstractDraggableSwipeableItemViewHolder holder, int action) {
        return null;
    }

    /**
     * Swipe result that removes the swiped row. The task is captured when the action is built,
     * before the row is removed, so it can still be reported after the row is gone.
     */
    private static class TaskSwipeAction extends SwipeResultActionRemoveItem {
        private final Task task;
        private final int position;
        private TaskListAdapter adapter;

        TaskSwipeAction(TaskListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
            this.task = adapter.items.get(position).getTask();
        }

        /**
         * Drops the adapter reference. onSlideAnimationEnd dereferences that reference, so it must
         * run before this cleanup.
         */
        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }

        /**
         * Removes the row from the UI only; the listener decides what happens to the task.
         */
        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
        }

        /**
         * Reports the task and the position it was removed from through onTaskMoved.
         */
        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            if (adapter.listener != null) {
                adapter.listener.onTaskMoved(task, position);
            }
        }
    }

    /**
     * States 1 and 3 pick the left and right swipe backgrounds. Any other state sets resource 0,
     * which clears the background.
     */
    public void applyDragBackground(AbstractDraggableSwipeableItemViewHolder viewHolder, int action, int state) {
        int bg = 0;
        if (state == 1) {
            bg = R.drawable.bg_swipe_left;
        } else if (state == 3) {
            bg = R.drawable.bg_swipe_right;
        }
        viewHolder.itemView.setBackgroundResource(bg);
    }

    /**
     * Swipe results 2 and 4 remove the row, and any other result returns null. The second argument
     * is used as the row position.
     */
    public SwipeResultAction buildSwipeAction(AbstractDraggableSwipeableItemViewHolder holder, int action, int knownType) {
        if (knownType == 2 || knownType == 4) {
            return new TaskSwipeAction(this, action);
        }else{
            return null;
        }
    }

    /**
     * Returns the row index of the task id, searched over the holder rows.
     */
    public int findPosition(int id) {
        return Utils.indexOfWrappedTaskId(items.getRows(), id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the row's stable id, or -1 for a null row.
     */
    @Override
    public long getItemId(int i) {
        TaskItemList.TaskHolder row = items.get(i);
        return row == null ? -1 : row.getId();
    }

    public List getItems() {
        return items.getItems();
    }

    /**
     * Returns the row's own type, so position must hold a row.
     */
    @Override
    public int getItemViewType(int position) {
        TaskItemList.TaskHolder row = items.get(position);
        return row.getType();
    }

    /**
     * Acts on the task captured when the menu opened and always returns false. Delete removes the
     * row from the UI and reports it through onTaskMoved, and move hands the task to
     * onTaskSelected. Both call the listener directly, so a listener must be set before the menu
     * is used.
     */
    private boolean onMenuItemSelected(Task task, int position, MenuItem item) {
        if (task == null) return false;

        int i = item.getItemId();
        if (i == R.id.edit_add_to_calendar) {
            addToCalendar(task);
        } else if (i == R.id.edit_menu_delete) {
            deleteItem(position);
            adapter.listener.onTaskMoved(task, position);
        } else if (i == R.id.edit_menu_duplicate) {
            duplicateTask(task);
        } else if (i == R.id.edit_menu_share) {
            shareTask(task);
        } else if (i == R.id.edit_menu_move) {
            analytics.logEvent("menu_move_task", null);
            adapter.listener.onTaskSelected(task);
        } else if (i == R.id.edit_menu_highlight_unhighlight) {
            toggleHighlight(task);
        } else if (i == R.id.edit_menu_remove_completed) {
            deleteCompletedSubTasks(task);
        } else if (i == R.id.edit_menu_pin_to_top) {
            moveToTop(task);
        } else if (i == R.id.edit_menu_pin_to_bottom) {
            moveToBottom(task);
        }
        return false;
    }

    private void onMenuDismissed(PopupMenu popupMenu) {
    }

    /**
     * Returns the fragment's selected calendar date, or null without a fragment. loadTasks uses it
     * for its date filter, and the other sorted reads pass it to the repository.
     */
    private Date getReminderDate() {
        if (fragment != null) {
            return fragment.getSelectedDate();
        }
        return null;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int action) {
        return getDragHelper((AbstractDraggableSwipeableItemViewHolder) holder, action);
    }

    /**
     * Dispatches on view type; any type other than 0 and 1 is left unbound.
     */
    public void bindViewHolder(AbstractDraggableSwipeableItemViewHolder holder, int position) {
        int holderType = holder.getItemViewType();
        if (holderType == 0) {
            bindHeader((HeaderViewHolder) holder, position);
        } else if (holderType == 1) {
            bindTaskRow((TaskViewHolder) holder, position);
        }
    }

    /**
     * Handles a completion change coming from a sub-task row. It acts only when the task's stored
     * flag differs from the new one, so a repeated event is ignored. It saves the task and tells
     * the listener. Like onCheckClick it may reposition the row, but it checks the owning list's
     * hide-completed flag. On completion it clears notifications and advances reminders, then
     * reloads and repositions the row again through removeTaskById.
     */
    @Override
    public void onSubTaskChecked(boolean checked, Task task) {
        if (task != null && task.getComplete() != checked) {
            int index = findPosition(task.getId());
            task.setCompleted(checked);
            getTaskRepo().update(task, true);

            if (listener != null) {
                listener.onTaskCompleted(task, index);
            }

            SubTaskList sl = (SubTaskList) subTaskListsById.get(task.getSubTaskListId());

            if (sl != null) {
                SubTaskList nominatedList = getSubTaskListRepo().getBySubTaskListId(sl.getNominatedSubTaskListId());
                if (nominatedList == null && !sl.getHideCompleted()) {
                    repositionTask(index, task, false);
                }
            }

            if (checked) {
                if (AppPreferences.isCompleteClearsNotification(context))
                    NotificationHelper.cancelTask(context, task, getTaskRepo());
                if (!AppPreferences.isAutoIncrementReminder(context))
                    AlarmScheduler.advanceRepeatingReminder(context, getTaskRepo(), task);
            }
            removeTaskById(task.getId(), true);

            // Inside the change check. It runs when the task was just completed and the setting is on.
            if (AppPreferences.isDuplicateOnComplete(context) && checked) {
                Task duplicated = Utils.createNextRepeat(task, getTaskRepo(), getSubTaskRepo());
                if (duplicated != null && listener != null) {
                    SubTaskList subList = getSubTaskList();
                    boolean isScheduledList = subList != null && subList.isCalendarList();
                    listener.onTaskScheduled(duplicated, isScheduledList, true);
                }
            }
        }

    }

    /**
     * User drags go through moveItem with doReposition true, so every step is marked and then
     * saved.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        moveItem(fromPosition, toPosition, true);
    }

    /**
     * Redraws every row after a drag ends; the moves during the drag already scheduled the save.
     */
    @Override
    public void onItemDragFinished(int position, int count, boolean didMove) {
        notifyDataSetChanged();
    }

    /**
     * Called from onSwipeItemStarted; redraws every row.
     */
    public void onItemRecycled(AbstractDraggableSwipeableItemViewHolder holder, int action) {
        notifyDataSetChanged();
    }

    public void setListener(TaskActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int action, int viewX, int viewY) {
        return resolveMovementFlags((AbstractDraggableSwipeableItemViewHolder) holder, action, viewX, viewY);
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int action, int state) {
        applyDragBackground((AbstractDraggableSwipeableItemViewHolder) holder, action, state);
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int action) {
        onItemRecycled((AbstractDraggableSwipeableItemViewHolder) holder, action);
    }

    /**
     * Every holder that onCreateViewHolder makes is of this type, so the cast holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AbstractDraggableSwipeableItemViewHolder) holder, position);
    }

    /**
     * A drag starts only from the touch zone.
     */
    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int action, int touchx, int touchY) {
        boolean outcome = isInTouchZone((AbstractDraggableSwipeableItemViewHolder) holder, action, touchx, touchY);
        return outcome;
    }

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int action, int swipeDir) {
        return buildSwipeAction((AbstractDraggableSwipeableItemViewHolder) holder, action, swipeDir);
    }

    /**
     * Filters rows by text, and val must not be null. A non-empty value moves non-matching rows
     * into a temporary list and puts back earlier hidden rows that now match. An empty value
     * restores every hidden row.
     */
    public void filterItems(String val) {
        List tempHiddenItems;
        if (!val.isEmpty()) {
            tempHiddenItems = new ArrayList();
            // Walks from the end, so removing row i does not shift rows not yet checked. With 4
            // rows, for example, removing row 3 leaves rows 0 to 2 where they were.
            for (int i = items.size() - 1; i >= 0; i--) {
                TaskItemList.TaskHolder holder = items.get(i);
                if (!holder.matches(val)) {
                    tempHiddenItems.add(holder);
                    items.remove(i);
                    notifyItemRemoved(i);
                }
            }

            List tempTaskItems = new ArrayList();
            List allTasks = getTaskRepo().getAllTasksSorted(getSubTaskList(), AppPreferences.isSortCompleted(context), getReminderDate());

            // Ids of rows not shown right now, hidden by the previous or the current filter. They
            // are left out when computing an insert index, so the index counts only rows that are
            // actually shown. A row put back is dropped from them.
            List allIds = new ArrayList();

            for(TaskItemList.TaskHolder holder : (List<TaskItemList.TaskHolder>)this.hiddenItems) {
                allIds.add(holder.getTask().getId());
            }
            for(TaskItemList.TaskHolder holder : (List<TaskItemList.TaskHolder>)tempHiddenItems) {
                allIds.add(holder.getTask().getId());
            }

            // Only rows hidden before this call are checked for re-entry, since the rows just
            // hidden have already failed val.
            for(TaskItemList.TaskHolder holder : (List<TaskItemList.TaskHolder>)this.hiddenItems) {
                if (holder.matches(val)) {
                    int newIndex = Utils.indexOfTaskIdExcluding(allTasks, holder.getTask().getId(), allIds);
                    // insertItem also tells the fragment about each row that comes back.
                    insertItem(holder, newIndex);
                    allIds.remove(Integer.valueOf(holder.getTask().getId()));
                    tempTaskItems.add(holder);
                }
            }

            // Newly hidden rows join the hidden list, and the rows put back leave it.
            this.hiddenItems.addAll(tempHiddenItems);
            this.hiddenItems.removeAll(tempTaskItems);
            return;
        } else {

            List allTasks = getTaskRepo().getAllTasksSorted(getSubTaskList(), AppPreferences.isSortCompleted(context), getReminderDate());

            // Restores hidden rows one at a time from the head. The excluded ids are rebuilt from
            // the rows still hidden, including the one being inserted, so each index counts only
            // rows already shown. insertTask builds a fresh row from the task, so its sub-tasks
            // and tags are read again and the fragment's insert callback is not made.
            while(!this.hiddenItems.isEmpty()) {
                TaskItemList.TaskHolder tempHolder = (TaskItemList.TaskHolder)this.hiddenItems.get(0);

                List allIds = new ArrayList();

                for(TaskItemList.TaskHolder holder : (List<TaskItemList.TaskHolder>)this.hiddenItems) {
                    allIds.add(holder.getTask().getId());
                }

                int index = Utils.indexOfTaskIdExcluding(allTasks, tempHolder.getTask().getId(), allIds);
                insertTask(tempHolder.getTask(), index);
                if (!this.hiddenItems.isEmpty()) {
                    this.hiddenItems.remove(0);
                }
            }
            this.hiddenItems.clear();
            return;
        }
    }


}
