/*
 * Runs as a dialog-style activity that creates or edits one sub task of a task. The task, sub
 * task, list and sharing values come from the launching intent's extras. The completion toggle and
 * the date and time pickers change only the in-memory subTask and refresh the completed-date
 * label. Nothing is written to storage until a save button writes through SubTaskRepo and returns
 * sub_task_id with RESULT_OK. Delete only hands a sub_task_deleted flag back to the caller and
 * never touches the repo itself.
 */
package com.calsato.android.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.calsato.android.R;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.views.CustomEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class SubTaskDialog extends AppCompatActivity {
    private final Context context = this;
    private Intent intent;

    private SubTaskRepo subTaskRepo;
    private SubTaskListRepo subTaskListRepo;

    /**
     * Stays -1 when no task_id extra is given; save-and-add reuses it to build each fresh sub
     * task.
     */
    private long taskId = -1;
    private int listColor;
    /**
     * Decided once in onCreate and never reset, so after save-and-add every later save still goes
     * through create rather than update.
     */
    private boolean isNew;
    private SubTask subTask;
    /**
     * Copied onto the sub task on every save, together with shared, whether the sub task is new or
     * existing.
     */
    private String sharedUserUuids = null;
    private boolean shared = false;

    private CustomEditText titleEditText;
    private TextView completedDateView;
    private AppCompatCheckBox completeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        boolean isDarkTheme = AppPreferences.isDarkThemeActive(context);
        if (isDarkTheme) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_task_dialog);

        intent = getIntent();
        Bundle extras = intent.getExtras();
        long subListId = -1;
        int subTaskId = -1;
        if (extras != null) {
            taskId = extras.getLong("task_id", -1);
            subTaskId = extras.getInt("sub_task_id", -1);
            subListId = extras.getLong("sub_task_list_id", -1);
            sharedUserUuids = extras.getString("shared_user_uuids", null);
            shared = extras.getBoolean("shared", false);
        }
        // A missing sub_task_id extra also yields -1, so launching with no extras opens an empty
        // new sub task.
        isNew = subTaskId == -1;

        // The list is only used for its colour; a null result falls back to colorPrimary below.
        SubTaskList list = getSubTaskListRepo().getBySubTaskListId(subListId);

        if (isNew) {
            subTask = new SubTask(taskId);
        } else {
            subTask = getSubTaskRepo().getById(subTaskId);
        }

        LinearLayout header = findViewById(R.id.toolbar);
        listColor = list == null ? ContextCompat.getColor(context, R.color.colorPrimary) : list.getColor();
        // This one dark/light decision drives both the synced icon tint and the title text and
        // hint colours.
        boolean darkColor = ColorUtils.isColorDark(listColor);
        header.setBackgroundColor(listColor);

        titleEditText = findViewById(R.id.sub_task_title_input);
        if (isNew) {
            // For a new sub task the title field takes focus and the window asks for the soft
            // keyboard to be shown, since 4 is SOFT_INPUT_STATE_VISIBLE.
            titleEditText.setFocusableInTouchMode(true);
            titleEditText.requestFocus();

            Window window = getWindow();
            if (window != null) {
                window.setSoftInputMode(4);
            }
        } else {
            titleEditText.setText(subTask.getTitle());
            if (subTask.isSynced()) {
                ImageView iconView = findViewById(R.id.synced_icon);
                iconView.setVisibility(View.VISIBLE);
                // The icon tint is white when the list colour is dark and black otherwise.
                int color = darkColor ? Color.WHITE : Color.BLACK;
                ColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                iconView.setColorFilter(colorFilter);
            }
        }

        int primaryTextColor = ContextCompat.getColor(this, darkColor ? R.color.shared_text_on_dark_primary : R.color.shared_text_on_light_primary);
        int hintTextColor = ContextCompat.getColor(this, darkColor ? R.color.shared_text_on_dark_hint : R.color.shared_text_on_light_hint);
        TextView titleLabel = findViewById(R.id.sub_task_title_label);
        titleLabel.setTextColor(primaryTextColor);
        titleEditText.setTextColor(primaryTextColor);
        titleEditText.setHintTextColor(hintTextColor);

        ColorStateList colorStateList = ColorUtils.createCheckedColorStates(this);
        completeCheckBox = findViewById(R.id.complete_chk);
        CompoundButtonCompat.setButtonTintList(completeCheckBox, colorStateList);
        // The checkbox starts from the stored value; after this it changes only through
        // applyCompleted, which keeps it matched to the model.
        completeCheckBox.setChecked(subTask.isComplete());

        LinearLayout completeLayout = findViewById(R.id.completed_layout);
        // The whole row is the click target, and toggling goes through the model so checkbox,
        // subTask and date label stay in step.
        completeLayout.setOnClickListener(this::toggleComplete);

        completedDateView = findViewById(R.id.completed_date);
        completedDateView.setOnClickListener(this::onCompletedDateClick);
        // Called once here so that an incomplete sub task opens with the date label hidden.
        updateCompletedDateText();

        TextView saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(this::onSaveClicked);

        TextView deleteButton = findViewById(R.id.delete_btn);
        TextView saveAndAddButton = findViewById(R.id.save_and_add);
        // A new sub task has nothing stored to delete, so it offers save-and-add in that slot; an
        // existing one offers delete instead.
        if (isNew) {
            deleteButton.setVisibility(View.GONE);
            saveAndAddButton.setVisibility(View.VISIBLE);
            saveAndAddButton.setOnClickListener(this::onSaveAndAddClicked);
        } else {
            saveAndAddButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(this::onDeleteClicked);
        }

        TextView cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void toggleComplete(View v) {
        // Flips the model's value rather than reading the checkbox, so the two cannot drift apart.
        applyCompleted(!subTask.isComplete());
    }

    private void onCompletedDateClick(View v) {
        showDatePicker();
    }

    private void onSaveClicked(View v) {
        // The dialog only closes on a successful save; an empty title leaves it open with the
        // error icon showing.
        if (saveSubTask()) {
            finish();
        }
    }

    private void onSaveAndAddClicked(View v) {
        Log.d("appSubTaskDialog", "saveAndAdd");
        // On success the dialog stays open with a blank sub task for the same task. Because
        // setResult was already called, the caller ends up with the id of the last sub task saved.
        // The empty error call clears any icon left by an earlier failed save.
        if (saveSubTask()) {
            subTask = new SubTask(taskId);
            titleEditText.setText("");
            titleEditText.setError("", null);
            applyCompleted(false);
        }
    }

    private void onDeleteClicked(View v) {
        // Sent back with RESULT_OK (-1) together with the original extras, so the caller still has
        // the sub_task_id it passed in and does the deletion itself.
        intent.putExtra("sub_task_deleted", true);
        setResult(-1, intent);
        finish();
    }

    private void onCancelClicked(View v) {
        finish();
    }

    private void onDateSet(Calendar completedCal, DatePickerDialog view, int year, int month, int day) {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The picker was seeded with
        // completedCal.get(2), so month comes back in Calendar's zero-based form.
        completedCal.set(1, year);
        completedCal.set(2, month);
        completedCal.set(5, day);
        subTask.setCompletedDate(completedCal);

        // The label is refreshed before the time picker opens, so the chosen date shows even if no
        // time is picked afterwards.
        updateCompletedDateText();
        showTimePicker();
    }

    private void onTimeSet(Calendar calendar, TimePickerDialog timePicker, int hourOfDay, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds are disabled in the time picker, so they are zeroed; picking 14:30 stores
        // 14:30:00.
        calendar.set(Calendar.SECOND, 0);
        subTask.setCompletedDate(calendar);
        updateCompletedDateText();
    }

    private boolean saveSubTask() {
        // No trimming is done, so a title of only spaces passes this check and is saved.
        String title = getTitleText();
        if (title.isEmpty()) {
            Drawable errorIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_error_red_24dp);
            if (null != errorIcon) {
                // setError draws the drawable at its current bounds, so they are set to its
                // intrinsic size first.
                errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
                titleEditText.setError("", errorIcon);
            }
            return false;
        }
        subTask.setTitle(title);
        // The sharing values from the extras overwrite whatever the loaded sub task held.
        subTask.setSharedUserUuidsRaw(sharedUserUuids);
        subTask.setShared(shared);
        if (isNew) {
            boolean touch = true;
            boolean correctCompletedDate = false;
            getSubTaskRepo().create(subTask, correctCompletedDate, touch);
        } else {
            boolean touch = true;
            getSubTaskRepo().update(subTask, touch);
        }
        // The id is read after create or update, so the caller receives whatever id the repo left
        // on subTask.
        intent.putExtra("sub_task_id", subTask.getId());
        setResult(-1, intent);
        return true;
    }

    private void showDatePicker() {
        // The picker opens on the current completed date, and the same Calendar object is then
        // filled in by onDateSet.
        final Calendar completedCal = subTask.getCompletedCalendar();
        DatePickerDialog dp = DatePickerDialog.newInstance((view, year, month, day) -> {
            onDateSet(completedCal, view, year, month, day);
        }, completedCal.get(1), completedCal.get(2), completedCal.get(5));

        dp.vibrate(AppPreferences.isPickerFlagEnabled(context));
        dp.setOkText(getString(R.string.ok));
        // Only the cancel button's label is changed here; no cancel listener is attached.
        dp.setCancelText(getString(R.string.today));
        dp.setThemeDark(AppPreferences.isDarkThemeActive(context));

        // The accent uses the list colour so the picker matches the dialog header.
        dp.setAccentColor(listColor);
        dp.setOkColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        dp.setCancelColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        dp.setVersion(DatePickerDialog.Version.VERSION_2);
        dp.show(getSupportFragmentManager(), "datePickerDialog");
    }

    private void showTimePicker() {
        // The time picker follows the device's 12/24-hour setting.
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        final Calendar cal = subTask.getCompletedCalendar();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minute, second) ->
                onTimeSet(cal, view, hourOfDay, minute, second), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), is24HourFormat);
        timePickerDialog.vibrate(AppPreferences.isPickerFlagEnabled(context));
        timePickerDialog.enableMinutes(true);
        timePickerDialog.enableSeconds(false);
        timePickerDialog.setOkText(getString(R.string.ok));
        timePickerDialog.setThemeDark(AppPreferences.isDarkThemeActive(this));

        timePickerDialog.setAccentColor(listColor);
        timePickerDialog.setOkColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        timePickerDialog.setCancelColor(ContextCompat.getColor(this.context, R.color.shared_accent));
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.show(getSupportFragmentManager(), "timePickerDialog");
    }

    private void applyCompleted(boolean completed) {
        // This is the single place completion is changed, which keeps the model, the checkbox and
        // the date label consistent.
        subTask.setCompleted(completed);
        completeCheckBox.setChecked(completed);
        updateCompletedDateText();
    }

    private void updateCompletedDateText() {
        // The completed date is shown only while the sub task is complete; otherwise the label is
        // removed from the layout.
        if (subTask.isComplete()) {
            completedDateView.setVisibility(View.VISIBLE);
            completedDateView.setText(subTask.getCompletedDateString(this));
        } else {
            completedDateView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden as the dialog pauses or finishes so it does not stay up over the
        // screen underneath.
        hideKeyboard();
        super.onPause();
    }

    private void hideKeyboard() {
        // The null check covers a pause that arrives before the views were bound; "input_method"
        // is the input method service name.
        if (titleEditText != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
            }
        }
    }

    private SubTaskListRepo getSubTaskListRepo() {
        // Created on first use and reused for the rest of this activity's life.
        if (subTaskListRepo == null) {
            subTaskListRepo = new SubTaskListRepo(context);
        }
        return subTaskListRepo;
    }

    private SubTaskRepo getSubTaskRepo() {
        if (subTaskRepo == null) {
            subTaskRepo = new SubTaskRepo(context);
        }
        return subTaskRepo;
    }

    private String getTitleText() {
        // Falls back to an empty string, which saveSubTask then rejects as a missing title.
        if (titleEditText != null) {
            Editable editable = titleEditText.getText();
            if (editable != null) {
                return String.valueOf(editable);
            }
        }
        return "";
    }
}
