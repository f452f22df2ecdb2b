/*
 * Shows the sort orders for one sub-task list as a single-choice list and applies a choice as soon
 * as it is tapped. The list id comes from the arguments and is looked up in SubTaskListRepo;
 * filtered lists get one pair of label and value arrays and other lists another. The list's
 * current order is preselected, and a tap saves the new order through the repo, closes the dialog
 * and sends the value to the host's SortOrderListener. onAttach sets up the repo and listener, so
 * it must run before onCreateDialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;

public class SubTaskSortDialogFragment extends DialogFragment {
  private Context context;

  /**
   * Created in onAttach with the host context; onCreateDialog and onSortOrderSelected both use it.
   */
  private SubTaskListRepo repo;
  private SortOrderListener listener;

  public SubTaskSortDialogFragment() {
  }

  /**
   * The list id is saved under the key initial_value.
   */
  public static SubTaskSortDialogFragment newInstance(long subTaskListId) {
    SubTaskSortDialogFragment frag = new SubTaskSortDialogFragment();
    Bundle args = new Bundle();
    args.putLong("initial_value", subTaskListId);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    SubTaskList subTaskList;
    long subTaskListId = -1;
    if (bundle != null) {
      subTaskListId = bundle.getLong("initial_value", -1);
    }
    // With no arguments the id -1 is looked up; a null result is handled below by treating the
    // list as personal.
    subTaskList = repo.getBySubTaskListId(subTaskListId);
    boolean isFiltered = (subTaskList != null) && subTaskList.isFilteredList();
    int messages = (isFiltered)
        ? R.array.home_filtered_list_sort_options_labels
        : R.array.home_personal_list_sort_options_labels;
    // Labels and values are parallel arrays: the label at index i stands for the value at index i,
    // so the two resources for each kind must have the same length.
    String[] sortOrderLabelStringsList = this.getResources().getStringArray(messages);

    int values = (isFiltered)
        ? R.array.home_filtered_list_sort_options_values
        : R.array.home_personal_list_sort_options_values;
    int[] sortOrderValues = this.getResources().getIntArray(values);

    // Preselects the first option unless a stored value matches; for values {0, 1, 2} and a
    // current order of 2, the loop picks index 2.
    int initialValueIndex = 0;

    if (subTaskList != null) {
      try {
        for (int i = 0; i < sortOrderValues.length; i++) {
          if (sortOrderValues[i] == subTaskList.getSortOrder()) {
            initialValueIndex = i;
            break;
          }
        }
      } catch (NullPointerException e) {
        // The first option stays selected
      }
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    // A tap applies the choice at once; the only button is Cancel, which closes without a change.
    builder.setSingleChoiceItems(sortOrderLabelStringsList, initialValueIndex, (d, i) -> onSortOrderSelected(
        sortOrderLabelStringsList, sortOrderValues, subTaskList, d, i));
    builder.setNegativeButton(R.string.cancel, null);
    builder.setTitle(getString(R.string.home_sort_title));

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));

    return dialog;
  }

  private void onSortOrderSelected(
      String[] sortOrderLabelStringsList,
      int[] sortOrderValues,
      SubTaskList subTaskList,
      DialogInterface dialog, int sortingOrderListIndex) {
    // Maps the tapped row back to its sort value through the parallel values array.
    int sortingValue = sortOrderValues[sortingOrderListIndex];

    if (subTaskList != null) {
      // When no list was found, nothing is saved, but the host still gets the chosen value.
      subTaskList.setSortOrder(sortingValue);

      // Update the repo too
      this.repo.update(subTaskList, true);
    }

    // Dismisses first, then notifies the host.
    dialog.dismiss();
    this.listener.onSortOrderChosen(sortingValue);
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    // Only the negative button is styled because Cancel is the only button the dialog has.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    this.context = context;
    this.listener = (SortOrderListener) context;
    // A new repo is made on each attach.
    this.repo = new SubTaskListRepo(context);
  }

  public interface SortOrderListener {
    void onSortOrderChosen(int value);
  }
}
