package com.calsato.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.calsato.android.R;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ImageUtils;

/**
 * Shows a task's attachment, handed over through AppPreferences large data by the task editor,
 * which also names the task ("task_id") and its list ("sub_task_list_id"). Rotate turns the image,
 * Done returns a turned image through large data with "attachment_modified", Delete returns
 * "attachment_deleted"; the result is the launching intent, so its task id goes back too. Back
 * leaves without a result.
 */
public class ImageActivity extends AppCompatActivity {

    private Bitmap image;
    private boolean modified = false;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);
        imageView = findViewById(R.id.image_view);
        image = ImageUtils.base64ToBitmap(AppPreferences.getLargeData(this));
        imageView.setImageBitmap(image);
        findViewById(R.id.image_rotate).setOnClickListener(this::onRotateClick);
        findViewById(R.id.image_delete).setOnClickListener(this::onDeleteClick);
        findViewById(R.id.image_done).setOnClickListener(this::onDoneClick);
    }

    private void onRotateClick(View view) {
        if (image != null) {
            image = ImageUtils.rotateBitmap(image, 90);
            imageView.setImageBitmap(image);
            modified = true;
        }
    }

    private void onDeleteClick(View view) {
        finishWith("attachment_deleted");
    }

    private void onDoneClick(View view) {
        if (modified) {
            AppPreferences.setLargeData(this, ImageUtils.bitmapToBase64(image));
            finishWith("attachment_modified");
        } else {
            finish();
        }
    }

    private void finishWith(String change) {
        Intent result = getIntent();
        result.putExtra(change, true);
        setResult(RESULT_OK, result);
        finish();
    }
}
