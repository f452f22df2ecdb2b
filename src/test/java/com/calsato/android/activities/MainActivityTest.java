/*
 * Drives MainActivity under Robolectric through whole user flows. Each test seeds task lists,
 * their tabs and tasks straight into the repositories, starts the activity with setup(), and acts
 * on it through its views, menus, popups and dialogs. It then checks both what the screen shows
 * and what the repositories hold. Child screens are never shown for real: the test reads the
 * intent the main screen started for a result, builds that dialog activity from the same intent,
 * and hands its result back through receiveResult. Most actions end with settle() so that posted
 * and delayed work has run before anything is asserted.
 */
package com.calsato.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsato.android.R;
import com.calsato.android.ReorderDialog;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.dialogs.SubTaskListDialog;
import com.calsato.android.dialogs.TaskListDialog;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.WidgetPrefs;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.attrs.ItemMoveListener;
import app.subtasks.SubTaskListPagerAdapter;
import app.subtasks.TaskListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen as the launcher starts it: its drawer, tabs, task rows, add bar, search,
 * options menu and start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * All three repositories are built in setUp for each test on the Robolectric application, so
     * the rows they write are the rows the activity loads when it starts.
     */
    private TaskListRepo taskListRepo;
    private SubTaskListRepo subTaskListRepo;
    private TaskRepo taskRepo;
    /**
     * Set only by start(), and every screen helper reads it, so those helpers work only after
     * start() has run in the test.
     */
    private MainActivity activity;
    /**
     * Id source for task lists and tabs. Each list() call uses one id for the list plus one per
     * tab: a first call list("Work", c, "Today", "Later") takes 1000 for the list and 1001 and
     * 1002 for the tabs. Tests depend only on the ids being distinct.
     */
    private long nextId = 1000;

    @Before
    public void setUp() {
        // Runs before every test; the repositories exist before any list(), tab() or task() call.
        taskListRepo = new TaskListRepo(RuntimeEnvironment.getApplication());
        subTaskListRepo = new SubTaskListRepo(RuntimeEnvironment.getApplication());
        taskRepo = new TaskRepo(RuntimeEnvironment.getApplication());
    }

    // data and screen helpers

    private TaskList list(String title, int color, String... tabs) {
        TaskList taskList = new TaskList(title, nextId++, color, 0);
        taskListRepo.create(taskList);
        // Tabs are stored in the order given. tab() later reads them back by index, and the
        // assertions expect the tab strip to show them in this same order.
        for (String tab : tabs) {
            SubTaskList subTaskList = new SubTaskList(taskList);
            subTaskList.setSubTaskListId(nextId++);
            subTaskList.setTitle(tab);
            subTaskListRepo.create(subTaskList);
        }
        return taskList;
    }

    private SubTaskList tab(TaskList taskList, int index) {
        // The index must be below the number of tabs the list has, or get throws
        // IndexOutOfBoundsException.
        return subTaskListRepo.getByParentTaskListId(taskList.getTaskListId()).get(index);
    }

    private Task task(TaskList taskList, String title, boolean done) {
        // Every task goes into the list's first tab. Completion is set before create, so a done
        // task is stored already complete.
        Task task = new Task(tab(taskList, 0).getSubTaskListId(), title, "");
        task.setCompleted(done);
        taskRepo.create(task, false, true);
        return task;
    }

    private MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private MainActivity start(Intent intent) {
        // setup() runs the activity through create, start, resume and visible. It is stored in the
        // field before settle so the helpers can reach it.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets the background loads finish and the screen lay out and animate. */
    private void settle() {
        // Fifteen rounds, each 20 ms of real sleep followed by 200 ms of the paused main looper's
        // virtual time. That is about 300 ms of real time and 3 s of virtual time in total. The
        // sleep gives other threads time to post, and idleFor then runs what they posted along
        // with any delayed messages that fall due.
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption is rethrown unchecked so the test fails rather than asserting on
                // a half-settled screen.
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private Menu drawer() {
        // Drawer items use TaskList.getId() as their menu item id; that is how the tests find a
        // list's entry.
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    private void clickDrawer(int id) {
        // Flag 0 fires the item as if tapped, so it goes through the activity's navigation
        // handling; the screen is then settled.
        drawer().performIdentifierAction(id, 0);
        settle();
    }

    private String count(TaskList taskList) {
        // Reads the text of the counter beside a list's drawer entry. The tests expect done over
        // total, such as "1/2" for one finished task out of two, and an empty string for a list
        // with no tasks.
        return ((TextView) drawer().findItem(taskList.getId()).getActionView()).getText().toString();
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tab_layout);
    }

    private RecyclerView rows() {
        // Only rows laid out as views are children here, so getChildCount on this view counts
        // visible rows, not adapter items.
        return activity.getCurrentFragment().getView().findViewById(R.id.task_recycler_view);
    }

    private List<String> rowTitles() {
        // Reads the adapter's items rather than views, so rows not bound to a view are included.
        // The cast assumes every item is a Task.
        List<String> titles = new ArrayList<>();
        for (Object task : activity.getCurrentFragment().getTaskAdapter().getItems()) {
            titles.add(((Task) task).getTitle());
        }
        return titles;
    }

    private ShadowActivity.IntentForResult nextStarted() {
        // Takes the next started-for-result intent off Robolectric's queue. Each call uses one
        // entry, and the result is null when none is left.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void result(ShadowActivity.IntentForResult started, Intent data) {
        // Robolectric matches started.intent to the request code recorded when it was started, so
        // onActivityResult gets that code, always with RESULT_OK here.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
    }

    /** Runs a dialog activity with the intent the main screen started it with, and returns its result. */
    private Intent runDialog(Class<? extends Activity> dialogClass, Intent intent, String title, int button) {
        // The title field is chosen by class: TaskListDialog uses txtTaskListTitle and any other
        // class uses sub_task_list_name. A null title leaves the field as the intent filled it, as
        // when deleting.
        Activity dialog = Robolectric.buildActivity(dialogClass, intent).setup().get();
        if (title != null) {
            ((EditText) dialog.findViewById(dialogClass == TaskListDialog.class ? R.id.txtTaskListTitle : R.id.sub_task_list_name)).setText(title);
        }
        dialog.findViewById(button).performClick();
        settle();
        // Asserting RESULT_OK here makes a cancelled dialog fail at this point, before a null
        // result reaches the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        return shadowOf(dialog).getResultIntent();
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    private void clickOption(int id) {
        // Options are fired through the toolbar's menu, as a tap on the item or its overflow entry
        // would.
        toolbar().getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private void clickUndo() {
        // This is the action view of the Material snackbar the last undoable action showed.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        settle();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, which makes
        // this throw a NullPointerException.
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private AlertDialog latestDialog() {
        // The cast fails if the latest dialog is not an AndroidX AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks an item of the popup menu that is showing. */
    private void clickPopupItem(int id) {
        // A popup menu is a window added to the WindowManager, not part of the activity's view
        // tree, so the shadow's list of added views is searched. The last view in that list is
        // taken as the popup now showing.
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        ListView listView = findListView(views.get(views.size() - 1));
        // Every entry whose MenuItem id matches is clicked. If none match, nothing is clicked and
        // only the later assertions show it.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (((MenuItem) listView.getAdapter().getItem(i)).getItemId() == id) {
                listView.performItemClick(null, i, i);
            }
        }
        settle();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    // drawer

    @Test
    public void drawerListsTaskListsWithCountsAndSelectsOne() {
        // Home gets one tab holding two tasks, one of them done. Work gets two tabs and no tasks.
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        TaskList work = list("Work", 0xFF009688, "Today", "Later");
        task(home, "Milk", true);
        task(home, "Bread", false);

        start();

        assertEquals("Home", drawer().findItem(home.getId()).getTitle().toString());
        // One of Home's two tasks is complete, hence "1/2".
        assertEquals("1/2", count(home));
        // Work has no tasks, so its counter is blank rather than "0/0".
        assertEquals("", count(work));

        // Picking a list makes its title the activity title, its tabs the tab strip's tabs and its
        // colour the app bar background.
        clickDrawer(work.getId());
        assertEquals("Work", activity.getTitle().toString());
        assertEquals(2, tabs().getTabCount());
        assertEquals("Today", tabs().getTabAt(0).getText().toString());
        assertEquals(0xFF009688, ((ColorDrawable) activity.findViewById(R.id.app_bar_layout).getBackground()).getColor());
        assertTrue(rowTitles().isEmpty());

        clickDrawer(home.getId());
        // Milk was created first but is done. The expected order puts Bread, which is not done,
        // ahead of it.
        assertEquals(List.of("Bread", "Milk"), rowTitles());
        // Both rows must be laid out as views, not only present in the adapter.
        assertEquals(2, rows().getChildCount());
    }

    @Test
    public void drawerCreatesEditsAndDeletesTaskListsThroughTheListDialog() {
        // No list is seeded, so the screen starts with an empty drawer.
        start();
        clickDrawer(R.id.nav_new_task_list);
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(TaskListDialog.class.getName(), started.intent.getComponent().getClassName());
        // Request codes seen across these tests: 1 new task, 2 edit task, 3 new list, 5 reorder
        // lists, 6 settings, 7 new tab, 8 edit tab, 9 reorder tabs.
        assertEquals(3, started.requestCode);
        result(started, runDialog(TaskListDialog.class, started.intent, "Groceries", R.id.btnSave));

        // The test expects the new list to come first by priority.
        TaskList created = taskListRepo.getAllByPriority().get(0);
        assertEquals("Groceries", drawer().findItem(created.getId()).getTitle().toString());
        // The new list is checked in the drawer, shown as current, and starts with one tab.
        assertTrue(drawer().findItem(created.getId()).isChecked());
        assertEquals("Groceries", activity.getTitle().toString());
        assertEquals(1, tabs().getTabCount());

        // A tap on the toolbar opens the list dialog for the current list and passes its id as
        // task_list_id.
        toolbar().performClick();
        started = nextStarted();
        assertEquals(created.getTaskListId(), started.intent.getLongExtra("task_list_id", -1));
        result(started, runDialog(TaskListDialog.class, started.intent, "Food", R.id.btnSave));
        assertEquals("Food", drawer().findItem(created.getId()).getTitle().toString());
        assertEquals("Food", activity.getTitle().toString());

        toolbar().performClick();
        started = nextStarted();
        result(started, runDialog(TaskListDialog.class, started.intent, null, R.id.btnDelete));
        // Deleting removes the drawer entry, the list row and every tab of the list, and the title
        // falls back to the app name.
        assertNull(drawer().findItem(created.getId()));
        assertNull(taskListRepo.getByTaskListId(created.getTaskListId()));
        assertTrue(subTaskListRepo.getByParentTaskListId(created.getTaskListId()).isEmpty());
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void drawerReordersTaskListsThroughTheReorderDialog() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        TaskList work = list("Work", 0xFF009688, "Today");
        start();
        // Home was created first and is first in the drawer.
        assertEquals(home.getId(), drawer().getItem(0).getItemId());

        clickDrawer(R.id.nav_task_list_order);
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(ReorderDialog.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(5, started.requestCode);
        // Built by hand rather than through runDialog, as this dialog has no title field and the
        // move is made on its adapter.
        ReorderDialog dialog = Robolectric.buildActivity(ReorderDialog.class, started.intent).setup().get();
        settle();
        RecyclerView lists = dialog.findViewById(R.id.reorder_recycler_view);
        assertEquals(2, lists.getAdapter().getItemCount());
        ((ItemMoveListener) lists.getAdapter()).onItemMoved(0, 1);
        dialog.findViewById(R.id.task_list_order_save).performClick();
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals("Work", taskListRepo.getAllByPriority().get(0).getTitle());

        result(started, shadowOf(dialog).getResultIntent());
        // The drawer reorders only once the result is delivered.
        assertEquals(work.getId(), drawer().getItem(0).getItemId());
    }

    @Test
    public void drawerOpensSettingsFeedbackAndDonate() {
        list("Home", 0xFF3F51B5, "Chores");
        start();
        clickDrawer(R.id.nav_settings);
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(SettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Settings is started for a result with request code 6.
        assertEquals(6, started.requestCode);

        clickDrawer(R.id.nav_feedback);
        // The feedback dialog has one row per entry of feedback_options.
        ListView options = latestDialog().getListView();
        assertEquals(activity.getResources().getStringArray(R.array.feedback_options).length, options.getCount());
        options.performItemClick(null, 0, 0);
        settle();
        // Picking the first option ends in the toast named alert_no_email_client, since the test
        // environment has no email client.
        assertEquals(activity.getString(R.string.alert_no_email_client), ShadowToast.getTextOfLatestToast());

        // Clearing the queue makes the next intent read here the one the donate item starts.
        shadowOf(activity).clearNextStartedActivities();
        clickDrawer(R.id.nav_donate);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // tabs

    @Test
    public void tabsShowSubListsAndAddAndReorderThem() {
        TaskList work = list("Work", 0xFF009688, "Today", "Later");
        start();
        assertEquals(2, tabs().getTabCount());
        assertEquals("Later", tabs().getTabAt(1).getText().toString());

        // The add-tab button starts the tab dialog with code 7 and the current list's id.
        activity.findViewById(R.id.add_sub_task_list).performClick();
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(SubTaskListDialog.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertEquals(work.getTaskListId(), started.intent.getLongExtra("task_list_id", -1));
        result(started, runDialog(SubTaskListDialog.class, started.intent, "Someday", R.id.save));
        assertEquals(3, tabs().getTabCount());
        assertEquals("Someday", tabs().getTabAt(2).getText().toString());
        // The new tab is added last and selected: position 2 of 3.
        assertEquals(2, tabs().getSelectedTabPosition());

        clickOption(R.id.action_reorder_sub_task_lists);
        started = nextStarted();
        assertEquals(9, started.requestCode);
        ReorderDialog dialog = Robolectric.buildActivity(ReorderDialog.class, started.intent).setup().get();
        settle();
        RecyclerView lists = dialog.findViewById(R.id.reorder_recycler_view);
        assertEquals(3, lists.getAdapter().getItemCount());
        ((ItemMoveListener) lists.getAdapter()).onItemMoved(2, 0);
        dialog.findViewById(R.id.task_list_order_save).performClick();
        settle();
        result(started, shadowOf(dialog).getResultIntent());
        assertEquals("Someday", tabs().getTabAt(0).getText().toString());
    }

    // tasks in a tab

    @Test
    public void tappingATaskOpensTheEditorAndItsResultIsApplied() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        Task milk = task(home, "Milk", false);
        task(home, "Bread", false);
        start();

        // Row 0 is Milk, as the task_id extra checked below shows.
        row(0).findViewById(R.id.taskContainer).performClick();
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(NewTaskActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        // task_id is read as an int extra and sub_task_list_id as a long.
        assertEquals(milk.getId(), started.intent.getIntExtra("task_id", -1));
        assertEquals(milk.getSubTaskListId(), started.intent.getLongExtra("sub_task_list_id", -1));

        // Stands in for the editor: the change is saved to the repository first, then only the ids
        // come back. The screen reloads the task by id and shows the new title in the same place.
        milk.setTitle("Oat milk");
        taskRepo.update(milk, true);
        Intent edited = new Intent().putExtra("task_id", milk.getId()).putExtra("sub_task_list_id", milk.getSubTaskListId());
        result(started, edited);
        assertEquals(List.of("Oat milk", "Bread"), rowTitles());

        // The same result with task_deleted set makes the screen delete the task itself. Undo puts
        // it back in first place and back in the repository.
        result(started, new Intent(edited).putExtra("task_deleted", true));
        assertEquals(List.of("Bread"), rowTitles());
        assertNull(taskRepo.getById(milk.getId()));
        clickUndo();
        assertEquals(List.of("Oat milk", "Bread"), rowTitles());
        assertEquals(2, taskRepo.getAllBySubTaskListId(milk.getSubTaskListId()).size());
    }

    @Test
    public void checkingATaskCompletesItAndExpandingShowsItsSubTasks() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        Task milk = task(home, "Milk", false);
        // Milk gets one sub-task so the expand button has something to show.
        new SubTaskRepo(activityContext()).create(new SubTask(milk.getTaskId(), "Skimmed", false), false, true);
        start();

        // Ticking the box completes the task in the repository at once, and the drawer count
        // becomes "1/1".
        row(0).findViewById(R.id.taskCheckBox).performClick();
        settle();
        assertTrue(taskRepo.getById(milk.getId()).isComplete());
        assertEquals("1/1", count(home));

        // Sub-tasks stay hidden until expanded, and expanding saves getSubTasksExpanded on the
        // task.
        assertEquals(View.GONE, row(0).findViewById(R.id.subTaskList).getVisibility());
        row(0).findViewById(R.id.expandButton).performClick();
        settle();
        assertTrue(taskRepo.getById(milk.getId()).getSubTasksExpanded());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.subTaskList).getVisibility());
    }

    @Test
    public void longPressMenuDuplicatesHighlightsMovesAndDeletes() {
        // Two tabs, so the Move action has somewhere to send a task.
        TaskList home = list("Home", 0xFF3F51B5, "Chores", "Shop");
        Task milk = task(home, "Milk", false);
        task(home, "Bread", false);
        start();

        row(0).findViewById(R.id.taskContainer).performLongClick();
        // Duplicate adds a third row in the same tab and stores it.
        clickPopupItem(R.id.edit_menu_duplicate);
        assertEquals(3, rowTitles().size());
        assertEquals(3, taskRepo.getAllBySubTaskListId(milk.getSubTaskListId()).size());

        row(0).findViewById(R.id.taskContainer).performLongClick();
        clickPopupItem(R.id.edit_menu_highlight_unhighlight);
        // The task at position 0 is read again from the adapter and checked in the repository.
        assertTrue(taskRepo.getById(rowTask(0).getId()).isHighlight());

        String second = rowTitles().get(1);
        row(1).findViewById(R.id.taskContainer).performLongClick();
        // Pinning the second row moves it to the last of the three places.
        clickPopupItem(R.id.edit_menu_pin_to_bottom);
        assertEquals(second, rowTitles().get(2));

        Task first = rowTask(0);
        row(0).findViewById(R.id.taskContainer).performLongClick();
        // Picker row 1 is the second tab. The moved task's tab id changes and it leaves the
        // current tab, so 3 rows become 2.
        clickPopupItem(R.id.edit_menu_move);
        RecyclerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.picker_list);
        picker.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertEquals(tab(home, 1).getSubTaskListId(), taskRepo.getById(first.getId()).getSubTaskListId());
        assertEquals(2, rowTitles().size());

        row(0).findViewById(R.id.taskContainer).performLongClick();
        // The delete is applied at once with no dialog clicked, and undo brings the row back.
        clickPopupItem(R.id.edit_menu_delete);
        assertEquals(1, rowTitles().size());
        clickUndo();
        assertEquals(2, rowTitles().size());
    }

    @Test
    public void movingATaskShowsItInTheLoadedTargetTabAndPickingItsOwnListKeepsIt() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores", "Shop");
        task(home, "Milk", false);
        task(home, "Bread", false);
        start();
        // The second tab's page has been created but is empty at start; tabItems needs that page
        // to exist.
        assertTrue(tabItems(1).isEmpty());

        String moved = rowTitles().get(0);
        row(0).findViewById(R.id.taskContainer).performLongClick();
        clickPopupItem(R.id.edit_menu_move);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // The moved task shows up in the target tab's loaded page without that tab being selected.
        assertEquals(moved, ((Task) tabItems(1).get(0)).getTitle());

        row(0).findViewById(R.id.taskContainer).performLongClick();
        clickPopupItem(R.id.edit_menu_move);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertEquals(1, rowTitles().size());
    }

    @Test
    public void swipingDeletesATaskAndDraggingReordersTasks() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        Task milk = task(home, "Milk", false);
        task(home, "Bread", false);
        task(home, "Eggs", false);
        start();
        // The adapter's drag and swipe callbacks are called directly instead of through touch
        // events.
        TaskListAdapter adapter = activity.getCurrentFragment().getTaskAdapter();

        // Moving position 0 to 2 sends Milk from first to last, and that order is saved to the
        // repository.
        adapter.onMoveItem(0, 2);
        settle();
        assertEquals(List.of("Bread", "Eggs", "Milk"), rowTitles());
        assertEquals("Milk", taskRepo.getAllTasksSorted(tab(home, 0), false, null).get(2).getTitle());

        RecyclerView.ViewHolder holder = rows().findViewHolderForAdapterPosition(2);
        // A non-zero reaction type means the row at position 2 can be swiped.
        assertTrue(adapter.onGetSwipeReactionType(holder, 2, 0, 0) != 0);
        com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction swipe = adapter.onSwipeItem(holder, 2, 2);
        // The swipe result action's two phases run in order: the action, then the end of the slide
        // animation.
        swipe.performAction();
        swipe.slideAnimationEnd();
        settle();
        assertEquals(List.of("Bread", "Eggs"), rowTitles());
        assertNull(taskRepo.getById(milk.getId()));
        clickUndo();
        assertEquals(3, rowTitles().size());
    }

    // add and search

    @Test
    public void fabAndQuickAddBarAddTasks() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        // Quick add is switched on before start so the bar is shown.
        AppPreferences.setShowQuickAdd(activityContext(), true);
        start();

        // The add button opens the editor with code 1 and the current tab's id.
        activity.findViewById(R.id.action_add_task).performClick();
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(NewTaskActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        assertEquals(tab(home, 0).getSubTaskListId(), started.intent.getLongExtra("sub_task_list_id", -1));
        // Stands in for the editor: the task is saved here, and only its id is returned.
        Task created = new Task(tab(home, 0).getSubTaskListId(), "Call mum", "");
        taskRepo.create(created, false, true);
        result(started, new Intent().putExtra("task_id", created.getId()));
        assertEquals(List.of("Call mum"), rowTitles());

        EditText quickAdd = activity.findViewById(R.id.quick_add_text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.quick_add_layout).getVisibility());
        // With empty text, the click sets an error on the field and adds nothing.
        activity.findViewById(R.id.quick_add).performClick();
        assertNotNull(quickAdd.getError());
        assertEquals(1, rowTitles().size());

        // Text ending in "@" and the lower-cased word for tomorrow is expected to lose that suffix
        // from the title, set a due date and clear the field.
        quickAdd.setText("Buy milk @" + activity.getString(R.string.tomorrow).toLowerCase());
        activity.findViewById(R.id.quick_add).performClick();
        settle();
        assertTrue(rowTitles().contains("Buy milk"));
        // Index 1 is the second task stored in the tab, after Call mum.
        Task added = taskRepo.getAllBySubTaskListId(tab(home, 0).getSubTaskListId()).get(1);
        assertEquals("Buy milk", added.getTitle());
        assertTrue(added.getDueDateEnabled());
        assertEquals("", quickAdd.getText().toString());
    }

    @Test
    public void searchFiltersTheTab() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        task(home, "Milk", false);
        task(home, "Bread", false);
        task(home, "Oat milk", false);
        start();

        MenuItem search = toolbar().getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("milk", false);
        settle();
        assertEquals(List.of("Milk", "Oat milk"), rowTitles());
        ((SearchView) search.getActionView()).setQuery("", false);
        settle();
        assertEquals(3, rowTitles().size());
    }

    @Test
    public void changingTheSearchTextPutsRowsBackInTheirPlaces() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        // Five tasks in alphabetical order.
        for (String title : List.of("Apple", "Banana", "Cherry", "Date", "Egg")) task(home, title, false);
        start();

        MenuItem search = toolbar().getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("a", false);
        settle();
        assertEquals(List.of("Apple", "Banana", "Date"), rowTitles());
        ((SearchView) search.getActionView()).setQuery("e", false);
        settle();
        assertEquals(List.of("Apple", "Cherry", "Date", "Egg"), rowTitles());
    }

    @Test
    public void renamingASubTaskOfACompletedRepeatingTaskMakesNoFurtherRepeat() {
        // Both preferences are on and the task is done, has a repeat type set and shows its
        // sub-tasks. The sub-task row is therefore laid out for the click below.
        AppPreferences.setDuplicateOnComplete(activityContext(), true);
        AppPreferences.setSubTasksCompleteTask(activityContext(), true);
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        Task bins = task(home, "Bins out", true);
        bins.setReminderRepeatType(2);
        bins.setSubTasksExpanded(true);
        taskRepo.update(bins, true);
        new SubTaskRepo(activityContext()).create(new SubTask(bins.getTaskId(), "Recycling", true), false, true);
        start();

        RecyclerView subTasks = row(0).findViewById(R.id.subTaskList);
        // Opens the sub-task's dialog and uses its rename button.
        subTasks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container).performClick();
        latestDialog().findViewById(R.id.rename_btn).performClick();
        settle();
        // Still one task in the tab: renaming made no repeat copy.
        assertEquals(1, taskRepo.getAllBySubTaskListId(bins.getSubTaskListId()).size());
    }

    // options menu

    @Test
    public void optionsMenuSortsUnchecksClearsAndHidesCompleted() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        task(home, "Bread", true);
        task(home, "Apples", false);
        task(home, "Milk", true);
        start();

        clickOption(R.id.action_sort_task_list);
        // Picks item 1 of the sort dialog. The tab stores sort order 1, and the rows follow the
        // order expected below.
        latestDialog().getListView().performItemClick(null, 1, 1);
        settle();
        assertEquals(1, tab(home, 0).getSortOrder());
        assertEquals(List.of("Apples", "Bread", "Milk"), rowTitles());

        // Hide completed is saved on the tab and leaves only the undone Apples. A second click
        // shows all three again.
        clickOption(R.id.action_hide_completed);
        assertTrue(tab(home, 0).getHideCompleted());
        assertEquals(List.of("Apples"), rowTitles());
        clickOption(R.id.action_hide_completed);
        assertEquals(3, rowTitles().size());

        // Uncheck leaves no completed task, and undo makes both done tasks complete again.
        clickOption(R.id.action_uncheck_completed);
        assertTrue(taskRepo.getAllBySubTaskList(tab(home, 0), true).isEmpty());
        clickUndo();
        assertEquals(2, taskRepo.getAllBySubTaskList(tab(home, 0), true).size());

        // Clear deletes the completed tasks from the repository, and undo restores all three.
        clickOption(R.id.action_clear_completed);
        assertEquals(List.of("Apples"), rowTitles());
        assertEquals(1, taskRepo.getAllBySubTaskListId(tab(home, 0).getSubTaskListId()).size());
        clickUndo();
        assertEquals(3, taskRepo.getAllBySubTaskListId(tab(home, 0).getSubTaskListId()).size());
    }

    @Test
    public void optionsMenuDuplicatesSharesEditsAndDeletesTheList() {
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        task(home, "Milk", false);
        start();

        // Duplicate adds a tab titled with the copy prefix, " - " and the original title, holding
        // a copy of its task.
        clickOption(R.id.action_duplicate_task_list);
        assertEquals(2, tabs().getTabCount());
        SubTaskList copy = tab(home, 1);
        assertEquals(activity.getString(R.string.misc_copy_prefix) + " - Chores", copy.getTitle());
        assertEquals(1, taskRepo.getAllBySubTaskListId(copy.getSubTaskListId()).size());

        // Reselects the first tab so share, edit and delete act on Chores.
        tabs().getTabAt(0).select();
        settle();
        clickOption(R.id.action_share_task_list);
        // Share goes through a chooser. The real intent is its EXTRA_INTENT, with the task titles
        // in the text and the tab title as subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Milk"));
        assertEquals("Chores", share.getStringExtra(Intent.EXTRA_SUBJECT));

        clickOption(R.id.action_edit_task_list);
        ShadowActivity.IntentForResult started = nextStarted();
        assertEquals(SubTaskListDialog.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(8, started.requestCode);
        result(started, runDialog(SubTaskListDialog.class, started.intent, "Errands", R.id.save));
        assertEquals("Errands", tabs().getTabAt(0).getText().toString());

        // With delete confirmation left at its setting here, deleting needs delete_ok. One tab
        // goes, and undo brings back the tab and its task.
        clickOption(R.id.action_delete_task_list);
        latestDialog().findViewById(R.id.delete_ok).performClick();
        settle();
        assertEquals(1, tabs().getTabCount());
        assertEquals(1, subTaskListRepo.getByParentTaskListId(home.getTaskListId()).size());
        clickUndo();
        assertEquals(2, subTaskListRepo.getByParentTaskListId(home.getTaskListId()).size());
        assertEquals(1, taskRepo.getAllBySubTaskListId(tab(home, 0).getSubTaskListId()).size());
    }

    @Test
    public void deletingTheLastTabDeletesItsListAndUndoBringsBothBack() {
        // With confirmation off, delete acts at once. Removing the list's only tab also removes
        // the list, hides the add button and resets the title.
        AppPreferences.setDeleteConfirmation(activityContext(), false);
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        task(home, "Milk", false);
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_add_task).getVisibility());

        clickOption(R.id.action_delete_task_list);
        assertNull(drawer().findItem(home.getId()));
        assertNull(taskListRepo.getByTaskListId(home.getTaskListId()));
        assertEquals(View.GONE, activity.findViewById(R.id.action_add_task).getVisibility());
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());

        clickUndo();
        // The restored list is looked up again by task list id, and its drawer entry is found by
        // the id it now has.
        assertNotNull(drawer().findItem(taskListRepo.getByTaskListId(home.getTaskListId()).getId()));
        assertEquals("Home", activity.getTitle().toString());
        assertEquals(List.of("Milk"), rowTitles());
    }

    @Test
    public void undoingAListsDeleteCountsItsRestoredTasks() {
        AppPreferences.setDeleteConfirmation(activityContext(), false);
        TaskList work = list("Work", 0xFF009688, "Today");
        task(work, "Call", false);
        task(work, "Mail", true);
        start();

        clickOption(R.id.action_delete_task_list);
        // the drawer counts in the background at once, as a fast thread would
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clickUndo();
        // One of Call and Mail is done, hence "1/2" once the undo's count has run.
        assertEquals("1/2", count(taskListRepo.getByTaskListId(work.getTaskListId())));
    }

    // start-up

    @Test
    public void startUpCountsLaunchesMakesTheChannelAndShowsTheHelpAndWhatsNew() {
        Context context = activityContext();
        // A last version code is stored before start, so the start-up checks run against it.
        AppPreferences.setLastVersionCode(context, 20);
        start();
        // Start-up counts one launch, makes the channel, asks for the notification permission,
        // shows a dialog with alert_ok and marks the new-list help as seen.
        assertEquals(1, AppPreferences.getAppLaunches(context));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("TASKS_CHANNEL_01"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok));
        assertTrue(AppPreferences.hasSeenNewListHelp(context));
    }

    @Test
    public void addingTheTenthTaskAfterTenLaunchesShowsTheRateDialogAndTheTips() {
        Context context = activityContext();
        TaskList home = list("Home", 0xFF3F51B5, "Chores");
        // Nine tasks plus 9 stored launches; start adds one launch, making 10.
        for (int i = 0; i < 9; i++) task(home, "Task " + i, false);
        AppPreferences.setAppLaunches(context, 9);
        start();
        activity.findViewById(R.id.action_add_task).performClick();
        ShadowActivity.IntentForResult started = nextStarted();
        Task created = new Task(tab(home, 0).getSubTaskListId(), "Task 9", "");
        taskRepo.create(created, false, true);
        // The tenth task is added through the editor's result path.
        result(started, new Intent().putExtra("task_id", created.getId()));

        // After that add, the rate dialog is shown and marked seen, and the swipe and order help
        // are marked seen.
        assertTrue(AppPreferences.hasSeenRateDialog(context));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_ok));
        assertTrue(AppPreferences.hasSeenSwipeHelp(context));
        assertTrue(AppPreferences.hasSeenOrderHelp(context));
    }

    @Test
    public void aWidgetsLaunchSelectsItsList() {
        list("Home", 0xFF3F51B5, "Chores");
        TaskList work = list("Work", 0xFF009688, "Today", "Later");
        // Widget 7 is mapped to Work's second tab in WidgetPrefs. The launch intent carries that
        // widget id.
        WidgetPrefs.setSubListId(activityContext(), 7, tab(work, 1).getSubTaskListId());
        start(new Intent(activityContext(), MainActivity.class)
                .putExtra("launched_from", 2).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        // The screen opens Work and checks it in the drawer; which tab is selected is not
        // asserted.
        assertEquals("Work", activity.getTitle().toString());
        assertTrue(drawer().findItem(work.getId()).isChecked());
        assertEquals(2, tabs().getTabCount());
    }

    @Test
    public void anEditedTaskWhoseListWasDeletedMeanwhileIsApplied() {
        // Two tabs, so deleting the first one leaves the list in place.
        TaskList home = list("Home", 0xFF3F51B5, "Chores", "Errands");
        Task milk = task(home, "Milk", false);
        start();
        row(0).findViewById(R.id.taskContainer).performClick();
        ShadowActivity.IntentForResult started = nextStarted();

        // the list goes (as a sync can delete it) while the task is completed in the editor
        SubTaskList chores = tab(home, 0);
        // The task is completed and its tab deleted while the editor is open.
        milk.setCompleted(true);
        taskRepo.update(milk, true);
        subTaskListRepo.delete(chores, true);
        // The result names the deleted tab's id, and the screen stays on Home.
        result(started, new Intent().putExtra("task_id", milk.getId()).putExtra("sub_task_list_id", chores.getSubTaskListId()));
        assertEquals("Home", activity.getTitle().toString());
    }

    private Context activityContext() {
        // Returns the Robolectric application, not the activity.
        return RuntimeEnvironment.getApplication();
    }

    /** The rows of a loaded tab's page, not only the current one. */
    private List<?> tabItems(int index) {
        // getFragmentAt only reaches pages the pager has created.
        return ((SubTaskListPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter())
                .getFragmentAt(index).getTaskAdapter().getItems();
    }

    private Task rowTask(int position) {
        // The same adapter items rowTitles reads, returned as the Task at a position.
        return (Task) activity.getCurrentFragment().getTaskAdapter().getItems().get(position);
    }
}
