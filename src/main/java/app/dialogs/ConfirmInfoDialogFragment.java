/*
 * Shows an info text and asks the user to accept or deny it, reporting true for accept and false
 * for deny to the host through ConfirmInfoListener. The message is put together from several
 * string resources at creation time. The host context is stored in onAttach and cast to the
 * listener, so it must implement that interface. Outside touches do not close the dialog, but a
 * back press still cancels it without calling the listener.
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

public class ConfirmInfoDialogFragment extends DialogFragment {
  private Context context;

  private ConfirmInfoListener listener;

  public ConfirmInfoDialogFragment() {}

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(R.string.confirm_info_title);
    // Joins the five share text lines with the platform line separator, then adds a second
    // separator so one empty line sits between the fifth line and the confirm message.
    String message = getString(R.string.share_text_two_way_1) +
        System.getProperty("line.separator") +
        getString(R.string.share_text_two_way_2) +
        System.getProperty("line.separator") +
        getString(R.string.share_text_two_way_3) +
        System.getProperty("line.separator") +
        getString(R.string.share_text_two_way_4) +
        System.getProperty("line.separator") +
        getString(R.string.share_text_two_way_5) +
        System.getProperty("line.separator") +
        System.getProperty("line.separator") +
        getString(R.string.confirm_info_message);
    builder.setMessage(message);
    // Accept sends true and deny sends false; the dialog closes after either button.
    builder.setPositiveButton(R.string.accept, (d, id) -> onPositiveClick(d, id));
    builder.setNegativeButton(R.string.deny, (d, id) -> onNegativeClick(d, id));

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));
    // Keeps the dialog open on outside touches so the choice is made with a button.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  private void onPositiveClick(DialogInterface dialog, int buttonId) {
    this.listener.onInfoConfirmed(true);
  }

  private void onNegativeClick(DialogInterface dialog, int buttonId) {
    this.listener.onInfoConfirmed(false);
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // Throws ClassCastException if the host context does not implement ConfirmInfoListener.
    this.listener = (ConfirmInfoListener) context;
  }

  public interface ConfirmInfoListener {
    void onInfoConfirmed(boolean confirmed);
  }
}
