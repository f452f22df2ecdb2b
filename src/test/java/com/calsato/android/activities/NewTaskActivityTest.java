/*
 * Drives the task editor activity end to end under Robolectric, along with the tag editor,
 * sub-task editor and image viewer it starts. Each test opens the editor with an intent and works
 * its views, dialog fragments and menu items, idling the main looper after each step. It saves
 * with the floating button and then reads the stored task back through the repositories built in
 * setUp. Child activities never return on their own: a test opens the started intent itself and
 * passes the child's result back through the editor's shadow. Dialog fragments are looked up by
 * tag only after idling, because their transactions run on the looper. The tests after the job
 * tests pin down when warnings appear and how completing a repeating task moves its reminder on.
 */
package com.calsato.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.SubTaskDialog;
import com.calsato.android.dialogs.TagDialog;
import com.calsato.android.utils.AppPreferences;
import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The task editor as the main screen, the share sheet and the launcher shortcut start it, with
 * the dialogs and screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTaskActivityTest {

    // views of the tag chooser and the sub-task editor layouts (ids pinned in values/public.xml)
    private static final int TAG_CHOOSER_ADD = 2131361910;
    /**
     * Holds the same id as SUB_TASK_SAVE; each is only looked up in its own window (the tag
     * chooser dialog or the sub-task editor activity), so the shared value never meets itself.
     */
    private static final int TAG_CHOOSER_APPLY = 2131362427;
    private static final int SUB_TASK_TITLE = 2131362522;
    private static final int SUB_TASK_SAVE = 2131362427;
    private static final int SUB_TASK_SAVE_AND_ADD = 2131362428;
    private static final int SUB_TASK_DELETE = 2131362041;

    /**
     * The Robolectric application, used as the context for every repository and for building
     * intents.
     */
    private Application app;
    private TaskListRepo taskListRepo;
    private SubTaskListRepo subTaskListRepo;
    private TaskRepo taskRepo;
    private SubTaskRepo subTaskRepo;
    private TagRepo tagRepo;
    /**
     * A fresh list made in setUp for each test; newTask always files tasks here, and most editors
     * are opened on its id.
     */
    private SubTaskList home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reports exact alarms as allowed, so any exact-alarm check made while a reminder is saved
        // passes in every test.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        taskListRepo = new TaskListRepo(app);
        subTaskListRepo = new SubTaskListRepo(app);
        taskRepo = new TaskRepo(app);
        subTaskRepo = new SubTaskRepo(app);
        tagRepo = new TagRepo(app);
        // Created before every test, so each test starts with at least one list to open the editor
        // on.
        home = newList("Home");
    }

    // ---- helpers

    private SubTaskList newList(String title) {
        // Moves the clock 5 ms before each creation, so lists made back to back never share a
        // creation time.
        SystemClock.sleep(5);
        TaskList taskList = new TaskList(title, 0xFF3366CC);
        taskListRepo.create(taskList);
        // The sub-task list wraps the task list and is created after it; its id is the one that
        // editor intents and results carry.
        SubTaskList subTaskList = new SubTaskList(taskList);
        subTaskListRepo.create(subTaskList);
        return subTaskList;
    }

    private Task newTask(String title) {
        SystemClock.sleep(5);
        // New tasks always go into the home list, with empty notes.
        Task task = new Task(home.getSubTaskListId(), title, "");
        taskRepo.create(task, false, true);
        return task;
    }

    /**
     * A null task leaves out "task_id", which opens a blank editor for a new task; otherwise the
     * editor loads that task for editing.
     */
    private Intent editor(long listId, Task task) {
        Intent intent = new Intent(app, NewTaskActivity.class);
        intent.putExtra("sub_task_list_id", listId);
        if (task != null) intent.putExtra("task_id", task.getId());
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible; the idle then
        // drains whatever those steps posted, such as fragment transactions.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every message queued on the paused main looper up to the current fake time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for work that finishes off the main thread, such as sub-task rows loading. The
     * deadline is 5 s of wall-clock time; each round sleeps 10 ms on the fake clock and idles, and
     * the test fails with "timed out" once the deadline passes.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(10);
            idle();
        }
    }

    /** Lays a list out so that its rows exist. */
    private static void layOut(RecyclerView list) {
        // The width is exactly 800 px and the height at most 1600 px, so only rows that fit in
        // that height get views; getChildAt cannot reach rows below it.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, list.getMeasuredHeight());
    }

    private static void click(Activity activity, int id) {
        // Throws a NullPointerException if the id is not in the activity's current layout.
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Does not idle; text watchers still run at once, so an error cleared by typing is already
     * gone on the next line.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(FragmentActivity activity, String tag) {
        // Idles first so pending fragment transactions commit. Returns null when no fragment
        // carries the tag, which lets tests assert that a dialog was not shown. A wrong type fails
        // with a ClassCastException where the result is assigned.
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps a row of a list dialog. */
    private static void pick(DialogFragment dialog, int position) {
        // Expects the fragment's dialog to be an androidx AlertDialog with a list; the position is
        // also passed as the row id.
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        list.performItemClick(null, position, position);
        idle();
    }

    /**
     * button is one of AlertDialog.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
     */
    private static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Saving succeeds only if the editor finishes with RESULT_OK; callers read "task_id" as an int
     * and "sub_task_list_id" as a long from the returned intent.
     */
    private static Intent save(NewTaskActivity activity) {
        click(activity, R.id.fab_new_task);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** Hands an activity's result back to the editor that launched it for a result. */
    private static void returnResult(NewTaskActivity editor, Intent started, Activity child) {
        // receiveResult matches the started intent to the request code the editor used and calls
        // its onActivityResult with the child's code and data.
        ShadowActivity shadow = shadowOf(child);
        shadowOf(editor).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private Uri imageFile(String name) throws Exception {
        // Files go in the cache directory; a repeated name overwrites the earlier file.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40×30 bitmap; the quality of 100 has no effect because PNG is lossless.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Calendar date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so stored reminder dates can be compared
        // with this calendar exactly; month is the 0-based Calendar constant.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    /** Sets the due date and time through the two pickers, as their OK buttons do. */
    private static void setDue(NewTaskActivity activity, Calendar due) {
        // Tapping the date text shows the date picker. Calling its listener and dismissing it
        // matches its OK button, and the editor then shows the time picker, which is fetched after
        // idling.
        click(activity, R.id.reminder_date_text);
        DatePickerDialog datePicker = dialog(activity, "datePickerDialog");
        datePicker.getOnDateSetListener().onDateSet(datePicker, due.get(Calendar.YEAR),
                due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        datePicker.dismiss();
        idle();
        TimePickerDialog timePicker = dialog(activity, "timePickerDialog");
        // Seconds are always passed as 0.
        timePicker.getOnTimeSetListener().onTimeSet(timePicker, due.get(Calendar.HOUR_OF_DAY),
                due.get(Calendar.MINUTE), 0);
        timePicker.dismiss();
        idle();
    }

    // ---- jobs

    @Test
    public void createsTaskAfterEmptyTitleError() {
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), null));
        TextInputLayout titleLayout = activity.findViewById(R.id.task_title_input_layout);

        // Saving with an empty title sets the error on the layout and keeps the editor open.
        click(activity, R.id.fab_new_task);
        assertEquals(activity.getString(R.string.title_required), String.valueOf(titleLayout.getError()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.task_title_input, "Buy milk");
        // Typing a title clears the error at once.
        assertNull(titleLayout.getError());
        type(activity, R.id.task_notes_input, "Two litres");
        click(activity, R.id.user_priority_3_radio);
        Intent result = save(activity);

        // task_id comes back as an int extra, hence getIntExtra with -1 as the not-found value.
        Task saved = taskRepo.getById(result.getIntExtra("task_id", -1));
        assertEquals("Buy milk", saved.getTitle());
        assertEquals("Two litres", saved.getNotes());
        assertEquals(3, saved.userPriority());
        // A new task is stored with the due date switched on even though no date was picked.
        assertTrue(saved.getDueDateEnabled());
        assertEquals(home.getSubTaskListId(), result.getLongExtra("sub_task_list_id", -1));
    }

    @Test
    public void editsCompletedAndHighlightThenDeletes() {
        Task task = newTask("Water plants");
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));
        assertEquals("Water plants", ((TextView) activity.findViewById(R.id.task_title_input)).getText().toString());

        // Tapping the completed row marks the task done and shows the completed text.
        click(activity, R.id.task_completed_row);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_task_completed_text).getVisibility());
        // The first click turns highlighting on; the second opens the colour dialog, fetched by
        // its tag.
        click(activity, R.id.task_highlight_row);
        click(activity, R.id.task_highlight_color_btn);
        ViewGroup palette = dialog(activity, "HighlightColorDialog").getDialog().findViewById(R.id.color_picker);
        ((ViewGroup) palette.getChildAt(0)).getChildAt(1).performClick();
        save(activity);
        Task saved = taskRepo.getById(task.getId());
        assertTrue(saved.isComplete());
        // The completion time must lie within one minute of now.
        assertTrue(System.currentTimeMillis() - saved.getCompletedCalendar().getTimeInMillis() < 60_000);
        assertTrue(saved.isHighlight());
        // The stored colour is entry 1 of that integer array resource, the same index as the
        // tapped swatch.
        assertEquals(activity.getResources().getIntArray(2130903055)[1], saved.getHighlightColor());

        // The same task is reopened with "launched_from" set to 1 before deleting.
        Intent intent = editor(home.getSubTaskListId(), task).putExtra("launched_from", 1);
        activity = open(NewTaskActivity.class, intent);
        // The delete menu item finishes with a result that carries task_deleted = true.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("task_deleted", false));
        // moved to the deleted items list
        assertEquals(727488000000L, taskRepo.getById(task.getId()).getSubTaskListId());
    }

    @Test
    public void leavingWithChangesAsksToSaveOrDiscard() {
        Task task = newTask("Call Ann");
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));
        // Nothing was changed, so back finishes without asking.
        activity.onBackPressed();
        assertTrue("no changes: no question", activity.isFinishing());

        activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));
        type(activity, R.id.task_title_input, "Call Bob");
        activity.onBackPressed();
        idle();
        // The save-or-discard question is the latest dialog shown; the negative button discards
        // the typed title.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // The stored title is unchanged after discarding.
        assertEquals("Call Ann", taskRepo.getById(task.getId()).getTitle());

        activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));
        type(activity, R.id.task_title_input, "Call Bob");
        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals("Call Bob", taskRepo.getById(task.getId()).getTitle());
    }

    @Test
    public void untickingTheDueDateAsksToSaveOnLeaving() {
        Task task = newTask("Pay rent");
        // A future reminder with the due date on, so the only change made in the editor is the
        // unticked checkbox.
        task.setReminder(date(2030, Calendar.MAY, 4, 9, 0));
        task.setDueDateEnabled(true);
        taskRepo.update(task, true);
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));

        // Unticking the due date counts as a change, so back asks instead of finishing.
        click(activity, R.id.reminder_checkbox_row);
        activity.onBackPressed();
        idle();
        assertFalse("the change is offered for saving", activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(taskRepo.getById(task.getId()).getDueDateEnabled());
    }

    @Test
    public void duePickersWarnOfPastReminderAndShortMonths() {
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), null));
        type(activity, R.id.task_title_input, "Pay rent");
        // 31 January 2020 is in the past, which raises the reminder-in-the-past warning.
        setDue(activity, date(2020, Calendar.JANUARY, 31, 9, 30));
        assertNotNull(dialog(activity, "ReminderInThePastDialog"));
        // Exactly one copy of the warning exists, even though both pickers made a change.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "ReminderInThePastDialog".equals(f.getTag())).count());

        click(activity, R.id.reminder_repeat_row);
        // Row 3, the repeat type that the rule test below uses for monthly repeats; with a due day
        // of 31 it raises the repeat warning.
        pick(dialog(activity, "ReminderRepeatTypeDialog"), 3);
        assertNotNull(dialog(activity, "RepeatWarningDialog"));

        click(activity, R.id.new_task_reminder_type_row);
        // Reminder type 1 is chosen, and the three checks after saving read back the date, repeat
        // type 3 and reminder type 1.
        pick(dialog(activity, "ReminderTypeDialog"), 1);
        Task saved = taskRepo.getById(save(activity).getIntExtra("task_id", -1));
        // Compares exactly, because date() cleared the seconds and milliseconds.
        assertEquals(date(2020, Calendar.JANUARY, 31, 9, 30).getTime(), saved.getReminderDate());
        assertEquals(3, saved.getReminderRepeatType());
        assertEquals(1, saved.getReminderType());
    }

    @Test
    public void remindsAheadOfTheDueTime() {
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), null));
        type(activity, R.id.task_title_input, "Dentist");
        Calendar due = Calendar.getInstance();
        // Ten days ahead at 15:00, so a reminder two days early is still in the future.
        due.add(Calendar.DATE, 10);
        due.set(Calendar.HOUR_OF_DAY, 15);
        due.set(Calendar.MINUTE, 0);
        setDue(activity, due);

        click(activity, R.id.reminder_advance_row);
        // Row 2 of the advance type list opens the dialog of preset advances.
        pick(dialog(activity, "ReminderAdvanceTypeDialog"), 2);
        DialogFragment advance = dialog(activity, "ReminderAdvanceDialog");
        ListView presets = advance.getDialog().findViewById(R.id.reminder_advance_presets);
        presets.performItemClick(null, 7, 7); // two days
        idle();

        Task saved = taskRepo.getById(save(activity).getIntExtra("task_id", -1));
        assertEquals(2, saved.getReminderAdvanceType());
        assertEquals(2, saved.getReminderAdvanceInterval());
        // Advance type, interval and amount are all stored as 2.
        assertEquals(2, saved.getReminderAdvance());
        Calendar ring = (Calendar) due.clone();
        ring.add(Calendar.DATE, -2);
        // Compares to the minute, because due keeps the current seconds: for example, both
        // 15:00:37.412 values fall in the same whole minute after integer division by 60000.
        assertEquals(ring.getTimeInMillis() / 60000, saved.getReminderAdvanceDate().getTime() / 60000);
    }

    @Test
    public void setsEveryPartOfTheRepeat() {
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), null));
        type(activity, R.id.task_title_input, "Gym");

        click(activity, R.id.reminder_repeat_row);
        // Repeat type 5 opens the days-of-week dialog; each tap toggles one day.
        pick(dialog(activity, "ReminderRepeatTypeDialog"), 5);
        DialogFragment days = dialog(activity, "DaysOfWeekDialog");
        pick(days, 1);
        pick(days, 5);
        press(days, AlertDialog.BUTTON_POSITIVE);

        click(activity, R.id.repeat_from_row);
        // Row 1 sets where the repeat counts from; in the until dialog, row 1 opens a date picker
        // for the end date.
        pick(dialog(activity, "RepeatFromDialog"), 1);
        click(activity, R.id.repeat_until_row);
        pick(dialog(activity, "RepeatUntilDialog"), 1);
        DatePickerDialog until = dialog(activity, "repeatUntilDatePickerDialog");
        // Calling the listener directly sets the end date to 1 March 2040, as OK would.
        until.getOnDateSetListener().onDateSet(until, 2040, Calendar.MARCH, 1);
        idle();
        Task saved = taskRepo.getById(save(activity).getIntExtra("task_id", -1));
        assertEquals(5, saved.getReminderRepeatType());
        boolean[] weekdays = saved.getDaysOfWeek();
        // Rows 1 and 5 are stored at indexes 1 and 5 of the weekday array, and untouched index 0
        // stays false.
        assertTrue(weekdays[1] && weekdays[5] && !weekdays[0]);
        assertEquals(1, saved.getRepeatFromType());
        assertEquals(1, saved.getRepeatUntilType());
        assertEquals(2040, saved.getRepeatUntilCalendar().get(Calendar.YEAR));

        // The saved task is reopened, so the repeat is switched from type 5 to type 6 on an
        // existing task.
        activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), saved));
        click(activity, R.id.reminder_repeat_row);
        pick(dialog(activity, "ReminderRepeatTypeDialog"), 6);
        DialogFragment interval = dialog(activity, "AdvancedRepeatDialog");
        ((NumberPicker) interval.getDialog().findViewById(R.id.repeat_picker_interval)).setValue(3);
        ((NumberPicker) interval.getDialog().findViewById(R.id.repeat_picker_value)).setValue(3);
        press(interval, AlertDialog.BUTTON_POSITIVE);
        saved = taskRepo.getById(save(activity).getIntExtra("task_id", -1));
        assertEquals(6, saved.getReminderRepeatType());
        assertEquals(3, saved.getInterval());
        assertEquals(1, saved.getAdvancedRepeatType()); // weeks
    }

    @Test
    public void movesTaskToAnotherList() {
        SubTaskList work = newList("Work");
        Task task = newTask("Report");
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));

        click(activity, R.id.task_list_row);
        DialogFragment picker = dialog(activity, "SubTaskListChooserDialog");
        RecyclerView lists = picker.getDialog().findViewById(R.id.picker_list);
        // The picker's rows only exist after layout.
        layOut(lists);
        // Clicks the row whose title view reads Work; rows for other lists are left alone.
        for (int i = 0; i < lists.getChildCount(); i++) {
            View row = lists.getChildAt(i);
            if (row.findViewById(2131362563) instanceof TextView
                    && "Work".equals(((TextView) row.findViewById(2131362563)).getText().toString())) {
                row.performClick();
            }
        }
        idle();
        // The editor shows the new list's name before saving.
        assertEquals("Work", ((TextView) activity.findViewById(R.id.new_task_list_text)).getText().toString());

        Intent result = save(activity);
        // The result flags the move and carries the destination list's id, and the stored task now
        // points there.
        assertTrue(result.getBooleanExtra("task_moved", false));
        assertEquals(work.getSubTaskListId(), result.getLongExtra("sub_task_list_id", -1));
        assertEquals(work.getSubTaskListId(), taskRepo.getById(task.getId()).getSubTaskListId());
    }

    @Test
    public void tagsAreChosenAndCreatedUpToTheLimit() {
        // Two tags exist before the test, so adding one more brings the count to three.
        tagRepo.create(new Tag(tagRepo.getUniqueUuid(), "Home", true, 0xFF43A047), true);
        tagRepo.create(new Tag(tagRepo.getUniqueUuid(), "Work", false, 0xFF1E88E5), true);
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), null));
        type(activity, R.id.task_title_input, "Plan trip");

        click(activity, R.id.reminder_share_row);
        // The chooser's add button starts the tag editor for a result instead of creating a tag
        // itself.
        dialog(activity, "TagChooserDialog").getDialog().findViewById(TAG_CHOOSER_ADD).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TagDialog.class.getName(), started.getComponent().getClassName());

        TagDialog tagDialog = open(TagDialog.class, started);
        type(tagDialog, R.id.txtTitle, "Travel");
        click(tagDialog, R.id.btnSave);
        // The tag editor saves the tag straight to the repository and returns its uuid under
        // "tag_id".
        String newTagUuid = shadowOf(tagDialog).getResultIntent().getStringExtra("tag_id");
        assertEquals("Travel", tagRepo.getByTagId(newTagUuid).getTitle());
        returnResult(activity, started, tagDialog);

        // the chooser comes back with the new tag ticked
        dialog(activity, "TagChooserDialog").getDialog().findViewById(TAG_CHOOSER_APPLY).performClick();
        idle();
        assertEquals(1, ((ChipGroup) activity.findViewById(R.id.new_task_reminder_tag_view)).getChildCount());
        Task saved = taskRepo.getById(save(activity).getIntExtra("task_id", -1));
        // The task's tags are exactly the new tag's uuid.
        assertEquals(List.of(newTagUuid), saved.getTags());

        // three tags exist now: without a licence no more can be made
        activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), null));
        click(activity, R.id.reminder_share_row);
        dialog(activity, "TagChooserDialog").getDialog().findViewById(TAG_CHOOSER_ADD).performClick();
        // With the limit reached, the add button shows a text dialog instead.
        assertNotNull(dialog(activity, "SimpleTextDialog"));
        // getNextStartedActivityForResult removes what it returns, so null here means nothing was
        // started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Sets the licence preference, after which the same steps start the tag editor again.
        AppPreferences.setSupported(app, true);
        click(activity, R.id.reminder_share_row);
        dialog(activity, "TagChooserDialog").getDialog().findViewById(TAG_CHOOSER_ADD).performClick();
        idle();
        assertNotNull("a licence lifts the limit", shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void tagDialogEditsATag() {
        Tag tag = new Tag(tagRepo.getUniqueUuid(), "Home", true, 0xFF43A047);
        tagRepo.create(tag, true);
        // Passing an existing tag's uuid opens the editor with that tag loaded.
        TagDialog dialog = open(TagDialog.class, new Intent(app, TagDialog.class).putExtra("tag_id", tag.getTagUuid()));
        assertEquals("Home", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());

        type(dialog, R.id.txtTitle, "House");
        ((ColorPickerView) dialog.findViewById(R.id.colorPicker)).setColor(0xFF1E88E5, true);
        click(dialog, R.id.btnSave);
        // Saving an existing tag flags the result with is_update = true and overwrites its title
        // and colour.
        assertTrue(shadowOf(dialog).getResultIntent().getBooleanExtra("is_update", false));
        Tag saved = tagRepo.getByTagId(tag.getTagUuid());
        assertEquals("House", saved.getTitle());
        assertEquals(0xFF1E88E5, saved.getColor());
    }

    @Test
    public void subTasksAreAddedEditedCompletedDeletedAndReordered() {
        Task task = newTask("Groceries");
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));

        // The add button starts the sub-task editor for a result; all entries from one session
        // come back in a single result.
        click(activity, R.id.sub_task_row_button);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        SubTaskDialog subTaskDialog = open(SubTaskDialog.class, started);
        type(subTaskDialog, SUB_TASK_TITLE, "Eggs");
        // Save-and-add stores the entry and keeps the editor open for the next title; plain save
        // at 505 closes it.
        click(subTaskDialog, SUB_TASK_SAVE_AND_ADD);
        type(subTaskDialog, SUB_TASK_TITLE, "Bread");
        click(subTaskDialog, SUB_TASK_SAVE_AND_ADD);
        type(subTaskDialog, SUB_TASK_TITLE, "Jam");
        click(subTaskDialog, SUB_TASK_SAVE);
        returnResult(activity, started, subTaskDialog);

        RecyclerView rows = activity.findViewById(R.id.sub_task_recyclerview);
        // The rows load asynchronously, so the test waits until all three are in the adapter
        // before laying them out.
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        layOut(rows);

        // Row 0 is the first sub-task in stored order, so ticking its box completes that sub-task
        // in the repository.
        rows.getChildAt(0).findViewById(R.id.check_bx).performClick();
        assertTrue(subTaskRepo.getAllByTask(task).get(0).isComplete());

        // reordering is a drag of the handle; the drop moves the row
        ((app.attrs.ItemMoveListener) rows.getAdapter()).onItemMoved(2, 0);
        assertEquals("Jam", subTaskRepo.getAllByTask(task).get(0).getTitle());

        // After the move, row 1 holds the first sub-task added, so deleting it leaves two rows
        // with the moved one still first.
        layOut(rows);
        rows.getChildAt(1).findViewById(R.id.title).performClick();
        idle();
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        subTaskDialog = open(SubTaskDialog.class, started);
        click(subTaskDialog, SUB_TASK_DELETE);
        returnResult(activity, started, subTaskDialog);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        List<SubTask> left = subTaskRepo.getAllByTask(task);
        assertEquals(2, left.size());
        assertEquals("Jam", left.get(0).getTitle());
    }

    @Test
    public void tickingTheLastSubTaskOfACompletedRepeatingTaskMakesNoFurtherRepeat() {
        // Both preferences are on, so any duplicate on completion would appear as a second task in
        // the list.
        AppPreferences.setDuplicateOnComplete(app, true);
        AppPreferences.setSubTasksCompleteTask(app, true);
        Task task = newTask("Bins out");
        // Repeat type 2 on a task that is already complete, with one of its two sub-tasks done.
        task.setReminderRepeatType(2);
        task.setCompleted(true);
        taskRepo.update(task, true);
        subTaskRepo.create(new SubTask(task.getTaskId(), "Recycling", true), false, true);
        subTaskRepo.create(new SubTask(task.getTaskId(), "Compost", false), false, true);
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));

        RecyclerView rows = activity.findViewById(R.id.sub_task_recyclerview);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        layOut(rows);
        for (int i = 0; i < 2; i++) {
            android.widget.CheckBox box = rows.getChildAt(i).findViewById(R.id.check_bx);
            // Ticks only the unticked box, so the second sub-task is the one that completes the
            // set.
            if (!box.isChecked()) box.performClick();
        }
        save(activity);
        // Only the original task remains in the list: ticking the last sub-task made no new
        // repeat.
        assertEquals(1, taskRepo.getAllBySubTaskListId(home.getSubTaskListId()).size());
    }

    @Test
    public void attachesAnImageToViewRotateAndDelete() throws Exception {
        Task task = newTask("Receipt");
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));
        View preview = activity.findViewById(R.id.attachment_preview);

        click(activity, R.id.image_capture_button);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera is asked to write into a URI from the app's own file provider authority.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        // A cancelled capture leaves no attachment.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);

        click(activity, R.id.image_pick_button);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker returns a file URI, after which the preview shows and the pick button hides.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(imageFile("photo.png")));
        idle();
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_pick_button).getVisibility());

        // Tapping the preview opens the image viewer for a result.
        click(activity, R.id.attachment_preview);
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        ImageActivity image = open(ImageActivity.class, viewer);
        click(image, R.id.image_rotate);
        click(image, R.id.image_done);
        // Rotating and then pressing done flags the result with attachment_modified = true.
        assertTrue(shadowOf(image).getResultIntent().getBooleanExtra("attachment_modified", false));
        returnResult(activity, viewer, image);
        save(activity);
        // After saving, the stored task has its attachment switched on.
        assertTrue(taskRepo.getById(task.getId()).getAttachmentEnabled());

        activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));
        click(activity, R.id.attachment_preview);
        viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        image = open(ImageActivity.class, viewer);
        // Deleting in the viewer hides the preview, and saving switches the attachment off.
        click(image, R.id.image_delete);
        returnResult(activity, viewer, image);
        assertEquals(View.GONE, activity.findViewById(R.id.attachment_preview).getVisibility());
        save(activity);
        assertFalse(taskRepo.getById(task.getId()).getAttachmentEnabled());
    }

    @Test
    public void sharesTheTaskAndAddsItToTheCalendar() {
        Task task = newTask("Book flights");
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The share intent is wrapped in a chooser; the text to send is on the inner intent under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Book flights"));

        shadowOf(activity).clickMenuItem(R.id.menu_event);
        // The calendar menu item starts an insert intent with the task's title as the event title.
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Book flights", event.getStringExtra(CalendarContract.Events.TITLE));
    }

    @Test
    public void sharedTextAndImagesAndTheShortcutOpenANewTask() throws Exception {
        SubTaskList work = newList("Work");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Read this").putExtra(Intent.EXTRA_TEXT, "https://example.com");
        // Limiting the query to this package checks that the manifest's ACTION_SEND filter for
        // text resolves to the editor first.
        send.setPackage(app.getPackageName());
        assertEquals(NewTaskActivity.class.getName(), app.getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo.name);
        // The shared subject becomes the title, and the shared text becomes the notes.
        NewTaskActivity activity = open(NewTaskActivity.class, send.setClass(app, NewTaskActivity.class));
        assertEquals("Read this", ((TextView) activity.findViewById(R.id.task_title_input)).getText().toString());
        Task saved = taskRepo.getById(save(activity).getIntExtra("task_id", -1));
        assertEquals("https://example.com", saved.getNotes());

        // A shared image opens a new task with the image already attached and its preview shown.
        Intent image = new Intent(Intent.ACTION_SEND).setType("image/png").setClass(app, NewTaskActivity.class)
                .putExtra(Intent.EXTRA_STREAM, imageFile("shared.png"));
        activity = open(NewTaskActivity.class, image);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attachment_preview).getVisibility());

        // The "add_task" shortcut extra opens a new task in the default list, which here is set to
        // Work.
        AppPreferences.setDefaultList(app, work.getSubTaskListId());
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClass(app, NewTaskActivity.class)
                .putExtra("shortcut", "add_task");
        activity = open(NewTaskActivity.class, shortcut);
        type(activity, R.id.task_title_input, "From the launcher");
        assertEquals(work.getSubTaskListId(), save(activity).getLongExtra("sub_task_list_id", -1));
    }

    // ---- rules

    @Test
    public void onlyDays29To31WarnForAMonthlyRepeat() {
        // Next year, so none of these dates raises the past-reminder warning.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), null));
        // Day 28 exists in every month, so choosing a monthly repeat shows no warning.
        setDue(activity, date(year, Calendar.MARCH, 28, 8, 0));
        click(activity, R.id.reminder_repeat_row);
        pick(dialog(activity, "ReminderRepeatTypeDialog"), 3);
        assertNull(dialog(activity, "RepeatWarningDialog"));

        // Moving the due day to 29 while the monthly repeat is set raises the warning, so the date
        // pickers run the check as well as the repeat dialog.
        setDue(activity, date(year, Calendar.MARCH, 29, 8, 0));
        assertNotNull(dialog(activity, "RepeatWarningDialog"));
    }

    @Test
    public void aPastDueDateWarnsOnlyWithAReminder() {
        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), null));
        // All-day is switched on before any date is picked.
        click(activity, R.id.new_task_all_day);
        // an all-day task has no timed reminder: its date alone is set
        click(activity, R.id.reminder_date_text);
        DatePickerDialog datePicker = dialog(activity, "datePickerDialog");
        // Only the date listener runs; no time picker follows, and the past date raises no
        // warning.
        datePicker.getOnDateSetListener().onDateSet(datePicker, 2020, Calendar.MAY, 4);
        assertNull(dialog(activity, "timePickerDialog"));
        assertNull(dialog(activity, "ReminderInThePastDialog"));
    }

    @Test
    public void completingARepeatingTaskMovesItsReminderOnAndMakesTheNextRepeat() {
        AppPreferences.setDuplicateOnComplete(app, true);
        Calendar due = Calendar.getInstance();
        // The task was due three weeks and one hour ago, with seconds and milliseconds zeroed for
        // an exact comparison.
        due.add(Calendar.WEEK_OF_YEAR, -3);
        due.add(Calendar.HOUR_OF_DAY, 1);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        Task task = newTask("Bins out");
        task.setDueDateEnabled(true);
        task.setReminderEnabled(true);
        task.setReminderAdvanceType(1);
        task.setReminder(due);
        // With repeat type 2 and interval 1, the expected next date is three weeks on: one and two
        // weeks on are still in the past, and three weeks on falls one hour from now.
        task.setReminderRepeatType(2);
        task.setInterval(1);
        taskRepo.update(task, true);

        NewTaskActivity activity = open(NewTaskActivity.class, editor(home.getSubTaskListId(), task));
        click(activity, R.id.task_completed_row);
        save(activity);

        Calendar next = (Calendar) due.clone();
        next.add(Calendar.WEEK_OF_YEAR, 3);
        Task saved = taskRepo.getById(task.getId());
        assertTrue(saved.getComplete());
        assertEquals(next.getTime(), saved.getReminderDate());
        List<Task> tasks = taskRepo.getAllBySubTaskListId(home.getSubTaskListId());
        assertEquals(2, tasks.size());
        // The repeat is whichever of the two tasks does not have the original's id.
        Task repeat = tasks.get(0).getId() == task.getId() ? tasks.get(1) : tasks.get(0);
        assertFalse(repeat.isComplete());
        assertEquals("Bins out", repeat.getTitle());
        // The new repeat is open and shares the moved-on reminder date with the completed
        // original.
        assertEquals(next.getTime(), repeat.getReminderDate());
    }
}
