/*
 * Lets the user move a task to another sub-task list, chosen from a RecyclerView filled by
 * SubTaskListAdapter, with a cancel text view in the layout in place of dialog buttons.
 * newInstance stores the task's current list id and the task id; onCreateDialog reads them back,
 * gives them to the adapter and wires the click handlers. A click on a list sends that list and
 * the task id to the host, which must implement SubTaskListPickedListener, and then dismisses the
 * dialog.
 */
package app.dialogs;

import constants.bundle.BundleKeys;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.subtasks.SubTaskListAdapter;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.Task;

public class SubTaskListPickerDialogFragment extends DialogFragment {
  private Context context;

  private SubTaskListPickedListener listener;

  /**
   * Set in onCreateDialog and read in onListPicked; it stays -1 when there are no arguments.
   */
  private int taskId;

  public static SubTaskListPickerDialogFragment newInstance(Task task) {
    SubTaskListPickerDialogFragment frag = new SubTaskListPickerDialogFragment();
    Bundle args = new Bundle();
    long subTaskListId = task.getSubTaskListId();
    // onCreateDialog reads this back under the literal key sub_task_list_id, so the constant has
    // to hold that same string or the adapter gets -1.
    args.putLong(BundleKeys.SUB_TASK_LIST_ID_KEY, subTaskListId);
    args.putInt("task_id", task.getId());
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater =
        (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.sub_task_list_picker_dialog_view, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setView(view);

    // The dialog is created before the handlers are attached so the click and cancel lambdas can
    // capture it and dismiss it.
    final AlertDialog dialog = builder.create();

    RecyclerView list = view.findViewById(R.id.picker_list);
    list.setHasFixedSize(true);
    LinearLayoutManager manager = new LinearLayoutManager(this.context);
    list.setLayoutManager(manager);

    // Reset on every creation so missing arguments leave -1 rather than an earlier value.
    this.taskId = -1;

    // Get our current list id
    Bundle args = getArguments();
    long subTaskListId = -1;
    if (args != null) {
      subTaskListId = args.getLong("sub_task_list_id", -1);
      this.taskId = args.getInt("task_id", -1);
    }
    SubTaskListAdapter adapter =
        new SubTaskListAdapter(this.context, subTaskListId, this.taskId, false);
    // Each list tap goes to onListPicked with the chosen SubTaskList.
    adapter.setClickListener((l) -> onListPicked(dialog, l));

    list.setAdapter(adapter);

    TextView noFilters = view.findViewById(R.id.picker_no_filters);
    // picker_no_filters becomes visible only when the adapter reports a tag match; otherwise it
    // keeps the visibility set in the layout.
    if (adapter.hasTagMatch()) {
      noFilters.setVisibility(View.VISIBLE);
    }

    TextView cancelButton = view.findViewById(R.id.picker_cancel);
    cancelButton.setOnClickListener((v) -> onCancelClick(dialog, v));
    // Clearing the state list animator removes the view's state-driven animation, such as its
    // press effect.
    cancelButton.setStateListAnimator(null);

    return dialog;
  }

  /**
   * The listener is called before the dialog closes, carrying the task id read from the arguments.
   */
  private void onListPicked(AlertDialog dialog, SubTaskList subTaskList) {
    this.listener.onSubTaskListPicked(subTaskList, this.taskId);
    dialog.dismiss();
  }

  private static void onCancelClick(AlertDialog dialog, View view) {
    dialog.dismiss();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // Throws ClassCastException if the host does not implement SubTaskListPickedListener.
    this.listener = (SubTaskListPickedListener) context;
  }

  public interface SubTaskListPickedListener {
    void onSubTaskListPicked(SubTaskList newList, int taskId);
  }
}
