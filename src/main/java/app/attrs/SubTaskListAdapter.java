/*
 * Shows sub-task lists as tiles in a RecyclerView, each with a tinted icon and a title, and
 * forwards a tap on a tile to a SubTaskClickListener. The constructor reads every entry from the
 * repositories once, so the adapter holds a fixed snapshot that later database changes do not
 * reach. The optional all-lists entry comes first, then each parent task list's sub-task lists, in
 * the order the task-list repository returns the parents. setClickListener has to be called before
 * rows are bound, because each bind captures the listener current at that moment.
 */
package app.attrs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;

import java.util.ArrayList;
import java.util.List;

public class SubTaskListAdapter extends RecyclerView.Adapter<SubTaskListAdapter.SubTaskListViewHolder> {

    /**
     * Raw list whose entries are all SubTaskList objects; bindItem casts them back.
     */
    private final List subTaskLists;
    private SubTaskClickListener clickListener;
    private final Context context;

    public SubTaskListAdapter(Context context, boolean showAllOption) {
        this.context = context;
        TaskListRepo taskListRepo = new TaskListRepo(context);
        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(context);

        subTaskLists = new ArrayList<>();
        // The pseudo entry's id of -1 is what bind() later tests to give it the bulleted-list
        // icon.
        if (showAllOption) {
            // Pseudo-list with id -1, placed before the real sub-task lists
            SubTaskList allOption = new SubTaskList(-1L, context.getString(R.string.all_lists),
                    ContextCompat.getColor(context, R.color.shared_accent), 0);
            allOption.setSubTaskListId(-1L);
            subTaskLists.add(allOption);
        }

        List<TaskList> taskLists = taskListRepo.getAllByPriorityButFiltered(false);
        for (TaskList taskList : taskLists) {
            subTaskLists.addAll(subTaskListRepo.getByParentTaskListIdNoCalendar(taskList.getTaskListId()));
        }
    }

    @Override
    public int getItemCount() {
        return subTaskLists.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SubTaskListViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(@NonNull SubTaskListViewHolder holder, int position) {
        SubTaskList subTaskList = (SubTaskList) subTaskLists.get(position);
        holder.bind(subTaskList, context, clickListener);
    }

    @NonNull
    @Override
    public SubTaskListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subtasklist_tile_option, parent, false);
        return new SubTaskListViewHolder(view);
    }

    public void setClickListener(SubTaskClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class SubTaskListViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView title;

        SubTaskListViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.icon);
            this.title = itemView.findViewById(R.id.Title);
        }

        void bind(SubTaskList subTaskList, Context context, SubTaskClickListener clickListener) {
            Drawable drawable;

            // The checks run in this order, so a list that is both filtered and shared shows the
            // filter icon.
            if (subTaskList.isFilteredList()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_filter);
            } else if (subTaskList.isShared()) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_share);
            } else if (subTaskList.getSubTaskListId() == -1L) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_format_list_bulleted);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_circle);
            }

            if (drawable != null) {
                // mutate() gives this row its own drawable state, so the color filter does not
                // tint other views that use the same resource; SRC_ATOP colors only the drawable's
                // opaque pixels. If the drawable is null, a recycled row keeps its previous icon.
                drawable.mutate().setColorFilter(subTaskList.getColor(), PorterDuff.Mode.SRC_ATOP);
                icon.setImageDrawable(drawable);
            }

            title.setText(subTaskList.getTitle());
            // Every bind replaces the row's click handler, and a tap calls the listener captured
            // here.
            itemView.setOnClickListener(v -> clickListener.onSubTaskClicked(subTaskList));
        }
    }
}
