/*
 * Runs the screen that creates or edits a filtered sub-list. onCreate reads the sub-list and
 * parent task list ids from the launching intent. If no sub-list matches, it builds a default one
 * under an existing or newly made parent task list. It then wires each filter row to a chooser
 * dialog. Each dialog calls back through one of the listener interfaces; the callback writes the
 * choice into the in-memory subTaskList, logs an analytics event and refreshes that row's label.
 * Nothing is stored until the done button runs saveChanges, which checks the title, creates or
 * updates the records, fills the result intent and schedules or cancels the summary alarm.
 */
package com.calsato.android.activities;

import app.dialogs.RepeatChoiceDialog;
import app.dialogs.NumberPickerDialog;
import app.dialogs.SnoozeChoiceDialog;
import app.dialogs.SubTaskListPickerDialog;
import app.dialogs.FilterPriorityDialog;
import app.dialogs.FilterTagsDialog;
import app.dialogs.MessageDialog;
import app.dialogs.ColorButtonDialogFragment;
import app.dialogs.MultiChoiceDialogFragment;
import app.dialogs.ColorPickerDialog;

import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.utils.Utils;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.views.FixedTextInputEditText;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.List;

import billing.constants.StringConstants;

/**
 * Implements every dialog listener it uses, so each dialog shown from here reports its result
 * straight back into this activity's callbacks.
 */
public class FilterListActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener,
    FilterPriorityDialog.OnNumberPickedListener,
    RepeatChoiceDialog.RepeatListener,
    SnoozeChoiceDialog.SnoozeListener,
    ColorPickerDialog.OnColorDialogListener,
    SubTaskListPickerDialog.PickerListener,
    NumberPickerDialog.NumberPickerListener,
    MultiChoiceDialogFragment.MultiChoiceListener,
    FilterTagsDialog.OnTagsSelectedListener {
    
    /**
     * Created lazily by the matching getters below; call those getters, because these fields stay
     * null until first requested.
     */
    private SubTaskListRepo subTaskListRepo;
    private TagRepo tagRepo;
    private TaskListRepo taskListRepo;
    
    private Intent intent;
    /**
     * Same object as this, passed wherever a Context is needed by preferences, utilities and
     * analytics.
     */
    private final FilterListActivity self = this;
    /**
     * True when no sub-list matched the id extra; it selects create or update in saveChanges and
     * decides which object getCurrentColor reads.
     */
    private boolean isNew;
    /**
     * Only set in create mode; true when the parent task list also had to be built, so saveChanges
     * must create it before the sub-list.
     */
    private boolean isNewTaskList;
    private TaskList taskList;
    private SubTaskList subTaskList;
    
    private FloatingActionButton fab;
    /**
     * Holds the last dialog shown through it so onPause can dismiss it; the time picker is never
     * stored here.
     */
    private DialogFragment currentDialog = null;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppCompatImageView colorIcon;
    private TextInputLayout titleLayout;
    private FixedTextInputEditText titleEdit;
    
    // Filter views
    private TextView subTaskListsText;
    private ChipGroup tagChips;
    private TextView noTagsText;
    private TextView dueDaysText;
    private TextView priorityText;
    private TextView highlightText;
    private TextView completedText;
    
    // Reminder views
    private AppCompatCheckBox reminderCheckBox;
    private TextView reminderTimeText;
    private TextView daysOfWeekText;
    private LinearLayout reminderLayout;
    private AppCompatCheckBox reminderDetailCheckBox;
    
    /**
     * Time the picker opens on: the next hour for a new list, or the stored reminder when editing.
     * onTimeSet changes this object and hands it to subTaskList.
     */
    private Calendar reminderCalendar;
    
    private AppBarLayout appBarLayout;
    /**
     * True while the button sits on the app bar's edge; moveFab reads and flips it to decide
     * whether a move is needed and whether to animate it.
     */
    private boolean fabRaised = false;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why setMenuItemColorFilter checks it.
     */
    private Menu menu;
    private FirebaseAnalytics analytics;
    /**
     * Stays true until the first onWindowFocusChanged with focus has placed the button; until then
     * onOffsetChanged ignores app bar movement.
     */
    private boolean initialLayoutPending = true;
    
    /**
     * Does nothing before the menu is inflated; findItem expects the id to be present in the
     * inflated menu.
     */
    private void setMenuItemColorFilter(int itemId, android.graphics.ColorFilter colorFilter) {
        if (menu != null) {
            android.graphics.drawable.Drawable icon = menu.findItem(itemId).getIcon();
            if (icon != null) {
                icon.setColorFilter(colorFilter);
            }
        }
    }
    
    /**
     * Chooses white or black as the icon tint by whether the current colour is dark. From the same
     * test it picks a primary and secondary text colour from a resource pair and applies them to
     * the title field, its hint and the collapsed title.
     */
    private void applyThemeColors() {
        int colorPrimary = getCurrentColor();
        boolean isDarkColor = com.calsato.android.utils.ColorUtils.isColorDark(colorPrimary);
        int textColor = isDarkColor ? 0xFFFFFFFF : 0xFF000000;
        android.graphics.ColorFilter colorFilter = new android.graphics.PorterDuffColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Tints only direct ImageButton children of the toolbar, such as the up arrow; menu item
        // icons are handled by applyToolbarIconFilter instead.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            android.view.View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                ((ImageButton) child).getDrawable().setColorFilter(colorFilter);
            }
        }
        
        // The resource pair is chosen by darkness alone, so changing the colour later needs
        // another call to this method, as onColorSelected makes.
        int primaryTextColor = ContextCompat.getColor(
            this,
            isDarkColor ? R.color.textColorPrimaryBlack : R.color.textColorPrimaryWhite
        );
        int secondaryTextColor = ContextCompat.getColor(
            this,
            isDarkColor ? R.color.textColorSecondaryBlack : R.color.textColorSecondaryWhite
        );
        
        if (titleEdit != null) {
            titleEdit.setTextColor(primaryTextColor);
            titleEdit.setHintTextColor(secondaryTextColor);
        }
        
        if (collapsingToolbar != null) {
            collapsingToolbar.setCollapsedTitleTextColor(primaryTextColor);
        }
        
        // Enabled state gets the primary colour and disabled the secondary; the same list also
        // colours the error text shown by saveChanges.
        android.content.res.ColorStateList hintColor = new android.content.res.ColorStateList(
            new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
            new int[]{primaryTextColor, secondaryTextColor}
        );
        
        if (titleLayout != null) {
            titleLayout.setDefaultHintTextColor(hintColor);
            titleLayout.setErrorTextColor(hintColor);
        }
        
        applyToolbarIconFilter(colorFilter);
    }
    
    /**
     * A null filter means build one from the current colour; onCreateOptionsMenu passes null
     * because it has no filter built yet.
     */
    private void applyToolbarIconFilter(android.graphics.ColorFilter colorFilter) {
        if (colorFilter == null) {
            int colorPrimary = getCurrentColor();
            boolean isDarkColor = com.calsato.android.utils.ColorUtils.isColorDark(colorPrimary);
            int textColor = isDarkColor ? 0xFFFFFFFF : 0xFF000000;
            colorFilter = new android.graphics.PorterDuffColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        setMenuItemColorFilter(R.id.action_filtered_lists_help, colorFilter);
    }
    
    private int getCurrentColor() {
        // In create mode the colour lives on taskList; onColorSelected writes both objects so
        // either branch sees a new choice.
        if (isNew) {
            return taskList.getColor();
        }
        return getDefaultColor();
    }
    
    private int getCurrentColorDark() {
        if (isNew) {
            return taskList.getColorDark();
        }
        return getDefaultColorDark();
    }
    
    /**
     * Falls back to the resource default colour only when there is no sub-list object.
     */
    private int getDefaultColor() {
        if (subTaskList == null) {
            return ContextCompat.getColor(this, R.color.items_default_color);
        }
        return subTaskList.getColor();
    }
    
    private int getDefaultColorDark() {
        if (subTaskList == null) {
            return ContextCompat.getColor(this, R.color.items_default_color_dark);
        }
        return subTaskList.getColorDark();
    }
    
    /**
     * Builds the repository on first use and reuses it after that; the tag and task list getters
     * below do the same.
     */
    private SubTaskListRepo getSubTaskListRepo() {
        if (subTaskListRepo == null) {
            subTaskListRepo = new SubTaskListRepo(this);
        }
        return subTaskListRepo;
    }
    
    private TagRepo getTagRepo() {
        if (tagRepo == null) {
            tagRepo = new TagRepo(this);
        }
        return tagRepo;
    }
    
    private TaskListRepo getTaskListRepo() {
        if (taskListRepo == null) {
            taskListRepo = new TaskListRepo(this);
        }
        return taskListRepo;
    }
    
    /**
     * Runs on each animation frame. The bars fade through the animated value, but the colour icon
     * is tinted straight to the final colour i from the first frame.
     */
    private void applyAnimatedColor(ActionBar actionBar, int i, ValueAnimator valueAnimator) {
        int animatedColor = (Integer) valueAnimator.getAnimatedValue();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(animatedColor));
        }
        collapsingToolbar.setContentScrimColor(animatedColor);
        collapsingToolbar.setBackgroundColor(animatedColor);
        ImageViewCompat.setImageTintList(colorIcon, ColorStateList.valueOf(i));
    }
    
    /**
     * Applies the current frame of the dark-colour animator to the status bar.
     */
    private static void applyStatusBarAnimatedColor(Window window, ValueAnimator valueAnimator) {
        window.setStatusBarColor((Integer) valueAnimator.getAnimatedValue());
    }
    
    private void showColorDialog(View view) {
        // Opens the picker on the colour currently shown; the choice comes back through
        // onColorSelected.
        currentDialog = ColorPickerDialog.newInstance(getCurrentColor());
        currentDialog.show(getSupportFragmentManager(), "FilterColorDialog");
    }
    
    /**
     * The flag is written at once. The help dialog appears only when overdue is switched off, and
     * the preference is set right away so it is shown a single time.
     */
    private void onOverdueToggled(CompoundButton compoundButton, boolean checked) {
        subTaskList.setFilterIncludeOverdue(checked);
        if (!checked && !AppPreferences.hasSeenOverdueHelp(self)) {
            currentDialog = new ColorButtonDialogFragment();
            currentDialog.show(getSupportFragmentManager(), "OverdueHelpDialog");
            AppPreferences.setSeenOverdueHelp(self, true);
        }
    }
    
    /**
     * position indexes snooze_value_array and the stored value is that element, not the position;
     * for example position 1 stores element 1 of the array.
     */
    @Override
    public void onSnoozeSelected(int position) {
        int[] highlightValues = getResources().getIntArray(R.array.snooze_value_array);
        int value = highlightValues[position];
        subTaskList.setFilterHighlight(value);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("value", value);
        analytics.logEvent("filter_highlight_changed", bundle);
        updateHighlightText();
    }
    
    @Override
    public void onRepeatSelected(int position) {
        // Same pattern as above: the position picks an element of repeat_value_array, which
        // becomes the completed filter.
        int[] completedValues = getResources().getIntArray(R.array.repeat_value_array);
        int value = completedValues[position];
        subTaskList.setFilterCompleted(value);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("value", value);
        analytics.logEvent("filter_complete_changed", bundle);
        updateCompletedText();
    }
    
    @Override
    public void onFilterPrioritySelected(int position) {
        // The position picks an element of priority_value_array, which becomes the priority
        // filter.
        int[] priorityValues = getResources().getIntArray(R.array.priority_value_array);
        int value = priorityValues[position];
        subTaskList.setFilterPriority(value);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("value", value);
        analytics.logEvent("filter_priority_changed", bundle);
        updatePriorityText();
    }
    
    private void showPriorityDialog(View view) {
        int currentValue = subTaskList.getFilterPriority();
        // Maps the stored value back to a position for preselection. The last argument here is 4,
        // while updatePriorityText passes 0 for the same lookup.
        int index = Utils.findIndexInIntArray(self, currentValue, R.array.priority_value_array, 4);
        currentDialog = FilterPriorityDialog.newInstance(index);
        currentDialog.show(getSupportFragmentManager(), "FilterPriorityDialog");
    }
    
    private void showHighlightDialog(View view) {
        int currentValue = subTaskList.getFilterHighlight();
        // Passes 2 as the last argument, while updateHighlightText passes 0.
        int index = Utils.findIndexInIntArray(self, currentValue, R.array.snooze_value_array, 2);
        currentDialog = SnoozeChoiceDialog.newInstance(index);
        currentDialog.show(getSupportFragmentManager(), "FilterHighlightDialog");
    }
    
    private void showCompleteDialog(View view) {
        int currentValue = subTaskList.getFilterCompleted();
        // Passes 2 as the last argument, while updateCompletedText passes 0.
        int index = Utils.findIndexInIntArray(self, currentValue, R.array.repeat_value_array, 2);
        currentDialog = RepeatChoiceDialog.newInstance(index);
        currentDialog.show(getSupportFragmentManager(), "FilterCompleteDialog");
    }
    
    private void showListChooser(View view) {
        // A null or empty selection is shown as all lists by updateSubTaskListsText, so the picker
        // opens with every id returned by getAllButFilteredId already checked.
        List<Long> selectedLists = subTaskList.getFilterSubTaskLists();
        if (selectedLists == null || selectedLists.isEmpty()) {
            selectedLists = getSubTaskListRepo().getAllButFilteredId();
        }
        currentDialog = SubTaskListPickerDialog.newInstance(selectedLists);
        currentDialog.show(getSupportFragmentManager(), "FilterListChooserDialog");
    }
    
    /**
     * The untyped list from the picker is stored as it is. The analytics value is its size, or -1
     * for null.
     */
    @Override
    public void onListsPicked(List selectedItems) {
        subTaskList.setFilterSubTaskLists(selectedItems);
        android.os.Bundle bundle = new android.os.Bundle();
        if (selectedItems != null) {
            bundle.putInt("value", selectedItems.size());
        } else {
            bundle.putInt("value", -1);
        }
        analytics.logEvent("filter_lists_changed", bundle);
        updateSubTaskListsText();
    }
    
    private void showTagChooser(View view) {
        // As with lists, null or empty means every tag, so the dialog opens with every id from
        // getAllId preselected.
        List<String> selectedTags = subTaskList.getFilterTags();
        if (selectedTags == null || selectedTags.isEmpty()) {
            selectedTags = getTagRepo().getAllId();
        }
        currentDialog = FilterTagsDialog.newInstance(selectedTags);
        currentDialog.show(getSupportFragmentManager(), "FilterTagChooserDialog");
    }
    
    /**
     * Stores the untyped selection as it is and logs its size, or -1 for null, before rebuilding
     * the chips.
     */
    @Override
    public void onTagsSelected(List selectedItems) {
        subTaskList.setFilterTags(selectedItems);
        android.os.Bundle bundle = new android.os.Bundle();
        if (selectedItems != null) {
            bundle.putInt("value", selectedItems.size());
        } else {
            bundle.putInt("value", -1);
        }
        analytics.logEvent("filter_tags_changed", bundle);
        updateTagChips();
    }
    
    /**
     * The stored day count is passed to the picker unchanged; updateDueDaysText later reads its
     * label at value plus 2.
     */
    private void showDueDaysDialog(View view) {
        int currentValue = subTaskList.getFilterDueDays();
        currentDialog = NumberPickerDialog.newInstance(currentValue);
        currentDialog.show(getSupportFragmentManager(), "FilterDueDaysDialog");
    }
    
    /**
     * Stores the picked number as it is; for example 0 is stored as 0 and labelled from index 2.
     */
    @Override
    public void onNumberSelected(int value) {
        subTaskList.setFilterDueDays(value);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("value", value);
        analytics.logEvent("filter_due_days_changed", bundle);
        updateDueDaysText();
    }
    
    /**
     * Turning the reminder on goes through the time picker, and only onTimeSet enables it. Turning
     * it off happens at once, without a picker.
     */
    private void onReminderToggleClick(View view) {
        if (!subTaskList.isReminderEnabled()) {
            showTimePicker();
        } else {
            subTaskList.setReminderEnabled(false);
            updateReminderViews();
        }
    }
    
    private void onReminderTimeClick(View view) {
        showTimePicker();
    }
    
    private void showDaysOfWeekDialog(View view) {
        // Hands over the raw stored days; the dialog answers with one boolean per item in
        // onSelectionChanged.
        currentDialog = MultiChoiceDialogFragment.newInstance(subTaskList.getDaysOfWeekRaw());
        currentDialog.show(getSupportFragmentManager(), "DaysOfWeekDialog");
    }
    
    /**
     * When setDaysOfWeek returns false, the reminder views are not refreshed and a message dialog
     * is shown instead.
     */
    @Override
    public void onSelectionChanged(boolean[] selectedItems) {
        boolean result = subTaskList.setDaysOfWeek(selectedItems);
        if (result) {
            updateReminderViews();
        } else {
            currentDialog = MessageDialog.newInstance(
                getString(R.string.toast_type_list_no_reminder_available_title),
                getString(R.string.toast_type_list_no_reminder_available)
            );
            currentDialog.show(getSupportFragmentManager(), "SimpleTextDialog");
        }
    }
    
    @Override
    public void onColorCleared() {
        // A filtered list always keeps a colour, so clearing it changes nothing.
    }
    
    /**
     * Reads the old colours before the setters run. getCurrentColor reads the objects being
     * changed, so reading them afterwards would animate from the new colour to itself.
     */
    @Override
    public void onColorSelected(int newColor) {
        int oldColor = getCurrentColor();
        int oldColorDark = getCurrentColorDark();
        
        // Both objects get the colour, so getCurrentColor returns it in create and edit mode
        // alike.
        taskList.setColor(newColor);
        subTaskList.setColor(newColor);
        
        // The dark variant is derived from the new colour, stored on both objects, and used as the
        // status bar's animation target.
        int newColorDark = com.calsato.android.utils.ColorUtils.darkenColor(newColor);
        taskList.setColorDark(newColorDark);
        subTaskList.setColorDark(newColorDark);
        
        // Two 500 ms animators run side by side: this one fades the action bar, content scrim and
        // toolbar background, and the second fades the status bar.
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), oldColor, newColor);
        colorAnimator.setDuration(500L);
        ActionBar actionBar = getSupportActionBar();
        colorAnimator.addUpdateListener(animation -> applyAnimatedColor(actionBar, newColor, animation));
        
        ValueAnimator statusBarAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), oldColorDark, newColorDark);
        statusBarAnimator.setDuration(500L);
        Window window = getWindow();
        statusBarAnimator.addUpdateListener(animation -> applyStatusBarAnimatedColor(window, animation));
        
        colorAnimator.start();
        statusBarAnimator.start();
        
        // Runs once with the final colour, so text and icon contrast switch straight away instead
        // of following each frame.
        applyThemeColors();
        
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("value", newColor);
        analytics.logEvent("filter_color_changed", bundle);
    }
    
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these calls come before
        // super.onCreate and setContentView.
        getWindow().requestFeature(12);
        getWindow().requestFeature(13);
        super.onCreate(savedInstanceState);
        
        // The theme has to be set before setContentView so the layout inflates with it; values
        // other than 1 and 2 keep the activity's declared theme.
        int currentTheme = AppPreferences.getTheme(self);
        if (currentTheme == 1) {
            setTheme(R.style.AppTheme_NoActionBar_Light);
        } else if (currentTheme == 2) {
            setTheme(R.style.AppTheme_NoActionBar_Dark);
        }
        
        setContentView(R.layout.activity_filter_list);
        
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(Utils.getThemedDrawable(this, R.drawable.ic_keyboard_backspace));
        }
        
        analytics = FirebaseAnalytics.getInstance(self);
        
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(this);
        
        // Installs a fresh AppBarLayout.Behavior and gives it a drag callback that always refuses,
        // so dragging the app bar itself never moves it.
        CoordinatorLayout.LayoutParams layoutParams = 
            (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        layoutParams.setBehavior(new AppBarLayout.Behavior());
        
        AppBarLayout.Behavior appBarBehavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (appBarBehavior != null) {
            appBarBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout layout) {
                    return false;
                }
            });
        }
        
        titleLayout = findViewById(R.id.subtask_title_layout);
        titleEdit = findViewById(R.id.subtask_title);
        // Clears the empty-title error from saveChanges as soon as the field holds at least one
        // character.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    getTitleLayout(FilterListActivity.this).setError(null);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
            
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}
        });
        
        intent = getIntent();
        // Missing extras leave both ids at -1, and they are passed to the repositories like that.
        long subTaskListId = -1L;
        long taskListId = -1L;
        android.os.Bundle extras = intent.getExtras();
        if (extras != null) {
            subTaskListId = extras.getLong("sub_task_list_id", -1L);
            taskListId = extras.getLong("task_list_id", -1L);
        }
        
        // When no sub-list matches the id, the screen works in create mode.
        subTaskList = getSubTaskListRepo().getBySubTaskListId(subTaskListId);
        isNew = subTaskList == null;
        
        if (isNew) {
            // The parent is looked up by task_list_id. If none matches, a new TaskList with an
            // empty title, a random colour and list type 1 is built, and it is only stored in
            // saveChanges.
            taskList = getTaskListRepo().getByTaskListId(taskListId);
            isNewTaskList = taskList == null;
            if (taskList == null) {
                taskList = new TaskList("", com.calsato.android.utils.ColorUtils.pickRandomColor(this));
                taskList.setListType(1);
            }
            // The default filtered list is built from the chosen parent, and the reminder time
            // starts at the next hour.
            subTaskList = SubTaskList.getDefaultFilteredList(taskList);
            reminderCalendar = com.calsato.android.utils.TaskDates.nextHour();
            
            // Gives the title field focus and sets the soft input mode, so a new list opens ready
            // for typing.
            titleEdit.setFocusableInTouchMode(true);
            titleEdit.requestFocus();
            Window window = getWindow();
            if (window != null) {
                window.setSoftInputMode(4);
            }
        } else {
            // In edit mode the title is filled in, the parent is loaded by the sub-list's parent
            // id and the picker time comes from the stored reminder.
            titleEdit.setText(subTaskList.getTitle());
            taskList = getTaskListRepo().getByTaskListId(subTaskList.getParentTaskListId());
            reminderCalendar = subTaskList.getReminderCalendar();
        }
        
        // Sets the starting colours directly; only later changes through onColorSelected are
        // animated.
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getCurrentColor()));
        }
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(getCurrentColorDark());
        }
        
        // getLayoutTransition returns null unless the layout defines one, so filter_layout must
        // have a transition or the next line throws.
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.filter_layout);
        LayoutTransition layoutTransition = rootLayout.getLayoutTransition();
        layoutTransition.enableTransitionType(4);
        
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(subTaskList.getTitle());
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setContentScrimColor(getCurrentColor());
        collapsingToolbar.setBackgroundColor(getCurrentColor());
        
        // Called after collapsingToolbar and titleEdit are assigned so both get their colours. The
        // menu is not inflated yet, so menu icon tinting waits for onCreateOptionsMenu.
        applyThemeColors();
        
        colorIcon = (AppCompatImageView) findViewById(R.id.subtask_color_icon);
        // The icon shows the current colour; applyAnimatedColor retints it whenever a new colour
        // is picked.
        ImageViewCompat.setImageTintList(colorIcon, ColorStateList.valueOf(getCurrentColor()));
        
        LinearLayout colorLayout = (LinearLayout) findViewById(R.id.subtask_color_layout);
        colorLayout.setOnClickListener(v -> showColorDialog(v));
        
        LinearLayout listsLayout = (LinearLayout) findViewById(R.id.subtask_lists_layout);
        listsLayout.setOnClickListener(v -> showListChooser(v));
        
        // Each label's update method runs only after its TextView field is assigned, because those
        // methods dereference the field.
        subTaskListsText = (TextView) findViewById(R.id.subtask_lists_text);
        updateSubTaskListsText();
        
        LinearLayout tagsLayout = (LinearLayout) findViewById(R.id.subtask_tags_layout);
        tagsLayout.setOnClickListener(v -> showTagChooser(v));
        
        tagChips = (ChipGroup) findViewById(R.id.tag_chip_group);
        noTagsText = (TextView) findViewById(R.id.no_tags_text);
        updateTagChips();
        
        LinearLayout dueDaysLayout = (LinearLayout) findViewById(R.id.subtask_due_days_layout);
        dueDaysLayout.setOnClickListener(v -> showDueDaysDialog(v));
        
        dueDaysText = (TextView) findViewById(R.id.subtask_due_days_text);
        updateDueDaysText();
        
        SwitchCompat overdueSwitch = (SwitchCompat) findViewById(R.id.subtask_overdue_switch);
        // The switch is checked before its listener is attached, so setting the starting state
        // does not fire onOverdueToggled or its help dialog.
        overdueSwitch.setChecked(subTaskList.getFilterIncludeOverdue());
        overdueSwitch.setOnCheckedChangeListener((compoundButton, checked) -> onOverdueToggled(compoundButton, checked));
        
        LinearLayout priorityLayout = (LinearLayout) findViewById(R.id.subtask_priority_layout);
        priorityLayout.setOnClickListener(v -> showPriorityDialog(v));
        
        priorityText = (TextView) findViewById(R.id.subtask_priority_text);
        updatePriorityText();
        
        LinearLayout highlightLayout = (LinearLayout) findViewById(R.id.subtask_highlight_layout);
        highlightLayout.setOnClickListener(v -> showHighlightDialog(v));
        
        highlightText = (TextView) findViewById(R.id.subtask_highlight_text);
        updateHighlightText();
        
        LinearLayout completedLayout = (LinearLayout) findViewById(R.id.subtask_completed_layout);
        completedLayout.setOnClickListener(v -> showCompleteDialog(v));
        
        completedText = (TextView) findViewById(R.id.subtask_completed_text);
        updateCompletedText();
        
        LinearLayout reminderToggleLayout = (LinearLayout) findViewById(R.id.reminder_toggle_layout);
        reminderToggleLayout.setOnClickListener(v -> onReminderToggleClick(v));
        
        reminderCheckBox = (AppCompatCheckBox) findViewById(R.id.reminder_checkbox);
        reminderTimeText = (TextView) findViewById(R.id.reminder_time_text);
        reminderTimeText.setOnClickListener(v -> onReminderTimeClick(v));
        
        // The days row is shown or hidden by updateReminderViews depending on whether a reminder
        // is set.
        reminderLayout = (LinearLayout) findViewById(R.id.reminder_days_layout);
        reminderLayout.setOnClickListener(v -> showDaysOfWeekDialog(v));
        
        daysOfWeekText = (TextView) findViewById(R.id.reminder_days_text);
        reminderDetailCheckBox = (AppCompatCheckBox) findViewById(R.id.reminder_detail_checkbox);
        
        // Both checkboxes share one tint list, and updateReminderViews keeps their checked state
        // in step.
        android.content.res.ColorStateList checkboxColors = com.calsato.android.utils.ColorUtils.createCheckedColorStates(this);
        androidx.core.widget.CompoundButtonCompat.setButtonTintList(reminderCheckBox, checkboxColors);
        androidx.core.widget.CompoundButtonCompat.setButtonTintList(reminderDetailCheckBox, checkboxColors);
        
        updateReminderViews();
        
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(v -> onDoneClick(v));
        
        // Applies the same keyboard soft input mode whenever the sub-list's title is empty, in
        // edit mode as well.
        if (subTaskList.getTitle() != null) {
            if (subTaskList.getTitle().isEmpty()) {
                getWindow().setSoftInputMode(4);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored before tinting because applyToolbarIconFilter reaches the item
        // through this field.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_filtered_lists, menu);
        applyToolbarIconFilter(null);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Returns true for every item, including ids matched by neither case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_filtered_lists_help:
                Utils.openFilteredListsHelp(self);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
    
    /**
     * Returns false when the title text is null or empty, and only the empty case shows an error.
     * Otherwise it saves in this order: title, next reminder, records, result extras, then the
     * alarm.
     */
    private boolean saveChanges() {
        Editable titleText = titleEdit.getText();
        if (titleText != null) {
            String title = titleText.toString();
            if (title.isEmpty()) {
                titleLayout.setError(getString(R.string.error_task_title_empty));
                return false;
            } else {
                subTaskList.setTitle(title);
                // Moves the reminder to getNextValidReminder before saving, so the stored time is
                // the next valid occurrence rather than the picked one.
                if (subTaskList.isReminderEnabled()) {
                    Calendar nextReminder = subTaskList.getNextValidReminder();
                    subTaskList.setReminder(nextReminder);
                }
                android.content.Intent resultIntent;
                // A new sub-list passes its title to the parent. The parent is created only if it
                // was built here, and the sub-list is created after it.
                if (isNew) {
                    taskList.setTitle(title);
                    if (isNewTaskList) {
                        getTaskListRepo().create(taskList);
                    }
                    getSubTaskListRepo().create(subTaskList);
                } else {
                    getTaskListRepo().update(taskList, true);
                    getSubTaskListRepo().update(subTaskList, true);
                    intent.putExtra("is_update", true);
                }
                // These ids are read after create or update, so they reflect whatever ids the
                // objects hold once saved.
                intent.putExtra("task_list_id", subTaskList.getParentTaskListId());
                resultIntent = intent;
                long listId = subTaskList.getSubTaskListId();
                resultIntent.putExtra(StringConstants.subTaskListIdKey, listId);
                // The result is the launching intent itself, with the extras added above.
                setResult(-1, intent);
                // Runs on every successful save, so switching the reminder off also cancels any
                // alarm already scheduled.
                if (subTaskList.isReminderEnabled()) {
                    AlarmScheduler.scheduleSummaryAlarm(self, subTaskList);
                } else {
                    AlarmScheduler.cancelSummaryAlarm(self, subTaskList);
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Closes only when saving succeeds, so an empty title leaves the screen open with its error
     * showing.
     */
    private void onDoneClick(View view) {
        if (saveChanges()) {
            finish();
        }
    }
    
    /**
     * Static accessor used by the title TextWatcher to reach titleLayout.
     */
    static TextInputLayout getTitleLayout(FilterListActivity activity) {
        return activity.titleLayout;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Only the dialog last stored in currentDialog is dismissed; a time picker that is open
        // stays on screen.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // Hides the keyboard from whichever view has focus, if it is open.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first time the window gains focus, the button is placed on the app bar's edge
        // without animation; after that, app bar offsets move it.
        if (hasFocus && initialLayoutPending) {
            moveFab(false, false);
            initialLayoutPending = false;
        }
    }
    
    @Override
    public void onOffsetChanged(AppBarLayout layout, int offset) {
        if (!initialLayoutPending) {
            // An offset of 5 px or more in either direction counts as collapsed; for example -3
            // keeps the expanded position and -5 moves the button down.
            boolean collapsed = Math.abs(offset) >= 5;
            moveFab(collapsed, true);
        }
    }
    
    // Anchors the FAB on the app bar's bottom edge while expanded, or at the screen bottom once collapsed.
    private void moveFab(boolean collapsed, boolean animated) {
        if (fab != null) {
            // A target of -1 means stay put; only targets of 0 or more are applied.
            float targetY = -1.0F;
            int fabHeight = fab.getHeight();
            if (collapsed) {
                // Moves down only if the button is currently raised. For example, a 2000 px
                // screen, a 56 px button and a 16 px margin give 2000 - 56 - 16 = 1928.
                if (fabRaised) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    int screenHeight = metrics.heightPixels;
                    float margin = getResources().getDimension(R.dimen.fab_margin2_min);
                    targetY = screenHeight - fabHeight - margin;
                }
                fabRaised = false;
            } else {
                // Centres the button on the app bar's bottom edge; for example a bottom of 600 and
                // a height of 56 give 600 - 28 = 572.
                int halfFabHeight = fabHeight / 2;
                targetY = appBarLayout.getBottom() - halfFabHeight;
                // When the button is already raised, repeated expanded offsets set the position
                // directly rather than starting a new animation each time.
                if (fabRaised) {
                    animated = false;
                }
                fabRaised = true;
            }
            
            if (targetY >= 0.0F) {
                if (animated) {
                    ViewCompat.animate(fab).y(targetY).start();
                } else {
                    fab.setY(targetY);
                }
            }
        }
    }
    
    private void showTimePicker() {
        // The picker opens on the hour and minute held by reminderCalendar, in 12 or 24 hour
        // format to match the system setting.
        boolean is24Hour = DateFormat.is24HourFormat(self);
        final FilterListActivity activity = this;
        TimePickerDialog timePicker = TimePickerDialog.newInstance(
            (view, hour, minute, second) -> activity.onTimeSet(view, hour, minute, second),
            reminderCalendar.get(11),
            reminderCalendar.get(12),
            is24Hour
        );
        
        // Vibration follows the preference; minutes can be picked but seconds cannot.
        timePicker.vibrate(AppPreferences.isPickerFlagEnabled(self));
        timePicker.enableMinutes(true);
        timePicker.enableSeconds(false);
        timePicker.setOkText(getString(R.string.filter_time_picker_title));
        timePicker.setThemeDark(AppPreferences.isDarkThemeActive(this));
        
        // When there is no sub-list, the default item colour is used. (The picker of this library
        // version has no setters for its header text colours.)
        int color = subTaskList == null ? 
            ContextCompat.getColor(self, R.color.items_default_color) : 
            subTaskList.getColor();
        timePicker.setAccentColor(color);
        
        // The OK and cancel buttons share the dialog background colour, while the accent follows
        // the list colour.
        timePicker.setOkColor(ContextCompat.getColor(this, R.color.dialog_background));
        timePicker.setCancelColor(ContextCompat.getColor(this, R.color.dialog_background));
        timePicker.setVersion(TimePickerDialog.Version.VERSION_2);
        timePicker.show(getSupportFragmentManager(), "timePickerDialog");
    }
    
    /**
     * The picker's second argument is ignored and seconds are set to 0, so the reminder always
     * falls on a whole minute.
     */
    private void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hour);
        reminderCalendar.set(Calendar.MINUTE, minute);
        reminderCalendar.set(Calendar.SECOND, 0);
        
        // The same calendar object is handed to the sub-list, and the reminder is enabled only
        // here, after a time is picked.
        subTaskList.setReminder(reminderCalendar);
        subTaskList.setReminderEnabled(true);
        analytics.logEvent("summary_time_set", null);
        updateReminderViews();
    }
    
    /**
     * Null or empty shows the all-lists label. Otherwise each id is looked up one by one, ids that
     * find no sub-list are skipped, and a comma follows every title except the one at the last
     * position.
     */
    private void updateSubTaskListsText() {
        List<Long> listIds = subTaskList.getFilterSubTaskLists();
        if (listIds == null) {
            subTaskListsText.setText(getString(R.string.filter_sub_lists_all));
        } else {
            if (listIds.isEmpty()) {
                subTaskListsText.setText(getString(R.string.filter_sub_lists_all));
            } else {
                StringBuilder sb = new StringBuilder();
                for (Long listId : listIds) {
                    SubTaskList sublist = getSubTaskListRepo().getBySubTaskListId(listId);
                    if (sublist != null) {
                        sb.append(sublist.getTitle());
                        if (listIds.indexOf(listId) < listIds.size() - 1) {
                            sb.append(", ");
                        }
                    }
                }
                subTaskListsText.setText(sb.toString());
            }
        }
    }
    
    /**
     * Removes the old chips first so repeated calls do not pile them up. The chips follow the
     * repository's tag sort order, not the order they were picked in.
     */
    private void updateTagChips() {
        tagChips.removeAllViews();
        List<String> tagIds = subTaskList.getFilterTags();
        if (tagIds == null) {
            noTagsText.setVisibility(View.VISIBLE);
            tagChips.setVisibility(View.GONE);
        } else {
            if (tagIds.isEmpty()) {
                noTagsText.setVisibility(View.VISIBLE);
                tagChips.setVisibility(View.GONE);
            } else {
                tagChips.setVisibility(View.VISIBLE);
                noTagsText.setVisibility(View.GONE);
                android.view.LayoutInflater inflater = getLayoutInflater();
                // Only non-deleted tags are listed, so a selected tag that has been deleted gets
                // no chip.
                List<Tag> allTags = getTagRepo().getAllButDeleted(AppPreferences.getTagSortOrder(this));
                for (Tag tag : allTags) {
                    if (tagIds.contains(tag.getTagUuid())) {
                        com.google.android.material.chip.Chip chip = 
                            Tag.getChip(tag, inflater, tagChips, null);
                        if (chip != null) {
                            // Chip icons and close icons are hidden, so this row is for display
                            // only and is edited through the tag dialog.
                            chip.setChipIconVisible(false);
                            chip.setCloseIconVisible(false);
                            tagChips.addView(chip);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Labels are offset by 2 from the stored value; for example -1 shows label index 1 and 3 shows
     * label index 5.
     */
    private void updateDueDaysText() {
        String[] dueDaysLabels = NumberPickerDialog.buildValueLabels(getResources());
        int labelIndex = subTaskList.getFilterDueDays() + 2;
        dueDaysText.setText(String.valueOf(dueDaysLabels[labelIndex]));
    }
    
    /**
     * Finds the stored value's position in the value array and shows the label at that same
     * position, so the text and value arrays must stay parallel.
     */
    private void updatePriorityText() {
        String[] priorityLabels = getResources().getStringArray(R.array.priority_text_array);
        int index = Utils.findIndexInIntArray(self, subTaskList.getFilterPriority(), R.array.priority_value_array, 0);
        priorityText.setText(priorityLabels[index]);
    }
    
    /**
     * Same parallel-array lookup, for the highlight filter.
     */
    private void updateHighlightText() {
        String[] highlightLabels = getResources().getStringArray(R.array.snooze_text_array);
        int index = Utils.findIndexInIntArray(self, subTaskList.getFilterHighlight(), R.array.snooze_value_array, 0);
        highlightText.setText(highlightLabels[index]);
    }
    
    /**
     * Same parallel-array lookup, for the completed filter.
     */
    private void updateCompletedText() {
        String[] completedLabels = getResources().getStringArray(R.array.repeat_text_array);
        int index = Utils.findIndexInIntArray(self, subTaskList.getFilterCompleted(), R.array.repeat_value_array, 0);
        completedText.setText(completedLabels[index]);
    }
    
    /**
     * The days row, both checkboxes and the time label all follow the one reminder-enabled flag.
     */
    private void updateReminderViews() {
        int visibility;
        if (subTaskList.isReminderEnabled()) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        reminderLayout.setVisibility(visibility);
        
        boolean enabled = subTaskList.isReminderEnabled();
        reminderCheckBox.setChecked(enabled);
        reminderDetailCheckBox.setChecked(enabled);
        
        // The days text is updated even while its row is hidden, so it is already correct when the
        // reminder is switched on.
        daysOfWeekText.setText(com.calsato.android.utils.TaskDates.formatWeekdays(subTaskList.getDaysOfWeek()));
        
        // Shows the formatted reminder time when a reminder is set, or the not-set text when it is
        // not.
        if (subTaskList.isReminderEnabled()) {
            reminderTimeText.setText(com.calsato.android.utils.TaskDates.formatTime(self, subTaskList.getReminderDate()));
        } else {
            reminderTimeText.setText(getString(R.string.filter_reminder_not_set));
        }
    }
}
