/*
 * Provides a developer screen that fills the database with test or sample lists and tasks, deletes
 * data, resets the launch counter and flips the stored help and rate dialog flags. Button and
 * switch listeners write through the three repositories and AppHelper, then call
 * setResult(RESULT_OK) so the caller learns that data changed, without closing the screen.
 * refreshAll reads every stored value back into the views and the reminder list. onCreate calls it
 * once while initializing is true, so setting the switches there does not flip the stored flags.
 * The optional sub_task_list_id extra sets the title and is the target of Add Tasks.
 */
package com.calsato.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;

import java.util.ArrayList;
import java.util.List;

public class DeveloperActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners below can pass the activity as a Context.
     */
    private final Context context = this;

    /**
     * Passed back unchanged with setResult after each change, so the caller gets back the same
     * extras it sent.
     */
    private Intent intent;
    /**
     * Display only: no listener is set, so it just mirrors AppHelper.isBackupEnabled on each
     * refresh.
     */
    private CheckBox backupCheckBox;
    private SwitchCompat seenReorderHelp;
    private SwitchCompat seenSwipeHelp;
    private SwitchCompat seenRateDialog;
    private SwitchCompat seenRateDialogTwo;
    private SwitchCompat seenNewListHelp;
    private SwitchCompat seenNewTaskHelp;
    /**
     * True only from just before the switches are wired until the end of onCreate; while set, the
     * switch listeners ignore the checked changes caused by refreshAll.
     */
    private boolean initializing;

    private TaskListRepo taskListRepo;
    private TaskRepo taskRepo;
    private SubTaskListRepo subTaskListRepo;

    private ReminderAdapter reminderAdapter;

    /**
     * Stays -1 when no extra arrives; Add Tasks needs a value above zero.
     */
    private long subTaskListId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the layout inflates
        // with it.
        if(AppHelper.isDarkTheme(this)) {
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);

        g().b(true);

        intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            subTaskListId = extras.getLong("sub_task_list_id", -1);
        }

        taskListRepo = new TaskListRepo(this);
        taskRepo = new TaskRepo(this);
        subTaskListRepo = new SubTaskListRepo(this);

        // The title changes only when a matching sub list is found; otherwise the default title
        // stays.
        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(subTaskListId);
        if (subTaskList != null) {
            setTitle(subTaskList.getTitle());
        }

        initializing = true;

        Button btnCreateTaskList = (Button) findViewById(R.id.btn_create_task_list);
        btnCreateTaskList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds one list with the primary colours, one sub list under it and 100 tasks
                // numbered 0 to 99, all stored with a single createBulk call.
                int colour = ContextCompat.getColor(context, R.color.colorPrimary);
                int colourDark = ContextCompat.getColor(context, R.color.colorPrimaryDark);
                TaskList taskList = new TaskList("Test List", colour, colourDark);
                taskListRepo.create(taskList);

                // Each child is built only after its parent's create call, and it takes the
                // parent's id as read at that point.
                SubTaskList subTaskList = new SubTaskList(taskList);
                subTaskListRepo.create(subTaskList);

                List<Task> newTasks = new ArrayList<>();

                for (int i = 0; i < 100; i++) {
                    Task task = new Task(subTaskList.getSubTaskListId(), String.format("Task %s", i), String.format("Quick note for task %s", i));
                    newTasks.add(task);
                }

                taskRepo.createBulk(newTasks);

                // Shows the new list's id as read after create.
                Toast.makeText(context, String.format("TaskList created with ID: %s", taskList.getTaskListId()), Toast.LENGTH_LONG).show();
                // Marks the result as changed but leaves the screen open, so later taps can set it
                // again.
                setResult(RESULT_OK, intent);
            }
        });

        Button btnAddTasks = (Button) findViewById(R.id.btn_add_tasks);
        btnAddTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tasks can only be added to the sub list given by the extra; the default -1 falls
                // to the else branch.
                if (subTaskListId > 0) {
                    // Numbering continues from the current count: with 12 tasks, startNo is 13 and
                    // endNo 18, so the loop adds Task 13 to Task 17, five tasks in all.
                    int startNo = taskRepo.getCountBySubTaskListId(subTaskListId) + 1;
                    int endNo = startNo + 5;
                    List<Task> newTasks = new ArrayList<>();

                    for (int i = startNo; i < endNo; i++) {
                        Task newTask = new Task(subTaskListId, String.format("Task %s", i),
                                String.format("Quick note for task %s", i));

                        newTasks.add(newTask);
                    }
                    taskRepo.createBulk(newTasks);

                    Toast.makeText(context, "Items added", Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK, intent);

                } else {
                    Toast.makeText(context, "We need a sub task list to add tasks", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnNewData = (Button) findViewById(R.id.create_playstore_data);
        btnNewData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createSampleData();
                Toast.makeText(context, "Data added", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK, intent);
            }
        });

        Button btnResetAppLaunch = (Button) findViewById(R.id.btn_reset_app_launches);
        btnResetAppLaunch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the stored counter to zero and rewrites only its label, not the other
                // views.
                AppHelper.setAppLaunches(context, 0);
                updateAppLaunches();
            }
        });

        Button btnDeleteAll = (Button) findViewById(R.id.btn_delete_all);
        btnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every task first, then the sub lists and finally the task lists, so
                // children are removed before their parents.
                taskRepo.deleteBulk(taskRepo.getAll());

                // getAllButOne gets the same constant for sub lists and for task lists; any row it
                // leaves out of its result is not deleted here.
                List<SubTaskList> subTaskLists = subTaskListRepo.getAllButOne(491702400000L);
                for (SubTaskList subTaskList: subTaskLists) {
                    subTaskListRepo.delete(subTaskList);
                }

                List<TaskList> taskLists = taskListRepo.getAllButOne(491702400000L);
                for (TaskList taskList: taskLists) {
                    taskListRepo.delete(taskList);
                }

                // Reloads the task count, the flags and the reminder list after the deletes.
                refreshAll();
                setResult(RESULT_OK, intent);
            }
        });

        backupCheckBox = (CheckBox) findViewById(R.id.backup_should_work);

        seenReorderHelp = (SwitchCompat) findViewById(R.id.seen_reorder_help);
        seenReorderHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean makeSwitch) {
                if (initializing) {
                    // do nothing, we're setting up the dialog
                } else {
                    // The new switch state is ignored: the stored flag is read and inverted, then
                    // updateReorderHelpSwitch sets the switch from the stored value so the two
                    // match. Calling setChecked with the state the switch already shows does not
                    // fire the listener again.
                    boolean isDisabled = AppHelper.isReorderHelpSeen(context);
                    AppHelper.setReorderHelpSeen(context, !isDisabled);
                    updateReorderHelpSwitch();
                }
            }
        });

        seenSwipeHelp = (SwitchCompat) findViewById(R.id.seen_swipe_help);
        seenSwipeHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean makeSwitch) {
                if (initializing) {
                    // do nothing, we're setting up the dialog
                } else {
                    // Same toggle as the reorder switch: invert the stored flag, then set this
                    // switch from it again.
                    boolean isDisabled = AppHelper.isSwipeHelpSeen(context);
                    AppHelper.setSwipeHelpSeen(context, !isDisabled);
                    updateSwipeHelpSwitch();
                }
            }
        });

        seenRateDialog = (SwitchCompat) findViewById(R.id.seen_rate_dialog);
        seenRateDialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean makeSwitch) {
                if (initializing) {
                    // do nothing, we're setting up the dialog
                } else {
                    // Inverts the stored rate dialog flag and then syncs the switch to it.
                    boolean isDisabled = AppHelper.isRateDialogSeen(context);
                    AppHelper.setRateDialogSeen(context, !isDisabled);
                    updateRateDialogSwitch();
                }
            }
        });

        seenRateDialogTwo = (SwitchCompat) findViewById(R.id.seen_rate_dialog_two);
        seenRateDialogTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean makeSwitch) {
                if (initializing) {
                    // do nothing, we're setting up the dialog
                } else {
                    // Same invert and sync as above, for the second rate dialog flag.
                    boolean isDisabled = AppHelper.isRateDialogTwoSeen(context);
                    AppHelper.setRateDialogTwoSeen(context, !isDisabled);
                    updateRateDialogTwoSwitch();
                }
            }
        });

        seenNewListHelp = (SwitchCompat) findViewById(R.id.seen_new_list_help);
        seenNewListHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean makeSwitch) {
                if (initializing) {
                    // do nothing, we're setting up the dialog
                } else {
                    // Inverts the stored new list help flag, then sets the switch from it.
                    boolean isDisabled = AppHelper.isNewListHelpSeen(context);
                    AppHelper.setNewListHelpSeen(context, !isDisabled);
                    updateNewListHelpSwitch();
                }
            }
        });

        seenNewTaskHelp = (SwitchCompat) findViewById(R.id.seen_new_task_help);
        seenNewTaskHelp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean makeSwitch) {
                if (initializing) {
                    // do nothing, we're setting up the dialog
                } else {
                    // Inverts the stored new task help flag, then sets the switch from it.
                    boolean isDisabled = AppHelper.isNewTaskHelpSeen(context);
                    AppHelper.setNewTaskHelpSeen(context, !isDisabled);
                    updateNewTaskHelpSwitch();
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.reminders);
        // A fixed size lets the RecyclerView skip measuring itself again when the adapter's
        // contents change.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        reminderAdapter = new ReminderAdapter(this);
        recyclerView.setAdapter(reminderAdapter);

        // Fills every view while initializing is still true, so the switch listeners skip the
        // setChecked calls made here.
        refreshAll();

        // From here on, any checked change, whether from the user or from a later refreshAll, runs
        // the toggle code in the listeners.
        initializing = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh reads everything again, the Up button finishes the activity, and any other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshAll();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.developer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads every stored value into its view, ending with the reminder list; it runs at startup,
     * from the refresh action and after Delete All.
     */
    private void refreshAll() {
        updateAppLaunches();
        updateTaskCount();
        updateBackupCheckBox();
        updateReorderHelpSwitch();
        updateSwipeHelpSwitch();
        updateRateDialogSwitch();
        updateRateDialogTwoSwitch();
        updateNewListHelpSwitch();
        updateNewTaskHelpSwitch();
        refreshReminders();
    }

    private void updateAppLaunches() {
        // Reads the count from AppHelper each time, so it shows the value just stored by the reset
        // button.
        int appLaunches = AppHelper.getAppLaunches(context);
        TextView txtAppLaunches = (TextView) findViewById(R.id.txt_app_launches);
        txtAppLaunches.setText(String.format("App Launches:: %s", appLaunches));
    }

    private void updateTaskCount() {
        TextView txtNoOfTasks = (TextView) findViewById(R.id.txt_no_tasks);
        // Counts every task through the repository, not only those in the current sub list.
        txtNoOfTasks.setText(String.format("Tasks: %s", taskRepo.getAllCount()));
    }

    private void updateBackupCheckBox() {
        backupCheckBox.setChecked(AppHelper.isBackupEnabled());
    }

    private void updateReorderHelpSwitch() {
        seenReorderHelp.setChecked(AppHelper.isReorderHelpSeen(context));
    }

    private void updateSwipeHelpSwitch() {
        seenSwipeHelp.setChecked(AppHelper.isSwipeHelpSeen(context));
    }

    private void updateRateDialogSwitch() {
        seenRateDialog.setChecked(AppHelper.isRateDialogSeen(context));
    }

    private void updateRateDialogTwoSwitch() {
        seenRateDialogTwo.setChecked(AppHelper.isRateDialogTwoSeen(context));
    }

    private void updateNewListHelpSwitch() {
        seenNewListHelp.setChecked(AppHelper.isNewListHelpSeen(context));
    }

    private void updateNewTaskHelpSwitch() {
        seenNewTaskHelp.setChecked(AppHelper.isNewTaskHelpSeen(context));
    }


    private void refreshReminders() {
        // Hands the reload to the adapter created in onCreate.
        reminderAdapter.refresh();
    }

    private void createSampleData() {
        // Colours come in pairs by index from two resource arrays; indices up to 11 are used, so
        // both arrays need at least 12 entries, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        int[] colours = getResources().getIntArray(R.array.task_list_colours);
        int[] coloursDark = getResources().getIntArray(R.array.task_list_colours_dark);

        // Tasks for all the sample lists collect here and are written in one createBulk call at
        // the end, after every list and sub list has been created.
        List<Task> newTasks = new ArrayList<>();

        // Film list
        TaskList filmList = new TaskList("Films to Watch", colours[10], coloursDark[10]);
        taskListRepo.create(filmList);

        // Each sub list is stored before its tasks take its id. The first sub list of each list
        // keeps its default title, while the Shopping sub lists are titled Groceries, Holiday and
        // DIY.
        SubTaskList filmSubTaskList = new SubTaskList(filmList);
        subTaskListRepo.create(filmSubTaskList);

        newTasks.add(new Task(filmSubTaskList.getSubTaskListId(), "The Usual Suspects", ""));
        newTasks.add(new Task(filmSubTaskList.getSubTaskListId(), "Pretty Woman", ""));
        newTasks.add(new Task(filmSubTaskList.getSubTaskListId(), "The Green Mile", ""));
        newTasks.add(new Task(filmSubTaskList.getSubTaskListId(), "The Lion King", ""));
        newTasks.add(new Task(filmSubTaskList.getSubTaskListId(), "Forest Gump", ""));
        newTasks.add(new Task(filmSubTaskList.getSubTaskListId(), "The Shawshank Redemption", ""));
        newTasks.add(new Task(filmSubTaskList.getSubTaskListId(), "Pulp Fiction ", ""));

        // Shopping list
        TaskList shoppingList = new TaskList("Shopping", colours[6], coloursDark[6]);
        taskListRepo.create(shoppingList);

        SubTaskList groceries = new SubTaskList(shoppingList);
        groceries.setTitle("Groceries");
        subTaskListRepo.create(groceries);
        newTasks.add(new Task(groceries.getSubTaskListId(), "Light bulbs", ""));
        newTasks.add(new Task(groceries.getSubTaskListId(), "Cheese", ""));
        newTasks.add(new Task(groceries.getSubTaskListId(), "Tea bags", ""));
        newTasks.add(new Task(groceries.getSubTaskListId(), "Bagels", ""));
        newTasks.add(new Task(groceries.getSubTaskListId(), "Chicken", ""));
        newTasks.add(new Task(groceries.getSubTaskListId(), "Eggs", ""));
        newTasks.add(new Task(groceries.getSubTaskListId(), "Salad", ""));
        newTasks.add(new Task(groceries.getSubTaskListId(), "Oranges", ""));
        newTasks.add(new Task(groceries.getSubTaskListId(), "Apples", ""));

        // Highlight
        Task brreadItem = new Task(groceries.getSubTaskListId(), "Bread", "");
        // setHighlight marks the task before it joins the list, so the bulk write stores it with
        // the flag set.
        brreadItem.setHighlight(true);
        newTasks.add(brreadItem);

        // highlight + note
        Task milkItem = new Task(groceries.getSubTaskListId(), "Milk", "4 pints");
        milkItem.setHighlight(true);
        newTasks.add(milkItem);

        // Shopping list - Holidays
        SubTaskList holidays = new SubTaskList(shoppingList);
        holidays.setTitle("Holiday");
        subTaskListRepo.create(holidays);
        // These tasks use the four-argument constructor with true; the rest of this sub list uses
        // the three-argument form.
        newTasks.add(new Task(holidays.getSubTaskListId(), "Flip flops", "", true));
        newTasks.add(new Task(holidays.getSubTaskListId(), "Toothbrush", "", true));
        newTasks.add(new Task(holidays.getSubTaskListId(), "Sun cream", "Factor 30", true));
        newTasks.add(new Task(holidays.getSubTaskListId(), "Sun glasses", "", true));
        newTasks.add(new Task(holidays.getSubTaskListId(), "Swimmers", ""));
        newTasks.add(new Task(holidays.getSubTaskListId(), "Charger", "And european adapter"));
        newTasks.add(new Task(holidays.getSubTaskListId(), "Tickets", ""));

        // Shopping list - DIY
        SubTaskList diyShopping = new SubTaskList(shoppingList);
        diyShopping.setTitle("DIY");
        subTaskListRepo.create(diyShopping);
        newTasks.add(new Task(diyShopping.getSubTaskListId(), "Shower head", "", true));
        newTasks.add(new Task(diyShopping.getSubTaskListId(), "Shower curtain", "Colourful"));
        newTasks.add(new Task(diyShopping.getSubTaskListId(), "Shelves", "for the living room"));

        // Family list
        TaskList familyList = new TaskList("Family", colours[4], coloursDark[4]);
        taskListRepo.create(familyList);

        SubTaskList familySubList = new SubTaskList(familyList);
        subTaskListRepo.create(familySubList);
        newTasks.add(new Task(familySubList.getSubTaskListId(), "Parents evening", "Thursday"));
        newTasks.add(new Task(familySubList.getSubTaskListId(), "Renew passports", ""));
        newTasks.add(new Task(familySubList.getSubTaskListId(), "Dentist appointment", "Tuesday morning"));

        // Personal list
        TaskList personalList = new TaskList("Personal", colours[11], coloursDark[11]);
        taskListRepo.create(personalList);

        SubTaskList personalSubList = new SubTaskList(personalList);
        subTaskListRepo.create(personalSubList);
        newTasks.add(new Task(personalSubList.getSubTaskListId(), "Pick up parcel", ""));
        newTasks.add(new Task(personalSubList.getSubTaskListId(), "Book restaurant for Friday", ""));

        // Present Ideas list
        TaskList presentIdeasList = new TaskList("Present Ideas", colours[3], coloursDark[3]);
        taskListRepo.create(presentIdeasList);

        SubTaskList presentIdeasSubList = new SubTaskList(presentIdeasList);
        subTaskListRepo.create(presentIdeasSubList);
        newTasks.add(new Task(presentIdeasSubList.getSubTaskListId(), "Necklace", ""));
        newTasks.add(new Task(presentIdeasSubList.getSubTaskListId(), "Puppy", ""));
        newTasks.add(new Task(presentIdeasSubList.getSubTaskListId(), "Champagne", ""));
        newTasks.add(new Task(presentIdeasSubList.getSubTaskListId(), "Flowers", ""));
        newTasks.add(new Task(presentIdeasSubList.getSubTaskListId(), "Chocolates", ""));
        newTasks.add(new Task(presentIdeasSubList.getSubTaskListId(), "Cuddly toy", ""));

        // Highlight
        Task hoverBoard = new Task(presentIdeasSubList.getSubTaskListId(), "Hover board", "");
        hoverBoard.setHighlight(true);
        newTasks.add(hoverBoard);

        // Work list
        TaskList workList = new TaskList("Work", colours[2], coloursDark[2]);
        taskListRepo.create(workList);

        SubTaskList workSubList = new SubTaskList(workList);
        subTaskListRepo.create(workSubList);
        newTasks.add(new Task(workSubList.getSubTaskListId(), "Update CV", ""));
        newTasks.add(new Task(workSubList.getSubTaskListId(), "Meet with the boss", ""));

        // Coding Fun list
        TaskList codingList = new TaskList("Coding Fun", colours[0], coloursDark[0]);
        taskListRepo.create(codingList);

        SubTaskList codingSubList = new SubTaskList(codingList);
        subTaskListRepo.create(codingSubList);
        // Tasks 1, 2, 5 and 7 take the extra true argument, giving a mix of both forms in one sub
        // list.
        newTasks.add(new Task(codingSubList.getSubTaskListId(), "Task 1", "", true));
        newTasks.add(new Task(codingSubList.getSubTaskListId(), "Task 2", "", true));
        newTasks.add(new Task(codingSubList.getSubTaskListId(), "Task 3", ""));
        newTasks.add(new Task(codingSubList.getSubTaskListId(), "Task 4", ""));
        newTasks.add(new Task(codingSubList.getSubTaskListId(), "Task 5", "", true));
        newTasks.add(new Task(codingSubList.getSubTaskListId(), "Task 6", ""));
        newTasks.add(new Task(codingSubList.getSubTaskListId(), "Task 7", "", true));
        newTasks.add(new Task(codingSubList.getSubTaskListId(), "Task 8", ""));

        // Writes all 50 sample tasks across nine sub lists in seven task lists in a single call.
        taskRepo.createBulk(newTasks);

    }
}
