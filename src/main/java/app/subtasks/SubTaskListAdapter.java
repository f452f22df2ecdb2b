/*
 * Builds a selectable list of sub-task lists for a RecyclerView, deciding once in the constructor
 * which lists to show from the repositories and the given task. Each row shows a title and a color
 * circle, checked when its id equals the selected id, and a tap passes that row's list to the
 * action listener. The constructor also records whether a task with tags met a shared list, which
 * hasTagMatch reports later.
 */
package app.subtasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.circlecolorview.ColorCircleView;
import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.attrs.SubTaskActionListener;

public class SubTaskListAdapter extends RecyclerView.Adapter {
    private SubTaskActionListener clickListener;
    private final List subTasks = new ArrayList<>();
    private final long selectedId;
    /**
     * Stays false unless the last constructor branch finds a shared child list while the task has
     * tags.
     */
    private boolean hasTagMatch = false;

    public SubTaskListAdapter(Context context, long selectedId, int taskId, boolean showAllLists) {
        TaskListRepo taskListRepo = new TaskListRepo(context);
        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(context);
        TaskRepo taskRepo = new TaskRepo(context);

        this.selectedId = selectedId;
        // With every list shown, the children of each task list are gathered in priority order
        // through the no-calendar query, and hasTagMatch is not touched.
        if (showAllLists) {
            List<TaskList> taskLists = taskListRepo.getAllByPriority();

            for (TaskList taskList : taskLists) {
                List children = subTaskListRepo.getByParentTaskListIdNoCalendar(taskList.getTaskListId());
                this.subTasks.addAll(children);
            }
        } else {
            SubTaskList selectedList = subTaskListRepo.getBySubTaskListId(selectedId);
            Task task = taskRepo.getById(taskId);
            // A shared selection that is not deleted limits the choice to its siblings under the
            // same parent. Otherwise a shared task offers only its selected list and the list
            // found through getDeletedSubListId, each only if found, and the latter only when it
            // is not deleted.
            if (selectedList != null && selectedList.isShared() && !selectedList.isDeleted()) {
                List siblings = subTaskListRepo.getByParentTaskListId(selectedList.getParentTaskListId());
                this.subTasks.addAll(siblings);
            } else if (task != null && task.isShared()) {
                if (selectedList != null) {
                    this.subTasks.add(selectedList);
                }
                SubTaskList deletedList = subTaskListRepo.getBySubTaskListId(task.getDeletedSubListId());
                if (deletedList != null && !deletedList.isDeleted()) {
                    this.subTasks.add(deletedList);
                }
            } else {
                // The fallback takes the children of the filtered task lists; the break below ends
                // only the scan of the current parent's children, so later parents are still
                // added.
                List<TaskList> taskLists = taskListRepo.getAllByPriorityButFiltered(true);

                for (TaskList taskList : taskLists) {
                    List children = subTaskListRepo.getByParentTaskListId(taskList.getTaskListId());
                    this.subTasks.addAll(children);
                    Iterator iterator = children.iterator();

                    while (iterator.hasNext()) {
                        SubTaskList child = (SubTaskList) iterator.next();
                        if (task != null && !task.getTags().isEmpty() && child.isShared()) {
                            this.hasTagMatch = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.subTasks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((SubTaskListAdapter.SubTaskViewHolder) holder, position);
    }

    public void bindItem(SubTaskListAdapter.SubTaskViewHolder viewHolder, int position) {
        SubTaskList subTask = (SubTaskList) this.subTasks.get(position);
        // The listener is captured per row here, so setClickListener has to run before rows bind
        // for their clicks to reach it.
        viewHolder.bind(subTask, subTask.getSubTaskListId() == this.selectedId, this.clickListener);
    }

    @Override
    public SubTaskListAdapter.SubTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sub_task_list_row, parent, false);
        // Inflating with the parent but without attaching gives the row the parent's layout
        // params, and RecyclerView adds the row itself.
        return new SubTaskListAdapter.SubTaskViewHolder(view);
    }

    public void setClickListener(SubTaskActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public boolean hasTagMatch() {
        return this.hasTagMatch;
    }

    static class SubTaskViewHolder extends RecyclerView.ViewHolder {
        final ColorCircleView colorView;
        public final TextView titleView;

        SubTaskViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.colorView = (ColorCircleView) view.findViewById(R.id.color_circle);
        }

        private static void onItemClicked(SubTaskActionListener listener, SubTaskList subTaskList, View view) {
            listener.onSubTaskLongClicked(subTaskList);
        }

        void bind(SubTaskList subTaskList, boolean checked, SubTaskActionListener listener) {
            this.titleView.setText(subTaskList.getTitle());
            this.colorView.setColors(subTaskList.getColor(), subTaskList.getColorDark());
            this.colorView.setChecked(checked);
            // Each bind replaces the row's click handler, so a recycled row reports its newest
            // list, through onSubTaskLongClicked.
            this.itemView.setOnClickListener((view) -> {
                onItemClicked(listener, subTaskList, view);
            });
        }
    }
}
