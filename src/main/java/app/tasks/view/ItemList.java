/*
 * Row store behind the adapter. In TaskItemList, the *Task methods build a row from a task and
 * read its sub tasks from the SubTaskRepo, while add, insert, get and remove work on ready rows.
 * swap moves rows; swapPriorities only exchanges the tasks' priority values.
 */
package app.tasks.view;

import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.Task;

import java.util.List;

/**
 * The rows that TaskListAdapter shows, in display order. get returns null for a position outside
 * the list.
 */
public interface ItemList {

    void setTasks(List<Task> tasks, SubTaskRepo subTaskRepo, List<Tag> allTags);

    void addTask(Task task, SubTaskRepo subTaskRepo, List<Tag> tags);

    void insertTask(int position, Task task, SubTaskRepo subTaskRepo, List<Tag> tags);

    void replaceTask(int position, Task task, SubTaskRepo subTaskRepo, List<Tag> tags);

    void add(TaskItemList.TaskHolder holder);

    void insert(int position, TaskItemList.TaskHolder holder);

    TaskItemList.TaskHolder get(int position);

    void remove(int position);

    int size();

    void swap(int first, int second);

    void swapPriorities(int first, int second);

    List<TaskItemList.TaskHolder> getRows();

    List<Task> getItems();
}
