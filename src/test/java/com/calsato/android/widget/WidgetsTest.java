/*
 * Each test builds a fresh database with one parent list and two sub-lists, creates widgets
 * through the shadow AppWidgetManager, and then reads back what the providers and the widget
 * service produced. The place helper stores a list id in WidgetPrefs and requests a refresh. The
 * helpers that read widgets or rows always inflate from the latest RemoteViews, so every assertion
 * sees current state. Taps on the widget are real clicks on the inflated views. The resulting
 * activity is taken from the shadow application's queue of started activities, and the main looper
 * is idled wherever the app may have posted work.
 */
package com.calsato.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.TaskWidgetService;

import com.calsato.android.R;
import com.calsato.android.activities.NewTaskActivity;
import com.calsato.android.calendarwidget.CalendarWidget;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.SubTaskListChooserWidgetDialog;
import com.calsato.android.dialogs.WidgetSettingsDialog;
import com.calsato.android.receivers.MarkAsDoneReceiver;
import com.calsato.android.utils.WidgetPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Home-screen widgets under Robolectric's AppWidgetManager: placed, configured, their rows built
 * by the factory that TaskWidgetService hands out, and their taps sent as the home screen sends
 * them (the widget's pending intents, the row's fill-in merged into the list's template).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Application app;
    /**
     * Shadow of the manager for the test application; it creates widget ids and inflates the
     * RemoteViews each provider last pushed.
     */
    private ShadowAppWidgetManager widgets;
    private TaskRepo taskRepo;
    private SubTaskListRepo subTaskListRepo;
    /**
     * Sub-lists with fixed ids, so tests can compare them directly with what WidgetPrefs or intent
     * extras return.
     */
    private SubTaskList home;
    private SubTaskList work;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        taskRepo = new TaskRepo(app);
        subTaskListRepo = new SubTaskListRepo(app);
        // The parent list is stored before the sub-lists because each sub-list's constructor takes
        // the parent's id.
        TaskList parent = new TaskList("Lists", 0xFF3366CC);
        new TaskListRepo(app).create(parent);
        // Ids 101 and 102 are set explicitly in newList rather than read back after creation.
        home = newList(parent, 101L, "Home");
        work = newList(parent, 102L, "Work");
    }

    private SubTaskList newList(TaskList parent, long id, String title) {
        SubTaskList list = new SubTaskList(parent.getTaskListId(), title, 0xFF33CC66, 0);
        // The id is assigned before create, so the returned object already carries the id the
        // widget prefs will store.
        list.setSubTaskListId(id);
        subTaskListRepo.create(list);
        return list;
    }

    private Task newTask(SubTaskList list, String title) {
        Task task = new Task(list.getSubTaskListId(), title, "");
        taskRepo.create(task, false, true);
        return task;
    }

    /** A widget placed on the home screen and set to show the list, as the list chooser does. */
    private int place(Class<? extends AppWidgetProvider> provider, SubTaskList list) {
        // Every provider gets the same widget_list layout here, so the shared view ids used by the
        // helpers exist for each kind of widget.
        int id = widgets.createWidget(provider, R.layout.widget_list);
        // A null list leaves the widget unconfigured, with no prefs written and no refresh sent,
        // as the calendar and "no list yet" cases need.
        if (list != null) {
            WidgetPrefs.setSubListId(app, id, list.getSubTaskListId());
            WidgetPrefs.refreshWidget(app, id);
            // Idling lets any update the refresh posted to the main thread reach the shadow
            // manager before the caller reads the widget.
            idle();
        }
        return id;
    }

    private static void idle() {
        // Robolectric's main looper is paused, so queued messages run only when this drains them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View widget(int id) {
        // Re-read on every call, so each helper sees the view from the most recent update, not a
        // cached one.
        return widgets.getViewFor(id);
    }

    private String header(int id) {
        return ((TextView) widget(id).findViewById(R.id.widget_title)).getText().toString();
    }

    /** The rows as the home screen gets them: from the factory the widget's service hands out. */
    private List<RemoteViews> rows(int id) {
        // A new service and factory on each call means the rows reflect the database at that
        // moment; the widget id extra is how the factory knows which widget's list to load.
        RemoteViewsFactory factory = Robolectric.setupService(TaskWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate must run before getCount and getViewAt, following the factory lifecycle the
        // home screen uses.
        factory.onCreate();
        List<RemoteViews> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            rows.add(factory.getViewAt(i));
        }
        return rows;
    }

    private List<String> rowTitles(int id) {
        List<String> titles = new ArrayList<>();
        for (RemoteViews row : rows(id)) {
            // Applying with a null parent inflates the row on its own, which is enough to read its
            // texts.
            View view = row.apply(app, null);
            titles.add(((TextView) view.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * The first row shown in the widget's list view, as a collection item (the flag that the
     * home screen's adapter sets on each row), so that its taps go through the list's template.
     */
    private View firstRowInList(int id) {
        RemoteViews row = rows(id).get(0);
        // addFlags and the flag constant are hidden from the public API, hence reflection; with
        // the flag set, clicks inside the row fire its fill-in intents through the list's
        // pending-intent template.
        ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class,
                (int) ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
        // This list view belongs to the inflated widget, so it carries the pending-intent template
        // the provider set on it.
        ListView list = widget(id).findViewById(R.id.widget_list);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return row; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return row.apply(app, parent); }
        });
        // A ListView creates its children only during layout, so without this measure and layout
        // pass getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The adapter reports a count of one, so child 0 is the single row under test.
        return list.getChildAt(0);
    }

    private void tapRow(int id) {
        // Clicking the item itself, not a view inside it, exercises the row-level fill-in that
        // opens the editor.
        View row = firstRowInList(id);
        ((ListView) row.getParent()).performItemClick(row, 0, 0);
        idle();
    }

    private void tapInRow(int id, int viewId) {
        firstRowInList(id).findViewById(viewId).performClick();
        idle();
    }

    /** Taps a button of the widget and returns the activity it starts. */
    private Intent tap(int id, int viewId) {
        widget(id).findViewById(viewId).performClick();
        // Pops the earliest activity started since the last read; returns null if the click
        // started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void placedWidgetShowsItsListsTasks() {
        newTask(home, "Milk");
        newTask(home, "Bread");
        newTask(work, "Report");
        // The tasks exist before the widget is placed, so the first refresh already includes them.
        int id = place(LargeWidget.class, home);

        assertEquals("Home", header(id));
        // The rows keep creation order, and "Report" is absent because it belongs to the other
        // list.
        assertEquals(List.of("Milk", "Bread"), rowTitles(id));
    }

    @Test
    public void choosingTheWidgetsListFromTheWidget() {
        newTask(work, "Report");
        int id = place(ListWidget.class, home);

        Intent chooserIntent = tap(id, R.id.widget_choose_list);
        assertEquals(SubTaskListChooserWidgetDialog.class.getName(), chooserIntent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(SubTaskListChooserWidgetDialog.class, chooserIntent).setup().get();
        RecyclerView lists = chooser.findViewById(R.id.picker_list);
        // A measure spec of 0 is UNSPECIFIED for both dimensions, which is enough for RecyclerView
        // to bind rows before layout.
        lists.measure(0, 0);
        lists.layout(0, 0, 480, 800);
        // The chooser's rows are matched by title text; rows with no title view are skipped, so
        // only "Work" is clicked.
        for (int i = 0; i < lists.getChildCount(); i++) {
            View row = lists.getChildAt(i);
            if (row.findViewById(R.id.title) instanceof TextView
                    && "Work".equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
            }
        }
        idle();

        // The chooser writes the choice to the same per-widget prefs that place() uses.
        assertEquals(work.getSubTaskListId(), WidgetPrefs.getSubListId(app, id));
        assertTrue(chooser.isFinishing());
        assertEquals("Work", header(id));
        assertEquals(List.of("Report"), rowTitles(id));
    }

    @Test
    public void settingsChangeTheWidget() {
        newTask(home, "Milk");
        int id = place(LargeWidget.class, home);

        Intent settingsIntent = tap(id, R.id.widget_settings);
        Activity settings = Robolectric.buildActivity(WidgetSettingsDialog.class, settingsIntent).setup().get();
        ((SeekBar) settings.findViewById(R.id.seekAlphaWidget)).setProgress(40);
        ((SeekBar) settings.findViewById(R.id.seekFontSize)).setProgress(4);
        // This click toggles the add button from the bottom to the top position before saving.
        settings.findViewById(R.id.layoutMoveAddTask).performClick();
        settings.findViewById(R.id.btnSave).performClick();
        idle();

        assertTrue(settings.isFinishing());
        // Seek bar progress 40 ends up as the background drawable's alpha unchanged.
        assertEquals(40, ((ColorDrawable) widget(id).findViewById(R.id.widget_background).getBackground()).getAlpha());
        // the add button moved to the top
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.widget_add_top).getVisibility());
        assertEquals(View.GONE, widget(id).findViewById(R.id.widget_add).getVisibility());
        // font size step 4: 20sp titles
        TextView title = rows(id).get(0).apply(app, null).findViewById(R.id.title);
        // The expected size is sp converted to pixels, so at a scaledDensity of 1.5 it is 20 × 1.5
        // = 30px; the 0.01 delta absorbs float rounding.
        assertEquals(20 * app.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
    }

    @Test
    public void tappingATaskOpensItInTheEditor() {
        Task task = newTask(home, "Milk");
        int id = place(LargeWidget.class, home);

        // The row tap is delivered through the widget's list template, the same path the home
        // screen uses.
        tapRow(id);

        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(NewTaskActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(task.getId(), editor.getIntExtra("task_id", -1));
        assertEquals(home.getSubTaskListId(), editor.getLongExtra("sub_task_list_id", -1));
        assertEquals(2, editor.getIntExtra("launched_from", -1));
        // The editor receives the widget id as well as the list id, so the task can be tied back
        // to this widget.
        assertEquals(id, editor.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void tappingTheCheckCompletesTheTask() {
        Task task = newTask(home, "Milk");
        int id = place(LargeWidget.class, home);

        // The checkbox is inside the row, so its click goes through the list template with the
        // row's fill-in.
        tapInRow(id, R.id.card_checkbox);

        // The task is re-read from the repository because the in-memory object does not change.
        assertTrue(taskRepo.getById(task.getId()).isComplete());
    }

    @Test
    public void expandShowsTheSubTasks() {
        Task task = newTask(home, "Shopping");
        new SubTaskRepo(app).create(new SubTask(task.getTaskId(), "Eggs", false), false, true);
        int id = place(LargeWidget.class, home);
        // The row is collapsed before the tap, which shows that the expanded state comes from the
        // tap.
        assertEquals(View.GONE, rows(id).get(0).apply(app, null).findViewById(R.id.subtasks).getVisibility());

        tapInRow(id, R.id.expand_collapse);

        // Expansion is stored on the task, so a row rebuilt by a new factory shows it.
        assertTrue(taskRepo.getById(task.getId()).getSubTasksExpanded());
        TextView subTasks = rows(id).get(0).apply(app, null).findViewById(R.id.subtasks);
        assertEquals(View.VISIBLE, subTasks.getVisibility());
        assertTrue(subTasks.getText().toString().contains("Eggs"));
    }

    @Test
    public void addButtonOpensTheEditorForTheWidgetsList() {
        int id = place(LargeWidget.class, work);

        Intent editor = tap(id, R.id.widget_add);

        assertEquals(NewTaskActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra("launched_from", -1));
        int widgetId = editor.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The editor finds the target list through the widget id it was given, not through a list
        // id extra.
        assertEquals(work.getSubTaskListId(), WidgetPrefs.getSubListId(app, widgetId));
    }

    @Test
    public void theAppRefreshesEveryWidgetAfterAChange() {
        Task task = newTask(home, "Milk");
        int large = place(LargeWidget.class, home);
        int list = place(ListWidget.class, home);
        // The calendar widget needs no list, so it is placed unconfigured.
        int calendar = place(CalendarWidget.class, null);
        home.setTitle("Chores");
        // The rename is stored without any widget refresh, so the new header can only come from
        // the receiver's refresh.
        subTaskListRepo.update(home, true);

        // marking a task done from its notification refreshes all widgets
        new MarkAsDoneReceiver().onReceive(app, new Intent().putExtra("notification_id", task.getId()));
        idle();

        assertEquals("Chores", header(large));
        assertEquals("Chores", header(list));
        // each provider took only its own widgets
        assertEquals(0, WidgetPrefs.getType(app, large));
        assertEquals(1, WidgetPrefs.getType(app, list));
        assertEquals(2, WidgetPrefs.getType(app, calendar));
    }

    @Test
    public void rowsFollowTheListAndTheCalendarRules() {
        // a widget with no list yet shows no rows
        int unset = place(LargeWidget.class, null);
        // An unconfigured widget shows the choose-list prompt as its header, and its factory
        // returns zero rows.
        assertEquals(app.getString(R.string.widget_choose_list), header(unset));
        assertTrue(rows(unset).isEmpty());

        // a list that hides completed tasks hides them in the widget too
        newTask(home, "Open");
        Task done = newTask(home, "Done");
        done.setCompleted(true);
        // Completion is stored before the list's hide flag is set; the widget placed afterwards
        // reads both values.
        taskRepo.update(done, true);
        home.setHideCompleted(true);
        subTaskListRepo.update(home, true);
        assertEquals(List.of("Open"), rowTitles(place(ListWidget.class, home)));

        // the calendar widget shows the tasks due today, without list or add buttons
        Task dueToday = newTask(work, "Call");
        dueToday.setDueDateEnabled(true);
        // A reminder set to now with the due date enabled makes the task due today, whichever list
        // it is in.
        dueToday.setReminder(Calendar.getInstance());
        taskRepo.update(dueToday, true);
        int calendar = place(CalendarWidget.class, null);
        assertEquals(List.of("Call"), rowTitles(calendar));
        assertEquals(View.GONE, widget(calendar).findViewById(R.id.widget_choose_list).getVisibility());
        assertEquals(View.GONE, widget(calendar).findViewById(R.id.widget_add).getVisibility());
        assertEquals(View.GONE, widget(calendar).findViewById(R.id.widget_add_top).getVisibility());
    }

    @Test
    public void hidingTheAddButton() {
        int id = place(ListWidget.class, home);
        assertEquals(View.VISIBLE, widget(id).findViewById(R.id.widget_add).getVisibility());

        // The new setting takes effect only after the refresh, and the refresh only after the
        // looper is idled.
        WidgetPrefs.setShowFab(app, id, false);
        WidgetPrefs.refreshWidget(app, id);
        idle();

        assertEquals(View.GONE, widget(id).findViewById(R.id.widget_add).getVisibility());
        // Turning the button off hides it in both positions, not only at the bottom.
        assertEquals(View.GONE, widget(id).findViewById(R.id.widget_add_top).getVisibility());
    }
}
