/*
 * Runs as a dialog-style activity that creates or edits a sub task list belonging to a task list,
 * and lets the user nominate another sub task list for it. onCreate loads both lists from the
 * extras, colours the dialog from the task list and fills a spinner of candidate lists when
 * nomination applies. The spinner writes nominatedSubTaskListId, which save copies onto the new or
 * existing list. Save requires a non-empty title and returns sub_task_list_id with RESULT_OK.
 * Delete returns only a boolean flag with RESULT_OK and leaves the removal to the caller.
 */
package com.calsato.android.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.subtasks.ColorOptionAdapter;

import com.calsato.android.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.Utils;

import j3.WAL.aFpDDk;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.noE.DEyNwAwSQPSTs;

public class SubTaskListDialog extends AppCompatActivity {
    private final Context context = this;
    private Intent intent;
    private TextView titleLabel;
    private EditText titleEditText;
    private ImageView colorIcon;
    private FirebaseAnalytics analytics;
    /**
     * The parent task list's colour, used for the header, the dark/light text choice, a newly
     * created list and the "none" option.
     */
    private int color;
    /**
     * -1 means no nomination. It is seeded from an existing list, changed by the spinner and
     * written on save.
     */
    private long nominatedSubTaskListId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView to affect the inflated
        // layout.
        boolean isDarkTheme = AppPreferences.isDarkThemeActive(context);
        if (isDarkTheme) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sub_task_list_dialog);
        analytics = FirebaseAnalytics.getInstance(this);

        intent = getIntent();
        Bundle extras = intent.getExtras();

        long taskListId = -1;
        long subTaskListId = -1;

        if (extras != null) {
            taskListId = extras.getLong("task_list_id", -1);
            subTaskListId = extras.getLong("sub_task_list_id", -1);
        }

        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(context);
        // Null when no sub_task_list_id is given or no list matches, which puts the dialog in
        // create mode.
        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(subTaskListId);

        TaskListRepo taskListRepo = new TaskListRepo(context);
        TaskList taskList = taskListRepo.getByTaskListId(taskListId);
        if (taskList == null) {
            finish();
        }

        titleLabel = findViewById(R.id.sub_task_list_label);
        titleEditText = findViewById(R.id.sub_task_list_name);
        colorIcon = findViewById(R.id.synced_icon);
        TextView deleteButton = findViewById(R.id.delete_btn);

        // In edit mode the title is filled in and the current nomination is kept. A deleted-items
        // list cannot be offered for deletion.
        if (subTaskList != null) {
            titleEditText.setText(subTaskList.getTitle());
            nominatedSubTaskListId = subTaskList.getNominatedSubTaskListId();
            if (subTaskList.isSynced()) {
                colorIcon.setVisibility(View.VISIBLE);
            }

            if (subTaskList.isDeletedItemsList()) {
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            // In create mode there is nothing to delete, so the title takes focus and the soft
            // keyboard is requested, since 4 is SOFT_INPUT_STATE_VISIBLE.
            deleteButton.setVisibility(View.GONE);
            titleEditText.setFocusableInTouchMode(true);
            titleEditText.requestFocus();

            Window window = getWindow();
            if (window != null) {
                window.setSoftInputMode(4);
            }
        }

        LinearLayout header = findViewById(R.id.toolbar);
        this.color = taskList != null ? taskList.getColor() : ContextCompat.getColor(context, R.color.colorPrimary);
        header.setBackgroundColor(color);
        // applyColors reads the view fields, so it has to run after they are bound just above.
        applyColors();

        TextView saveButton = findViewById(R.id.save);
        // The lambda captures the loaded lists and the repo, so save works on the same objects
        // onCreate read.
        saveButton.setOnClickListener(v -> saveSubTaskList(subTaskList, taskList, subTaskListRepo, v));

        TextView cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this::onCancelClicked);

        deleteButton.setOnClickListener(this::onDeleteClicked);

        // Clearing the state list animators removes the press and elevation animations from the
        // three buttons.
        saveButton.setStateListAnimator(null);
        cancelButton.setStateListAnimator(null);
        deleteButton.setStateListAnimator(null);

        // Nomination is hidden for filtered, shared and deleted-items lists, and for any list
        // under a shared task list. In those cases nominatedSubTaskListId keeps its loaded value
        // and is saved unchanged.
        if (subTaskList != null && (subTaskList.isFilteredList() || subTaskList.isShared() || subTaskList.isDeletedItemsList())) {
            LinearLayout linearLayout = findViewById(R.id.nominated_list_layout);
            linearLayout.setVisibility(View.GONE);
        } else if (taskList != null && taskList.isShared()) {
            LinearLayout linearLayout = findViewById(R.id.nominated_list_layout);
            linearLayout.setVisibility(View.GONE);
        } else {
            Spinner nominatedListSpinner = findViewById(R.id.nominated_list_spinner);
            List<ColorOptionAdapter.ColorOption> options = new ArrayList<>();
            // The "none" entry is always at index 0, carries id -1 and uses the dialog colour.
            options.add(new ColorOptionAdapter.ColorOption(getString(R.string.nominated_list_none), color, -1));

            List<SubTaskList> allSubLists = subTaskListRepo.getAllByParentIdButFilteredOrShared();
            for (int i = 0; i < allSubLists.size(); i++) {
                SubTaskList subList = allSubLists.get(i);
                // The list being edited is left out so it cannot nominate itself; in create mode
                // subTaskListId is -1 and every fetched list is offered.
                if (subList.getSubTaskListId() != subTaskListId) {
                    options.add(new ColorOptionAdapter.ColorOption(subList.getTitle(), subList.getColor(), subList.getSubTaskListId()));
                }
            }

            // When the helper returns a deleted-items list, it is appended as the last option.
            SubTaskList deletedItemsList = Utils.getOrCreateDeletedItemsList(context, taskListRepo, subTaskListRepo);
            if (deletedItemsList != null) {
                options.add(new ColorOptionAdapter.ColorOption(deletedItemsList.getTitle(), deletedItemsList.getColor(), deletedItemsList.getSubTaskListId()));
            }

            int selectedIndex = findSelectedIndex(options);
            ArrayAdapter<ColorOptionAdapter.ColorOption> adapter = new ColorOptionAdapter(context, options);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            nominatedListSpinner.setAdapter(adapter);
            // Index 0 is already the spinner's default and -1 means the stored id was not found,
            // so only positive indexes need setting.
            if (selectedIndex > 0) {
                nominatedListSpinner.setSelection(selectedIndex);
            }

            // The spinner also reports its initial selection. If the stored id is not among the
            // options, the spinner shows "none" and this callback resets the nomination to -1.
            nominatedListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    ColorOptionAdapter.ColorOption selectedOption = options.get(position);

                    nominatedSubTaskListId = options.get(position).id;
                    String.format(DEyNwAwSQPSTs.DWljT, nominatedSubTaskListId);

                    // This event is logged on every selection, including the spinner's initial
                    // one.
                    analytics.logEvent("nominated_list_changed", null);
                }

                @Override // android.widget.AdapterView.OnItemSelectedListener
                public void onNothingSelected(AdapterView parent) {
                }
            });
        }
    }

    private void onDeleteClicked(View v) {
        // The flag is returned with RESULT_OK (-1) and the original extras; the repo is not
        // touched here.
        intent.putExtra(aFpDDk.JswNnLgID, true);
        setResult(-1, intent);
        finish();
    }

    private void onCancelClicked(View v) {
        finish();
    }

    @Override
    protected void onPause() {
        hideKeyboard();
        super.onPause();
    }

    private void hideKeyboard() {
        if (titleEditText != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
            }
        }
    }

    private void saveSubTaskList(SubTaskList subTaskList, TaskList taskList, SubTaskListRepo subTaskListRepo, View v) {
        // The title is not trimmed, so only a completely empty field is rejected.
        String title = titleEditText.getText().toString();
        if (!title.isEmpty()) {
            if (subTaskList == null) {
                // A new list takes the parent's id, list type and sharing values along with the
                // dialog colour. An existing list only gets its title and nomination updated.
                SubTaskList newSubTaskList = new SubTaskList(taskList.getTaskListId(), title, this.color, taskList.getListType());
                newSubTaskList.setNominatedSubTaskListId(nominatedSubTaskListId);
                newSubTaskList.setSharedUserUuidsRaw(taskList.getSharedUserUuidsRaw());
                newSubTaskList.setShared(taskList.isShared());

                subTaskListRepo.create(newSubTaskList);
                // The id is read after create, so the caller receives whatever id the repo left on
                // the new object.
                intent.putExtra("sub_task_list_id", newSubTaskList.getSubTaskListId());
            } else {
                subTaskList.setTitle(title);
                subTaskList.setNominatedSubTaskListId(nominatedSubTaskListId);
                boolean touch = true;
                subTaskListRepo.update(subTaskList, touch);
                intent.putExtra("sub_task_list_id", subTaskList.getSubTaskListId());
            }

            setResult(-1, intent);
            finish();
            return;
        }

        Drawable errorIcon = ContextCompat.getDrawable(context, R.drawable.ic_error_red_24dp);
        if (null != errorIcon) {
            // setError draws the drawable at its current bounds, so they are set to its intrinsic
            // size first.
            errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
            titleEditText.setError("", errorIcon);
        }
    }

    private int findSelectedIndex(List<ColorOptionAdapter.ColorOption> options) {
        // Returns the position of the option whose id equals the nomination, or -1 when none is
        // set or no option matches. For example, nomination 12 with options none(-1), A(5), B(12)
        // gives 2.
        if (nominatedSubTaskListId > 0) {
            for (int i = 0; i < options.size(); i++) {
                ColorOptionAdapter.ColorOption colorOption = options.get(i);
                if (colorOption.id == nominatedSubTaskListId) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    private void applyColors() {
        // White or black is chosen for the icon tint and matching primary and hint text colours
        // are picked from how dark the task list colour is. Each view is null-checked before use.
        boolean darkColor = ColorUtils.isColorDark(color);
        int colorFilter = darkColor ? Color.WHITE : Color.BLACK;
        ColorFilter iconColorFilter = new PorterDuffColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        ImageView imageView = colorIcon;
        if (imageView != null) {
            imageView.setColorFilter(iconColorFilter);
        }

        int primaryTextColor = ContextCompat.getColor(this, darkColor ? R.color.shared_text_on_dark_primary : R.color.shared_text_on_light_primary);
        int hintTextColor = ContextCompat.getColor(this, darkColor ? R.color.shared_text_on_dark_hint : R.color.shared_text_on_light_hint);
        TextView textView = titleLabel;
        if (textView != null) {
            textView.setTextColor(primaryTextColor);
        }

        if (titleEditText != null) {
            titleEditText.setTextColor(primaryTextColor);
            titleEditText.setTextColor(primaryTextColor);
            titleEditText.setHintTextColor(hintTextColor);
        }
    }
}
