/*
 * Asks the user to confirm enabling a flag and reports the answer to the host as a boolean: true
 * from the enable button, false from cancel. onAttach casts the host context to
 * ConfirmFlagListener and keeps it as both context and listener, so any host that shows this
 * dialog must implement that interface. Each click handler forwards only the boolean; the dialog
 * and button id it receives are ignored.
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

public class ConfirmFlagDialogFragment extends DialogFragment {
  private Context context;

  private ConfirmFlagListener listener;

  public ConfirmFlagDialogFragment() {}

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(R.string.home_swipe_flag_confirm_title);
    builder.setMessage(R.string.home_swipe_flag_confirm_text);
    builder.setPositiveButton(R.string.enable, (d, id) -> onPositiveClick(d, id));
    builder.setNegativeButton(R.string.cancel, (d, id) -> onNegativeClick(d, id));

    final AlertDialog dialog = builder.create();
    // The button text color is set in the show callback, once the buttons exist.
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));
    // Outside touches are ignored so that the answer comes from a button; a back press can still
    // cancel, and then neither callback runs.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  private void onPositiveClick(DialogInterface dialog, int buttonId) {
    this.listener.onFlagChanged(true);
  }

  private void onNegativeClick(DialogInterface dialog, int buttonId) {
    this.listener.onFlagChanged(false);
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // Throws ClassCastException at attach time if the host does not implement ConfirmFlagListener.
    this.listener = (ConfirmFlagListener) context;
  }

  public interface ConfirmFlagListener {
    void onFlagChanged(boolean confirmed);
  }
}
