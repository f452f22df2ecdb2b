/*
 * Shows a title and message in a custom layout with a single button, and notifies the host each
 * time the dialog is dismissed. newInstance stores the title and message as arguments, and
 * onCreateDialog writes each into its text view only when it is non-empty. onAttach supplies the
 * context and the listener that onDismiss calls, so the fragment must be attached before it is
 * built or dismissed.
 */
package app.dialogs;

import W1.KFCJ.YhgTjkwzfQCBn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calsato.android.R;

public class InfoDialog extends DialogFragment {
    private Context context;
    private OnInfoDismissListener listener;

    private static void dismissDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    public static InfoDialog newInstance(String title, String message) {
        InfoDialog infoDialog = new InfoDialog();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", title);
        bundle.putString("dialog_message", message);
        infoDialog.setArguments(bundle);
        return infoDialog;
    }

    /**
     * Called for every dismissal, whether from the button or another route, so the host gets
     * onInfoDismissed each time.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        this.listener.onInfoDismissed();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Without arguments both stay empty, and the text views keep whatever the layout gives
        // them.
        String title = "";
        String message = title;

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = layoutInflater.inflate(R.layout.dialog_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(inflate);
        AlertDialog create = builder.create();

        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("dialog_title");
            message = arguments.getString(YhgTjkwzfQCBn.njvxrArMTwIFce);
        }
        TextView textView = (TextView) inflate.findViewById(R.id.dlgConnectTitleTextView);
        // A null or empty title leaves the view's text from the layout untouched; the message
        // below follows the same rule.
        if (title != null && !title.isEmpty()) textView.setText(title);

        TextView textView2 = (TextView) inflate.findViewById(R.id.dlgConnectMessageTextView);
        if (message != null && !message.isEmpty()) textView2.setText(message);

        // Makes links in the message text respond to taps.
        textView2.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textView3 = (TextView) inflate.findViewById(R.id.positiveButton);
        textView3.setOnClickListener(view -> dismissDialog(create, view));

        textView3.setStateListAnimator(null);

        // Taps outside the dialog do not close it.
        create.setCanceledOnTouchOutside(false);
        return create;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context does not implement OnInfoDismissListener.
        this.listener = (OnInfoDismissListener) context;
    }

    public interface OnInfoDismissListener {
        void onInfoDismissed();
    }
}
