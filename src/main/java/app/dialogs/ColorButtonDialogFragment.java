/*
 * Shows an informational alert with a title, a description and one OK button that simply closes
 * it, then paints that button in the theme color once the dialog is on screen. The context saved
 * in onAttach both builds the dialog and resolves the color, so onAttach has to run before
 * onCreateDialog, which the fragment lifecycle provides.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.calsato.android.R;

public class ColorButtonDialogFragment extends DialogFragment {
  private Context context;

  public ColorButtonDialogFragment() {}

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(R.string.set_color_shortcut_button);
    builder.setMessage(R.string.set_color_shortcut_button_description);
    builder.setPositiveButton(R.string.ok, null);

    final AlertDialog dialog = builder.create();
    // Styling waits for the show callback, when the dialog's buttons are in place for getButton to
    // find.
    dialog.setOnShowListener((d) -> styleButtons(dialog, d));
    return dialog;
  }

  private void styleButtons(AlertDialog dialog, DialogInterface d) {
    Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    positiveButton.setTextColor(ContextCompat.getColor(this.context, R.color.theme_color));
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }
}
