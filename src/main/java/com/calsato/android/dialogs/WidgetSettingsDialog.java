/*
 * Shows the settings for the app widget whose id arrives as the "appWidgetId" extra: background
 * and list alpha, font and tag sizes, and two add-button options. Each control starts from
 * WidgetPrefs, and each user change is logged as a Firebase Analytics event. Nothing is stored
 * until Save writes all six values under that widget id and refreshes the widget. Cancel closes
 * without writing, though events for changes already made have been logged.
 */
package com.calsato.android.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.CompoundButtonCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.R;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.WidgetPrefs;

public class WidgetSettingsDialog extends AppCompatActivity {
    /**
     * Assigned in onCreate before any listener is attached, so every handler can log through it.
     */
    FirebaseAnalytics analytics;

    /**
     * The whole row is the click target. The checkbox is flipped by hand and its new value is
     * logged, e.g. an unchecked box becomes checked and logs value true.
     */
    private void onShowAddToggled(AppCompatCheckBox cb, View view) {
        boolean checked = !cb.isChecked();
        cb.setChecked(checked);
        Bundle params = new Bundle();
        params.putBoolean("value", checked);
        analytics.logEvent("widget_show_add_changed", params);
    }

    /**
     * Same row toggle as the show-add option, logged under its own event name.
     */
    private void onMoveAddToggled(AppCompatCheckBox cb, View view) {
        boolean checked = !cb.isChecked();
        cb.setChecked(checked);
        Bundle params = new Bundle();
        params.putBoolean("value", checked);
        analytics.logEvent("widget_move_add_changed", params);
    }

    /**
     * Reads every control at click time, so changes that are not saved are lost on cancel. finish
     * only schedules the close, so refreshWidget still runs and redraws the widget from the new
     * values.
     */
    private void saveSettings(int appWidgetId, AppCompatSeekBar widgetAlpha, AppCompatSeekBar listAlpha, AppCompatCheckBox showAdd, AppCompatCheckBox moveAdd, AppCompatSeekBar fontSize, AppCompatSeekBar tagSize, View view) {
        WidgetPrefs.setBackgroundAlpha(this, appWidgetId, widgetAlpha.getProgress());
        WidgetPrefs.setListAlpha(this, appWidgetId, listAlpha.getProgress());
        WidgetPrefs.setShowFab(this, appWidgetId, showAdd.isChecked());
        WidgetPrefs.setMoveAdd(this, appWidgetId, moveAdd.isChecked());
        WidgetPrefs.setFontSize(this, appWidgetId, fontSize.getProgress());
        WidgetPrefs.setTagSize(this, appWidgetId, tagSize.getProgress());

        finish();

        WidgetPrefs.refreshWidget(this, appWidgetId);
    }

    /**
     * Closes without writing to WidgetPrefs.
     */
    private void onCancelClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied after super.onCreate but before setContentView, so the inflated views still use
        // the dark style.
        if (AppPreferences.isDarkThemeActive(this)) {
            setTheme(R.style.AppTheme_UserDialog_Dark);
        }

        setContentView(R.layout.widget_settings_dialog);

        analytics = FirebaseAnalytics.getInstance(this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Falls back to -1 when the key is absent. Every WidgetPrefs read and write below is keyed
        // by this id.
        int appWidgetId = extras.getInt("appWidgetId", -1);

        AppCompatSeekBar seekWidgetAlpha = findViewById(R.id.seekAlphaWidget);
        // The stored progress is set before the listener is attached, so loading it logs no event.
        seekWidgetAlpha.setProgress(WidgetPrefs.getBackgroundAlpha(this, appWidgetId));
        seekWidgetAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Bundle params = new Bundle();
                params.putInt("value", i);
                analytics.logEvent("widget_background_alpha_changed", params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        int type = WidgetPrefs.getType(this, appWidgetId);

        AppCompatSeekBar seekListAlpha = findViewById(R.id.seekAlphaList);
        seekListAlpha.setProgress(WidgetPrefs.getListAlpha(this, appWidgetId));
        seekListAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Bundle params = new Bundle();
                params.putInt("value", i);
                analytics.logEvent("widget_list_alpha_changed", params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        LinearLayout layoutShowAdd = findViewById(R.id.layoutShowAddTask);
        AppCompatCheckBox cbShowAdd = findViewById(R.id.cbShowAddTask);
        layoutShowAdd.setOnClickListener(view -> onShowAddToggled(cbShowAdd, view));

        LinearLayout layoutMoveAdd = findViewById(R.id.layoutMoveAddTask);
        AppCompatCheckBox cbMoveAdd = findViewById(R.id.cbMoveAddTask);
        layoutMoveAdd.setOnClickListener(view -> onMoveAddToggled(cbMoveAdd, view));

        // Widgets of type 2 hide both add-button rows. Their checkboxes are still filled in and
        // saved.
        if (type == 2) {
            layoutShowAdd.setVisibility(View.GONE);
            layoutMoveAdd.setVisibility(View.GONE);
        }

        AppCompatSeekBar seekFontSize = findViewById(R.id.seekFontSize);
        // Same order as the alpha bars: set the stored value first, then listen.
        seekFontSize.setProgress(WidgetPrefs.getFontSize(this, appWidgetId));
        seekFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Bundle params = new Bundle();
                params.putInt("value", i);
                analytics.logEvent("widget_font_size_changed", params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        AppCompatSeekBar seekTagSize = findViewById(R.id.seekTagSize);
        seekTagSize.setProgress(WidgetPrefs.getTagSize(this, appWidgetId));
        seekTagSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Bundle params = new Bundle();
                params.putInt("value", i);
                analytics.logEvent("widget_tag_size_changed", params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Both checkboxes get the checked and unchecked tint colors from ColorUtils.
        CompoundButtonCompat.setButtonTintList(cbShowAdd, ColorUtils.createCheckedColorStates(this));
        CompoundButtonCompat.setButtonTintList(cbMoveAdd, ColorUtils.createCheckedColorStates(this));

        // Setting the state directly logs nothing, because the row listeners react only to taps.
        cbShowAdd.setChecked(WidgetPrefs.isShowFab(this, appWidgetId));
        cbMoveAdd.setChecked(WidgetPrefs.isMoveAddEnabled(this, appWidgetId));

        TextView btnSave = findViewById(R.id.btnSave);
        // The lambda captures every control, and saveSettings reads their state when Save is
        // tapped.
        btnSave.setOnClickListener(view -> saveSettings(appWidgetId, seekWidgetAlpha, seekListAlpha, cbShowAdd, cbMoveAdd, seekFontSize, seekTagSize, view));

        TextView btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this::onCancelClicked);

        // Clears press animations, such as elevation changes, from the two buttons.
        btnSave.setStateListAnimator(null);
        btnCancel.setStateListAnimator(null);
    }
}
