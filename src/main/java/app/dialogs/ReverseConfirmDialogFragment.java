/*
 * Asks the user whether to reverse a swipe setting and sends the choice to the host through
 * ReverseConfirmListener. The negative slot shows the disable_accept label and sends false; the
 * positive slot shows disable_deny and sends true. onAttach stores the host as context and casts
 * it to the listener, so the host must implement the interface. Outside touches are not blocked
 * here, and a dismissal that way sends nothing.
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

public class ReverseConfirmDialogFragment extends DialogFragment {
  private Context context;

  private ReverseConfirmListener listener;

  public ReverseConfirmDialogFragment() {
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(getString(R.string.home_swipe_reverse_confirm_title));
    builder.setMessage(R.string.home_swipe_reverse_confirm_text);
    // Button placement comes from the positive or negative slot, not from the order of these two
    // calls.
    builder.setNegativeButton(R.string.disable_accept, (d, id) -> onNegativeClick(d, id));
    builder.setPositiveButton(R.string.disable_deny, (d, id) -> onPositiveClick(d, id));

    final AlertDialog dialog = builder.create();
    // Both buttons are colored once shown, when getButton can find them.
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));

    return dialog;
  }

  private void onNegativeClick(DialogInterface dialog, int buttonId) {
    // The negative button carries disable_accept and reports false.
    this.listener.onReverseConfirmed(false);
  }

  private void onPositiveClick(DialogInterface dialog, int buttonId) {
    // The positive button carries disable_deny and reports true.
    this.listener.onReverseConfirmed(true);
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    // Throws ClassCastException if the host does not implement ReverseConfirmListener.
    this.listener = (ReverseConfirmListener) context;
  }

  public interface ReverseConfirmListener {
    void onReverseConfirmed(boolean confirmed);
  }
}
