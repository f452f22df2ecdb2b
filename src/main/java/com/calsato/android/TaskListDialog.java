/*
 * Shows a dialog-styled screen for creating or editing a task list's title and colour. onCreate
 * loads the list named by the intent's task_list_id and seeds the colour pair from it, or from a
 * random palette entry when none is found, then wires Save, Cancel and the colour palette. Colour
 * picks arrive in d_, which animates the toolbar and updates the color and colorDark fields that
 * Save later writes. Saving an existing list also pushes its new colours to each sub task list
 * under it.
 */
package com.calsato.android;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.colorpicker.ColorPickerPalette;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;

import java.util.List;
import java.util.Random;

public class TaskListDialog extends android.support.v7.app.AppCompatActivity implements com.android.colorpicker.a_2 {

    private EditText nameField;
    /**
     * The current light colour, paired with colorDark below. Both start from the loaded list or a
     * random pair and are replaced in d_, and Save stores whatever they hold when it is pressed.
     */
    private int color;
    private int colorDark;
    private LinearLayout toolbar;
    /**
     * Held so the anonymous Save listener can pass the activity to SubTaskListRepo.
     */
    private Context context = this;
    private Intent intent;
    /**
     * Keeps its field default of 0 when the intent has no extras, and becomes -1 when extras exist
     * without the key.
     */
    private long taskListId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(AppHelper.isDarkTheme(this)){
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list_dialog);

        intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            taskListId = extras.getLong("task_list_id", -1L);
        }

        final TaskListRepo taskListRepo = new TaskListRepo(this);
        final TaskList taskList = taskListRepo.getByTaskListId(taskListId);

        final ColorPickerPalette palette = (ColorPickerPalette) findViewById(R.id.palette);
        palette.setOnColorSelectedListener(this);

        nameField = (EditText) findViewById(R.id.task_list_name);

        if(taskList != null){
            nameField.setText(taskList.getTitle());
            color = taskList.getColor();
            colorDark = taskList.getColorDark();
        } else{
            // Both arrays use the same random index so the light and dark colours stay paired;
            // this needs the dark array to be at least as long as the light one. With 8 light
            // colours, nextInt(8) gives 0 to 7, and a result of 3 takes the fourth entry of each
            // array.
            int[] taskListColours = getResources().getIntArray(R.array.task_list_colours);
            int[] taskListColorsDark = getResources().getIntArray(R.array.task_list_colours_dark);
            Random generator = new Random();
            int randomIndex = generator.nextInt(taskListColours.length);
            color = taskListColours[randomIndex];
            colorDark = taskListColorsDark[randomIndex];
        }

        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);

        TextView save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = nameField.getText().toString();
                if(!title.isEmpty()){
                    // taskList is the value loaded in onCreate, so this branch is fixed for the
                    // whole life of the screen.
                    if(taskList == null) {
                        TaskList taskList = new TaskList(title, color, colorDark);
                        taskListRepo.create(taskList);
                        intent.putExtra("task_list_id", taskList.getTaskListId());
                        // is_update tells the caller which branch ran. On update the incoming
                        // task_list_id extra is still on the reused intent, so no id is added
                        // there.
                        intent.putExtra("is_update", false);
                        setResult(Activity.RESULT_OK, intent);
                    } else{
                        taskList.setTitle(title);
                        taskList.setColor(color);
                        taskList.setColorDark(colorDark);
                        taskListRepo.update(taskList);

                        // Sub task lists keep their own copies of the colours, so each child of
                        // this list is rewritten with the new pair. Without this loop the children
                        // would keep the old colours.
                        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(context);
                        List<SubTaskList> subTaskLists = subTaskListRepo.getByParentTaskListId(taskList.getTaskListId());
                        for(SubTaskList subTaskList:subTaskLists){
                            subTaskList.setColor(color);
                            subTaskList.setColorDark(colorDark);
                            subTaskListRepo.update(subTaskList);
                        }

                        intent.putExtra("is_update", true);
                        setResult(Activity.RESULT_OK, intent);
                    }

                    finish();

                } else{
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

        // Marks the starting colour in the palette so the palette agrees with the toolbar.
        palette.setSelectedColor(color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            save.setStateListAnimator(null);
            cancel.setStateListAnimator(null);
        }
    }

    /**
     * Receives an int colour from the palette this activity registered with. It animates the
     * toolbar background from the old colour to the new one over 500 ms using ARGB interpolation.
     * The dark shade comes from AppHelper.getDarkColor rather than from the dark colour array.
     */
    @Override
    public void d_(int color) {
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), this.color, color);
        colorAnimation.setDuration(500); // milliseconds
        colorAnimation.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int animatedValue = (int) animator.getAnimatedValue();
                toolbar.setBackgroundColor(animatedValue);
            }
        });
        colorAnimation.start();

        // This is assigned only after ofObject has taken this.color as the start value. Assigning
        // it earlier would animate from the new colour to itself.
        this.color = color;
        this.colorDark = AppHelper.getDarkColor(this, color);
    }
}
