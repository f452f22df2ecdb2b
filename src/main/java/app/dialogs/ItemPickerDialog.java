/*
 * Offers the "repeat until" choices as a single-choice list and reports the tapped position to the
 * host. newInstance stores the row to preselect, onAttach supplies the context and listener, and
 * onCreateDialog builds the list with that row checked. Tapping a row reports it and closes, while
 * cancel closes without reporting.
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

public class ItemPickerDialog extends DialogFragment {
    private Context context;
    private OnItemPickedListener listener;

    /**
     * which is the zero-based row in reminder_repeat_until_types; the dismiss is explicit because
     * tapping a single-choice row does not close the dialog by itself.
     */
    private void onItemPicked(DialogInterface dialogInterface, int which) {
        this.listener.onItemSelected(which);
        dialogInterface.dismiss();
    }

    /**
     * Runs from the show listener, because the cancel button view can only be fetched once the
     * dialog is shown.
     */
    private void styleButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
    }

    public static ItemPickerDialog newInstance(int initialValue) {
        ItemPickerDialog itemPickerDialog = new ItemPickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("initial_value", initialValue);
        itemPickerDialog.setArguments(bundle);
        return itemPickerDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        int checkedItem = 0;

        Bundle arguments = getArguments();
        // Missing arguments or a missing key both leave the first row, index 0, checked.
        if (arguments != null) checkedItem = arguments.getInt("initial_value", 0);

        builder.setSingleChoiceItems(R.array.reminder_repeat_until_types, checkedItem, (dialogInterface, which) -> onItemPicked(dialogInterface, which));
        // With a null listener, cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setTitle(getString(R.string.title_repeat_until));

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener((dialogInterface) -> styleButton(alertDialog, dialogInterface));

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context does not implement OnItemPickedListener.
        this.listener = (OnItemPickedListener) context;
    }

    public interface OnItemPickedListener {
        void onItemSelected(int which);
    }
}
