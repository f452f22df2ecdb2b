/*
 * Tests FilterListActivity, the screen that creates and edits filtered sub lists, together with
 * the tasks TaskRepo.getAllTasksSorted returns for such a list. setUp seeds two plain lists, Home
 * and Work; helpers add tasks with a priority and completion state, open the screen from an
 * intent, click views, find dialogs by fragment tag and save through the fab, reading the stored
 * list back by the id in the result intent. shown() sorts the returned titles so assertions do not
 * depend on the repo's ordering. The tests build a priority and completion filter then narrow it
 * by source list and tag, check select-all followed by unticking, and edit a list from the main
 * screen to schedule and cancel a reminder alarm.
 */
package com.calsato.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Filtered lists: the filter screen as the main screen's edit item and a bare intent start it,
 * and the tasks a filtered list shows through TaskRepo's filter rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterListActivityTest {

    private Context app;
    private TaskRepo taskRepo;
    private SubTaskListRepo subTaskListRepo;
    private SubTaskList home;
    private SubTaskList work;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One repo instance of each kind is shared by the helpers and the assertions.
        taskRepo = new TaskRepo(app);
        subTaskListRepo = new SubTaskListRepo(app);
        // Home is created before Work, which the pickers' row order in the tests relies on.
        home = newList("Home");
        work = newList("Work");
    }

    private SubTaskList newList(String title) {
        // The short sleep spaces successive creations apart on the clock so no two lists are
        // created at the same instant.
        SystemClock.sleep(5);
        TaskList taskList = new TaskList(title, 0xFF3366CC);
        new TaskListRepo(app).create(taskList);
        SubTaskList subTaskList = new SubTaskList(taskList);
        subTaskListRepo.create(subTaskList);
        return subTaskList;
    }

    private Task task(SubTaskList list, String title, int priority, boolean done) {
        // Priority and completion are set before create, so the task is stored with them from the
        // start.
        SystemClock.sleep(5);
        Task task = new Task(list.getSubTaskListId(), title, "");
        task.setUserPriority(priority);
        task.setCompleted(done);
        taskRepo.create(task, false, true);
        return task;
    }

    private List<String> shown(SubTaskList filter) {
        List<String> titles = new ArrayList<>();
        // The boolean and null arguments are passed as they stand; the titles are then sorted
        // alphabetically for comparison with List.of.
        for (Task task : taskRepo.getAllTasksSorted(filter, false, null)) {
            titles.add(task.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private static FilterListActivity open(Intent intent) {
        // setup() plus idle() leaves the screen resumed with its posted work done.
        FilterListActivity activity = Robolectric.buildActivity(FilterListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog(FilterListActivity activity, String tag) {
        // Idling first lets the fragment transaction that shows the dialog commit, so
        // findFragmentByTag can see it.
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Taps a row of a list dialog. */
    private static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Passing the position as the id fires the list's item click listener as a tap on that row
        // would.
        list.performItemClick(null, position, position);
        idle();
    }

    private static SubTaskList save(FilterListActivity activity) {
        // Saving must finish the screen; the stored list is reloaded by the result's
        // "sub_task_list_id", which falls back to -1 if the extra is absent.
        click(activity, R.id.fab);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        return new SubTaskListRepo(activity).getBySubTaskListId(result.getLongExtra("sub_task_list_id", -1));
    }

    /** The list picker's rows, laid out so that each row is a child view. */
    private static RecyclerView rows(AlertDialog picker) {
        RecyclerView rows = picker.findViewById(R.id.picker_list);
        // Without a measure and layout pass the RecyclerView creates no child views and
        // getChildCount would be 0; 800 wide and at most 1600 high gives room for the rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 800, rows.getMeasuredHeight());
        return rows;
    }

    @Test
    public void createsFilteredListWhoseTasksFollowItsRules() {
        TagRepo tagRepo = new TagRepo(app);
        tagRepo.create(new Tag("tag-money", "Money", true, 0xFF33CC66), true);
        tagRepo.create(new Tag("tag-family", "Family", true, 0xFFCC6633), true);
        // Seeded tasks: Pay bills (3, Money), Fix tap (3), Dust shelves (1) in Home; Send report
        // (3) and the completed Book room (3) in Work.
        Task bills = task(home, "Pay bills", 3, false);
        bills.setTags(List.of("tag-money"));
        taskRepo.update(bills, false);
        task(home, "Fix tap", 3, false);
        task(home, "Dust shelves", 1, false);
        task(work, "Send report", 3, false);
        task(work, "Book room", 3, true);
        FilterListActivity activity = open(new Intent(app, FilterListActivity.class));
        // A new filter starts with every source list selected.
        assertEquals(activity.getString(R.string.filter_sub_lists_all), text(activity, R.id.subtask_lists_text));

        // Saving with an empty title sets the title field's error and keeps the screen open.
        click(activity, R.id.fab);
        assertEquals(activity.getString(R.string.error_task_title_empty),
                String.valueOf(((TextInputLayout) activity.findViewById(R.id.subtask_title_layout)).getError()));
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.subtask_title)).setText("Urgent");
        click(activity, R.id.subtask_priority_layout);
        // Row 0 of the priority dialog is "High" and row 1 of the completion dialog is "Not
        // completed".
        pick(dialog(activity, "FilterPriorityDialog"), 0);
        assertEquals("High", text(activity, R.id.subtask_priority_text));
        click(activity, R.id.subtask_completed_layout);
        pick(dialog(activity, "FilterCompleteDialog"), 1);
        assertEquals("Not completed", text(activity, R.id.subtask_completed_text));

        SubTaskList filter = save(activity);
        // The saved filter gets its own parent task list carrying the same title.
        assertTrue(filter.isFilteredList());
        assertEquals("Urgent", filter.getTitle());
        assertEquals("Urgent", new TaskListRepo(app).getByTaskListId(filter.getParentTaskListId()).getTitle());
        // Dust shelves drops out for its priority 1 and Book room for being completed; the other
        // three match across both lists.
        assertEquals(List.of("Fix tap", "Pay bills", "Send report"), shown(filter));

        // Source lists and tags: each picker opens with all checked; unticking Work and Family
        // keeps the tasks of Home tagged Money.
        activity = open(new Intent(app, FilterListActivity.class)
                .putExtra("task_list_id", filter.getParentTaskListId())
                .putExtra("sub_task_list_id", filter.getSubTaskListId()));
        // Reopening with both ids edits the saved filter; tapping row 1 unticks Work, leaving Home
        // as the summary shows.
        click(activity, R.id.subtask_lists_layout);
        AlertDialog picker = dialog(activity, "FilterListChooserDialog");
        RecyclerView rows = rows(picker);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Home", text(activity, R.id.subtask_lists_text));
        click(activity, R.id.subtask_tags_layout);
        AlertDialog tags = dialog(activity, "FilterTagChooserDialog");
        ViewGroup chips = tags.findViewById(R.id.filterChipsChipGroup);
        assertEquals(2, chips.getChildCount());
        // Both tag chips start ticked; clicking Family unticks it so only Money is kept.
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i)).getText().toString().equals("Family")) chips.getChildAt(i).performClick();
        }
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ChipGroup shownTags = activity.findViewById(R.id.tag_chip_group);
        assertEquals(1, shownTags.getChildCount());
        assertEquals("Money", ((TextView) shownTags.getChildAt(0)).getText().toString());
        filter = save(activity);
        assertEquals(List.of(home.getSubTaskListId()), filter.getFilterSubTaskLists());
        assertEquals(List.of("tag-money"), filter.getFilterTags());
        // Only Pay bills is both in Home and tagged Money; Fix tap lacks the tag and Send report
        // is in Work.
        assertEquals(List.of("Pay bills"), shown(filter));
    }

    @Test
    public void untickingAListAfterSelectAllLeavesItOut() {
        FilterListActivity activity = open(new Intent(app, FilterListActivity.class));
        ((EditText) activity.findViewById(R.id.subtask_title)).setText("Work only");
        click(activity, R.id.subtask_lists_layout);
        AlertDialog picker = dialog(activity, "FilterListChooserDialog");
        RecyclerView rows = rows(picker);
        // Work is unticked first, select all ticks every row again, then Home is unticked, so only
        // Work should remain and the earlier untick must not linger.
        rows.getChildAt(1).performClick();
        picker.findViewById(R.id.select_all_check).performClick();
        rows.getChildAt(0).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Work", text(activity, R.id.subtask_lists_text));
        assertEquals(List.of(work.getSubTaskListId()), save(activity).getFilterSubTaskLists());
    }

    @Test
    public void mainScreenEditOpensFilterScreenWhichSetsSummaryReminder() {
        TaskList parent = new TaskList("Today", 0xFF3366CC);
        // The list type is set to 1 as it stands, and its default filtered sub list is stored so
        // the main screen's drawer shows it.
        parent.setListType(1);
        new TaskListRepo(app).create(parent);
        SubTaskList filter = SubTaskList.getDefaultFilteredList(parent);
        subTaskListRepo.create(filter);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Repeated sleep-and-idle rounds let the main screen finish loading its lists and post
        // them before its drawer menu is used.
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(20);
            idle();
        }
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(parent.getId(), 0);
        idle();
        // With the filtered list selected, the edit item is expected to start FilterListActivity;
        // its intent is kept to open the screen twice.
        shadowOf(main).clickMenuItem(R.id.action_edit_task_list);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FilterListActivity.class.getName(), started.getComponent().getClassName());

        // Lets the shadow alarm manager accept exact alarms, so saving a reminder can schedule
        // one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        FilterListActivity activity = open(started);
        assertEquals("Today", text(activity, R.id.subtask_title));
        // The days row stays hidden until a reminder time is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.reminder_days_layout).getVisibility());
        click(activity, R.id.reminder_toggle_layout);
        TimePickerDialog picker = (TimePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("timePickerDialog");
        // The time picker is driven by calling its listener with 9:30:00 directly, then dismissed.
        picker.getOnTimeSetListener().onTimeSet(picker, 9, 30, 0);
        picker.dismiss();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reminder_days_layout).getVisibility());

        // No day at all is refused with a message; Sunday alone is kept.
        click(activity, R.id.reminder_days_layout);
        AlertDialog days = dialog(activity, "DaysOfWeekDialog");
        // Seven taps clear every day, so the days start all ticked; confirming then shows a
        // SimpleTextDialog instead of saving.
        for (int i = 0; i < 7; i++) {
            days.getListView().performItemClick(null, i, i);
        }
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(dialog(activity, "SimpleTextDialog"));
        click(activity, R.id.reminder_days_layout);
        days = dialog(activity, "DaysOfWeekDialog");
        for (int i = 0; i < 7; i++) {
            days.getListView().performItemClick(null, i, i);
        }
        // After clearing all seven again, row 0 is ticked back.
        days.getListView().performItemClick(null, 0, 0);
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        SubTaskList saved = save(activity);
        // Saving an existing list marks the result "is_update".
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("is_update", false));
        assertTrue(saved.isReminderEnabled());
        Calendar reminder = saved.getReminderCalendar();
        assertEquals(9, reminder.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, reminder.get(Calendar.MINUTE));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The next scheduled alarm fires at the saved reminder's time, 9:30 on its date.
        assertEquals(reminder.getTimeInMillis(), alarm.getTriggerAtMs());

        // Turning the reminder off again cancels that alarm.
        activity = open(started);
        // Opening the same list again and tapping the toggle turns the reminder off; saving must
        // leave no alarm scheduled.
        click(activity, R.id.reminder_toggle_layout);
        assertFalse(save(activity).isReminderEnabled());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
