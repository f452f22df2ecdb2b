/*
 * Presents the reminder advance types as a single-choice list and reports the tapped row index to
 * the host's PriorityListener. The row given by "initial_value" is preselected. A tap notifies the
 * host and then closes the dialog, while Cancel closes it with no callback.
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

public class PriorityChoiceDialog extends DialogFragment {
    public interface PriorityListener {
        void onPrioritySelected(int priority);
    }

    private Context context;
    private PriorityListener listener;

    public static PriorityChoiceDialog newInstance(int initialPriority) {
        PriorityChoiceDialog dialog = new PriorityChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("initial_value", initialPriority);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Bundle args = getArguments();
        // Missing arguments or a missing key fall back to row 0.
        int initialChoice = args != null ? args.getInt("initial_value", 0) : 0;
        // which is the zero-based position in reminder_advance_types, so the host's mapping must
        // follow that array's order.
        builder.setSingleChoiceItems(R.array.reminder_advance_types, initialChoice, (d, which) -> onChoiceSelected(d, which));

        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(getString(R.string.title_reminder));
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener((d) -> tintNegativeButton(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The cast fails with a ClassCastException unless the hosting context implements
        // PriorityListener.
        listener = (PriorityListener) context;
    }

    private void onChoiceSelected(DialogInterface dialog, int which) {
        // The host is notified before dismissal, so its handler runs while the dialog is still
        // showing.
        listener.onPrioritySelected(which);
        dialog.dismiss();
    }

    private void tintNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }
}
