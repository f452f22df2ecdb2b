/*
 * Asks the user to confirm deleting a sub task list, identified by the ID in the arguments, and
 * reports the confirmation to the host. onCreateDialog looks the list up through SubTaskListRepo
 * to get its title and whether it is a filtered list, and picks the filter wording or the list
 * wording from that. Only the delete button notifies the listener, always with true, and cancel
 * closes silently. onAttach must run first, since it supplies the context and the listener.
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
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;

public class SubTaskListDeleteDialog extends DialogFragment {
    private Context context;
    private OnSubTaskListDeleteListener listener;

    public static SubTaskListDeleteDialog newInstance(long subTaskListId) {
        SubTaskListDeleteDialog subTaskListDeleteDialog = new SubTaskListDeleteDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("sub_task_list_id", subTaskListId);
        subTaskListDeleteDialog.setArguments(bundle);
        return subTaskListDeleteDialog;
    }

    /**
     * Always passes true; the dialog then closes through the default positive-button handling.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        this.listener.onDeleteConfirmed(true);
    }

    /**
     * Cancel takes the accent color and delete takes the delete_text color; this runs on show,
     * when the buttons exist.
     */
    private void styleButtons(AlertDialog alertDialog, DialogInterface dialogInterface) {
        Button kbtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        kbtn.setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        
        Button pbtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbtn.setTextColor(ContextCompat.getColor(this.context, R.color.delete_text));
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String title = "";
        // -1 when the argument is missing; this value still goes to the repository lookup.
        long subTaskListId = -1;

        Bundle arguments = getArguments();
        if (arguments != null) subTaskListId = arguments.getLong("sub_task_list_id", -1);

        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(this.context);
        SubTaskList bySubTaskListId = subTaskListRepo.getBySubTaskListId(subTaskListId);
        boolean filteredList = false;
        // If no list is found, the title stays empty and filteredList stays false, so the list
        // wording appears with empty parentheses.
        if (bySubTaskListId != null) {
            title = bySubTaskListId.getTitle();
            filteredList = bySubTaskListId.isFilteredList();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        if (filteredList) {
            // For a list titled "Work", the format "%s (%s)?" gives the delete_filter_title text
            // followed by " (Work)?".
            builder.setTitle(String.format("%s (%s)?", getString(R.string.delete_filter_title), title));
            builder.setMessage(R.string.delete_filter_message);
        } else {
            builder.setTitle(String.format("%s (%s)?", getString(R.string.delete_list_title), title));
            builder.setMessage(R.string.delete_list_message);
        }
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setPositiveButton(R.string.delete, (dialogInterface, which) -> onDeleteConfirmed(dialogInterface, which));

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener((dialogInterface) -> styleButtons(alertDialog, dialogInterface));

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context does not implement
        // OnSubTaskListDeleteListener.
        this.listener = (OnSubTaskListDeleteListener) context;
    }

    public interface OnSubTaskListDeleteListener {
        void onDeleteConfirmed(boolean confirmed);
    }
}
