/*
 * Single callback that is handed the TaskList a click was on.
 */
package app.attrs;

import com.calsato.android.database.TaskList;

public interface TaskListClickListener {
    void onTaskListClicked(TaskList taskList);
}
