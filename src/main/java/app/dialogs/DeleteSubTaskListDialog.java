/*
 * Asks the user to confirm deleting one sub-task list. The list is loaded by id from the
 * repository so the title can name it and the wording can differ between a filtered list and a
 * plain one. The host context is cast to DeleteListener in onAttach and is told only about a
 * confirmation; Cancel closes the dialog with no callback.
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
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;

import strings.arguments.ArgumentKeys;

public class DeleteSubTaskListDialog extends DialogFragment {
    /**
     * Implemented by the hosting activity; if the host does not implement it, onAttach fails with
     * a ClassCastException.
     */
    public interface DeleteListener {
        void onDeleteConfirmed(boolean confirmed);
    }

    private Context context;
    private DeleteListener listener;

    public static DeleteSubTaskListDialog newInstance(long subTaskListId) {
        DeleteSubTaskListDialog dialog = new DeleteSubTaskListDialog();
        Bundle args = new Bundle();
        args.putLong("sub_task_list_id", subTaskListId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // With no arguments the id is -1; a null lookup result below keeps the empty title and the
        // plain-list wording.
        long subTaskListId = args != null ? args.getLong(ArgumentKeys.ID_KEY, -1) : -1l;
        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(context);

        String subTaskListTitle = "";
        boolean isFilteredList = false;
        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(subTaskListId);

        // When no list is found, the empty title and non-filter texts stay in place, so the title
        // ends in "()?".
        if (subTaskList != null) {
            subTaskListTitle = subTaskList.getTitle();
            isFilteredList = subTaskList.isFilteredList();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (isFilteredList) {
            // The title is the heading resource followed by the list title in parentheses and a
            // question mark: heading "H" and list "Work" give "H (Work)?".
            builder.setTitle(String.format("%s (%s)?", getString(R.string.delete_filter_title), subTaskListTitle));
            builder.setMessage(R.string.delete_filter_message);
        } else {
            builder.setTitle(String.format("%s (%s)?", getString(R.string.delete_list_title), subTaskListTitle));
            builder.setMessage(R.string.delete_list_message);
        }

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.delete, (d, which) -> onDeleteClicked(d, which));

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener((d) -> tintButtons(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        listener = (DeleteListener) context;
    }

    private void onDeleteClicked(DialogInterface dialog, int which) {
        // Always reports true, and AlertDialog closes the dialog after the positive button as
        // usual.
        listener.onDeleteConfirmed(true);
    }

    private void tintButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
        // Cancel gets the shared accent and Delete gets the delete color, both applied on show,
        // once the buttons exist.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.delete_text));
    }
}
