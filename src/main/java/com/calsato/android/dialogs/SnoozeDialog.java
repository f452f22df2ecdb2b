/*
 * Shows a grid of snooze lengths for one task, with the header coloured by the task's sub list.
 * Picking a length schedules a snooze alarm that many minutes from now, cancels the task's
 * notification and closes the dialog. Cancel closes it without scheduling. Touches outside and the
 * back button do not close it.
 */
package com.calsato.android.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.subtasks.DetailListAdapter;
import app.tasks.view.ReminderOffset;

/**
 * Lets the user pick a snooze length for one task. It is opened with the "task_id" extra.
 */
public class SnoozeDialog extends AppCompatActivity {

    private Context context = this;
    private TaskRepo taskRepo;
    private Task task;
    /**
     * Filled in onCreate from the snooze_duration_minutes array in the same order, so a grid
     * position indexes both.
     */
    private List<ReminderOffset> options = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AppPreferences.isDarkThemeActive(this)) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snooze_dialog);

        // Keep the dialog open when touched outside
        setFinishOnTouchOutside(false);

        // The id stays -1 when the extra is missing.
        int taskId = -1;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            taskId = extras.getInt("task_id", -1);
        }

        taskRepo = new TaskRepo(this);
        task = taskRepo.getById(taskId);

        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(this);
        // The header colour comes from the task's sub list, looked up by the id stored on the
        // task.
        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(task.getSubTaskListId());

        LinearLayout toolbar = (LinearLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(subTaskList.getColor());

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(task.getTitle());

        int[] snoozeMinutes = getResources().getIntArray(R.array.snooze_duration_minutes);

        for (int minutes: snoozeMinutes) {
            options.add(new ReminderOffset(minutes));
        }

        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new DetailListAdapter(this, options));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int minutes = options.get(position).getMinutes();
                // The reminder shows again after the chosen minutes; its notification goes until then.
                Calendar snooze = Calendar.getInstance();
                // Calendar.add carries over into the hour and day: a 15 minute snooze chosen at
                // 23:50 gives 00:05 the next day.
                snooze.add(Calendar.MINUTE, minutes);
                // Only the task id goes to scheduleSnooze, while cancelTask gets the whole task
                // and the repository.
                AlarmScheduler.scheduleSnooze(context, task.getId(), snooze);
                NotificationHelper.cancelTask(context, task, taskRepo);

                finish();
            }
        });

        // Cancel leaves any existing alarm and notification as they are.
        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * With this empty override and setFinishOnTouchOutside(false), only a grid pick or Cancel
     * closes the dialog.
     */
    @Override
    public void onBackPressed() {
        // Do nothing on back press
    }
}
