/*
 * Lets the user tick any number of sub-task lists in a RecyclerView, with a select-all box kept in
 * step with the rows. The preselected ids come as a long array in the arguments and are copied
 * into selectedIds, the list the adapter is built with. Each row toggle or select-all click
 * updates both that list and the adapter's checked state. OK reports the selection to the host's
 * PickerListener, or null when every list is checked; Cancel reports nothing.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.subtasks.SubTaskListPickerAdapter;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;

import java.util.ArrayList;
import java.util.List;

public class SubTaskListPickerDialog extends DialogFragment {
    public interface PickerListener {
        void onListsPicked(List listIds);
    }

    private Context context;
    private SubTaskListPickerAdapter adapter;
    private AppCompatCheckBox selectAllBox;
    private PickerListener listener;
    /**
     * Boxed Long ids of the lists currently ticked, rebuilt from the arguments each time the
     * dialog is created.
     */
    private List selectedIds;

    /**
     * Expects a non-null list whose elements are Long values; any other element type fails the
     * cast below.
     */
    public static SubTaskListPickerDialog newInstance(List listIds) {
        SubTaskListPickerDialog dialog = new SubTaskListPickerDialog();
        // The ids are unboxed into a primitive array so they can be stored with putLongArray.
        long[] ids = new long[listIds.size()];

        for (int i = 0; i < listIds.size(); i++) {
            ids[i] = (Long) listIds.get(i);
        }

        Bundle args = new Bundle();
        args.putLongArray("sub_task_list_id", ids);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.dialog_sub_task_list_picker, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(itemView);

        RecyclerView listsRecyclerView = (RecyclerView) itemView.findViewById(R.id.picker_list);
        listsRecyclerView.setHasFixedSize(true);
        listsRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        selectAllBox = (AppCompatCheckBox) itemView.findViewById(R.id.select_all_check);

        // Assumes the dialog was made by newInstance; the array is boxed back into a list that can
        // grow and shrink.
        long[] ids = getArguments().getLongArray("sub_task_list_id");
        selectedIds = new ArrayList();

        for (long id : ids) {
            selectedIds.add(id);
        }

        // The adapter receives this same list object along with the context.
        adapter = new SubTaskListPickerAdapter(context, selectedIds);
        adapter.setOnListClickListener((list) -> onItemToggled(list));

        listsRecyclerView.setAdapter(adapter);
        // The select-all box starts ticked only when the adapter reports every row checked.
        selectAllBox.setChecked(adapter.areAllChecked());
        selectAllBox.setOnClickListener((v) -> onSelectAllClicked(v));

        builder.setPositiveButton(R.string.ok, (d, which) -> onOkClicked(d, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(itemView);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener((d) -> tintButtons(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        listener = (PickerListener) context;
    }

    private void onItemToggled(SubTaskList list) {
        boolean checked = false;
        long subTaskListId = list.getSubTaskListId();

        // The id is boxed to a Long for contains and remove, so remove matches by value rather
        // than treating the id as an index.
        if (selectedIds.contains(subTaskListId)) {
            selectedIds.remove(subTaskListId);
        } else {
            checked = true;
            selectedIds.add(subTaskListId);
        }

        adapter.setListChecked(subTaskListId, checked);
        // Unticking one row clears select-all, and ticking the last unticked row sets it again.
        selectAllBox.setChecked(adapter.areAllChecked());
    }

    private void onSelectAllClicked(View view) {
        // The box has already toggled by the time its click listener runs, so this reads the new
        // state.
        boolean checked = selectAllBox.isChecked();
        adapter.setAllChecked(checked);

        if (checked) {
            // Clearing and refilling keeps the list object the adapter was built with.
            selectedIds.clear();
            selectedIds.addAll(adapter.getAllIds());
        } else {
            selectedIds = new ArrayList();
        }
    }

    /**
     * Decides on the null shortcut from the adapter's checked state, not from the size of
     * selectedIds.
     */
    private void onOkClicked(DialogInterface dialog, int which) {
        // A null selection means every list is picked
        listener.onListsPicked(adapter.areAllChecked() ? null : selectedIds);
    }

    private void tintButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }
}
