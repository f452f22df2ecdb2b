/*
 * Shows the entries of repeat_text_array as a single-choice list and passes the tapped row index
 * to the host's RepeatListener. "initial_value" decides which row is preselected. A tap reports
 * and then closes the dialog; Cancel closes it without reporting.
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

public class RepeatChoiceDialog extends DialogFragment {
    public interface RepeatListener {
        void onRepeatSelected(int status);
    }

    private Context context;
    private RepeatListener listener;

    public static RepeatChoiceDialog newInstance(int initialStatus) {
        RepeatChoiceDialog dialog = new RepeatChoiceDialog();
        Bundle args = new Bundle();
        args.putInt("initial_value", initialStatus);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Bundle args = getArguments();
        // Unlike the dialogs that fall back to row 0, a missing argument or key preselects row 2
        // here, so the array needs at least three entries.
        int initialChoice = args != null ? args.getInt("initial_value", 2) : 2;
        // The index reported is the row's position in repeat_text_array, so the host must read it
        // in that array's order.
        builder.setSingleChoiceItems(R.array.repeat_text_array, initialChoice, (d, which) -> onChoiceSelected(d, which));

        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(getString(R.string.title_completed));
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener((d) -> tintNegativeButton(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The host must implement RepeatListener, or attachment fails with a ClassCastException.
        listener = (RepeatListener) context;
    }

    private void onChoiceSelected(DialogInterface dialog, int which) {
        // The host hears of the choice before the dialog is dismissed.
        listener.onRepeatSelected(which);
        dialog.dismiss();
    }

    private void tintNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }
}
