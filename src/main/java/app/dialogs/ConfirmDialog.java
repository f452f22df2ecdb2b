/*
 * Asks a yes/no confirmation and passes the answer to the host as a boolean. onAttach stores the
 * context and casts it to OnConfirmListener, and onCreateDialog uses both, so the fragment must be
 * attached before the dialog is built. Both buttons are recolored from a show listener, because
 * AlertDialog has no button views to fetch until it is shown.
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

public class ConfirmDialog extends DialogFragment {
    private Context context;
    private OnConfirmListener listener;

    /**
     * Reports true; the dialog then closes through AlertDialog's default button handling, with no
     * explicit dismiss here.
     */
    private void onPositiveClicked(DialogInterface dialogInterface, int which) {
        this.listener.onConfirmResult(true);
    }

    private void onNegativeClicked(DialogInterface dialogInterface, int which) {
        this.listener.onConfirmResult(false);
    }

    /**
     * Gives both buttons the shared accent color; it runs on show, when getButton can return them.
     */
    private void styleButtons(AlertDialog alertDialog, DialogInterface dialogInterface) {
        Button kbtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        kbtn.setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));

        Button pbtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        pbtn.setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        builder.setTitle(R.string.confirm_title);
        builder.setMessage(R.string.confirm_message);
        builder.setPositiveButton(R.string.confirm_positive, (dialogInterface, which) -> onPositiveClicked(dialogInterface, which));
        builder.setNegativeButton(R.string.confirm_negative, (dialogInterface, which) -> onNegativeClicked(dialogInterface, which));

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener((dialogInterface) -> styleButtons(alertDialog, dialogInterface));

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context does not implement OnConfirmListener.
        this.listener = (OnConfirmListener) context;
    }

    public interface OnConfirmListener {
        void onConfirmResult(boolean confirmed);
    }
}
