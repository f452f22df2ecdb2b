/*
 * Lets the user pick a day offset on a NumberPicker whose positions are the offset plus two, so
 * the range runs from -2 to 2000. buildValueLabels makes the 2003 labels from three base strings.
 * onCreateDialog shifts the initial value into a position, and onValueConfirmed shifts the chosen
 * position back before passing it to the host's NumberPickerListener. Cancel closes with no
 * callback.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.calsato.android.R;
import strings.services.SystemServiceNames;

import java.util.Locale;

public class NumberPickerDialog extends DialogFragment {
    public interface NumberPickerListener {
        void onNumberSelected(int value);
    }

    private Context context;
    private NumberPickerListener listener;

    public static NumberPickerDialog newInstance(int initialValue) {
        NumberPickerDialog dialog = new NumberPickerDialog();

        Bundle args = new Bundle();
        args.putInt("initial_value", initialValue);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_due_date);
        builder.setMessage(R.string.due_days_message);

        // The inflater is fetched by the system service name constant, and the view is inflated
        // without a parent because setView later gives it to the dialog.
        View view = ((LayoutInflater) context.getSystemService(SystemServiceNames.SERVICE_NAME)).inflate(R.layout.dialog_number_picker, null);

        NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        numberPicker.setMinValue(0);
        numberPicker.setWrapSelectorWheel(true);
        String[] displayedValues = buildValueLabels(getResources());
        // 2003 labels give a highest position of 2002, which is an offset of 2000.
        numberPicker.setMaxValue(displayedValues.length - 1);

        numberPicker.setDisplayedValues(displayedValues);
        Bundle args = getArguments();
        // A missing argument yields -1, which lands on position 1 and shows the second fixed
        // label.
        int currentValue = args != null ? args.getInt("initial_value", -1) : -1;
        // Picker positions are the values shifted by two, so position 0 stands for -2
        numberPicker.setValue(currentValue + 2);

        builder.setPositiveButton(R.string.ok, (d, which) -> onValueConfirmed(numberPicker, d, which));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener((d) -> tintButtons(dialog, d));

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        listener = (NumberPickerListener) context;
    }

    private void onValueConfirmed(NumberPicker picker, DialogInterface dialog, int which) {
        // Reverses the shift: position 5 reports 3, and position 0 reports -2.
        listener.onNumberSelected(picker.getValue() - 2);
    }

    private void tintButtons(AlertDialog dialog, DialogInterface dialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.shared_accent));
    }

    /**
     * Positions 0 and 1 show the first two labels unchanged. Position 2 shows the third label
     * alone, and each later position shows it with a count appended. The label array must hold at
     * least three entries.
     */
    public static String[] buildValueLabels(Resources resources) {
        String[] labelsArray = resources.getStringArray(R.array.due_days_labels);
        String[] displayedValues = new String[2003];

        // The first three labels are fixed, the rest count up from the third one
        displayedValues[0] = labelsArray[0];
        displayedValues[1] = labelsArray[1];
        displayedValues[2] = labelsArray[2];

        for (int i = 3; i < displayedValues.length; i++) {
            // At i = 3 this gives "<third label> + 1", and at the last index 2002 it gives "+
            // 2000", matching the value i - 2 reported on confirm. The default locale decides how
            // the digits are written.
            displayedValues[i] = String.format(Locale.getDefault(), "%s " + "+" + " %d", new Object[]{labelsArray[2], i - 2});
        }

        return displayedValues;
    }
}
