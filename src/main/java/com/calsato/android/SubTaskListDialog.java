/*
 * Shows a dialog-styled screen for naming a sub task list under a parent task list, either
 * creating a new one or renaming an existing one. onCreate reads the two ids from the launching
 * intent, loads both records from their repositories, and wires the Save and Cancel buttons. Save
 * writes through SubTaskListRepo and hands the launching intent back as the OK result, with the
 * sub task list id added.
 */
package com.calsato.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;

public class SubTaskListDialog extends android.support.v7.app.AppCompatActivity {

    private EditText nameField;
    /**
     * The launching intent is reused as the result intent, so any extras the caller sent come back
     * alongside the id added on save.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views take it on.
        if(AppHelper.isDarkTheme(this)){
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_task_list_dialog);

        intent = getIntent();
        Bundle extras = intent.getExtras();
        // -1 stands for an absent id and is also what each key falls back to when the extras lack
        // it.
        long taskListId = -1L;
        long subTaskListId = -1L;

        if (extras != null) {
            taskListId = extras.getLong("task_list_id", -1L);
            subTaskListId = extras.getLong("sub_task_list_id", -1L);
        }

        final SubTaskListRepo subTaskListRepo = new SubTaskListRepo(this);
        // A null result puts the screen in create mode; a found record puts it in rename mode and
        // prefills the name field.
        final SubTaskList subTaskList = subTaskListRepo.getBySubTaskListId(subTaskListId);

        final TaskListRepo taskListRepo = new TaskListRepo(this);
        final TaskList taskList = taskListRepo.getByTaskListId(taskListId);
        nameField = (EditText) findViewById(R.id.sub_task_list_name);
        if(subTaskList != null){
            nameField.setText(subTaskList.getTitle());
        }
        // Without a parent list there is no owner id or colour for a new entry, so the dialog
        // closes before any listener is attached and no result is set.
        if(taskList == null){
            finish();
            return;
        }

        LinearLayout toolbar = (LinearLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(taskList.getColor());

        TextView save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = nameField.getText().toString();
                // Only an empty string is rejected; a title of three spaces passes because the
                // text is not trimmed.
                if(!title.isEmpty()){
                    if(subTaskList == null) {
                        // A new entry copies the parent's id and both of its colours, so it starts
                        // matched to the parent list.
                        SubTaskList subTaskList = new SubTaskList(taskList.getTaskListId(), title, taskList.getColor(), taskList.getColorDark());
                        subTaskListRepo.create(subTaskList);
                        intent.putExtra("sub_task_list_id", subTaskList.getSubTaskListId());
                        setResult(Activity.RESULT_OK, intent);
                    } else{
                        subTaskList.setTitle(title);
                        subTaskListRepo.update(subTaskList);
                        intent.putExtra("sub_task_list_id", subTaskList.getSubTaskListId());
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                } else{
                    // setError with a drawable needs the drawable's bounds already set, hence the
                    // intrinsic size. The empty message shows only the red icon, and the dialog
                    // stays open for another try.
                    Drawable error = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_error_red_24dp);
                    error.setBounds(0, 0, error.getIntrinsicWidth(), error.getIntrinsicHeight());
                    nameField.setError("", error);
                }
            }
        });


        TextView cancel = (TextView) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // setStateListAnimator exists only from API 21. Passing null clears any state-driven
        // animation the theme gives the two buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            save.setStateListAnimator(null);
            cancel.setStateListAnimator(null);
        }
    }
}
