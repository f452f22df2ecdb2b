/*
 * Exercises TaskListRepo, SubTaskListRepo, TaskRepo and TagRepo against the app's SQLite database
 * under Robolectric. newList saves a list and its first sub-list, and newTask adds a task under
 * that sub-list with a short pause so ids and created times differ. Tests read tasks back in every
 * sort order, with completed tasks separated, through hard and soft delete, the deleted-items
 * sub-list and tags. Two tests write older schemas straight into Tasks.db, set the file's version,
 * and then read through the repositories so that the upgrade path runs.
 */
package com.calsato.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calsato.android.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The data layer as the app uses it: lists, sub-lists, tasks and tags through the repositories.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    /**
     * New repositories for every test, all on the application context.
     */
    private Context context;
    private TaskListRepo taskListRepo;
    private SubTaskListRepo subTaskListRepo;
    private TaskRepo taskRepo;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        taskListRepo = new TaskListRepo(context);
        subTaskListRepo = new SubTaskListRepo(context);
        taskRepo = new TaskRepo(context);
    }

    /**
     * Returns the sub-list rather than the list, because tasks and sort orders hang off sub-lists;
     * the sub-list built from the list takes the list's title.
     */
    private SubTaskList newList(String title) {
        TaskList taskList = new TaskList(title, 0xFF3366CC);
        taskListRepo.create(taskList);
        SubTaskList subTaskList = new SubTaskList(taskList);
        subTaskListRepo.create(subTaskList);
        return subTaskList;
    }

    /**
     * priority and userPriority are stored as given; highlight sets the task's highlight flag.
     */
    private Task newTask(SubTaskList list, String title, int priority, int userPriority, boolean highlight) throws InterruptedException {
        // Task ids and created dates come from the wall clock, so each task gets its own millisecond.
        Thread.sleep(5);
        Task task = new Task(list.getSubTaskListId(), title, "");
        task.setPriority(priority);
        task.setUserPriority(userPriority);
        task.setHighlight(highlight);
        taskRepo.create(task, true, true);
        return task;
    }

    /**
     * Keeps the order of the query, which is what the sort tests compare.
     */
    private List<String> titles(List<Task> tasks) {
        List<String> titles = new ArrayList<>();
        for (Task task : tasks) {
            titles.add(task.getTitle());
        }
        return titles;
    }

    /**
     * Three tasks created in the order Bread, apples, Cheese, with priorities 2, 0, 1, user
     * priorities 1, 3, 2 and only apples highlighted, read back under each sort order.
     */
    @Test
    public void listWithSubListsAndTasksReadsBackInEachSortOrder() throws Exception {
        SubTaskList list = newList("Home");
        Thread.sleep(5); // sub-list ids come from the wall clock too
        // A second sub-list with no tasks, used to show queries stay within one sub-list.
        SubTaskList second = new SubTaskList(list.getParentTaskListId(), "Garden", 0xFF33CC66, 0);
        subTaskListRepo.create(second);
        newTask(list, "Bread", 2, 1, false);
        newTask(list, "apples", 0, 3, true);
        newTask(list, "Cheese", 1, 2, false);

        TaskList taskList = taskListRepo.getByTaskListId(list.getParentTaskListId());
        assertEquals("Home", taskList.getTitle());
        List<SubTaskList> subLists = subTaskListRepo.getByParentTaskListId(taskList.getTaskListId());
        // Sub-lists come back in creation order, the first carrying the list's own title.
        assertEquals(Arrays.asList("Home", "Garden"), Arrays.asList(subLists.get(0).getTitle(), subLists.get(1).getTitle()));

        // Each row is a sort order code followed by the expected titles. Title order puts
        // lower-case "apples" first, so it ignores case; priority runs 0, 1, 2 upwards, while user
        // priority runs 3, 2, 1 downwards.
        String[][] expected = {
                {"0", "apples", "Cheese", "Bread"},  // priority
                {"1", "apples", "Bread", "Cheese"},  // title
                {"2", "Cheese", "Bread", "apples"},  // title, reversed
                {"3", "Cheese", "apples", "Bread"},  // newest first
                {"4", "Bread", "apples", "Cheese"},  // oldest first
                {"10", "apples", "Cheese", "Bread"}, // user priority
        };
        for (String[] row : expected) {
            list.setSortOrder(Integer.parseInt(row[0]));
            // subList(1, 4) drops the code at index 0 and keeps the three titles.
            assertEquals("sort order " + row[0], Arrays.asList(row).subList(1, 4),
                    titles(taskRepo.getAllTasksSorted(list, false, null)));
        }
        list.setSortOrder(11);
        // For order 11 only the first task is pinned: apples, the one highlighted task.
        assertEquals("apples", taskRepo.getAllTasksSorted(list, false, null).get(0).getTitle());
        // Empty: tasks of the first sub-list do not show in the second.
        assertTrue(taskRepo.getAllTasksSorted(second, false, null).isEmpty());
    }

    @Test
    public void completedTasksFollowOpenOnesWhenSeparated() throws Exception {
        SubTaskList list = newList("Work");
        Task done = newTask(list, "Done", 0, 0, false);
        newTask(list, "Open", 1, 0, false);
        done.setCompleted(true);
        taskRepo.update(done, true);
        assertEquals(Arrays.asList("Open", "Done"), titles(taskRepo.getAllTasksSorted(list, true, null)));
    }

    /**
     * Without the supporter flag, delete removes the row, so the lookup returns null.
     */
    @Test
    public void unlicensedUserDeletesForGood() throws Exception {
        SubTaskList list = newList("Errands");
        Task task = newTask(list, "Post", 0, 0, false);
        taskRepo.delete(task, false);
        assertNull(taskRepo.getByTaskId(task.getTaskId()));
    }

    /**
     * With the supporter flag set, delete only marks the task deleted: it stays readable by id,
     * drops out of the sorted list, shows in getDeleted, and restore clears the mark.
     */
    @Test
    public void licensedUserSoftDeletesAndRestores() throws Exception {
        AppPreferences.setSupported(context, true);
        SubTaskList list = newList("Errands");
        Task task = newTask(list, "Post", 0, 0, false);
        task.setUuid("task-uuid");
        taskRepo.update(task, true);

        taskRepo.delete(task, false);
        Task stored = taskRepo.getByTaskId(task.getTaskId());
        assertTrue(stored.isDeleted());
        assertTrue(taskRepo.getAllTasksSorted(list, false, null).isEmpty());
        assertEquals(1, taskRepo.getDeleted().size());

        taskRepo.restore(stored);
        assertFalse(taskRepo.getByTaskId(task.getTaskId()).isDeleted());
        assertEquals(1, taskRepo.getAllTasksSorted(list, false, null).size());
    }

    /**
     * setDeleted moves the task to a fixed sub-list id, hiding it from its own list;
     * restoreDeleted puts it back under the sub-list it came from.
     */
    @Test
    public void deletedItemsListKeepsTheTaskUntilItGoesBack() throws Exception {
        SubTaskList list = newList("Errands");
        Task task = newTask(list, "Post", 0, 0, false);

        taskRepo.setDeleted(task);
        Task parked = taskRepo.getByTaskId(task.getTaskId());
        assertEquals(727488000000L, parked.getSubTaskListId());
        assertTrue(taskRepo.getAllTasksSorted(list, false, null).isEmpty());

        taskRepo.restoreDeleted(parked);
        assertEquals(list.getSubTaskListId(), taskRepo.getByTaskId(task.getTaskId()).getSubTaskListId());
    }

    /**
     * A task holds tag uuids; getTagsFromIDs returns Home before Urgent although the task lists
     * Urgent first, and removing a uuid and updating drops the task from getAllWithTag.
     */
    @Test
    public void tagsOnTasks() throws Exception {
        TagRepo tagRepo = new TagRepo(context);
        // getUniqueUuid gives each tag its own key, which the task then stores.
        Tag urgent = new Tag(tagRepo.getUniqueUuid(), "Urgent", true, 0xFFCC3333);
        Tag home = new Tag(tagRepo.getUniqueUuid(), "Home", false, 0xFF3333CC);
        tagRepo.create(urgent, true);
        tagRepo.create(home, true);
        SubTaskList list = newList("Chores");
        Task task = newTask(list, "Dishes", 0, 0, false);
        task.setTags(Arrays.asList(urgent.getTagUuid(), home.getTagUuid()));
        taskRepo.update(task, true);

        Task stored = taskRepo.getByTaskId(task.getTaskId());
        List<Tag> tags = tagRepo.getTagsFromIDs(stored.getTags(), 1);
        assertEquals(Arrays.asList("Home", "Urgent"), Arrays.asList(tags.get(0).getTitle(), tags.get(1).getTitle()));
        assertEquals(1, taskRepo.getAllWithTag(urgent).size());

        stored.removeTag(urgent.getTagUuid());
        taskRepo.update(stored, true);
        assertTrue(taskRepo.getAllWithTag(urgent).isEmpty());
    }

    /**
     * Each table gets an autoincrement id primary key followed by the given columns; the table
     * name is quoted in backticks.
     */
    private static void createTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE `" + table + "` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
    }

    /**
     * Builds the version 21 tables by hand, inserts one list, sub-list and task, then reads them
     * through the repositories, which must upgrade the file and keep the rows.
     */
    @Test
    public void olderDatabaseIsUpgradedWithItsRows() {
        // A version 21 database: the tables as they were before tags, shared lists and
        // attachments came in.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Tasks.db"), null);
        createTable(db, "tasklist", "task_list_id BIGINT, title VARCHAR, uuid VARCHAR, created VARCHAR, modified VARCHAR,"
                + " color INTEGER, colorDark INTEGER, sortOrder INTEGER, priority INTEGER, listType INTEGER, isDeleted BOOLEAN");
        createTable(db, "subtasklist", "sub_task_list_id BIGINT, parent_task_list_id BIGINT, title VARCHAR, uuid VARCHAR,"
                + " created VARCHAR, modified VARCHAR, color INTEGER, colorDark INTEGER, hideCompleted BOOLEAN,"
                + " nominatedSubTaskListId BIGINT, listType INTEGER, isDeleted BOOLEAN, reminder VARCHAR, reminderEnabled BOOLEAN,"
                + " daysOfWeek INTEGER, sortOrder INTEGER, filterSubTaskLists VARCHAR, filterPriority INTEGER,"
                + " filterCompleted INTEGER, filterHighlight INTEGER, filterDueDays INTEGER, filterIncludeOverdue BOOLEAN,"
                + " showCalendar BOOLEAN, selfLink VARCHAR, priority INTEGER");
        createTable(db, "task", "uuid VARCHAR, created VARCHAR, modified VARCHAR, list_id BIGINT, task_id BIGINT, title VARCHAR,"
                + " notes VARCHAR, completed BOOLEAN, completedDate VARCHAR, reminder VARCHAR, reminderEnabled BOOLEAN,"
                + " reminderRepeat INTEGER, snoozeDate VARCHAR, priority INTEGER, highlight BOOLEAN, userPriority INTEGER,"
                + " repeatUntil VARCHAR, repeatUntilType INTEGER, interval INTEGER, daysOfWeek INTEGER, reminderType INTEGER,"
                + " dueDateEnabled BOOLEAN, advancedRepeatType INTEGER, reminderAdvanceType INTEGER,"
                + " reminderAdvanceInterval INTEGER, reminderAdvance INTEGER, deletedSubListId BIGINT, isDeleted BOOLEAN,"
                + " subTasksExpanded BOOLEAN, selfLink VARCHAR, subTasks VARCHAR, notificationVisible BOOLEAN");
        createTable(db, "subtask", "sub_task_id BIGINT, task_id BIGINT, title VARCHAR, uuid VARCHAR, completed BOOLEAN,"
                + " priority INTEGER, isDeleted BOOLEAN, selfLink VARCHAR, modified VARCHAR, created VARCHAR, completedDate VARCHAR");
        // Only some columns are filled; the rest stay null, and the upgrade has to carry such rows
        // over.
        db.execSQL("INSERT INTO tasklist (task_list_id, title, color, sortOrder, priority, listType, isDeleted)"
                + " VALUES (?, ?, ?, 0, 0, 0, 0)", new Object[]{100L, "Old list", 0xFF336699});
        db.execSQL("INSERT INTO subtasklist (sub_task_list_id, parent_task_list_id, title, color, sortOrder, priority, isDeleted)"
                + " VALUES (?, ?, ?, ?, 0, 0, 0)", new Object[]{200L, 100L, "Old list", 0xFF336699});
        db.execSQL("INSERT INTO task (task_id, list_id, title, notes, completed, priority, isDeleted)"
                + " VALUES (?, ?, ?, ?, 0, 0, 0)", new Object[]{300L, 200L, "Old task", "kept"});
        // setVersion writes the file's user_version, which the helper compares with its own
        // version to decide whether to upgrade; closing lets the helper open the file afresh.
        db.setVersion(21);
        db.close();

        // This first repository read opens the file through the helper and so runs the upgrade.
        assertNotNull(new SubTaskListRepo(context).getBySubTaskListId(200L));
        assertEquals("Old list", new TaskListRepo(context).getByTaskListId(100L).getTitle());
        TaskRepo upgradedTasks = new TaskRepo(context);
        Task task = upgradedTasks.getByTaskId(300L);
        assertEquals("Old task", task.getTitle());
        assertEquals("kept", task.getNotes());
        // A task from the old table reads back with an empty tag list, not null.
        assertTrue(task.getTags().isEmpty());

        // The columns and the tag table of the later versions are there.
        task.setTags(Arrays.asList("t1"));
        // Writing tags and a tag row only works if the upgrade added the tag column and the tag
        // table.
        upgradedTasks.update(task, true);
        assertEquals(Arrays.asList("t1"), upgradedTasks.getByTaskId(300L).getTags());
        new TagRepo(context).create(new Tag("t1", "Tag", true, 0xFFCC3333), true);
        assertEquals(1, new TagRepo(context).getAllCount());
        // After the upgrade the file reports the helper's current version.
        assertEquals(DatabaseHelper.DATABASE_VERSION, new DatabaseManager().getHelper(context).getReadableDatabase().getVersion());
    }

    /**
     * Three version 5 lists with no priority column come back in the order of their created
     * values, not the insert order, and each list's tasks end up under a sub-list of that list.
     */
    @Test
    public void version5DatabaseOpensWithItsListsInOrder() {
        // A version 5 database: lists without priority, uuid or sharing columns, tasks in the
        // lists themselves (sub-lists came in with version 8).
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Tasks.db"), null);
        createTable(db, "tasklist", "task_list_id BIGINT, title VARCHAR, created VARCHAR, modified VARCHAR,"
                + " color INTEGER, colorDark INTEGER, sortOrder INTEGER");
        createTable(db, "task", "created VARCHAR, modified VARCHAR, list_id BIGINT, task_id BIGINT, title VARCHAR,"
                + " notes VARCHAR, completed BOOLEAN, completedDate VARCHAR, reminder VARCHAR, reminderEnabled BOOLEAN,"
                + " reminderRepeat INTEGER, priority INTEGER, highlight BOOLEAN");
        // The list rows differ only in id, title, created value and colour; sortOrder is 0 for
        // all.
        String list = "INSERT INTO tasklist (task_list_id, title, created, color, sortOrder) VALUES (?, ?, ?, ?, 0)";
        db.execSQL(list, new Object[]{100L, "Work", "2020-03-01 09:00:00.000000", 0xFF336699});
        db.execSQL(list, new Object[]{101L, "Home", "2020-01-01 09:00:00.000000", 0xFF993366});
        db.execSQL(list, new Object[]{102L, "Shop", "2020-02-01 09:00:00.000000", 0xFF669933});
        // Report has priority 1 and Slides priority 0; the other columns are fixed.
        String task = "INSERT INTO task (task_id, list_id, title, notes, completed, reminderEnabled, priority, highlight)"
                + " VALUES (?, ?, ?, ?, 0, 0, ?, 0)";
        db.execSQL(task, new Object[]{300L, 100L, "Report", "kept", 1});
        db.execSQL(task, new Object[]{301L, 100L, "Slides", "", 0});
        db.execSQL(task, new Object[]{302L, 102L, "Milk", "", 0});
        db.setVersion(5);
        db.close();

        List<String> lists = new ArrayList<>();
        for (TaskList taskList : new TaskListRepo(context).getAllByPriority()) {
            lists.add(taskList.getTitle());
        }
        assertEquals(Arrays.asList("Home", "Shop", "Work"), lists);
        // After the upgrade, list 100 has a sub-list holding the tasks that sat in the list
        // itself.
        SubTaskList work = new SubTaskListRepo(context).getByParentTaskListId(100L).get(0);
        List<Task> tasks = new TaskRepo(context).getAllBySubTaskList(work);
        // Slides, priority 0, comes before Report, priority 1, and the notes survive the move.
        assertEquals(Arrays.asList("Slides", "Report"), titles(tasks));
        assertEquals("kept", tasks.get(1).getNotes());
    }
}
