/*
 * Offers the "repeat from" choices as a single-choice list and reports the tapped position to the
 * host. newInstance stores the row to preselect, and onCreateDialog checks that row when it builds
 * the list. onAttach must run first because it supplies the context and the listener. Tapping a
 * row reports it and closes, and cancel closes without reporting.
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

public class OptionPickerDialog extends DialogFragment {
    private Context context;
    private OnOptionPickedListener listener;

    /**
     * which is the zero-based row in reminder_repeat_from_types; for example, the first row passes
     * 0. The dismiss is needed because a single-choice tap leaves the dialog open.
     */
    private void onOptionPicked(DialogInterface dialogInterface, int which) {
        this.listener.onOptionSelected(which);
        dialogInterface.dismiss();
    }

    private void styleButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
    }

    public static OptionPickerDialog newInstance(int initialValue) {
        OptionPickerDialog optionPickerDialog = new OptionPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("initial_value", initialValue);
        optionPickerDialog.setArguments(bundle);
        return optionPickerDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        int checkedItem = 0;
        Bundle arguments = getArguments();

        // Missing arguments or a missing key both fall back to the first row.
        if (arguments != null) checkedItem = arguments.getInt("initial_value", 0);

        builder.setSingleChoiceItems(R.array.reminder_repeat_from_types, checkedItem, (dialogInterface, which) -> onOptionPicked(dialogInterface, which));
        // With a null listener, cancel only closes the dialog and the host is not told.
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setTitle(getString(R.string.title_repeat_from));

        // Create
        final AlertDialog alertDialog = builder.create();
        // getButton(DialogInterface.BUTTON_NEGATIVE), the negative button, is null until show, hence the show listener.
        alertDialog.setOnShowListener((dialogInterface) -> styleButton(alertDialog, dialogInterface));

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context does not implement OnOptionPickedListener.
        this.listener = (OnOptionPickedListener) context;
    }

    public interface OnOptionPickedListener {
        void onOptionSelected(int which);
    }
}
