/*
 * Shows the entries of snooze_text_array as a single-choice list and reports the tapped row index
 * to the host's SnoozeListener. A tap reports and then dismisses, while Cancel dismisses with no
 * callback.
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

public class SnoozeChoiceDialog extends DialogFragment {
    public interface SnoozeListener {
        void onSnoozeSelected(int status);
    }

    private Context context;
    private SnoozeListener listener;

    public static SnoozeChoiceDialog newInstance(int initialStatus) {
        SnoozeChoiceDialog dialog = new SnoozeChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("initial_value", initialStatus);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Reads the arguments without a null check, so the dialog must be created through
        // newInstance. A missing key preselects row 2. The index passed on is the position in
        // snooze_text_array.
        builder.setSingleChoiceItems(R.array.snooze_text_array, getArguments().getInt("initial_value", 2), (d, which) -> onChoiceSelected(d, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(getString(R.string.title_highlight));

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener((d) -> tintNegativeButton(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // Attaching to a context that is not a SnoozeListener throws a ClassCastException here.
        listener = (SnoozeListener) context;
    }

    private void onChoiceSelected(DialogInterface dialog, int which) {
        // Reporting happens before dismissal, so the host sees the choice while the dialog is
        // still showing.
        listener.onSnoozeSelected(which);
        dialog.dismiss();
    }

    private void tintNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }
}
