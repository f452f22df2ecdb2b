/*
 * Presents the reminder recurrence types as a single-choice list and hands the tapped row index to
 * the host's RecurrenceListener. The row from "initial_value" starts selected. A tap notifies the
 * host and then dismisses, and Cancel dismisses with no callback.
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

public class RecurrenceChoiceDialog extends DialogFragment {
    public interface RecurrenceListener {
        void onRecurrenceSelected(int status);
    }

    private Context context;
    private RecurrenceListener listener;

    public static RecurrenceChoiceDialog newInstance(int initialStatus) {
        RecurrenceChoiceDialog dialog = new RecurrenceChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("initial_value", initialStatus);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Bundle args = getArguments();
        // Without arguments or the key, row 0 is preselected.
        int initialChoice = args != null ? args.getInt("initial_value", 0) : 0;
        // The reported number is the position in reminder_recurrence_types, so reordering that
        // array changes what each number means to the host.
        builder.setSingleChoiceItems(R.array.reminder_recurrence_types, initialChoice, (d, which) -> onChoiceSelected(d, which));

        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(getString(R.string.title_reminder_type));
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener((d) -> tintNegativeButton(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // Requires a host that implements RecurrenceListener; any other host makes this cast
        // throw.
        listener = (RecurrenceListener) context;
    }

    private void onChoiceSelected(DialogInterface dialog, int which) {
        // Notification comes before dismissal, so the handler runs while the dialog is still on
        // screen.
        listener.onRecurrenceSelected(which);
        dialog.dismiss();
    }

    private void tintNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }
}
