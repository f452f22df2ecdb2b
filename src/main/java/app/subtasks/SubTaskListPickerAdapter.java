/*
 * Loads the candidate lists once, in the constructor, and keeps the ids of checked ones in
 * checkedIds, which the rows only display. A row tap goes to the listener, which then calls
 * setListChecked or setAllChecked. Both rebind every row, so the shown boxes follow checkedIds.
 */
package app.subtasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sub task lists a filtered list can draw from (all but filtered ones), each with a check box
 * (SubTaskListPickerDialog). A tap reports the list; the dialog then sets its checked state.
 */
public class SubTaskListPickerAdapter extends RecyclerView.Adapter<SubTaskListPickerAdapter.ViewHolder> {

    public interface OnListClickListener {
        void onListClicked(SubTaskList list);
    }

    private final List<SubTaskList> lists;
    private final List<Long> checkedIds = new ArrayList<>();
    private OnListClickListener listener;

    /**
     * selectedIds is matched with contains against boxed Long ids, so it must hold Long values.
     * Ids of lists not loaded here are dropped: with selected [3L, 9L] and lists 3 and 5, only 3
     * is checked.
     */
    public SubTaskListPickerAdapter(Context context, List selectedIds) {
        lists = new SubTaskListRepo(context).getAllButFiltered();
        for (SubTaskList list : lists) {
            if (selectedIds.contains(list.getSubTaskListId())) {
                checkedIds.add(list.getSubTaskListId());
            }
        }
    }

    public void setOnListClickListener(OnListClickListener listener) {
        this.listener = listener;
    }

    /**
     * Compares counts, not ids, so the result is right only while checkedIds holds each loaded id
     * at most once and nothing else. With no lists it is true.
     */
    public boolean areAllChecked() {
        return checkedIds.size() == lists.size();
    }

    public void setListChecked(long subTaskListId, boolean checked) {
        // The long is boxed, so this removes by value, not by index. Removing first keeps a single
        // copy when an already checked id is checked again.
        checkedIds.remove(subTaskListId);
        if (checked) {
            checkedIds.add(subTaskListId);
        }
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean checked) {
        checkedIds.clear();
        if (checked) {
            checkedIds.addAll(getAllIds());
        }
        notifyDataSetChanged();
    }

    public List<Long> getAllIds() {
        List<Long> ids = new ArrayList<>();
        for (SubTaskList list : lists) {
            ids.add(list.getSubTaskListId());
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_task_list_check_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SubTaskList list = lists.get(position);
        holder.check.setText(list.getTitle());
        holder.check.setChecked(checkedIds.contains(list.getSubTaskListId()));
        // The box flips itself on click. Without a listener, checkedIds keeps the old state until
        // the next rebind resets the box.
        holder.check.setOnClickListener(v -> {
            if (listener != null) {
                listener.onListClicked(list);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;

        ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.sub_task_list_check);
        }
    }
}
