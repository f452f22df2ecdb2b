/*
 * Offers two options and reports which one was picked to the host through ConfirmOptionListener:
 * the first option, on the positive button, sends true, and the second, on the negative button,
 * sends false. onAttach stores the host as context and casts it to the listener, so the host must
 * implement the interface. Unlike the other confirm dialogs here, touching outside is allowed to
 * close it, and that close reports nothing.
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

public class ConfirmOptionDialogFragment extends DialogFragment {
  private Context context;

  private ConfirmOptionListener listener;

  public ConfirmOptionDialogFragment() {}

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(R.string.option_dialog_title);
    builder.setMessage(R.string.option_dialog_description);
    // The positive slot holds option 1 and maps to true.
    builder.setPositiveButton(
        R.string.option_dialog_option_1, (d, id) -> onPositiveClick(d, id));
    // The negative slot holds option 2 and maps to false.
    builder.setNegativeButton(
        R.string.option_dialog_option_2, (d, id) -> onNegativeClick(d, id));

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));
    return dialog;
  }

  private void onPositiveClick(DialogInterface dialog, int buttonId) {
    this.listener.onOptionChosen(true);
  }

  private void onNegativeClick(DialogInterface dialog, int buttonId) {
    this.listener.onOptionChosen(false);
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // A host that does not implement ConfirmOptionListener makes this cast throw
    // ClassCastException.
    this.listener = (ConfirmOptionListener) context;
  }

  public interface ConfirmOptionListener {
    void onOptionChosen(boolean chosen);
  }
}
