/*
 * Asks the user to accept or reject a prompt and passes the answer to the host as a boolean
 * through ConfirmPromptListener: true from accept, false from reject. The host context is stored
 * in onAttach and cast to the listener, so it must implement that interface before the dialog is
 * shown. Outside touches cannot close the dialog; a back press still cancels it and then no answer
 * is sent.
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

public class ConfirmPromptDialogFragment extends DialogFragment {
  private Context context;

  private ConfirmPromptListener listener;

  public ConfirmPromptDialogFragment() {}

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(R.string.confirm_title_label);
    builder.setMessage(R.string.confirm_message_label);
    builder.setPositiveButton(R.string.accept, (d, id) -> onPositiveClick(d, id));
    builder.setNegativeButton(R.string.reject, (d, id) -> onNegativeClick(d, id));

    final AlertDialog dialog = builder.create();
    // Colors both buttons once the dialog is showing and its buttons exist.
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));
    // Stops outside touches from closing the dialog without an answer.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  private void onPositiveClick(DialogInterface dialog, int buttonId) {
    this.listener.onPromptConfirmed(true);
  }

  private void onNegativeClick(DialogInterface dialog, int buttonId) {
    this.listener.onPromptConfirmed(false);
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // Throws ClassCastException if the host does not implement ConfirmPromptListener.
    this.listener = (ConfirmPromptListener) context;
  }

  public interface ConfirmPromptListener {
    void onPromptConfirmed(boolean confirmed);
  }
}
