/*
 * Keeps the rows in one ArrayList that is never replaced: setTasks refills it, the *Task methods
 * wrap a task with its sub tasks read from SubTaskRepo, and the index methods move or drop rows.
 * getRows hands out this same list, so a caller's edits show up here.
 */
package app.tasks.view;

import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One TaskHolder per task row, each with the task's sub-tasks and tags read when the row is made.
 */
public class TaskItemList implements ItemList {

    private final List<TaskHolder> rows = new ArrayList<>();

    @Override
    public void setTasks(List<Task> tasks, SubTaskRepo subTaskRepo, List<Tag> allTags) {
        // The new rows are built before the old ones are cleared, so an exception from
        // getAllByTask leaves the previous rows in place. Refilling rather than reassigning keeps
        // a list returned earlier by getRows current.
        List<TaskHolder> newRows = new ArrayList<>();
        for (Task task : tasks) {
            List<Tag> tags = new ArrayList<>();
            for (Tag tag : allTags) {
                // Row tags follow the order of allTags, not the task's own order. For example,
                // allTags [A, B, C] and a task listing C and A give [A, C]. A task with null tags
                // gets an empty list.
                if (task.getTags() != null && task.getTags().contains(tag.getTagUuid())) tags.add(tag);
            }
            newRows.add(new TaskHolder(task, subTaskRepo.getAllByTask(task), tags));
        }
        rows.clear();
        rows.addAll(newRows);
    }

    @Override
    public void addTask(Task task, SubTaskRepo subTaskRepo, List<Tag> tags) {
        // Here tags are used as given, with no check against the task's own tags.
        add(new TaskHolder(task, subTaskRepo.getAllByTask(task), tags));
    }

    @Override
    public void insertTask(int position, Task task, SubTaskRepo subTaskRepo, List<Tag> tags) {
        insert(position, new TaskHolder(task, subTaskRepo.getAllByTask(task), tags));
    }

    @Override
    public void replaceTask(int position, Task task, SubTaskRepo subTaskRepo, List<Tag> tags) {
        // Unlike get, an out-of-range position throws IndexOutOfBoundsException here.
        rows.set(position, new TaskHolder(task, subTaskRepo.getAllByTask(task), tags));
    }

    @Override
    public void add(TaskHolder holder) {
        rows.add(holder);
    }

    @Override
    public void insert(int position, TaskHolder holder) {
        rows.add(position, holder);
    }

    @Override
    public TaskHolder get(int position) {
        // With 3 rows, get(3) and get(-1) both return null instead of throwing.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public void remove(int position) {
        rows.remove(position);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @Override
    public void swap(int first, int second) {
        // Only the row order changes. The tasks keep their priorities until swapPriorities is
        // called as well.
        Collections.swap(rows, first, second);
    }

    /**
     * Exchanges the priorities of the tasks at the two rows, so the stored order follows the rows.
     */
    @Override
    public void swapPriorities(int first, int second) {
        // With a at priority 2 and b at 5, a ends at 5 and b at 2. Only the in-memory Task objects
        // change; nothing is saved here.
        Task a = rows.get(first).getTask();
        Task b = rows.get(second).getTask();
        int priority = a.getPriority();
        a.setPriority(b.getPriority());
        b.setPriority(priority);
    }

    @Override
    public List<TaskHolder> getRows() {
        // This is the live list, not a copy.
        return rows;
    }

    @Override
    public List<Task> getItems() {
        // A new list on each call, so changing it leaves the rows untouched.
        List<Task> tasks = new ArrayList<>();
        for (TaskHolder row : rows) tasks.add(row.getTask());
        return tasks;
    }

    /**
     * A task row (type 1). Type 0 is a header row, which carries a title instead of a task.
     */
    public static class TaskHolder {
        private final Task task;
        private final List<SubTask> subTasks;
        private final List<Tag> tags;
        private String header;

        public TaskHolder(Task task, List<SubTask> subTasks, List<Tag> tags) {
            this.task = task;
            this.subTasks = subTasks;
            this.tags = tags;
        }

        public Task getTask() {
            return task;
        }

        public List<SubTask> getSubTasks() {
            return subTasks;
        }

        public List<Tag> getTags() {
            return tags;
        }

        public String getHeader() {
            return header;
        }

        public int getType() {
            return header == null ? 1 : 0;
        }

        public long getId() {
            return task.getId();
        }

        /**
         * Case-insensitive match of the text in the title or the notes.
         */
        public boolean matches(String text) {
            // Both sides are lowercased with the default locale. Title and notes must be non-null.
            // For example, "MEET" matches the title "Team meeting".
            String query = text.toLowerCase(Locale.getDefault());
            return task.getTitle().toLowerCase(Locale.getDefault()).contains(query)
                    || task.getNotes().toLowerCase(Locale.getDefault()).contains(query);
        }
    }
}
