/*
 * Shows task lists in a RecyclerView inside a framework android.app.AlertDialog and reports the
 * tapped TaskList to the host. onCreateDialog reads an initial value from the arguments and passes
 * it, with false, to TaskListPickerAdapter. The adapter's click callback reports the list and then
 * dismisses, while a separate cancel text view only dismisses. onAttach must run first because it
 * supplies the context and the listener.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.subtasks.TaskListPickerAdapter;

import com.calsato.android.R;
import com.calsato.android.database.TaskList;

import org.joda.time.base.MH.wqwVHjefvxVfF;

public class TaskListPickerDialog extends DialogFragment {
    private Context context;
    private OnTaskListSelectedListener listener;

    public static TaskListPickerDialog newInstance(int initialValue) {
        TaskListPickerDialog taskListPickerDialog = new TaskListPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(wqwVHjefvxVfF.yrnTZ, initialValue);
        taskListPickerDialog.setArguments(bundle);
        return taskListPickerDialog;
    }

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * The listener is called before the dialog closes.
     */
    private void onTaskListSelected(AlertDialog alertDialog, TaskList taskList) {
        this.listener.onTaskListSelected(taskList);
        alertDialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View inflate = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.task_list_chooser_dialog, null);

        int initialValue = 0;
        Bundle arguments = getArguments();
        // Falls back to 0 when the arguments or the "initial_value" key are absent.
        if (arguments != null) initialValue = arguments.getInt("initial_value", 0);

        // Setup the dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(inflate);
        // The dialog is created before the adapter so that the click lambda can capture it and
        // dismiss it.
        final AlertDialog alertDialog = builder.create();

        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.picker_list);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        TaskListPickerAdapter adapter = new TaskListPickerAdapter(this.context, false, initialValue);
        adapter.setClickListener((TaskList taskList) -> onTaskListSelected(alertDialog, taskList));
        recyclerView.setAdapter(adapter);

        TextView textView1 = (TextView) inflate.findViewById(R.id.picker_cancel);
        textView1.setOnClickListener(view -> dismissDialog(alertDialog, view));

        // Clears the view's state-list animator, so pressing it runs no state animation.
        textView1.setStateListAnimator(null);

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context does not implement
        // OnTaskListSelectedListener.
        this.listener = (OnTaskListSelectedListener) context;
    }

    public interface OnTaskListSelectedListener {
        void onTaskListSelected(TaskList taskList);
    }
}
