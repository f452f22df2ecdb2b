/*
 * Builds a dialog with two number pickers and a list of preset offsets. Either path reports the
 * chosen advance to the host through ReminderAdvanceListener as an (interval, duration) pair,
 * where duration is the unit index. newInstance packs the starting values and the reminder date
 * into the arguments, onAttach keeps the host as both context and listener, and onCreateDialog
 * reads the arguments back. Every picker change recomputes the preview line, and a preset tap
 * reports its offset and dismisses without touching the pickers.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calsato.android.R;
import com.calsato.android.utils.TaskDates;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.subtasks.DetailListAdapter;
import app.tasks.view.ReminderOffset;

/**
 * Asks how long before the due date the reminder goes off: an amount and a unit (0 to 5: minutes,
 * hours, days, weeks, months, years, as TaskDates.subtractAdvance reads them), or one of the
 * common offsets listed on top. The reminder date the dialog gets shows when the reminder will
 * ring. The host must implement ReminderAdvanceListener.
 */
public class ReminderAdvanceDialog extends DialogFragment {

    /**
     * Receives the amount as interval and the unit index as duration, whether they come from the
     * Set button or from a preset row.
     */
    public interface ReminderAdvanceListener {
        void onReminderAdvanceSet(int interval, int duration);
    }

    /** The common offsets, in minutes. */
    private static final int[] PRESET_MINUTES = {5, 10, 15, 30, 60, 120, 1440, 2880};

    private Context context;
    private ReminderAdvanceListener listener;

    /**
     * The arguments survive the fragment being recreated, so onCreateDialog reads its starting
     * values only from them and not from fields.
     */
    public static ReminderAdvanceDialog newInstance(int interval, int duration, long reminderDate) {
        ReminderAdvanceDialog dialog = new ReminderAdvanceDialog();
        Bundle args = new Bundle();
        args.putInt("interval", interval);
        args.putInt("duration", duration);
        args.putLong("reminder_date", reminderDate);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // context is set by onAttach, which the fragment lifecycle runs before onCreateDialog.
        View view = LayoutInflater.from(context).inflate(R.layout.reminder_advance_dialog, null);
        Date reminderDate = new Date(args.getLong("reminder_date"));

        NumberPicker amountPicker = view.findViewById(R.id.reminder_advance_amount);
        amountPicker.setMinValue(1);
        amountPicker.setMaxValue(99);
        // An interval of 0 or below is shown as 1, the picker's minimum.
        amountPicker.setValue(Math.max(1, args.getInt("interval", 1)));

        String[] units = getResources().getStringArray(R.array.reminder_advance_units);
        NumberPicker unitPicker = view.findViewById(R.id.reminder_advance_unit);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(units.length - 1);
        unitPicker.setDisplayedValues(units);
        // The unit is clamped into the array's range: with six units, a duration of 7 shows as 5
        // and a duration of -1 shows as 0.
        unitPicker.setValue(Math.min(units.length - 1, Math.max(0, args.getInt("duration", 0))));

        TextView preview = view.findViewById(R.id.reminder_advance_preview);
        NumberPicker.OnValueChangeListener onChange =
                (picker, oldValue, newValue) -> showPreview(preview, reminderDate, amountPicker, unitPicker);
        amountPicker.setOnValueChangedListener(onChange);
        unitPicker.setOnValueChangedListener(onChange);
        // Called once here so the preview is filled before the user moves either picker.
        showPreview(preview, reminderDate, amountPicker, unitPicker);

        List<ReminderOffset> presets = new ArrayList<>();
        for (int minutes : PRESET_MINUTES) presets.add(new ReminderOffset(minutes));
        ListView presetList = view.findViewById(R.id.reminder_advance_presets);
        presetList.setAdapter(new DetailListAdapter(context, presets));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.reminder_advance_title)
                .setView(view)
                .setPositiveButton(R.string.set, (d, which) ->
                        listener.onReminderAdvanceSet(amountPicker.getValue(), unitPicker.getValue()))
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Attached after create() because the handler needs the built dialog to dismiss it. A
        // preset tap reports its own values and never goes through the Set button.
        presetList.setOnItemClickListener((parent, row, position, id) -> {
            onPresetPicked(presets.get(position));
            dialog.dismiss();
        });
        return dialog;
    }

    /** An offset in whole days or hours is set in that unit, others in minutes. */
    private void onPresetPicked(ReminderOffset offset) {
        int minutes = offset.getMinutes();
        // Worked cases: 1440 gives (1, 2) and 2880 gives (2, 2); 120 fails the day test and gives
        // (2, 1); 30 gives (30, 0). The day test must come first, since every multiple of 1440 is
        // also a multiple of 60.
        if (minutes % 1440 == 0) {
            listener.onReminderAdvanceSet(minutes / 1440, 2);
        } else if (minutes % 60 == 0) {
            listener.onReminderAdvanceSet(minutes / 60, 1);
        } else {
            listener.onReminderAdvanceSet(minutes, 0);
        }
    }

    private void showPreview(TextView preview, Date reminderDate, NumberPicker amount, NumberPicker unit) {
        // The ring time is the reminder date moved back by the picked amount in the picked unit,
        // as subtractAdvance computes it.
        Date ringDate = TaskDates.subtractAdvance(reminderDate, amount.getValue(), unit.getValue());
        preview.setText(TaskDates.formatDateWithYear(context, ringDate, true));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host that does not implement the interface fails here with a ClassCastException,
        // before the dialog is built.
        listener = (ReminderAdvanceListener) context;
    }
}
