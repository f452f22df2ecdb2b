/*
 * Edits or creates a task list's title and color, and pairs the color with a darker shade from
 * ColorUtils.darkenColor. onCreate looks up the list by the "task_list_id" extra; a null lookup
 * means a new list with a random color. Each color pick goes through onColorSelection, which
 * updates mColor and mColorDark and recolors the text and the synced icon. Saving an existing list
 * also copies both colors onto every sub task list under it, then returns RESULT_OK with
 * "is_update".
 */
package com.calsato.android.dialogs;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.flask.colorpicker.ColorPickerView;
import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;

import java.util.List;

import app.colorpicker.ColorSelectionListener;

public class TaskListDialog extends AppCompatActivity implements ColorSelectionListener {

    private Intent mIntent;
    private final Context mContext = this;
    /**
     * Stays 0 when the intent has no extras and becomes -1 when the key is missing. In either
     * case, whether the lookup returns null decides between a new list and an existing one.
     */
    private long taskListId;

    private int mColor;
    /**
     * Darker shade paired with mColor. It keeps the stored value until a color is picked, and is
     * then recomputed from that color.
     */
    private int mColorDark;

    private LinearLayout mBackgroundLayout;
    private TextView mTitleLabel;
    private EditText mTitleInput;

    private ImageView mSyncedImg;

    /**
     * Besides the text colors, tints the synced icon white on dark colors and black on light ones.
     * SRC_ATOP paints only over the icon's opaque pixels, so its shape is kept.
     */
    private void applyColors() {
        boolean isDark = ColorUtils.isColorDark(mColor);

        int iconColor = isDark ? Color.WHITE : Color.BLACK;
        PorterDuffColorFilter iconFilter = new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

        if (mSyncedImg != null) {
            mSyncedImg.setColorFilter(iconFilter);
        }

        int textColor;
        int hintColor;

        if (isDark) {
            textColor = ContextCompat.getColor(this, R.color.shared_text_on_dark_primary);
            hintColor = ContextCompat.getColor(this, R.color.shared_text_on_dark_hint);
        } else {
            textColor = ContextCompat.getColor(this, R.color.shared_text_on_light_primary);
            hintColor = ContextCompat.getColor(this, R.color.shared_text_on_light_hint);
        }

        if (mTitleLabel != null) {
            mTitleLabel.setTextColor(textColor);
        }

        if (mTitleInput != null) {
            mTitleInput.setTextColor(textColor);
            mTitleInput.setHintTextColor(hintColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppPreferences.isDarkThemeActive(this)) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list_dialog);

        mIntent = getIntent();

        Bundle b = mIntent.getExtras();
        if (b != null) {
            taskListId = b.getLong("task_list_id", -1);
        }

        final TaskListRepo repo = new TaskListRepo(this);
        TaskList tl = repo.getByTaskListId(taskListId);

        ColorPickerView colorPickerView = findViewById(R.id.colorPicker);
        colorPickerView.addOnColorSelectedListener(this);
        mTitleLabel = findViewById(R.id.lblTaskListTitle);
        mTitleInput = findViewById(R.id.txtTaskListTitle);

        mSyncedImg = this.findViewById(R.id.imgSynced);

        TextView btnDelete = this.findViewById(R.id.btnDelete);
        if (tl != null) {
            mTitleInput.setText(tl.getTitle());
            mColor = tl.getColor();
            mColorDark = tl.getColorDark();

            // The icon is only ever made visible here; otherwise it keeps its visibility from the
            // layout.
            if (tl.isSynced()) {
                mSyncedImg.setVisibility(View.VISIBLE);
            }
            // The deleted-items list gets no Delete button.
            if (tl.isDeletedItemsList()) {
                btnDelete.setVisibility(View.GONE);
            }
        } else {
            // New list: nothing to delete, a random color with its darker shade, and the title
            // focused with the keyboard shown.
            btnDelete.setVisibility(View.GONE);
            mColor = ColorUtils.pickRandomColor(this);
            mColorDark = ColorUtils.darkenColor(mColor);
            mTitleInput.setFocusableInTouchMode(true);
            mTitleInput.requestFocus();

            Window w = getWindow();
            if (w != null) {
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        colorPickerView.setColor(mColor, false);

        mBackgroundLayout = findViewById(R.id.layoutDialog);
        mBackgroundLayout.setBackgroundColor(mColor);

        applyColors();

        TextView btnSave = findViewById(R.id.btnSave);
        // The lambda captures tl and repo, so saveList edits this same instance, or creates one
        // when tl is null.
        btnSave.setOnClickListener(v -> saveList(tl, repo, v));

        TextView btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this::onCancelClicked);
        // The listener is attached even when the button is hidden; a GONE view receives no clicks.
        btnDelete.setOnClickListener(this::onDeleteClicked);

        // Clears press animations, such as elevation changes, from all three buttons.
        btnSave.setStateListAnimator(null);
        btnCancel.setStateListAnimator(null);
        btnDelete.setStateListAnimator(null);
    }

    private void updateBackgroundColor(ValueAnimator animation) {
        int c = (int) animation.getAnimatedValue();
        mBackgroundLayout.setBackgroundColor(c);
    }

    /**
     * An empty title puts an error icon on the field and leaves the dialog open. Otherwise both
     * branches end in the same setResult and finish.
     */
    private void saveList(TaskList tl, TaskListRepo repo, View view) {

        String title = mTitleInput.getText().toString();
        if (!title.isEmpty()) {
            if (tl == null) {
                // The constructor takes only the title and color. The id put into the result is
                // read from newTl after repo.create.
                TaskList newTl = new TaskList(title, mColor);
                repo.create(newTl);
                mIntent.putExtra("task_list_id", newTl.getTaskListId());
                mIntent.putExtra("is_update", false);
            } else {
                tl.setTitle(title);
                tl.setColor(mColor);
                tl.setColorDark(mColorDark);
                repo.update(tl, true);

                SubTaskListRepo subRepo = new SubTaskListRepo(mContext);
                // Every sub task list under this parent gets the same color pair and is updated
                // one at a time, so its colors match the parent's after an edit.
                List<SubTaskList> subs = subRepo.getByParentTaskListId(tl.getTaskListId());
                for (SubTaskList sub : subs) {
                    sub.setColor(mColor);
                    sub.setColorDark(mColorDark);
                    subRepo.update(sub, true);
                }

                mIntent.putExtra("is_update", true);
            }
            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            Drawable alertIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_error_red_24dp);
            if (alertIcon != null) {
                alertIcon.setBounds(0, 0, alertIcon.getIntrinsicWidth(), alertIcon.getIntrinsicHeight());
                mTitleInput.setError("", alertIcon);

            }
        }
    }

    /**
     * No result is set, so the caller gets RESULT_CANCELED.
     */
    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * Only flags "task_list_deleted" on the returned intent, which still carries the id the caller
     * passed. The repos are not touched here.
     */
    private void onDeleteClicked(View view) {
        mIntent.putExtra("task_list_deleted", true);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    public void onColorSelection(int color) {

        // Fades from the old mColor to the picked color over 500 ms. Both end colors are fixed
        // when the animator is built, so reassigning mColor afterwards does not affect the fade.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mColor, color);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(this::updateBackgroundColor);
        colorAnimation.start();
        mColor = color;
        // Recomputed on every pick, so the color pair written on save always belongs together.
        mColorDark = ColorUtils.darkenColor(color);

        applyColors();
    }
}
