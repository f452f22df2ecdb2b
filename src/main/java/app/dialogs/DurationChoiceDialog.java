/*
 * Offers the repeat types from a string array as a single-choice list and reports the tapped index
 * to the host, which must implement DurationListener. The row given by "initial_value" is
 * preselected. Tapping a row closes the dialog at once; Cancel closes it with no callback.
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

public class DurationChoiceDialog extends DialogFragment {
    public interface DurationListener {
        void onDurationSelected(int status);
    }

    private Context context;
    private DurationListener listener;

    public static DurationChoiceDialog newInstance(int initialValue) {
        DurationChoiceDialog dialog = new DurationChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("initial_value", initialValue);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Bundle args = getArguments();
        // Missing arguments or a missing key preselect row 0.
        int initialChoice = args != null ? args.getInt("initial_value", 0) : 0;
        // The listener receives the zero-based row in reminder_repeat_types, so the host's meaning
        // for each number must follow that array's order.
        builder.setSingleChoiceItems(R.array.reminder_repeat_types, initialChoice, (d, which) -> onChoiceSelected(d, which));

        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(R.string.reminder_repeat_title);
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener((d) -> tintNegativeButton(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        listener = (DurationListener) context;
    }

    private void onChoiceSelected(DialogInterface dialog, int which) {
        // Here the dialog is dismissed before the host is notified, the reverse order of the other
        // choice dialogs.
        dialog.dismiss();
        listener.onDurationSelected(which);
    }

    private void tintNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }
}
