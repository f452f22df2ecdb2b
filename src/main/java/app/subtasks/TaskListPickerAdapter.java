/*
 * Lists task lists for picking, optionally topped by a synthetic all-lists entry, and reports a
 * tapped row to a click listener. The constructor fills the list once from the repository
 * according to mode. Each row gets its title and an icon chosen by the list's kind and tinted with
 * the list's color.
 */
package app.subtasks;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;

import java.util.ArrayList;
import java.util.List;

import app.attrs.TaskListClickListener;

public class TaskListPickerAdapter extends RecyclerView.Adapter {
    private final Context context;
    private TaskListClickListener listener;
    private final List taskLists;

    /**
     * mode 0 adds the lists by priority, 1 adds those from getAllByPriorityButFiltered(false), 2
     * adds those from getAllFiltered, and any other value adds nothing beyond the optional
     * all-lists entry.
     */
    public TaskListPickerAdapter(Context context, boolean includeAllLists, int mode) {
        this.context = context;
        TaskListRepo repo = new TaskListRepo(context);
        this.taskLists = new ArrayList<>();
        if (includeAllLists) {
            // The all-lists entry uses id -1, which bind recognises to give it the list icon, and
            // it always sits at position 0.
            this.taskLists.add(new TaskList(context.getString(R.string.all_lists), -1L, ContextCompat.getColor(context, R.color.shared_accent), 0));
        }

        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                this.taskLists.addAll(repo.getAllFiltered());
            }
        } else if (mode == 1) {
            this.taskLists.addAll(repo.getAllByPriorityButFiltered(false));
        } else {
            this.taskLists.addAll(repo.getAllByPriority());
        }

    }

    @Override
    public int getItemCount() {
        return this.taskLists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((TaskListPickerAdapter.TaskListViewHolder) holder, position);
    }

    public void bindItem(TaskListPickerAdapter.TaskListViewHolder holder, int position) {
        TaskList taskList = (TaskList) this.taskLists.get(position);
        // The listener is read at bind time, so it must be set before rows bind for their clicks
        // to reach it.
        holder.bind(taskList, this.context, this.listener);
    }

    @Override
    public TaskListPickerAdapter.TaskListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context parentContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parentContext);
        View view = inflater.inflate(R.layout.task_list_picker_row, parent, false);
        return new TaskListPickerAdapter.TaskListViewHolder(view);
    }

    public void setClickListener(TaskListClickListener listener) {
        this.listener = listener;
    }

    static class TaskListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;
        private final TextView titleView;

        TaskListViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.list_icon);
            this.titleView = (TextView) view.findViewById(R.id.title);
        }

        private static void onItemClicked(TaskListClickListener listener, TaskList taskList, View view) {
            listener.onTaskListClicked(taskList);
        }

        void bind(TaskList taskList, Context context, TaskListClickListener listener) {
            Drawable icon;
            // Order matters: a filtered list gets the filter icon and a shared one gets the share
            // icon even if its id were -1, and only the lists left after those checks are tested
            // by id.
            if (taskList.isFilteredList()) {
                icon = ContextCompat.getDrawable(context, R.drawable.ic_filter);
            } else if (taskList.isShared()) {
                icon = ContextCompat.getDrawable(context, R.drawable.ic_share);
            } else if (taskList.getTaskListId() == -1L) {
                icon = ContextCompat.getDrawable(context, R.drawable.ic_format_list_bulleted);
            } else {
                icon = ContextCompat.getDrawable(context, R.drawable.ic_circle);
            }

            // When the drawable lookup returns null, the image view keeps whatever it showed
            // before, which in a recycled row is the previous list's icon.
            if (icon != null) {
                // mutate() gives this row its own drawable state, so the color filter does not
                // tint other uses of the same icon; SRC_ATOP colors only the icon's drawn pixels.
                icon.mutate().setColorFilter(taskList.getColor(), PorterDuff.Mode.SRC_ATOP);
                this.iconView.setImageDrawable(icon);
            }

            this.titleView.setText(taskList.getTitle());
            this.itemView.setOnClickListener((view) -> {
                onItemClicked(listener, taskList, view);
            });
        }
    }
}
