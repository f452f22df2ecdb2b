package com.calsato.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.activities.MainActivity;
import com.calsato.android.database.Task;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

import java.util.Date;

import app.dialogs.SubTaskListPickerDialogFragment;
import app.subtasks.TaskListAdapter;

/**
 * One tab of the main screen: the tasks of one sub task list, in a TaskListAdapter whose rows can
 * be swiped away and dragged by their handle. What the rows report goes on to MainActivity.
 */
public class SubTaskListFragment extends Fragment implements TaskListAdapter.TaskActionListener {

    private TaskListAdapter adapter;
    private RecyclerView recyclerView;

    public static SubTaskListFragment newInstance(long subTaskListId) {
        SubTaskListFragment fragment = new SubTaskListFragment();
        Bundle args = new Bundle();
        args.putLong("sub_task_list_id", subTaskListId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_task_list, container, false);
        adapter = new TaskListAdapter(requireActivity(), getSubTaskListId(), this);
        adapter.setListener(this);

        RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        RecyclerViewSwipeManager swipeManager = new RecyclerViewSwipeManager();
        recyclerView = view.findViewById(R.id.task_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(swipeManager.createWrappedAdapter(dragDropManager.createWrappedAdapter(adapter)));
        recyclerView.setItemAnimator(new SwipeDismissItemAnimator());
        swipeManager.attachRecyclerView(recyclerView);
        dragDropManager.attachRecyclerView(recyclerView);
        return view;
    }

    public long getSubTaskListId() {
        return requireArguments().getLong("sub_task_list_id", -1);
    }

    public TaskListAdapter getTaskAdapter() {
        return adapter;
    }

    /**
     * The day picked in a calendar list. This screen shows no calendar, so there is none.
     */
    public Date getSelectedDate() {
        return null;
    }

    /**
     * A row put in at the top is scrolled into view.
     */
    public void onItemInserted(int position) {
        if (position == 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Reloads the rows from the database. Before the view exists there are no rows to reload.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public int indexOfTask(int taskId) {
        return adapter.findPosition(taskId);
    }

    public void removeTask(int taskId) {
        adapter.removeTaskWithId(taskId);
    }

    /**
     * Reads the task again from the database and moves its row to its sorted place.
     */
    public void updateTaskCompletion(int taskId, boolean doReposition) {
        adapter.removeTaskById(taskId, doReposition);
    }

    public void addTaskAt(Task task, int position) {
        adapter.insertTask(task, position);
    }

    public void filterTasks(String text) {
        adapter.filterItems(text);
    }

    private MainActivity getMain() {
        return (MainActivity) requireActivity();
    }

    @Override
    public void onListRefreshed() {
    }

    @Override
    public void onTaskCompleted(Task task, int position) {
        getMain().onTaskChecked(task, position);
    }

    @Override
    public void onTaskScheduled(Task task, boolean scheduleParent, boolean duplicateRepeating) {
        getMain().onTaskEdited(task);
    }

    @Override
    public void onDataChanged() {
    }

    /**
     * "Move" in a row's menu: the picker hands the chosen list to MainActivity.
     */
    @Override
    public void onTaskSelected(Task task) {
        SubTaskListPickerDialogFragment.newInstance(task).show(getParentFragmentManager(), "move_task");
    }

    @Override
    public void onTaskMoved(Task task, int position) {
        getMain().deleteTask(task, position);
    }
}
