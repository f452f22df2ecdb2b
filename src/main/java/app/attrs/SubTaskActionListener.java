/*
 * Single callback that is handed a SubTaskList on a long click.
 */
package app.attrs;

import com.calsato.android.database.SubTaskList;

public interface SubTaskActionListener {
    void onSubTaskLongClicked(SubTaskList subTaskList);
}
