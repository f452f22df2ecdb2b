/*
 * Lets the user reorder the sub-task lists under one parent task list by dragging, and saves the
 * new priorities. The constructor starts a background load that replaces the empty list and
 * refreshes the view when it finishes. Moves reorder the list in memory and trade priority values,
 * and startLoad then posts the prepared refresher job, which writes the whole list back through
 * updateBulk.
 */
package app.subtasks;

import app.async.AsyncJob;
import app.tasks.view.ReorderViewHolder;

import android.content.Context;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.attrs.ViewHolderBinder;

public class SubTaskListSortAdapter extends ReorderableAdapter {
    private final Context context;
    /**
     * Built lazily by getRepo on first use.
     */
    private SubTaskListRepo repo;
    private final AsyncJob refresher;
    /**
     * Empty until the load job finishes, so getItemCount reports zero before then.
     */
    private List subTasks;
    private final long parentTaskListId;

    public SubTaskListSortAdapter(ViewHolderBinder binder, Context context, long listId) {
        super(binder);
        this.context = context;
        this.subTasks = new ArrayList<>();
        this.parentTaskListId = listId;
        (new AsyncJob.AsyncJobBuilder()).doInBackground(this::loadSubTasks)
                .doWhenFinished((result) -> {
                this.onLoaded((Void) result);
        }).create().start();
        // Built here but started only from startLoad.
        this.refresher = (new AsyncJob.AsyncJobBuilder()).doInBackground(this::saveSubTasks).create();
    }

    private SubTaskListRepo getRepo() {
        if (this.repo == null) {
            this.repo = new SubTaskListRepo(this.context);
        }

        return this.repo;
    }

    private Void loadSubTasks() {
        this.subTasks = this.getRepo().getByParentTaskListId(this.parentTaskListId);
        return null;
    }

    private void onLoaded(Void result) {
        this.notifyDataSetChanged();
    }

    private Void saveSubTasks() {
        this.getRepo().updateBulk(this.subTasks, true, true);
        return null;
    }

    private void swapPriorities(int first, int second) {
        int firstPriority = ((SubTaskList) this.subTasks.get(first)).getPriority();
        int secondPriority = ((SubTaskList) this.subTasks.get(second)).getPriority();
        ((SubTaskList) this.subTasks.get(first)).setPriority(secondPriority);
        ((SubTaskList) this.subTasks.get(second)).setPriority(firstPriority);
    }

    @Override
    public int getItemCount() {
        super.getItemCount();
        return this.subTasks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ReorderViewHolder) holder, position);
    }

    @Override
    public void bindItem(ReorderViewHolder holder, int position) {
        super.bindItem(holder, position);
        SubTaskList subTask = (SubTaskList) this.subTasks.get(position);
        holder.bindSubTaskList(this.context, subTask);
    }

    @Override
    public void startLoad() {
        super.startLoad();
        (new Handler()).postDelayed(this.refresher::start, 0L);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        super.onItemMove(fromPosition, toPosition);
        int index;
        // Moving one step at a time keeps the items between the two positions in order, and
        // swapping priorities at each step keeps priority values tied to positions. Example:
        // priorities 10, 20, 30 for A, B, C and a move from 0 to 2 give B, C, A holding 10, 20,
        // 30.
        if (fromPosition < toPosition) {
            for (index = fromPosition; index < toPosition; ++index) {
                Collections.swap(this.subTasks, index, index + 1);
                this.swapPriorities(index, index + 1);
            }
        } else {
            for (index = fromPosition; index > toPosition; --index) {
                Collections.swap(this.subTasks, index, index - 1);
                this.swapPriorities(index, index - 1);
            }
        }

        this.notifyItemMoved(fromPosition, toPosition);
    }
}
