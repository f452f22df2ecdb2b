/*
 * Single callback that SubTaskListAdapter tiles call with the tapped SubTaskList.
 */
package app.attrs;

import com.calsato.android.database.SubTaskList;

public interface SubTaskClickListener {
    void onSubTaskClicked(SubTaskList subTaskList);
}
