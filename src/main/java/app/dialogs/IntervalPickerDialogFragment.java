/*
 * Lets the user pick a repeat interval as a count from 1 to 99 plus a unit, then reports both to
 * the host. newInstance stores the starting count and unit value in the arguments; onCreateDialog
 * inflates a layout with two NumberPickers, fills the unit picker from string resources and
 * selects both starting values. Pressing Set reads both pickers, maps the unit index to its stored
 * value and calls IntervalPickerListener, which the host context must implement; Cancel reports
 * nothing.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.calsato.android.R;
import com.calsato.android.utils.Utils;

public class IntervalPickerDialogFragment extends DialogFragment {
  private Context context;

  private IntervalPickerListener listener;

  public IntervalPickerDialogFragment() {}

  /**
   * Puts the starting values in the arguments bundle, where they are read in onCreateDialog;
   * initialValue is a unit value rather than a picker index.
   */
  public static IntervalPickerDialogFragment newInstance(int initialInterval, int initialValue) {
    IntervalPickerDialogFragment frag = new IntervalPickerDialogFragment();

    Bundle args = new Bundle();
    args.putInt("initial_interval", initialInterval);
    args.putInt("initial_value", initialValue);

    frag.setArguments(args);

    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(R.string.home_repeat_dialog_titles);

    Bundle args = getArguments();

    LayoutInflater inflater =
        (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.number_picker_interval, null);

    String[] displayedValues = this.getResources().getStringArray(R.array.repeat_interval_units);

    NumberPicker numberPicker = view.findViewById(R.id.repeat_picker_interval);
    // The count runs from 1 to 99 without wrapping, so scrolling stops at either end instead of
    // jumping from 99 back to 1.
    numberPicker.setMinValue(1);
    numberPicker.setMaxValue(99);
    numberPicker.setWrapSelectorWheel(false);
    // If there are no arguments or no saved count, the count starts at 1.
    numberPicker.setValue((args != null) ? args.getInt("initial_interval", 1) : 1);

    NumberPicker valuePicker = view.findViewById(R.id.repeat_picker_value);
    valuePicker.setMinValue(0);
    // One index per label: with four unit labels the picker runs over 0 to 3.
    valuePicker.setMaxValue(displayedValues.length - 1);
    valuePicker.setWrapSelectorWheel(false);
    valuePicker.setDisplayedValues(displayedValues);
    int initialValue = (args != null) ? args.getInt("initial_value", 0) : 0;
    // The stored unit value is turned back into a picker index by Utils.findRepeatUnitIndex; with
    // no arguments the value 0 is looked up.
    valuePicker.setValue(Utils.findRepeatUnitIndex(context, initialValue));

    // Both pickers are captured so their values are read when Set is pressed, not when the dialog
    // is built; note the unit picker is passed first.
    builder.setPositiveButton(R.string.set, (d, id) -> onPositiveClick(valuePicker, numberPicker, d, id));
    builder.setNegativeButton(R.string.cancel, null);
    builder.setView(view);

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));
    return dialog;
  }

  /**
   * repeat_interval_unit_values must have an entry at every index of repeat_interval_units; for
   * example unit index 2 sends the third entry of that int array.
   */
  private void onPositiveClick(
      NumberPicker valuePicker,
      NumberPicker intervalPicker,
      DialogInterface dialog,
      int buttonId) {
    // The picked index is mapped to the unit value stored for it
    int unit = this.context.getResources().getIntArray(R.array.repeat_interval_unit_values)[valuePicker.getValue()];
    // The count goes first and the unit value second, the reverse of this method's parameter
    // order.
    this.listener.onIntervalAndValueSet(intervalPicker.getValue(), unit);
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // Throws ClassCastException if the host does not implement IntervalPickerListener.
    this.listener = (IntervalPickerListener) context;
  }

  public interface IntervalPickerListener {

    void onIntervalAndValueSet(int interval, int value);
  }
}
