/*
 * Lets the user choose the tag sort order from parallel label and value arrays, and hands the
 * chosen value, not its position, to the host's ValueListListener. The current order is read from
 * preferences to preselect its row, so newInstance needs no arguments. A tap closes the dialog and
 * then notifies the host; Cancel closes it silently.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.calsato.android.R;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.Utils;

public class ValueListDialog extends DialogFragment {
    public interface ValueListListener {
        void onValueSelected(int value);
    }

    private Context context;
    private ValueListListener listener;

    public static ValueListDialog newInstance() {
        return new ValueListDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources resources = getResources();
        final String[] labels = resources.getStringArray(R.array.tag_sort_labels);
        // values[i] is the sort value for labels[i], so both arrays must keep the same length and
        // order.
        final int[] values = resources.getIntArray(R.array.tag_sort_values);

        Context ctx = context;
        // The stored sort order is turned back into a row index so that row starts selected.
        int initialChoice = Utils.findSortOrderIndex(ctx, AppPreferences.getTagSortOrder(ctx));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(labels, initialChoice, (d, which) -> onItemClicked(labels, values, d, which));

        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(getString(R.string.alert_sort_chooser_title));
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener((d) -> tintNegativeButton(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // The hosting context must implement ValueListListener, or this cast throws.
        listener = (ValueListListener) context;
    }

    private void onItemClicked(String[] labels, int[] values, DialogInterface dialog, int which) {
        // Maps the row to its value: tapping the second row reports values[1] rather than 1.
        int value = values[which];
        dialog.dismiss();
        listener.onValueSelected(value);
    }

    private void tintNegativeButton(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }
}
