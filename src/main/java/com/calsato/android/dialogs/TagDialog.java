/*
 * Runs an activity that edits one tag's title, fill flag and color, or creates a tag when no
 * "tag_id" extra is given. onCreate loads the tag through TagRepo, fills the inputs and mColor,
 * and wires the buttons. The color picker then calls onColorSelection, which fades the background
 * and recolors the text from mColor. Saving writes through the same repo and returns the launching
 * intent with "is_update", plus the new "tag_id" for a new tag; Delete only returns a
 * "tag_deleted" flag.
 */
package com.calsato.android.dialogs;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.flask.colorpicker.ColorPickerView;
import com.calsato.android.R;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;

import app.colorpicker.ColorSelectionListener;

public class TagDialog extends AppCompatActivity implements ColorSelectionListener {

    /**
     * The intent that launched the dialog, reused as the result intent, so extras passed in (such
     * as "tag_id") go back to the caller.
     */
    private Intent mIntent;
    private final Context mContext = this;
    private String tagId;
    /**
     * True only when no stored tag was found; decides whether Delete is shown.
     */
    private boolean isNew = false;

    /**
     * Currently chosen color. Text contrast and the start of the next background fade are both
     * taken from it.
     */
    private int mColor;

    private LinearLayout mBackgroundLayout;
    private TextView mTitleLabel;
    private EditText mTitleInput;
    private SwitchCompat mFilledSwitch;

    /**
     * Chooses primary and hint colors for a dark or light background from mColor, so text stays
     * readable as the color changes. Each view is null-checked because the fields are only
     * assigned in onCreate.
     */
    private void applyTextColors() {
        boolean isDark = ColorUtils.isColorDark(mColor);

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

        if (mFilledSwitch != null) {
            mFilledSwitch.setTextColor(textColor);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the inflated views use the dark dialog
        // style.
        if (AppPreferences.isDarkThemeActive(this)) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_dialog);

        mIntent = getIntent();

        Bundle b = mIntent.getExtras();
        if (b != null) {
            // If there are no extras, or the key is missing, tagId stays null and the dialog
            // creates a new tag.
            tagId = b.getString("tag_id", null);
        }

        final TagRepo repo = new TagRepo(this);
        final Tag tag;
        if (tagId != null) {
            tag = repo.getByTagId(tagId);
        } else {
            tag = null;
        }

        ColorPickerView colorPickerView = findViewById(R.id.colorPicker);
        colorPickerView.addOnColorSelectedListener(this);
        mTitleLabel = findViewById(R.id.txtLabelTitle);
        mTitleInput = findViewById(R.id.txtTitle);
        mFilledSwitch = findViewById(R.id.swFilled);
        ImageView syncedImg = this.findViewById(R.id.imgSynced);
        if (tag != null) {
            mTitleInput.setText(tag.getTitle());
            mFilledSwitch.setChecked(tag.isFilled());
            mColor = tag.getColor();
            syncedImg.setVisibility(tag.isSynced() ? View.VISIBLE : View.GONE);
        } else {
            isNew = true;
            mFilledSwitch.setChecked(true);
            mColor = ColorUtils.pickRandomColor(this);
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

        // Must run after mColor is set, because the text colors are derived from it.
        applyTextColors();

        TextView btnSave = findViewById(R.id.btnSave);
        // The lambda captures tag and repo, so saveTag updates the instance loaded here, or
        // creates one when it is null.
        btnSave.setOnClickListener(v -> saveTag(tag, repo, v));

        TextView btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this::onCancelClicked);

        TextView btnDelete = findViewById(R.id.btnDelete);
        if (!isNew) {
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(this::onDeleteClicked);
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        // Clearing the state list animator removes any press animation, such as elevation changes,
        // that the theme gives these buttons.
        btnSave.setStateListAnimator(null);
        btnCancel.setStateListAnimator(null);
    }

    private void updateBackgroundColor(ValueAnimator animation) {
        int c = (int) animation.getAnimatedValue();
        mBackgroundLayout.setBackgroundColor(c);
    }

    /**
     * An empty title leaves the dialog open and puts an error icon with an empty message on the
     * field. Otherwise the tag is created or updated from the title, the switch and mColor,
     * RESULT_OK is set and the activity finishes.
     */
    private void saveTag(Tag tag, TagRepo repo, View view) {

        String title = mTitleInput.getText().toString();
        if (!title.isEmpty()) {
            if (tag == null) {
                // The new tag gets a fresh UUID from the repo, which is returned as "tag_id".
                Tag newTag = new Tag(repo.getUniqueUuid(), title, mFilledSwitch.isChecked(), mColor);
                repo.create(newTag, true);
                mIntent.putExtra("tag_id", newTag.getTagUuid());
                mIntent.putExtra("is_update", false);
                setResult(RESULT_OK, mIntent);
            } else {
                tag.setTitle(title);
                tag.setColor(mColor);
                tag.setFilled(mFilledSwitch.isChecked());
                repo.update(tag, true);
                // No "tag_id" is added here because the launching intent already carries it.
                mIntent.putExtra("is_update", true);
                setResult(RESULT_OK, mIntent);
            }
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
     * No setResult call, so the caller gets RESULT_CANCELED and nothing is saved.
     */
    private void onCancelClicked(View view) {
        finish();
    }

    /**
     * TagRepo is not touched here; the caller receives "tag_deleted" along with the tag id it
     * passed in.
     */
    private void onDeleteClicked(View view) {
        mIntent.putExtra("tag_deleted", true);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    public void onColorSelection(int color) {

        // The animator stores the old and new colors now, so assigning mColor right after start
        // does not change the 500 ms fade from the previous color.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), mColor, color);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(this::updateBackgroundColor);
        colorAnimation.start();
        mColor = color;

        // Text switches at once to suit the new color while the background is still fading.
        applyTextColors();
    }
}
