/*
 * Lets the user reorder all task lists by dragging and stores the result. A background job loads
 * every list by priority and refreshes the view, and moves reorder the list and trade priorities.
 * startLoad posts the refresher, which first makes the priorities distinct and then writes every
 * list with updateBulk.
 */
package app.subtasks;

import app.async.AsyncJob;
import app.tasks.view.ReorderViewHolder;

import android.content.Context;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.attrs.ViewHolderBinder;

public class TaskListSortAdapter extends ReorderableAdapter {
    private final Context context;
    private TaskListRepo repo;
    private final AsyncJob refresher;
    /**
     * Replaced by the load job; until then it is empty and the item count is zero.
     */
    private List taskLists;

    public TaskListSortAdapter(ViewHolderBinder binder, Context context) {
        super(binder);
        this.context = context;
        this.taskLists = new ArrayList<>();
        (new AsyncJob.AsyncJobBuilder()).doInBackground(this::loadTaskLists)
                .doWhenFinished((result) -> {
                this.onLoaded((Void) result);
        }).create().start();
        this.refresher = (new AsyncJob.AsyncJobBuilder()).doInBackground(this::savePriorities).create();
    }

    // Gives every list a distinct priority when duplicates are present.
    private void normalizePriorities() {
        boolean hasDuplicates = false;
        // Holds each distinct priority in first-seen order; contains compares the boxed Integers
        // by value.
        List priorities = new ArrayList();
        Iterator iterator = this.taskLists.iterator();

        while (iterator.hasNext()) {
            TaskList taskList = (TaskList) iterator.next();
            if (priorities.contains(taskList.getPriority())) {
                hasDuplicates = true;
            } else {
                priorities.add(taskList.getPriority());
            }
        }

        int index;
        if (hasDuplicates) {
            // Fresh values start at the repository's next priority, one for each missing slot, and
            // then all values are assigned by index. Example: priorities 3, 3, 5 give the distinct
            // values 3, 5; if getNextPriority returned 7, the lists become 3, 5, 7 in list order.
            if (priorities.size() < this.taskLists.size()) {
                int nextPriority = this.getRepo().getNextPriority();

                while (priorities.size() < this.taskLists.size()) {
                    int following = nextPriority + 1;
                    priorities.add(nextPriority);
                    nextPriority = following;
                }
            }

            for (index = 0; index < this.taskLists.size(); ++index) {
                ((TaskList) this.taskLists.get(index)).setPriority((Integer) priorities.get(index));
            }
        }

    }

    private TaskListRepo getRepo() {
        if (this.repo == null) {
            this.repo = new TaskListRepo(this.context);
        }

        return this.repo;
    }

    private Void loadTaskLists() {
        this.taskLists = this.getRepo().getAllByPriority();
        return null;
    }

    private void onLoaded(Void result) {
        this.notifyDataSetChanged();
    }

    private Void savePriorities() {
        // Runs on the in-memory list right before writing, so the values stored are the normalized
        // ones.
        this.normalizePriorities();
        this.getRepo().updateBulk(this.taskLists, true, true);
        return null;
    }

    private void swapPriorities(int first, int second) {
        int firstPriority = ((TaskList) this.taskLists.get(first)).getPriority();
        int secondPriority = ((TaskList) this.taskLists.get(second)).getPriority();
        ((TaskList) this.taskLists.get(first)).setPriority(secondPriority);
        ((TaskList) this.taskLists.get(second)).setPriority(firstPriority);
    }

    @Override
    public int getItemCount() {
        super.getItemCount();
        return this.taskLists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItem((ReorderViewHolder) holder, position);
    }

    @Override
    public void bindItem(ReorderViewHolder holder, int position) {
        super.bindItem(holder, position);
        TaskList taskList = (TaskList) this.taskLists.get(position);
        holder.bindTaskList(this.context, taskList);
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
        // Single-step swaps move the item while keeping the others in order, and swapping
        // priorities at each step keeps each priority at its position. A move from 2 to 0 over
        // priorities 1, 2, 3 leaves 1, 2, 3 in position order, with the moved list now holding 1.
        if (fromPosition < toPosition) {
            for (index = fromPosition; index < toPosition; ++index) {
                Collections.swap(this.taskLists, index, index + 1);
                this.swapPriorities(index, index + 1);
            }
        } else {
            for (index = fromPosition; index > toPosition; --index) {
                Collections.swap(this.taskLists, index, index - 1);
                this.swapPriorities(index, index - 1);
            }
        }

        this.notifyItemMoved(fromPosition, toPosition);
    }
}
