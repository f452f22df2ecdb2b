package com.calsato.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.model.SnoozeOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a snooze length for one task. It is opened with the "sub_task_list_id" and
 * "task_id" extras.
 */
public class SnoozeDialog extends AppCompatActivity {

    private Context context = this;
    private TaskRepo taskRepo;
    private Task task;
    private List<SnoozeOption> options = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AppHelper.isDarkTheme(this)) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snooze_dialog);

        // Keep the dialog open when touched outside
        setFinishOnTouchOutside(false);

        // Both ids stay -1 when the extras are missing.
        long subTaskListId = -1;
        int taskId = -1;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            subTaskListId = extras.getLong("sub_task_list_id", -1);
            taskId = extras.getInt("task_id", -1);
        }

        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(this);
        SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(subTaskListId);

        taskRepo = new TaskRepo(this);
        task = taskRepo.getById(taskId);

        LinearLayout toolbar = (LinearLayout) findViewById(R.id.toolbar);
        // The toolbar takes the colour of the task's sub task list.
        toolbar.setBackgroundColor(subTaskList.getColor());

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(task.getTitle());

        // One option per entry of snooze_duration_minutes, in array order. Grid position is used
        // directly as the index into options.
        int[] snoozeMinutes = getResources().getIntArray(R.array.snooze_duration_minutes);

        for (int minutes: snoozeMinutes) {
            options.add(new SnoozeOption(minutes));
        }

        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new SnoozeAdapter(this, options));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int minutes = options.get(position).getMinutes();
                // The snooze is stored first, then the reminder is scheduled from the updated
                // task.
                task.setSnooze(minutes);
                taskRepo.update(task);

                AppHelper.scheduleReminder(context, task);

                finish();
            }
        });

        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Back is ignored as well as outside touches, so the dialog closes only through an option or
     * Cancel.
     */
    @Override
    public void onBackPressed() {
        // Do nothing on back press
    }
}
