/*
 * Shows a fixed informational alert with a title, a message and one acknowledgement button, and
 * that button only closes the dialog. The context saved in onAttach is used to build the dialog
 * and to resolve the accent color when it is shown, so attachment must come before either.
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

public class ConfirmationDialog extends DialogFragment {
    private Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.reminder_past_title);
        builder.setMessage(getString(R.string.reminder_past_message));
        builder.setPositiveButton(R.string.got_it, null);

        AlertDialog dialog = builder.create();
        // The button exists only once the dialog is shown, so tinting waits for the show listener;
        // calling getButton straight after create would not yet have a button to color.
        dialog.setOnShowListener((d) -> tintPositiveButton(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    private void tintPositiveButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }
}
