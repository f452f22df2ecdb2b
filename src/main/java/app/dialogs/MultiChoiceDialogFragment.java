/*
 * Shows the weekday names as a list of check boxes and reports the final set of checks to the host
 * when Set is pressed. The starting checks come from a bitmask saved by newInstance and turned
 * into a boolean array; that one array is shared by the list, the toggle callback and the Set
 * callback. The host context must implement MultiChoiceListener, since onAttach casts it.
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
import com.calsato.android.utils.TaskDates;

public class MultiChoiceDialogFragment extends DialogFragment {
  private Context context;

  private MultiChoiceListener listener;

  public MultiChoiceDialogFragment() {}

  /**
   * The bitmask is saved under the key initial_value; when arguments are missing, 0 is used.
   */
  public static MultiChoiceDialogFragment newInstance(int initialLabels) {
    MultiChoiceDialogFragment frag = new MultiChoiceDialogFragment();
    Bundle args = new Bundle();
    args.putInt("initial_value", initialLabels);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(R.string.repeat_shortcut_button);

    String[] labels = TaskDates.getWeekdayNames();

    Bundle args = getArguments();
    int initialLabels = (args != null) ? args.getInt("initial_value", 0) : 0;
    // setMultiChoiceItems expects this array to have one entry per weekday label, in the same
    // order.
    boolean[] selectedLabels = TaskDates.bitmaskToBooleans(initialLabels);

    // Each tap writes the new state into selectedLabels at the tapped index, so turning on the
    // third row sets index 2 to true.
    builder.setMultiChoiceItems(labels, selectedLabels, (d, w, c) -> setChecked(selectedLabels, d, w, c));
    // The listener receives the same array the taps edited, not a copy; Cancel closes the dialog
    // without calling the listener, so those edits are never reported.
    builder.setPositiveButton(R.string.set, (d, id) -> onPositiveClick(selectedLabels, d, id));
    builder.setNegativeButton(R.string.cancel, null);

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));
    return dialog;
  }

  private void onPositiveClick(boolean[] selectedLabels, DialogInterface d, int i) {
    this.listener.onSelectionChanged(selectedLabels);
  }

  /**
   * Static because it touches only the array passed in; w is the row index and c the new checked
   * state.
   */
  private static void setChecked(boolean[] labels, DialogInterface d, int w, boolean c) {
    labels[w] = c;
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // Throws ClassCastException if the host does not implement MultiChoiceListener.
    this.listener = (MultiChoiceListener) context;
  }

  public interface MultiChoiceListener {
    void onSelectionChanged(boolean[] sel);
  }
}
