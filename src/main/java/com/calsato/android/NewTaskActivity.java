/*
 * Lets the user create a new task or edit an existing one, and hands the outcome back to the
 * caller through the result intent. onCreate reads the launch extras, settles which SubTaskList
 * the task belongs to, and loads the task by id or builds a fresh one, prefilled from shared text
 * when there is some. It then binds every view and click listener. The listeners change only the
 * in-memory task and reminderCalendar, then call updateReminderViews, updateCompletedDate,
 * updatePriorityView or updateTaskList to redraw. Edits are written only when the floating button
 * runs saveTask, which also schedules the reminder and refreshes widgets, while the delete menu
 * item goes through deleteTask. The date picker callback chains into the time picker, each dialog
 * is kept in the shared dialog field so onPause can dismiss it, and app bar offset changes move
 * the floating button between the bar edge and the screen bottom.
 */
package com.calsato.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.t;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The three overrides named a further down receive app bar offset changes and the date and time
 * chosen in the pickers.
 */
public class NewTaskActivity extends android.support.v7.app.e implements AppBarLayout.b,
        com.wdullaer.materialdatetimepicker.date.b.b_2, com.wdullaer.materialdatetimepicker.time.g.c {

    private static String LOG_TAG = "appNewTaskActivity";

    /**
     * Taken from AnalyticsApplication.getTracker in onCreate and handed a category and label for
     * most user actions, for example "Content" and "Delete Task".
     */
    private com.google.android.gms.analytics.h tracker;
    private TaskRepo taskRepo;
    private SubTaskListRepo subTaskListRepo;
    /**
     * Either loaded by task_id or newly built for the resolved list. Every listener changes it in
     * place, and it is written only by saveTask, or removed by deleteTask.
     */
    private Task task;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TextInputEditText titleEdit, notesEdit;
    private TextInputLayout titleLayout;
    private AppCompatCheckBox completedCheckBox, reminderCheckBox, repeatCheckBox, highlightCheckBox;
    private TextView priorityText, taskListText, reminderTitleText, reminderDateText, repeatText,
            repeatTitleText, reminderTimeText, reminderAtText, completedDateText;
    private AppCompatImageView priorityIcon, listIcon;
    private FloatingActionButton fab;
    private LinearLayout reminderLayout, repeatLayout;
    /**
     * Taken once from task.getReminderCalendar() in onCreate. Both pickers edit it, and the picker
     * callbacks and updateReminderViews copy it back into the task with setReminder.
     */
    private Calendar reminderCalendar;
    /**
     * The launching intent, reused as the result intent: task_id, sub_task_list_id, task_moved and
     * task_deleted are put on it before setResult.
     */
    private Intent intent;
    /**
     * Self-reference so anonymous listeners can pass the activity where a Context is needed.
     */
    private NewTaskActivity activity = this;
    /**
     * Set in onCreate when no stored task matches task_id. It chooses create over update in
     * saveTask, hides share and delete in the menu, and skips the move bookkeeping in the list
     * chooser.
     */
    private boolean isNewTask = false;
    /**
     * Holds whichever dialog was built last by showTaskListChooser, showRepeatDialog,
     * showRepeatWarning or showPriorityDialog, so onPause dismisses only that one.
     */
    private android.support.v7.app.d dialog = null;
    /**
     * Read from the launched_from extra and -1 when absent. A value of 2 makes onCreate use the
     * widget's list, and only 1 or 2 let deleteTask remove the task from storage.
     */
    private int launchedFrom = -1;  // Did the user launch this activity from the widget, main screen or shortcut
    /**
     * True while the floating button sits on the app bar edge. updateFabPosition uses it to skip
     * moves that would change nothing.
     */
    private boolean fabRaised = false;
    /**
     * Stays true until the window first gains focus, so the first placement of the button happens
     * in onWindowFocusChanged, once the button height and the app bar bottom have been measured.
     */
    private boolean firstFocus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        super.onCreate(savedInstanceState);

        // The dark theme is set before setContentView so the inflated views take its attributes.
        if (AppHelper.isDarkTheme(this)) {
            setTheme(R.style.AppTheme_NoActionBar_Dark);
        }

        setContentView(R.layout.activity_new_task);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        a(toolbar);

        g().b(true);
        g().a(true);
        g().a(AppHelper.getDrawable(this, R.drawable.ic_clear_white_24dp));   // Set to little x

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        tracker = application.getTracker();

        appBarLayout = (AppBarLayout) findViewById((R.id.app_bar));
        appBarLayout.a(this);

        CoordinatorLayout.e params = (CoordinatorLayout.e) appBarLayout.getLayoutParams();

        params.a(new AppBarLayout.Behavior());
        AppBarLayout.Behavior behaviour = (AppBarLayout.Behavior) params.b();

        behaviour.a(new AppBarLayout.Behavior.a_2() {
            @Override
            public boolean a(AppBarLayout appBarLayout) {
                return false;
            }
        });

        // -1 marks an id that was not supplied. getInt and getLong fall back to the same -1 when a
        // key is missing, so both paths look alike below.
        Long subTaskListId = (long)-1;
        String shortcut = null;
        int taskId = -1;
        int appWidgetId = -1;
        intent = getIntent();
        SubTaskList subTaskList = null;

        Bundle bundle = intent.getExtras();
        // Extras may be missing entirely, and then every value keeps its -1 or null default.
        if(bundle != null) {
            taskId = bundle.getInt("task_id", -1);
            subTaskListId = bundle.getLong("sub_task_list_id", -1);
            shortcut = bundle.getString("shortcut");
            launchedFrom = bundle.getInt("launched_from", -1);
            appWidgetId = bundle.getInt("appWidgetId", -1);
        } // End of if bundle

        subTaskListRepo = new SubTaskListRepo(this);

        // If we have no subTaskList or one with the default id, either open a task list or use
        // the default
        if (subTaskListId < 0) {
            // 2: launched from the widget
            if (launchedFrom == 2) {
                // If the widget's stored list id equals 491702400000L the lookup is skipped, and
                // the fallback below picks a list instead. The getter is called twice, once to
                // test and once to fetch.
                if (AppHelper.getWidgetSubTaskListId(activity, appWidgetId) != 491702400000L) {
                    subTaskList = subTaskListRepo.getBySubTaskListId(AppHelper.getWidgetSubTaskListId(activity, appWidgetId));
                }
            } else {
                // Same rule for a launch from anywhere but the widget: a default list id of
                // 491702400000L is not opened, and the fallback below runs.
                if (AppHelper.getDefaultSubTaskListId(activity) != 491702400000L) {
                    subTaskList = subTaskListRepo.getBySubTaskListId(AppHelper.getDefaultSubTaskListId(activity));
                }
            }

            // Still haven't found a task list, settle for the first one
            if (subTaskList == null) {
                // Lists come ordered by priority with 491702400000L left out, so index 0 is the
                // highest-priority list that can be used. An empty result shows the help toast and
                // finishes.
                List<SubTaskList> subTaskLists = subTaskListRepo.getAllByPriorityButOne(491702400000L);

                if (subTaskLists.size() > 0) {
                    subTaskList = subTaskLists.get(0);
                } else {
                    Toast.makeText(this, getString(R.string.help_no_task_list), Toast.LENGTH_LONG).show();
                    // finish() only schedules the close; the rest of onCreate still runs.
                    finish();
                }
            } // end of subTaskList null
        } // end of subTaskListId < 0

        // An explicit request for 491702400000L is redirected to the first other list, and the
        // intent's sub_task_list_id is rewritten to that list's id.
        if (subTaskListId == 491702400000L) {
            List<SubTaskList> otherLists = subTaskListRepo.getAllByPriorityButOne(491702400000L);
            if (otherLists.size() > 0) {
                subTaskList = otherLists.get(0);
                subTaskListId = subTaskList.getSubTaskListId();
                intent.putExtra("sub_task_list_id", subTaskListId);
            } else {
                Toast.makeText(this, getString(R.string.help_no_task_list), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        // Covers a positive sub_task_list_id from the extras, which none of the branches above
        // resolve.
        if (subTaskList == null) {
            subTaskList = subTaskListRepo.getBySubTaskListId(subTaskListId);
        }

        // Everything below needs a list for its colours and title, so no view is bound when none
        // was found.
        if (subTaskList != null) {

            taskRepo = new TaskRepo(this);

            // A null result starts the new-task path below.
            task = taskRepo.getById(taskId);

            // If we have a new task from an external application then we need to convert it to a
            // Task object
            if (task == null) {
                // A new task belongs to the resolved list, and isNewTask makes saveTask create it
                // instead of updating it.
                task = new Task(subTaskList.getSubTaskListId());
                isNewTask = true;

                String action = intent.getAction();
                String type = intent.getType();

                // Only plain-text ACTION_SEND shares prefill the task; any other MIME type leaves
                // it blank.
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        handleSharedText(intent); // Handle text being sent
                    }
                }

                // The add_task shortcut only makes a tracker call; the task stays blank.
                if (Intent.ACTION_VIEW.equals(action) && shortcut != null) {
                    if (shortcut.equals("add_task")) {
                        handleAddShortcut(intent);
                    }
                }

            } else if (task.getSubTaskListId() != subTaskListId) {
                // An existing task keeps its own list even when a different list id was passed in,
                // so the colours and list name come from the list it lives in.
                subTaskList = subTaskListRepo.getBySubTaskListId(task.getSubTaskListId());
            }

            // A disabled reminder in the past is replaced by the default reminder time
            if (!task.isReminderEnabled() && task.getReminderDate().before(new Date())) {
                // An enabled reminder that is overdue keeps its time, and updateReminderViews then
                // shows it in the deleteBackground colour.
                task.setReminder(AppHelper.getDefaultReminder());
            }

            reminderCalendar = task.getReminderCalendar();

            g().a(new ColorDrawable(subTaskList.getColor()));

            // setStatusBarColor exists only from Lollipop, so older versions keep the theme's
            // status bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(subTaskList.getColorDark());
            }

            // Process title text edit box
            titleEdit = (TextInputEditText) findViewById(R.id.task_title);

            // Clears the error as soon as something is entered into the Edit text box
            titleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The error is cleared only when text is present. Emptying the field does not
                    // bring it back; saveTask sets it again.
                    if (s.length() > 0) {
                        titleLayout.setError(null);
                    }
                }
            });


            // Must be assigned before titleEdit.setText further down, because setText fires the
            // watcher above, which reads this field.
            titleLayout = (TextInputLayout) findViewById(R.id.task_title_layout);

            collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
            collapsingToolbarLayout.setTitle(task.getTitle());
            collapsingToolbarLayout.setCollapsedTitleTextColor(android.support.v4.content.b.c(this, R.color.white));
            // The expanded title is transparent, so the task title shows only once the toolbar has
            // collapsed.
            collapsingToolbarLayout.setExpandedTitleColor(android.support.v4.content.b.c(this, R.color.transparent));
            collapsingToolbarLayout.setContentScrimColor(subTaskList.getColor());
            collapsingToolbarLayout.setBackgroundColor(subTaskList.getColor());

            notesEdit = (TextInputEditText) findViewById(R.id.notes);

            // Notes can be null, and then the field keeps its empty text.
            if (task.getNotes() != null) {
                notesEdit.setText(task.getNotes());
            }

            taskListText = (TextView) findViewById(R.id.task_list);
            taskListText.setText(subTaskList.getTitle());

            listIcon = (AppCompatImageView) findViewById(R.id.list_icon);
            listIcon.setColorFilter(subTaskList.getColor());

            // Handling for task list allows user to float their Task between SubTaskLists
            LinearLayout layout = (LinearLayout) findViewById(R.id.task_list_layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Changing the list here only changes the task in memory; it is stored on
                    // save.
                    showTaskListChooser();
                }
            });

            // Processing completed checkbox
            completedCheckBox = (AppCompatCheckBox) findViewById(R.id.completed);
            completedCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already toggled itself when this listener runs, so isChecked()
                    // is the new value.
                    task.setCompleted(completedCheckBox.isChecked());
                    updateCompletedDate();
                    // Completing a task disables and unchecks the reminder and repeat boxes, so
                    // that row is redrawn along with the completed date.
                    updateReminderViews();
                }
            });

            // Click on the whole complete bar
            LinearLayout completeLayout = (LinearLayout) findViewById(R.id.completed_layout);
            completeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the row does not toggle the box, so the new value is the inverse
                    // of its state and is set on both the task and the box.
                    boolean complete = !completedCheckBox.isChecked();
                    task.setCompleted(complete);
                    completedCheckBox.setChecked(complete);

                    // %S prints the boolean in upper case, for example "Task Completed TRUE".
                    tracker.a(new com.google.android.gms.analytics.e.a_2("Content",
                            String.format("Task Completed %S", complete))
                            .a());

                    updateCompletedDate();
                    updateReminderViews();
                }
            });

            // Completed Date Text, only seen if completed
            completedDateText = (TextView) findViewById(R.id.completed_date);

            // Created At Text
            TextView createdText = (TextView) findViewById(R.id.created);

            // Created layout (showing Created At text) (hidden if new tasks)
            LinearLayout createdLayout = (LinearLayout) findViewById(R.id.created_layout);

            repeatLayout = (LinearLayout) findViewById(R.id.repeat_layout);
            repeatTitleText = (TextView) findViewById(R.id.repeat_title);
            repeatText = (TextView) findViewById(R.id.repeat);
            repeatCheckBox = (AppCompatCheckBox) findViewById(R.id.repeat_icon);

            repeatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRepeatDialog();
                }
            });

            reminderTitleText = (TextView) findViewById(R.id.reminder_title);
            reminderAtText = (TextView) findViewById(R.id.reminder_at);
            reminderDateText = (TextView) findViewById(R.id.reminder_date);

            reminderDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reminder date and time can't be changed on a completed task.
                    if (!task.isComplete()) {
                        showReminderDatePicker();
                    }
                }
            });

            reminderTimeText = (TextView) findViewById(R.id.reminder_time);

            reminderTimeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!task.isComplete()) {
                        showReminderTimePicker();
                    }

                }
            });

            reminderCheckBox = (AppCompatCheckBox) findViewById(R.id.reminder_icon);

            reminderCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle follows the task's flag rather than the box, and
                    // updateReminderViews then sets the box to match.
                    task.setReminderEnabled(!task.isReminderEnabled());
                    updateReminderViews();
                }
            });

            reminderLayout = (LinearLayout) findViewById(R.id.reminder_layout);
            reminderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // updateReminderViews disables the box for completed tasks, so a click on the
                    // row does nothing then.
                    if (reminderCheckBox.isEnabled()) {
                        task.setReminderEnabled(!task.isReminderEnabled());
                        updateReminderViews();
                    }
                }
            });

            highlightCheckBox = (AppCompatCheckBox) findViewById(R.id.highlight);
            highlightCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    task.setHighlight(highlightCheckBox.isChecked());
                }
            });

            LinearLayout highlightLayout = (LinearLayout) findViewById(R.id.highlight_layout);
            highlightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same inversion as the completed row, logged for example as "Task highlight
                    // FALSE".
                    boolean isHighlight = !highlightCheckBox.isChecked();
                    task.setHighlight(isHighlight);
                    highlightCheckBox.setChecked(isHighlight);

                    tracker.a(new com.google.android.gms.analytics.e.a_2("Content",
                            String.format("Task highlight %S", isHighlight))
                            .a());
                }
            });

            LinearLayout priorityLayout = (LinearLayout) findViewById(R.id.priority_layout);
            priorityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPriorityDialog();
                }
            });

            priorityText = (TextView) findViewById(R.id.priority);
            priorityIcon = (AppCompatImageView) findViewById(R.id.priority_icon);

            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // saveTask returns false when the title is empty, which leaves the activity
                    // open with an error on the title field.
                    if (saveTask()) {
                        finish();
                    }
                }
            });

            // This colours the highlights and colours to the appropriate colour when CBs are used
            // including the pre-Lollipop
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{}
                    },
                    new int[]{
                            android.support.v4.content.b.c(this, R.color.colorAccent),
                            AppHelper.getThemeColor(this, R.attr.colorIconTint)
                    }
            );

            // Checked boxes use colorAccent and every other state uses the theme's colorIconTint,
            // because the empty state set matches anything the checked set did not.
            android.support.v4.widget.c.a(completedCheckBox, colorStateList);
            android.support.v4.widget.c.a(reminderCheckBox, colorStateList);
            android.support.v4.widget.c.a(repeatCheckBox, colorStateList);
            android.support.v4.widget.c.a(highlightCheckBox, colorStateList);

            if (task.getTitle() != null && task.getTitle().isEmpty()) {
                // Ensures Soft Keyboard only appears when new tasks are added, not when
                // existing tasks are edited
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            // A new task gets title focus and no created row; an existing task has every field
            // filled from the stored task.
            if (isNewTask) {
                createdLayout.setVisibility(View.GONE);
                titleEdit.setText(task.getTitle());
                titleEdit.setFocusableInTouchMode(true);
                titleEdit.requestFocus();
            } else {
                titleEdit.setText(task.getTitle());
                notesEdit.setText(task.getNotes());
                completedCheckBox.setChecked(task.isComplete());
                highlightCheckBox.setChecked(task.isHighlight());
                createdText.setText(task.getCreatedString(this));
            }

            // These run last because they read views and fields that are only bound above, such as
            // completedDateText and the reminder row.
            updateReminderViews();
            updateCompletedDate();
            updatePriorityView();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For delete, deleteTask sets the result before finish, so the caller receives
        // task_deleted.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();  // Destroy the activity once the arrow back button is pressed.
                break;
            case R.id.action_share:
                shareTask();
                break;
            case R.id.action_delete:
                deleteTask();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.new_task_menu, menu);

        // Share and delete are shown only for a task that already exists.
        if (menu != null) {
            MenuItem share = menu.findItem(R.id.action_share);
            share.setVisible(!isNewTask);

            MenuItem delete = menu.findItem(R.id.action_delete);
            delete.setVisible(!isNewTask);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Date picker callback. It writes the chosen date into reminderCalendar and keeps its time of
     * day, enables the reminder and opens the time picker straight away. Calendar.MONTH is
     * zero-based (January is 0), the same scale the picker was opened with in
     * showReminderDatePicker.
     */
    @Override
    public void a(com.wdullaer.materialdatetimepicker.date.b view, int year, int monthOfYear, int dayOfMonth) {
        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, monthOfYear);
        reminderCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        task.setReminder(reminderCalendar);
        task.setReminderEnabled(true);

        tracker.a(new com.google.android.gms.analytics.e.a_2("Content", "Reminder date set")
                .a());

        // Now open up the TimePicker
        showReminderTimePicker();
    }

    /**
     * Time picker callback. Seconds are forced to 0, so a reminder picked as 09:30 is stored as
     * 09:30:00 whatever second is passed in. It then redraws the reminder row and may show the
     * monthly repeat warning.
     */
    @Override
    public void a(com.wdullaer.materialdatetimepicker.time.g view, int hourOfDay, int minute, int second) {
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderCalendar.set(Calendar.MINUTE, minute);
        reminderCalendar.set(Calendar.SECOND, 0);

        task.setReminder(reminderCalendar);
        task.setReminderEnabled(true);

        tracker.a(new com.google.android.gms.analytics.e.a_2("Content", "Reminder time set")
                .a());

        updateReminderViews();
        showRepeatWarning();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set screen name.
        tracker.a("Screen: " + getClass().getSimpleName());

        // Send a screen view.
        tracker.a(new com.google.android.gms.analytics.e.d().a());
    }

    @Override
    public void onPause() {

        super.onPause();

        // Only the dialog last stored in dialog is dismissed; the date and time pickers are shown
        // as fragments and are not covered here.
        if (dialog != null) {
            dialog.dismiss();
        }

        // Hides the soft keyboard from whichever view has focus. Nothing is done when no view is
        // focused.
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On first focus only, the button is put onto the app bar edge without animation, and
        // later moves are left to the offset callback.
        if (hasFocus && firstFocus) {
            updateFabPosition(false, false);
            firstFocus = false;
        }
    }

    /**
     * The offset is 0 when fully expanded and grows negative as the bar collapses. Within 5 pixels
     * of expanded the button sits on the bar, otherwise it drops to the bottom: -3 keeps it on the
     * bar, while -40 moves it down.
     */
    @Override
    public void a(AppBarLayout appBarLayout, int verticalOffset) {
        // If the verticalOffset is 0 then the AppBarLayout is expanded
        if (!firstFocus) {   // Stops this running if the activity is just opened
            if (Math.abs(verticalOffset) < 5) {
                updateFabPosition(false, true);
            } else {
                updateFabPosition(true, true);
            }
        }
    }

    /**
     * Works out a new Y for the button and applies it with or without animation, where -1 means no
     * move. Going down: screen height 1920, button 168 and margin 48 give 1920 - 168 - 48 = 1704.
     * Going onto the bar: app bar bottom 600 gives 600 - 84 = 516, so half the button overlaps the
     * bar.
     */
    private void updateFabPosition(boolean up, boolean animate) {
        if (fab != null) {
            float newPosition = -1;

            int fabHeight = fab.getHeight();
            // If up is true the fab moves to the bottom of the screen, otherwise onto the
            // edge of the app bar
            if (up) {
                // The button drops only while it is raised, so repeated collapse offsets leave
                // newPosition at -1 and nothing moves.
                if (fabRaised) {
                    DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
                    float margin = getResources().getDimension(R.dimen.fab_margin);
                    newPosition = displaymetrics.heightPixels - fabHeight - margin;
                }

                fabRaised = false;
            } else {

                int margin = fabHeight / 2;
                newPosition = appBarLayout.getBottom() - margin;

                // No animation if the fab is already on the app bar
                if (fabRaised) {
                    // The button is already on the bar, so its position is set directly rather
                    // than animated.
                    animate = false;
                }

                fabRaised = true;
            }

            // Zero is a valid position; only the -1 left by a skipped drop is ignored.
            if (newPosition >= 0) {
                if (animate) {
                    t.m(fab).g(newPosition).c();
                } else {
                    fab.setY(newPosition);
                }
            }
        }
    }

    /**
     * Returns false without touching storage when the title is empty. Otherwise it copies title,
     * notes and completed state from the views into the task, creates or updates it, and puts
     * task_id and sub_task_list_id on the result intent. Then it schedules the reminder and calls
     * updateWidgets with -1.
     */
    private boolean saveTask() {

        boolean success = true;

        // The title isn't trimmed, so a title made only of spaces counts as non-empty.
        String title = titleEdit.getText().toString();

        // A task must have a title
        if (title.isEmpty()) {
            titleLayout.setError(getString(R.string.alert_task_name_required));
            success = false;
        } else {
            task.setTitle(title);

            // Task Notes
            task.setNotes(notesEdit.getText().toString());

            // Checks the checkbox incase fab used to close
            task.setCompleted(completedCheckBox.isChecked());

            // task_id is read from the task after create or update, so the result carries whatever
            // id create leaves on a new task.
            if (isNewTask) {
                taskRepo.create(task);
            } else {
                taskRepo.update(task);
            }

            // If note updated the task won't be shown correctly immediately we
            // make sure to send it back to our calling activity
            intent.putExtra("task_id", task.getId());
            intent.putExtra("sub_task_list_id", task.getSubTaskListId());

            // Set intent result so that the main activity knows both what to do
            // and where to do it
            setResult(Activity.RESULT_OK, intent);

            // All data is ready, so update the reminder and the Widget(s)
            AppHelper.scheduleReminder(this, task);
            AppHelper.updateWidgets(this, -1);
        }

        return success;
    }

    /**
     * Only a launch from the main screen or the widget (1 or 2) cancels the alarm and notification
     * and deletes the stored task. Any other launch only reports task_deleted in the result.
     */
    private void deleteTask() {

        tracker.a(new com.google.android.gms.analytics.e.a_2("Content", "Delete Task")
                .a());

        // 1: launched from the main screen, 2: launched from the widget
        if (launchedFrom == 1 || launchedFrom == 2) {
            AppHelper.cancelReminder(this, task);    // Cancel any outstanding alarms
            AppHelper.cancelNotification(this, task);    // Cancel any outstanding notifications

            taskRepo.delete(task);

            // Even though it is actually going to be the Widget being delete it is easier to
            // update it
            AppHelper.updateWidgets(this, -1);
        }

        // Let the caller know about the deletion
        intent.putExtra("task_deleted", true);

        // The caller reads task_deleted from this result, and onOptionsItemSelected calls finish
        // right after.
        setResult(Activity.RESULT_OK, intent);
    }

    private void shareTask() {
        tracker.a(new com.google.android.gms.analytics.e.a_2("Action", "Share Task")
                .a());

        // The list is looked up by the task's current list id, so a list picked in the chooser but
        // not yet saved is the one shared.
        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(task.getSubTaskListId());
        AppHelper.shareTask(activity, subTaskList, task);
    }

    private void updateCompletedDate() {
        if (task.isComplete()) {
            completedDateText.setVisibility(View.VISIBLE);
            completedDateText.setText(task.getCompletedDateString(this));
        } else {
            completedDateText.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the reminder and repeat rows from the task. A completed task greys the titles and
     * disables both boxes. For an open task with a reminder, the label turns accent, and the date
     * and time turn deleteBackground when reminderCalendar is in the past. For open tasks it also
     * writes reminderCalendar back into the task.
     */
    private void updateReminderViews() {
        // Date, time and the "at" label start in the secondary text colour and titles in the
        // primary one; the branches below override them.
        int timeColor = AppHelper.getThemeColor(this, R.attr.textColorSecondary);
        int labelColor = AppHelper.getThemeColor(this, R.attr.textColorSecondary);
        int titleColor = AppHelper.getThemeColor(this, R.attr.textColorPrimary);

        reminderCheckBox.setEnabled(!task.isComplete());
        repeatCheckBox.setEnabled(!task.isComplete());
        reminderLayout.setClickable(!task.isComplete());
        repeatLayout.setClickable(!task.isComplete());

        if (task.isComplete()) {
            titleColor = AppHelper.getThemeColor(this, R.attr.textColorSecondary);
            // Only the boxes are unchecked; the task's reminder flag and repeat value stay as they
            // are.
            reminderCheckBox.setChecked(false);
            repeatCheckBox.setChecked(false);
        } else {
            if (task.isReminderEnabled()) {
                labelColor = android.support.v4.content.b.c(this, R.color.colorAccent);

                // Set the reminder color to red if it is in the past
                if (reminderCalendar.before(Calendar.getInstance())) {
                    timeColor = android.support.v4.content.b.c(this, R.color.deleteBackground);
                }
            }

            // Keeps the task in step with edits made directly on reminderCalendar.
            task.setReminder(reminderCalendar);

            reminderCheckBox.setChecked(task.isReminderEnabled());
            // A repeat value of 0 counts as no repeat.
            repeatCheckBox.setChecked(task.getReminderRepeat() != 0);
        }

        // Time, the "at" label and the repeat row show only for an enabled reminder, and this
        // follows the task flag even for a completed task.
        int visibility = View.GONE;

        if (task.isReminderEnabled()) {
            visibility = View.VISIBLE;
            reminderDateText.setText(AppHelper.formatDate(this, task.getReminderDate()));
            reminderTimeText.setText(AppHelper.formatTime(this, task.getReminderDate()));
        } else {
            reminderDateText.setText(getString(R.string.help_reminder_not_set));
        }

        String[] repeatArray = getResources().getStringArray(R.array.repeat_array);

        // The repeat value indexes repeat_array directly, so it must lie within the array; for
        // example, 3 selects the fourth entry.
        repeatText.setText(repeatArray[task.getReminderRepeat()]);
        repeatLayout.setVisibility(visibility);

        reminderAtText.setVisibility(visibility);
        reminderTimeText.setVisibility(visibility);

        reminderAtText.setTextColor(labelColor);
        reminderTitleText.setTextColor(titleColor);
        repeatTitleText.setTextColor(titleColor);
        reminderDateText.setTextColor(timeColor);
        reminderTimeText.setTextColor(timeColor);
    }

    /**
     * Lists every task list in a RecyclerView inside a custom dialog, with the adapter given the
     * task's current list id. Picking a list changes the task only in memory, recolours the header
     * through updateTaskList and closes the dialog.
     */
    private void showTaskListChooser() {

        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.task_list_chooser_dialog, null);

        // Set up the dialog layout
        android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(this);
        builder.b(view);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.task_lists);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(this));

        SubTaskListAdapter subTaskListAdapter = new SubTaskListAdapter(this, task.getSubTaskListId(), true);
        subTaskListAdapter.setOnSubTaskListSelectedListener(new OnSubTaskListSelectedListener() {
            @Override
            public void onSubTaskListSelected(SubTaskList subTaskList) {

                // If this is a Task move we want to move it to the end of the list
                if (!isNewTask) {

                    tracker.a(new com.google.android.gms.analytics.e.a_2("Content", "Task moved")
                            .a());

                    // The priority comes from the target list, read before the task's list id is
                    // switched.
                    int priority = taskRepo.getNextPriority(subTaskList.getSubTaskListId());
                    task.setPriority(priority);
                    // We use the intent built earlier
                    intent.putExtra("task_moved", true);
                }

                task.setSubTaskListId(subTaskList.getSubTaskListId());
                updateTaskList();
                // dialog is assigned below before show() is called, so it is set by the time any
                // list can be tapped.
                dialog.dismiss();
            }
        });

        list.setAdapter(subTaskListAdapter);

        dialog = builder.b();

        TextView cancel = (TextView) view.findViewById(R.id.delete_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Remove the cancel button's state list animator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancel.setStateListAnimator(null);
        }

        dialog.show();
    }

    /**
     * Recolours the header, status bar and list icon and sets the list name for the task's current
     * list. When that id finds no list, nothing changes.
     */
    private void updateTaskList() {

        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(task.getSubTaskListId());

        if (subTaskList != null) {
            g().a(new ColorDrawable(subTaskList.getColor()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(subTaskList.getColorDark());
            }

            taskListText.setText(subTaskList.getTitle());
            task.setSubTaskListId(subTaskList.getSubTaskListId());
            collapsingToolbarLayout.setBackgroundColor(subTaskList.getColor());
            collapsingToolbarLayout.setContentScrimColor(subTaskList.getColor());
            listIcon.setColorFilter(subTaskList.getColor());
        }
    }

    /**
     * The subject becomes the title and the text becomes the notes, and a null value for either is
     * skipped. Prefill happens only for a positive list id, while the tracker call runs either
     * way.
     */
    void handleSharedText(Intent intent) {
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        // Only fill in the shared text if the task belongs to a task list
        if (task.getSubTaskListId() > 0) {
            if (subject != null) {
                task.setTitle(subject);
            }
            if (sharedText != null) {
                task.setNotes(sharedText);
            }
        }

        tracker.a(new com.google.android.gms.analytics.e.a_2("Action", "Text Shared")
                .a());
    }

    /**
     * Only makes a tracker call; the intent passed in is not read.
     */
    void handleAddShortcut(Intent intent) {

        tracker.a(new com.google.android.gms.analytics.e.a_2("Action", "Add Task Shortcut")
                .a());
    }

    /**
     * Opens the date picker at reminderCalendar's date, and the result comes back in the date
     * override above. The task's list is looked up again for the colour, so a list switched in the
     * chooser is used.
     */
    void showReminderDatePicker() {

        com.wdullaer.materialdatetimepicker.date.b datePickerDialog =
                com.wdullaer.materialdatetimepicker.date.b.a(
                        this,
                        reminderCalendar.get(Calendar.YEAR),
                        reminderCalendar.get(Calendar.MONTH),
                        reminderCalendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.a(false);
        datePickerDialog.a(getString(R.string.alert_ok));
        datePickerDialog.b(AppHelper.isDarkTheme(activity));

        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(task.getSubTaskListId());
        datePickerDialog.b(subTaskList.getColor());

        datePickerDialog.d(android.support.v4.content.b.c(activity, R.color.colorAccent));
        datePickerDialog.c(android.support.v4.content.b.c(activity, R.color.colorAccent));
        datePickerDialog.a(com.wdullaer.materialdatetimepicker.date.b.d.VERSION_2);

        datePickerDialog.show(getFragmentManager(), "datePickerDialog");
    }

    /**
     * Opens the time picker at reminderCalendar's hour and minute, in 24-hour mode when the device
     * setting asks for it. The result comes back in the time override above.
     */
    void showReminderTimePicker() {

        boolean is24Hour = DateFormat.is24HourFormat(this);

        com.wdullaer.materialdatetimepicker.time.g timePickerDialog =
                com.wdullaer.materialdatetimepicker.time.g.a(
                        activity,
                        reminderCalendar.get(Calendar.HOUR_OF_DAY),
                        reminderCalendar.get(Calendar.MINUTE),
                        is24Hour);

        timePickerDialog.b(false);
        timePickerDialog.d(true);
        timePickerDialog.c(false);
        timePickerDialog.a(getString(R.string.alert_ok));
        timePickerDialog.a(AppHelper.isDarkTheme(this));

        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(task.getSubTaskListId());
        timePickerDialog.b(subTaskList.getColor());

        timePickerDialog.d(android.support.v4.content.b.c(this, R.color.colorAccent));
        timePickerDialog.c(android.support.v4.content.b.c(this, R.color.colorAccent));
        timePickerDialog.a(com.wdullaer.materialdatetimepicker.time.g.d.VERSION_2);

        timePickerDialog.show(getFragmentManager(), "timePickerDialog");
    }

    /**
     * A single-choice list over repeat_array, with the current repeat preselected. Picking an
     * entry stores its index, closes the dialog, redraws the rows and checks the monthly warning,
     * while Cancel closes with no change.
     */
    private void showRepeatDialog() {

        // prepare the dialog building
        android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(this);
        String[] repeatArray = getResources().getStringArray(R.array.repeat_array);

        builder.a(repeatArray, task.getReminderRepeat(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // which is the array position, the same value updateReminderViews uses to look up
                // the label.
                task.setReminderRepeat(which);

                // %s prints the int position, for example "Repeat reminder changed to: 3".
                tracker.a(new com.google.android.gms.analytics.e.a_2("Content",
                        String.format("Repeat reminder changed to: %s", which))
                        .a());

                dialog.dismiss();
                updateReminderViews();
                showRepeatWarning();
            }
        });

        builder.b(getString(R.string.alert_cancel), null);

        builder.a(getString(R.string.alert_repeat_chooser_title));

        // Replaces any dialog stored earlier, so onPause dismisses this one.
        dialog = builder.b();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.a(DialogInterface.BUTTON_NEGATIVE).setTextColor(android.support.v4.content.b.c(activity, R.color.colorAccent));
            }
        });

        dialog.show();
    }

    /**
     * Shown only for an enabled monthly repeat on day 29, 30 or 31, dates that some months don't
     * have. A reminder on the 31st triggers it; one on the 28th does not.
     */
    private void showRepeatWarning() {
        // Repeat type 3 is monthly
        if (task.getReminderRepeat() == 3 && reminderCalendar.get(Calendar.DAY_OF_MONTH) > 28 && task.isReminderEnabled()) {

            // prepare the dialog building
            android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(this);

            builder.a(getString(R.string.alert_repeat_warning_title));
            builder.b(getString(R.string.alert_repeat_warning_message));

            builder.a(getString(R.string.alert_help_ok), null);

            // Overwrites the stored repeat chooser, so onPause dismisses this warning instead.
            dialog = builder.b();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.a(DialogInterface.BUTTON_POSITIVE).setTextColor(android.support.v4.content.b.c(activity, R.color.colorAccent));
                }
            });

            dialog.show();

            tracker.a(new com.google.android.gms.analytics.e.a_2("Content", "Repeat warning shown")
                    .a());

        }
    }

    /**
     * user_priority holds the labels and user_priority_ref the stored values at the same
     * positions. The current value is mapped to a position with AppHelper.getUserPriorityIndex for
     * preselection, and the picked position is mapped back to a value.
     */
    private void showPriorityDialog() {

        // prepare the dialog building
        android.support.v7.app.d.a_2 builder = new android.support.v7.app.d.a_2(this);
        String[] priorityArray = getResources().getStringArray(R.array.user_priority);
        final int[] priorityIntArray = getResources().getIntArray(R.array.user_priority_ref);

        builder.a(priorityArray, AppHelper.getUserPriorityIndex(this, task.userPriority()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The stored value is looked up from the array, so position 0 stores
                // priorityIntArray[0] and not 0 itself.
                int priority = priorityIntArray[which];
                task.setUserPriority(priority);

                tracker.a(new com.google.android.gms.analytics.e.a_2("Content",
                        String.format("Priority changed to: %s", priorityIntArray[which]))
                        .a());

                dialog.dismiss();
                updatePriorityView();
            }
        });

        builder.b(getString(R.string.alert_cancel), null);

        builder.a(getString(R.string.alert_priority_title));

        dialog = builder.b();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.a(DialogInterface.BUTTON_NEGATIVE).setTextColor(android.support.v4.content.b.c(activity, R.color.colorAccent));
            }
        });

        dialog.show();
    }

    /**
     * The label and the icon tint are read from user_priority and user_priority_colours at the
     * same index, so both arrays must stay aligned with user_priority_ref.
     */
    private void updatePriorityView() {
        String[] priorityArray = getResources().getStringArray(R.array.user_priority);
        int index = AppHelper.getUserPriorityIndex(this, task.userPriority());

        priorityText.setText(priorityArray[index]);

        int[] priorityColourArray = getResources().getIntArray(R.array.user_priority_colours);
        priorityIcon.setColorFilter(priorityColourArray[index]);
    }
}
