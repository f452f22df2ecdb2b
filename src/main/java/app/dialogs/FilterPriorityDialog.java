/*
 * Lets the user pick one priority from a single-choice list and reports the chosen position to the
 * host. newInstance stores the row to preselect in the arguments, onAttach supplies the context
 * and listener, and onCreateDialog builds the list with that row checked. Tapping a row reports it
 * and closes at once, since there is no OK button, and cancel closes without reporting.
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

public class FilterPriorityDialog extends DialogFragment {
    private Context context;
    private OnNumberPickedListener listener;

    public static FilterPriorityDialog newInstance(int initialValue) {
        FilterPriorityDialog dialog = new FilterPriorityDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("initial_value", initialValue);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * which is the zero-based row in priority_text_array, so the listener gets a position, not a
     * stored priority value; tapping the third row passes 2. The dismiss is explicit because a
     * single-choice row does not close the dialog by itself.
     */
    private void onNumberPicked(DialogInterface dialogInterface, int which) {
        this.listener.onFilterPrioritySelected(which);
        dialogInterface.dismiss();
    }

    private void styleButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        int checkedItem;
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        // Falls back to row 4 when the key is absent from the arguments.
        checkedItem = getArguments().getInt("initial_value", 4);

        builder.setSingleChoiceItems(R.array.priority_text_array, checkedItem, (dialogInterface, which) -> onNumberPicked(dialogInterface, which));
        // With a null listener, cancel only closes the dialog and the host is not told.
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setTitle(getString(R.string.title_priority));

        // Create
        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener((dialogInterface) -> styleButton(alertDialog, dialogInterface));

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.listener = (OnNumberPickedListener) context;
    }

    public interface OnNumberPickedListener {
        void onFilterPrioritySelected(int which);
    }
}
