/*
 * Shows a title and message with one acknowledgment button and reports nothing back to the host.
 * Unlike the other dialogs in this package, it keeps only the context from onAttach and has no
 * listener interface. The button is recolored when the dialog is shown.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.it.YwKAITuCEgz;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import com.calsato.android.R;

public class MessageDialog extends DialogFragment {
    private Context context;

    /**
     * Both strings travel in the arguments Bundle, so the fragment can rebuild the dialog after it
     * is recreated.
     */
    public static MessageDialog newInstance(String title, String message) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("dialog_message", message);
        messageDialog.setArguments(bundle);
        return messageDialog;
    }

    private void styleButton(AlertDialog alertDialog, DialogInterface dialogInterface) {
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Without arguments the dialog shows an empty title and message.
        String title = "";
        String message = title;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString(YwKAITuCEgz.vQMbtvbxlMd);
            message = arguments.getString("dialog_message");
        }

        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener means pressing the button just closes the dialog.
        builder.setPositiveButton(R.string.got_it, (DialogInterface.OnClickListener) null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener((dialogInterface) -> styleButton(alertDialog, dialogInterface));

        // Taps outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
