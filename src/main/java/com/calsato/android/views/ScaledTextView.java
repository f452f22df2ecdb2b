package com.calsato.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the detail rows (e.g. the "no tags" line of the task editor). Its callers use only
 * the TextView members.
 */
public class ScaledTextView extends AppCompatTextView {

    public ScaledTextView(Context context) {
        super(context);
    }

    public ScaledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
