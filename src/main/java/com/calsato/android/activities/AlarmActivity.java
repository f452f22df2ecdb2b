/*
 * Reads the task named by the intent and fills the screen with its title and notes. Both buttons
 * end the activity after their action, so the alarm is not left behind.
 */
package com.calsato.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calsato.android.R;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.SnoozeDialog;
import com.calsato.android.utils.NotificationHelper;

/**
 * The full-screen alarm of a task whose reminder type is alarm (NotificationHelper.showAlarm),
 * shown over the lock screen. It is opened with the "task_id" extra; Snooze opens the snooze
 * choice, Dismiss removes the alarm's notification.
 */
public class AlarmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 27 and up use the activity methods; older versions set the equivalent window flags
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_alarm);

        TaskRepo taskRepo = new TaskRepo(this);
        // A missing extra gives -1. When no task is found, the activity closes before any view is
        // filled or listener set.
        Task task = taskRepo.getById(getIntent().getIntExtra("task_id", -1));
        if (task == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.alarm_title)).setText(task.getTitle());
        ((TextView) findViewById(R.id.alarm_notes)).setText(task.getNotes());

        findViewById(R.id.alarm_snooze).setOnClickListener(v -> {
            Intent snooze = new Intent(this, SnoozeDialog.class);
            // The snooze screen gets the same task id, and this screen closes once it is opened.
            snooze.putExtra("task_id", task.getId());
            startActivity(snooze);
            finish();
        });
        findViewById(R.id.alarm_dismiss).setOnClickListener(v -> {
            NotificationHelper.cancelTask(this, task, taskRepo);
            finish();
        });
    }
}
