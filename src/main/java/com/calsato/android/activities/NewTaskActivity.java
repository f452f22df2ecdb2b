/*
 * Edits one task, new or existing. onCreate works out which sub task list the task belongs to,
 * from the intent extras, preferences or the first available list. It then loads or creates the
 * Task, wires every row's listener and paints the views through the update methods. Clicks and
 * dialog callbacks change the shared task and reminderCalendar fields, call markModified, and
 * refresh the views they affect. saveTask checks the title, writes the task and its sub tasks,
 * schedules reminders, refreshes widgets and returns ids in resultIntent, which is the launching
 * intent reused as the result. Back and home go through confirmExit, which either finishes or
 * offers to save or discard.
 */
package com.calsato.android.activities;

import app.dialogs.ColorPickerDialog;
import app.dialogs.ConfirmationDialog;
import app.dialogs.DurationChoiceDialog;
import app.dialogs.IntervalPickerDialogFragment;
import app.dialogs.ItemPickerDialog;
import app.dialogs.MessageDialog;
import app.dialogs.MultiChoiceDialogFragment;
import app.dialogs.OptionPickerDialog;
import app.dialogs.PriorityChoiceDialog;
import app.dialogs.RecurrenceChoiceDialog;
import dialogs.ReminderAdvanceDialog;
import app.dialogs.SubTaskListPickerDialogFragment;
import app.dialogs.TagFilterDialog;

import app.sync.SyncManager;

import android.animation.LayoutTransition;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.slider.strings.SliderStrings;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.DBMI.mviUrKUqRxds;
import com.calsato.android.R;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.dialogs.SubTaskDialog;
import com.calsato.android.dialogs.TagDialog;
import com.calsato.android.utils.AlarmScheduler;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.ImageUtils;
import com.calsato.android.utils.NotificationHelper;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;
import com.calsato.android.utils.WidgetPrefs;
import com.calsato.android.views.FixedTextInputEditText;
import com.calsato.android.views.ScaledTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import j3.WAL.aFpDDk;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.messages.MessageStrings;

import app.attrs.DragSwipeCallback;
import app.attrs.ViewHolderBinder;

import app.subtasks.SubTaskAdapter;

import billing.constants.StringConstants;

/**
 * Every picker dialog and the sub task adapter report back through the listener interfaces
 * implemented here, so each dialog's result arrives as one of the override methods further down
 * rather than through a separate callback object.
 */
public class NewTaskActivity extends AppCompatActivity
        implements AppBarLayout.OnOffsetChangedListener,
        RecurrenceChoiceDialog.RecurrenceListener,
        OptionPickerDialog.OnOptionPickedListener,
        ItemPickerDialog.OnItemPickedListener,
        SubTaskListPickerDialogFragment.SubTaskListPickedListener,
        IntervalPickerDialogFragment.IntervalPickerListener,
        MultiChoiceDialogFragment.MultiChoiceListener,
        DurationChoiceDialog.DurationListener,
        PriorityChoiceDialog.PriorityListener,
        ReminderAdvanceDialog.ReminderAdvanceListener,
        ViewHolderBinder,
        TagFilterDialog.TagFilterListener,
        SubTaskAdapter.OnSubTaskSelectedListener,
        ColorPickerDialog.OnColorDialogListener {

    /**
     * A plain reference to the activity, used as the Context where lambdas, anonymous classes and
     * preference helpers need one.
     */
    private final NewTaskActivity activityContext = this;

    private TextInputLayout titleLayout;
    private FixedTextInputEditText titleInput;
    private EditText notesInput;
    private TextView createdText;
    private LinearLayout notesLayout;
    private LinearLayout attachmentLayout;
    private LinearLayout subTaskLayout;
    private TextView listTitleText;
    private AppCompatImageView listColorIcon;
    private AppCompatCheckBox completedCheckBox;
    private TextView completedText;
    private AppCompatCheckBox dueDateCheckBox;
    private AppCompatCheckBox reminderEnabledCheckBox;
    private TextView reminderDateText;
    private TextView reminderTimeText;
    private LinearLayout reminderShareLayout;
    private ChipGroup tagChipGroup;
    private ScaledTextView noTagsText;
    private TextView priorityText;
    private AppCompatImageView priorityIcon;
    private RadioButton priorityHighRadio;
    private RadioButton priorityMediumRadio;
    private RadioButton priorityLowRadio;
    private RadioButton priorityNoneRadio;
    private AppCompatImageView highlightIcon;
    private FloatingActionButton saveButton;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private ImageView attachmentPreview;
    private ImageButton cameraButton;
    private ImageButton addAttachmentButton;

    /**
     * These launchers are registered in registerLaunchers, and each lambda forwards its result to
     * one on*Result method. The image picker uses the OpenDocument contract, so it takes a MIME
     * type array and returns a Uri.
     */
    private ActivityResultLauncher<String[]> pickImageLauncher;
    private ActivityResultLauncher<Intent> imageViewerLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;
    private ActivityResultLauncher<Intent> subTaskLauncher;
    private ActivityResultLauncher<Intent> subTaskEditLauncher;
    private ActivityResultLauncher<Intent> tagLauncher;

    /**
     * Fragment manager tags for the dialogs this activity shows. The completed, created and
     * reminder date pickers share DATE_PICKER_TAG, and the time pickers share TIME_PICKER_TAG, so
     * only one of each is expected on screen at a time.
     */
    private static final String DATE_PICKER_TAG = "datePickerDialog";
    private static final String TIME_PICKER_TAG = "timePickerDialog";
    private static final String RECURRENCE_DIALOG_TAG = "ReminderTypeDialog";
    private static final String REPEAT_FROM_DIALOG_TAG = "RepeatFromDialog";
    private static final String REPEAT_UNTIL_DIALOG_TAG = "RepeatUntilDialog";
    private static final String REPEAT_UNTIL_DATE_PICKER_TAG = "repeatUntilDatePickerDialog";
    private static final String SUB_TASK_LIST_CHOOSER_TAG = "SubTaskListChooserDialog";
    private static final String SIMPLE_TEXT_DIALOG_TAG = "SimpleTextDialog";
    private static final String ADVANCED_REPEAT_DIALOG_TAG = "AdvancedRepeatDialog";
    private static final String DAYS_OF_WEEK_DIALOG_TAG = "DaysOfWeekDialog";
    private static final String ADVANCED_REMINDER_DIALOG_TAG = "ReminderAdvanceDialog";
    private static final String ADVANCED_REMINDER_TYPE_DIALOG_TAG = "ReminderAdvanceTypeDialog";
    private static final String REMINDER_REPEAT_TYPE_DIALOG_TAG = "ReminderRepeatTypeDialog";
    private static final String HIGHLIGHT_COLOR_DIALOG_TAG = "HighlightColorDialog";
    private static final String TAG_CHOOSER_DIALOG_TAG = "TagChooserDialog";
    private static final String REMINDER_IN_THE_PAST_DIALOG_TAG = "ReminderInThePastDialog";
    private static final String REPEAT_WARNING_DIALOG_TAG = "RepeatWarningDialog";

    private AppCompatCheckBox reminderRepeatCheckBox;
    private AppCompatCheckBox repeatFromCheckBox;
    private AppCompatCheckBox repeatUntilCheckBox;
    private LinearLayout reminderAdvanceLayout;
    private TextView reminderAdvanceText;

    private LinearLayout createdLayout;
    private LinearLayout reminderTypeLayout;
    private LinearLayout reminderRepeatLayout;
    private LinearLayout repeatFromLayout;
    private LinearLayout repeatUntilLayout;

    private LinearLayout priorityLayout;
    private LinearLayout highlightLayout;
    private AppCompatCheckBox reminderAdvanceCheckBox;

    private TextView repeatFromText;
    private TextView repeatUntilText;
    private TextView reminderRepeatText;
    private TextView reminderTypeText;
    private TextView reminderTimeLabel;

    private SubTaskListRepo subTaskListRepo;
    private TaskRepo taskRepo;
    private SubTaskRepo subTaskRepo;
    private TagRepo tagRepo;

    /**
     * The same object as getIntent(). Extras such as task_moved, task_deleted, task_id and
     * sub_task_list_id are added to it and handed back through setResult, so the caller sees both
     * its original extras and these results.
     */
    private Intent resultIntent;

    /**
     * Null until onCreate finds a sub task list. Most handlers dereference it without a check, so
     * they rely on the views wired in onCreate existing only when the task does.
     */
    private Task task;
    private SubTaskList subTaskList;
    /**
     * Working copy of the due date and time that the pickers edit. updateReminderViews copies it
     * into the task with setReminder, so the task's reminder follows this calendar on every
     * refresh.
     */
    private Calendar reminderCalendar;
    /**
     * Set to true in onCreate when the task lookup returns nothing and a new Task is built. It
     * hides the calendar, share and delete menu items, makes saveTask call create instead of
     * update, and makes discarding delete any stored sub tasks.
     */
    private boolean isNewTask = false;
    /**
     * Both dates start as the same instance in onCreate. markModified assigns a new Date to
     * lastModifiedDate, so confirmExit only needs a reference comparison to tell whether any
     * tracked change happened.
     */
    private Date initialTimestamp;
    private Date lastModifiedDate;
    private SubTaskAdapter subTaskAdapter;
    private ItemTouchHelper itemTouchHelper;
    private Menu optionsMenu;
    private FirebaseAnalytics analytics;
    private DialogFragment currentDialog = null; // the open dialog - dismissed when the activity pauses
    /**
     * Read from the launched_from extra and left at -1 when it is absent. Values 1 and 2 make
     * saveTask and deleteTask sync. Value 2 also selects the widget's list and cancels alarms when
     * the reminder is off. Value 3 picks the default list in onCreate.
     */
    private int launchSource = -1;
    /**
     * True while the save button sits at the bottom edge of the app bar. animateFab uses it to
     * decide whether showing needs a move and whether hiding can skip the animation.
     */
    private boolean fabHidden = false;
    /**
     * Stays true until the window first gains focus and animateFab has placed the button. Until
     * then onOffsetChanged ignores app bar offsets, because the button's height is not known
     * before layout.
     */
    private boolean firstFocus = true;

    /**
     * Raw list of tag ids. onFilterSaved fills it, onTagSelectionResult appends the newly created
     * tag's id before reopening the chooser, and onFilterApplied and onFilterCleared reset it to
     * null.
     */
    private List pendingTags; // tags selected before creating a new tag - restored when returning to the tag chooser

    /**
     * Absolute path of the file the camera is asked to write into. captureImage sets it before
     * launching, and onCameraResult decodes the file and clears it once the image is attached.
     */
    private String pendingPhotoPath = null;

    /**
     * Set by applySubTaskList whenever a list is applied to the task. saveTask reads it to decide
     * whether the sub tasks must take on the sharing fields of a shared list.
     */
    private boolean subTaskListChanged = false;

    /**
     * The repository is created on first use, so handlers that run before or without onCreate's
     * setup still get one instance per activity.
     */
    private TaskRepo getTaskRepo() {
        if (taskRepo == null) taskRepo = new TaskRepo(this);
        return taskRepo;
    }

    /**
     * The preview and the two add buttons are mutually exclusive. A non-null bitmap shows only the
     * preview, and null brings back the pick and camera buttons. With null the preview keeps its
     * old bitmap but stays hidden.
     */
    private void updateAttachmentPreview(Bitmap bitmap) {
        if (bitmap != null) {
            attachmentPreview.setVisibility(View.VISIBLE);
            addAttachmentButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            attachmentPreview.setImageBitmap(bitmap);
        } else {
            attachmentPreview.setVisibility(View.GONE);
            addAttachmentButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onCreate before the attachment views are looked up, so the preview is not
     * touched here. It is shown later if the task reports an enabled attachment. Only
     * IO exceptions and OutOfMemoryError are caught.
     */
    private void handleSharedImage(Intent sharedIntent) {
        String tag = MessageStrings.appNewTaskActivityName;
        // The shared image arrives as a content Uri in EXTRA_STREAM. Without it nothing is
        // attached and the task is not marked modified.
        Uri imageUri = sharedIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            ContentResolver resolver = getContentResolver();
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream stream = resolver.openInputStream(imageUri)) {
                Bitmap originalBitmap = null;
                originalBitmap = BitmapFactory.decodeStream(stream);
                // Shared, picked and camera images all go through ImageUtils.scaleBitmap with the
                // same 800 argument before being stored on the task.
                Bitmap resizedBitmap = ImageUtils.scaleBitmap(originalBitmap, 800.0F, false);
                task.addImage(resizedBitmap);
                markModified();
            } catch (FileNotFoundException e) {
                Log.e(tag, mviUrKUqRxds.IqxKUVNaMCyFla, e);
            } catch (IOException e) {
                Log.e(tag, "IOException", e);
            } catch (OutOfMemoryError oom) {
                Log.e(tag, "OutOfMemoryError", oom);
                Toast.makeText(this, getString(R.string.image_too_large),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The subject becomes the title and the text becomes the notes, each only if present and only
     * when the task's list id is positive. The analytics event is logged even when nothing is
     * copied.
     */
    private void handleSharedText(Intent sharedIntent) {
        String sharedSubject = sharedIntent.getStringExtra(Intent.EXTRA_SUBJECT);
        String sharedText = sharedIntent.getStringExtra(StringConstants.extraTextKey);
        if (task.getSubTaskListId() > 0) {
            if (sharedSubject != null) {
                task.setTitle(sharedSubject);
                markModified();
            }
            if (sharedText != null) {
                task.setNotes(sharedText);
                markModified();
            }
        }
        analytics.logEvent("text_shared", null);
    }

    /**
     * Flips the highlight flag and repaints the icon. The chosen highlight color is kept, so
     * turning the highlight back on restores the previous color.
     */
    private void toggleHighlight(View view) {
        boolean newState = !task.isHighlight();
        task.setHighlight(newState);
        markModified();
        updateHighlightColor();
    }

    /**
     * Sharing needs the current list as well as the task, because Utils.shareTask is given both.
     * If the list lookup fails, nothing is shared and no event is logged.
     */
    private void shareTask() {
        if (task != null) {
            SubTaskList list = getCurrentSubTaskList();
            if (list != null) {
                Utils.shareTask(activityContext, list, task);
                analytics.logEvent("share_task", null);
            }
        }
    }

    /**
     * Typed text is not tracked by markModified, because the title watcher only clears the error.
     * So the title and notes fields are compared with the task's stored values. An unchanged task
     * finishes at once; anything else shows the save/discard dialog.
     */
    private void confirmExit() {
        boolean titleChanged = false;
        boolean notesChanged = false;
        if (task != null) {
            titleChanged = !getTitleText().equals(task.getTitle());
            notesChanged = !getNotesText().equals(task.getNotes());
        }
        // markModified() replaces the date object, so an unchanged reference means no edits
        if (initialTimestamp == lastModifiedDate && !titleChanged && !notesChanged) {
            finish();
        } else {
            showDiscardDialog();
        }
    }

    /**
     * Focuses the notes field, asks for the keyboard, and moves the cursor to the end of the
     * existing text so a tap on the row appends to the notes.
     */
    private void focusNotesField(View view) {
        notesInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(notesInput, InputMethodManager.SHOW_IMPLICIT);
        }
        notesInput.setSelection(notesInput.getText().length());
    }

    /**
     * The argument is an index into the task_priority_values resource, not the stored value.
     * setPriority(2) stores priorityValues[2]. The mapped value is what goes into analytics, and
     * updatePriorityViews then re-derives the label and radio state from it.
     */
    private void setPriority(int priority) {
        int[] priorityValues = getResources().getIntArray(R.array.task_priority_values);
        int mappedValue = priorityValues[priority];
        task.setUserPriority(mappedValue);
        markModified();
        Bundle bundle = new Bundle();
        bundle.putInt("value", mappedValue);
        analytics.logEvent("priority_changed", bundle);
        updatePriorityViews();
    }

    /**
     * Each level handler passes a fixed index to setPriority. The radios in onCreate decide which
     * index each one uses.
     */
    private void onPriorityLevel3Click(View view) {
        setPriority(3);
    }

    private void onPriorityLevel2Click(View view) {
        setPriority(2);
    }

    private void onPriorityLevel1Click(View view) {
        setPriority(1);
    }

    private void onPriorityLevel0Click(View view) {
        setPriority(0);
    }

    /**
     * Three outcomes: not highlighted uses the theme's default icon color, highlighted with a
     * stored color uses it, and highlighted with color 0 falls back to getListColor, so it follows
     * list changes.
     */
    private void updateHighlightColor() {
        int color;
        if (task.isHighlight()) {
            // task has a custom highlight - use it
            color = task.getHighlightColor();
            // a color of zero (0) follows the list color
            if (color == 0) {
                color = getListColor();
            }
        } else {
            // task is not highlighted - use the default attr
            color = Utils.resolveThemeAttrData(this, R.attr.iconDefaultColor);
        }
        highlightIcon.setColorFilter(color);
    }

    /**
     * Sets the checkbox and the task together. timestamp is false when the change comes from the
     * sub task adapter, so setAllComplete is not pushed back into the adapter. On completion the
     * repeating reminder may be advanced, and the task may move to the list's nominated list. The
     * reminder, completed label and list header are then refreshed.
     */
    private void setCompletedState(boolean completed, boolean timestamp) {
        task.setCompleted(completed);
        completedCheckBox.setChecked(completed);
        markModified();
        // only pass the state on to the sub tasks when requested by the caller
        if (subTaskAdapter != null && timestamp) {
            subTaskAdapter.setAllComplete(completed);
        }
        if (completed) {
            if (!AppPreferences.isAutoIncrementReminder(this)) {
                // When auto-increment is off, completing a repeating task advances it here. The
                // reminder calendar is reloaded from the result, so the next refresh shows the new
                // due date instead of overwriting it with the old calendar.
                task = AlarmScheduler.advanceRepeatingReminder(this, null, task);
                reminderCalendar = task.getReminderCalendar(false);
            }
        }
        // move the completed task to the nominated list if there is one
        SubTaskList nominatedList = getSubTaskListRepo().getBySubTaskListId(subTaskList.getNominatedSubTaskListId());
        if (completed && nominatedList != null) {
            task.setSubTaskListId(nominatedList.getSubTaskListId());
            subTaskList = nominatedList;
            applySubTaskList(subTaskList);
            // let the calling activity know the task was moved
            resultIntent.putExtra("task_moved", true);
        }
        updateCompletedLabel();
        updateReminderViews();
    }

    /**
     * The completed date text is shown only for complete tasks. Unchecking hides it without
     * clearing the stored completed date.
     */
    private void updateCompletedLabel() {
        if (task.isComplete()) {
            completedText.setVisibility(View.VISIBLE);
            completedText.setText(task.getCompletedDateString(this));
        } else {
            completedText.setVisibility(View.GONE);
        }
    }

    /**
     * Guarded because createdText is looked up late in onCreate, and date callbacks may in
     * principle arrive before it exists.
     */
    private void updateCreatedLabel() {
        if (createdText != null) createdText.setText(task.getCreatedString(this));
    }

    /**
     * Called near the end of onCreate on every path, including when no list was found. The
     * activity result API needs launchers registered before the activity reaches the started
     * state.
     */
    private void registerLaunchers() {
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                uri -> {
                    // null if the user cancelled the pick
                    handleImageUri(uri);
                }
        );
        imageViewerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onAttachmentResult(result);
                });
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onCameraResult(result);
                });
        subTaskLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onNewSubTaskResult(result);
                });
        subTaskEditLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onSubTaskEditResult(result);
                });
        tagLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onTagSelectionResult(result);
                }
        );
    }

    /**
     * Same pipeline as handleSharedImage, but it runs after the views exist, so the scaled bitmap
     * also goes into the preview. A null Uri, from a cancelled pick, changes nothing.
     */
    private void handleImageUri(Uri uri) {
        if (uri != null) {
            ContentResolver resolver = getContentResolver();
            try (InputStream stream = resolver.openInputStream(uri)) {
                Bitmap originalBitmap = null;
                originalBitmap = BitmapFactory.decodeStream(stream);
                Bitmap resizedBitmap = ImageUtils.scaleBitmap(originalBitmap, 800.0F, false);
                task.addImage(resizedBitmap);
                updateAttachmentPreview(resizedBitmap);
                markModified();
            } catch (FileNotFoundException e) {
                Log.e("appNewTaskActivity", "FileNotFoundException", e);
            } catch (IOException e) {
                Log.e("appNewTaskActivity", "IOException", e);
            } catch (OutOfMemoryError oom) {
                Log.e("appNewTaskActivity", "OutOfMemoryError", oom);
                Toast.makeText(this, getString(R.string.image_too_large),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * ImageActivity reports changes through booleans and echoes the task id. The id must be
     * positive and match the open task before anything is applied. A modified image comes back
     * through AppPreferences large data rather than the intent, is decoded from base64 and
     * replaces the preview.
     */
    private void onAttachmentResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            android.content.Intent data = result.getData();
            if (data == null) {
                return;
            }
            boolean deleted = data.getBooleanExtra("attachment_deleted", false);
            boolean modified = data.getBooleanExtra("attachment_modified", false);
            long returnedTaskId = data.getLongExtra("task_id", -1);
            if (deleted && returnedTaskId > 0 && returnedTaskId == task.getTaskId()) {
                task.setAttachmentData(null);
                task.setAttachmentEnabled(false);
                updateAttachmentPreview(null);
                markModified();
            } else if (modified && returnedTaskId > 0 && returnedTaskId == task.getTaskId()) {
                String base64String = AppPreferences.getLargeData(this);
                Bitmap bmp = ImageUtils.base64ToBitmap(base64String);
                task.addImage(bmp);
                updateAttachmentPreview(bmp);
                markModified();
            }
        }
    }

    /**
     * The camera writes into the file captureImage created, so the image is decoded from
     * pendingPhotoPath. The path is cleared only after the bitmap is attached. An out-of-memory
     * error shows a toast and leaves the path set.
     */
    private void onCameraResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            if (pendingPhotoPath != null) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(pendingPhotoPath);
                    Bitmap resizedBitmap = ImageUtils.scaleBitmap(bitmap, 800.0F, false);
                    task.addImage(resizedBitmap);
                    pendingPhotoPath = null;
                    updateAttachmentPreview(resizedBitmap);
                    markModified();
                } catch (OutOfMemoryError oom) {
                    Log.e("appNewTaskActivity", "OutOfMemoryError", oom);
                    Toast.makeText(this, getString(R.string.image_too_large),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * The sub task dialog stores the new sub task itself. Here the task is only marked modified
     * and the adapter reloads so the new row appears.
     */
    private void onNewSubTaskResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            analytics.logEvent("new_sub_task", null);
            markModified();
            if (subTaskAdapter != null) subTaskAdapter.requestReload();
        }
    }

    /**
     * Deletion is reported through sub_task_deleted and sub_task_id, and the sub task is then
     * removed through the repository here. Both deleted and updated results mark the task modified
     * and reload the adapter.
     */
    private void onSubTaskEditResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            android.content.Intent data = result.getData();
            if (data == null) {
                return;
            }
            markModified();
            if (data.getBooleanExtra("sub_task_deleted", false)) {
                analytics.logEvent("delete_sub_task", null);
                int subTaskId = data.getIntExtra("sub_task_id", -1);
                SubTask subTask = getSubTaskRepo().getById(subTaskId);
                if (subTask != null) getSubTaskRepo().delete(subTask, false);
            } else {
                analytics.logEvent("update_sub_task", null);
            }
            if (subTaskAdapter != null) subTaskAdapter.requestReload();
        }
    }

    /**
     * Returning from TagDialog with RESULT_OK reopens the tag chooser with the selection saved in
     * onFilterSaved. The new tag's id is added to that selection when TagDialog returns one, so
     * the new tag shows up already selected.
     */
    private void onTagSelectionResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            Intent data = result.getData();
            String returnedTagUuid = null;
            if (data != null) returnedTagUuid = data.getStringExtra("tag_id");
            if (returnedTagUuid != null) pendingTags.add(returnedTagUuid);
            analytics.logEvent("new_tag_task", null);
            currentDialog = TagFilterDialog.newInstance(task, pendingTags);
            currentDialog.show(getSupportFragmentManager(), TAG_CHOOSER_DIALOG_TAG);
        }
    }

    /**
     * Attached as the reminder time picker's dismiss listener, so the past-date check runs once
     * the time has been picked and the dialog has closed.
     */
    private void onReminderDialogDismissed(DialogInterface dialog) {
        warnIfReminderInPast();
    }

    /**
     * Runs from the show listener because AlertDialog buttons exist only once the dialog is shown.
     * All three buttons get the shared accent color, so every button used by showDiscardDialog
     * must be set.
     */
    private void onDialogShown(AlertDialog alertDialog, DialogInterface dialog) {
        int buttonColor = ContextCompat.getColor(activityContext, R.color.shared_accent);
        Button btn_positive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn_positive.setTextColor(buttonColor);
        Button btn_negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn_negative.setTextColor(buttonColor);
        Button btn_neutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        btn_neutral.setTextColor(buttonColor);
    }

    /**
     * All day clears the timed reminder. Turning all day off turns the reminder back on only if a
     * due date exists, so a task without a due date keeps its reminder off.
     */
    private void onReminderAllDayChanged(CompoundButton buttonView, boolean isChecked) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("value", isChecked);
        analytics.logEvent("reminder_all_day_changed", bundle);
        task.setReminderAllDay(isChecked);
        if (isChecked) {
            // all day tasks have no timed reminder
            task.setReminderEnabled(false);
        } else {
            // not all day - re-enable the reminder as long as a due date is set
            if (task.getDueDateEnabled()) {
                task.setReminderEnabled(true);
            }
        }
        markModified();
        updateReminderViews();
    }

    private void onCompletedDateClick(View view) {
        showCompletedDatePicker();
    }

    private void onCreatedDateClick(View view) {
        showCreatedDatePicker();
    }

    private void onReminderDateClick(View view) {
        showReminderDatePicker();
    }

    private void onReminderTimeClick(View view) {
        showReminderTimePicker();
    }

    /**
     * Enabling goes through the date picker, and onReminderDateSet sets the due date flag once a
     * day is chosen; cancelling the picker leaves it off. Disabling also turns off the reminder
     * and resets the advance type to 1.
     */
    private void onDueDateToggle(View view) {
        // use the date picker to set the due date on the task
        if (!task.getDueDateEnabled()) {
            showReminderDatePicker();
        } else {
            task.setDueDateEnabled(false);
            // remove the reminder as well
            task.setReminderEnabled(false);
            task.setReminderAdvanceType(1);
            markModified();
            updateReminderViews();
        }
    }

    /**
     * The output file is created first and its path saved, so onCameraResult knows where to read
     * the photo. If createImageFile returns null, the camera is not launched.
     */
    private void captureImage(View view) {
        android.content.Intent intent =
                new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = ImageUtils.createImageFile(this);
        if (photoFile != null) {
            pendingPhotoPath = photoFile.getAbsolutePath();
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                    Utils.getFileUri(this, photoFile));
            cameraLauncher.launch(intent);
        }
    }

    /**
     * The MIME filter limits the document picker to images, and the chosen Uri arrives in
     * handleImageUri.
     */
    private void pickImage(View view) {
        pickImageLauncher.launch(new String[]{"image/*"});
    }

    /**
     * Only runs when the task has an attachment. The image data travels through AppPreferences
     * large data rather than as an intent extra. The task id and list id go with the intent so
     * onAttachmentResult can check that the result belongs to this task.
     */
    private void openAttachment(View view) {
        if (task.getAttachmentEnabled()) {
            String imageData = task.getAttachmentData();
            AppPreferences.setLargeData(this, imageData);
            android.content.Intent intent = new android.content.Intent(this, ImageActivity.class);
            intent.putExtra("task_id", task.getTaskId());
            intent.putExtra("sub_task_list_id", task.getSubTaskListId());
            imageViewerLauncher.launch(intent);
        }
    }

    /**
     * A sub_task_id of -1 tells SubTaskDialog to create a new sub task. The sharing fields come
     * from the list held in subTaskList, so a sub task added to a shared list starts out shared.
     */
    private void openSubTaskDialog(View view) {
        Intent intent = new Intent(activityContext, SubTaskDialog.class);
        intent.putExtra("sub_task_list_id", task.getSubTaskListId());
        intent.putExtra("sub_task_id", -1); // NEW
        intent.putExtra("task_id", task.getTaskId());
        intent.putExtra("shared_user_uuids", subTaskList.getSharedUserUuidsRaw());
        intent.putExtra("shared", subTaskList.isShared());
        subTaskLauncher.launch(intent);
    }

    /**
     * The chosen list comes back through onSubTaskListPicked.
     */
    private void openSubTaskListChooser(View view) {
        currentDialog = SubTaskListPickerDialogFragment.newInstance(task);
        currentDialog.show(getSupportFragmentManager(), SUB_TASK_LIST_CHOOSER_TAG);
    }

    /**
     * The old state is read before toggling, so the next repeat is created only on a transition
     * from incomplete to complete, and only when the duplicate-on-complete preference is on.
     * Passing true lets the sub tasks follow the new state.
     */
    private void toggleCompleted(View view) {
        boolean wasComplete = task.isComplete();
        boolean isComplete = !wasComplete;
        setCompletedState(isComplete, true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("value", isComplete);
        analytics.logEvent("task_completed", bundle);
        if (AppPreferences.isDuplicateOnComplete(activityContext) && !wasComplete) {
            // create the next repeat of the task when it is being completed
            Utils.createNextRepeat(task, getTaskRepo(), getSubTaskRepo());
        }
    }

    /**
     * Opens the tag chooser with no pending selection, unlike onTagSelectionResult, which passes
     * pendingTags.
     */
    private void onReminderTagClick(View view) {
        currentDialog = TagFilterDialog.newInstance(task, null);
        currentDialog.show(getSupportFragmentManager(), TAG_CHOOSER_DIALOG_TAG);
    }

    /**
     * Reminder advance options need a due date. Without one a message dialog explains this. With
     * one, PriorityChoiceDialog lists the advance types and its choice arrives in
     * onPrioritySelected, not in a priority handler.
     */
    private void onReminderAdvanceClick(View view) {
        if (task.getDueDateEnabled()) {
            // show the reminder advance type options
            currentDialog = PriorityChoiceDialog.newInstance(task.getReminderAdvanceType());
            currentDialog.show(getSupportFragmentManager(), ADVANCED_REMINDER_TYPE_DIALOG_TAG);
        } else {
            // a due date is required to use the reminder options
            currentDialog = MessageDialog.newInstance(
                    getString(R.string.reminder_advance_warning_title),
                    getString(R.string.reminder_advance_warning_advice)
            );
            currentDialog.show(getSupportFragmentManager(), SIMPLE_TEXT_DIALOG_TAG);
        }
    }

    /**
     * The chosen index comes back through onRecurrenceSelected.
     */
    private void onReminderTypeClick(View view) {
        currentDialog = RecurrenceChoiceDialog.newInstance(task.getReminderType());
        currentDialog.show(getSupportFragmentManager(), RECURRENCE_DIALOG_TAG);
    }

    /**
     * The chosen index comes back through onDurationSelected, which may open a follow-up dialog
     * for types 5 and 6.
     */
    private void onReminderRepeatTypeClick(View view) {
        currentDialog = DurationChoiceDialog.newInstance(task.getReminderRepeatType());
        currentDialog.show(getSupportFragmentManager(), REMINDER_REPEAT_TYPE_DIALOG_TAG);
    }

    /**
     * The chosen index comes back through onOptionSelected.
     */
    private void onRepeatFromClick(View view) {
        currentDialog = OptionPickerDialog.newInstance(task.getRepeatFromType());
        currentDialog.show(getSupportFragmentManager(), REPEAT_FROM_DIALOG_TAG);
    }

    /**
     * The chosen index comes back through onItemSelected.
     */
    private void onRepeatUntilClick(View view) {
        currentDialog = ItemPickerDialog.newInstance(task.getRepeatUntilType());
        currentDialog.show(getSupportFragmentManager(), REPEAT_UNTIL_DIALOG_TAG);
    }

    /**
     * Tapping the repeat-until text opens the date picker only when the until type is 1, the
     * date-based type. Other types ignore the tap.
     */
    private void onRepeatUntilTypeClick(View view) {
        if (task.getRepeatUntilType() == 1) {
            showRepeatUntilDatePicker();
        }
    }

    /**
     * The result arrives in onColorSelected, or in onColorCleared when the list color is chosen.
     */
    private void onHighlightColorClick(View view) {
        currentDialog = ColorPickerDialog.newInstance(task.getHighlightColor());
        currentDialog.show(getSupportFragmentManager(), HIGHLIGHT_COLOR_DIALOG_TAG);
    }

    /**
     * The chip's view tag, as a string, is passed to task.removeTag. The chips are then rebuilt
     * from the task's remaining tags.
     */
    private void onTagChipClose(View view) {
        task.removeTag(view.getTag().toString());
        markModified();
        refreshTags(task);
    }

    /**
     * The lambda captures this calendar, so onCompletedDateSet changes the same instance. That
     * callback then opens the time picker, giving a date-then-time sequence. The accent color
     * follows the current list, or grey when the list lookup fails.
     */
    private void showCompletedDatePicker() {
        final Calendar calendar = task.getCompletedCalendar();

        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                (view, selectedYear, monthOfYear, dayOfMonth) ->
                        onCompletedDateSet(calendar, view, selectedYear, monthOfYear, dayOfMonth),
                year, month, day);
        dpd.vibrate(AppPreferences.isPickerFlagEnabled(activityContext));
        dpd.setOkText(getString(R.string.calendar_ok));
        dpd.setCancelText(getString(R.string.calendar_cancel));
        dpd.setThemeDark(AppPreferences.isDarkThemeActive(activityContext));
        SubTaskList list = getCurrentSubTaskList();
        if (list != null) {
            dpd.setAccentColor(list.getColor());
        } else {
            dpd.setAccentColor(ContextCompat.getColor(activityContext, R.color.shared_accent_grey));
        }
        dpd.setOkColor(ContextCompat.getColor(activityContext, R.color.shared_accent));
        dpd.setCancelColor(ContextCompat.getColor(activityContext, R.color.shared_accent));
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.show(getSupportFragmentManager(), DATE_PICKER_TAG);
    }

    /**
     * Fetches the completed calendar again and keeps its hour and minute as the starting values.
     * Seconds are disabled, and onCompletedTimeSet sets them to 0.
     */
    private void showCompletedTimePicker() {
        boolean is24h = true;
        if (DateFormat.is24HourFormat(this) == false) {
            is24h = false;
        }
        final Calendar calendar = task.getCompletedCalendar();

        TimePickerDialog timePicker = TimePickerDialog.newInstance(
                (view, hourOfDay, minute, second) ->
                        onCompletedTimeSet(calendar, view, hourOfDay, minute, second),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                is24h);
        timePicker.vibrate(AppPreferences.isPickerFlagEnabled(activityContext));
        timePicker.enableMinutes(true);
        timePicker.enableSeconds(false);
        timePicker.setOkText(getString(R.string.calendar_ok));
        timePicker.setThemeDark(AppPreferences.isDarkThemeActive(this));
        SubTaskList list = getCurrentSubTaskList();
        if (list != null) {
            timePicker.setAccentColor(list.getColor());
        } else {
            timePicker.setAccentColor(ContextCompat.getColor(activityContext, R.color.shared_accent_grey));
        }
        timePicker.setOkColor(ContextCompat.getColor(this, R.color.shared_accent));
        timePicker.setCancelColor(ContextCompat.getColor(this, R.color.shared_accent));
        timePicker.setVersion(TimePickerDialog.Version.VERSION_2);
        timePicker.show(getSupportFragmentManager(), TIME_PICKER_TAG);
    }

    /**
     * Starts from reminderCalendar rather than the task, so an unsaved date picked earlier is
     * where the picker opens. The choice goes to onReminderDateSet.
     */
    private void showReminderDatePicker() {
        DatePickerDialog dpd = DatePickerDialog.newInstance(this::onReminderDateSet,
                reminderCalendar.get(Calendar.YEAR),
                reminderCalendar.get(Calendar.MONTH),
                reminderCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.vibrate(AppPreferences.isPickerFlagEnabled(activityContext));
        dpd.setOkText(getString(R.string.calendar_ok));
        dpd.setCancelText(getString(R.string.calendar_cancel));
        dpd.setThemeDark(AppPreferences.isDarkThemeActive(activityContext));
        SubTaskList list = getCurrentSubTaskList();
        if (list != null) {
            dpd.setAccentColor(list.getColor());
        } else {
            dpd.setAccentColor(ContextCompat.getColor(activityContext, R.color.shared_accent_grey));
        }
        dpd.setOkColor(ContextCompat.getColor(activityContext, R.color.shared_accent));
        dpd.setCancelColor(ContextCompat.getColor(activityContext, R.color.shared_accent));
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.show(getSupportFragmentManager(), DATE_PICKER_TAG);
    }

    /**
     * Same date-then-time sequence as the completed picker, applied to the created date through
     * onCreatedDateSet and onCreatedTimeSet.
     */
    private void showCreatedDatePicker() {
        final Calendar calendar = task.getCreatedCalendar();

        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                (view, selectedYear, monthOfYear, dayOfMonth) ->
                        onCreatedDateSet(calendar, view, selectedYear, monthOfYear, dayOfMonth),
                year, month, day);
        dpd.vibrate(AppPreferences.isPickerFlagEnabled(activityContext));
        dpd.setOkText(getString(R.string.calendar_ok));
        dpd.setCancelText(getString(R.string.calendar_cancel));
        dpd.setThemeDark(AppPreferences.isDarkThemeActive(activityContext));
        SubTaskList list = getCurrentSubTaskList();
        if (list != null) {
            dpd.setAccentColor(list.getColor());
        } else {
            dpd.setAccentColor(ContextCompat.getColor(activityContext, R.color.shared_accent_grey));
        }
        dpd.setOkColor(ContextCompat.getColor(activityContext, R.color.shared_accent));
        dpd.setCancelColor(ContextCompat.getColor(activityContext, R.color.shared_accent));
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.show(getSupportFragmentManager(), DATE_PICKER_TAG);
    }

    /**
     * The is24h flag follows the device's 12/24 hour setting, so the picker matches the system
     * clock format.
     */
    private void showCreatedTimePicker() {
        boolean is24h = true;
        if (DateFormat.is24HourFormat(this) == false) {
            is24h = false;
        }
        final Calendar calendar = task.getCreatedCalendar();

        TimePickerDialog timePicker = TimePickerDialog.newInstance(
                (view, hourOfDay, minute, second) ->
                        onCreatedTimeSet(calendar, view, hourOfDay, minute, second),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                is24h);
        timePicker.vibrate(AppPreferences.isPickerFlagEnabled(activityContext));
        timePicker.enableMinutes(true);
        timePicker.enableSeconds(false);
        timePicker.setOkText(getString(R.string.calendar_ok));
        timePicker.setThemeDark(AppPreferences.isDarkThemeActive(this));
        SubTaskList list = getCurrentSubTaskList();
        if (list != null) {
            timePicker.setAccentColor(list.getColor());
        } else {
            timePicker.setAccentColor(ContextCompat.getColor(activityContext, R.color.shared_accent_grey));
        }
        timePicker.setOkColor(ContextCompat.getColor(this, R.color.shared_accent));
        timePicker.setCancelColor(ContextCompat.getColor(this, R.color.shared_accent));
        timePicker.setVersion(TimePickerDialog.Version.VERSION_2);
        timePicker.show(getSupportFragmentManager(), TIME_PICKER_TAG);
    }

    /**
     * This is the only picker with a dismiss listener, so the past-reminder warning applies only
     * to the reminder time. The time comes back through onReminderTimeSet.
     */
    private void showReminderTimePicker() {
        boolean is24h = DateFormat.is24HourFormat(this);

        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this::onReminderTimeSet,
                reminderCalendar.get(Calendar.HOUR_OF_DAY),
                reminderCalendar.get(Calendar.MINUTE),
                is24h);
        tpd.setOnDismissListener(this::onReminderDialogDismissed);
        tpd.vibrate(AppPreferences.isPickerFlagEnabled(activityContext));
        tpd.enableMinutes(true);
        tpd.enableSeconds(false);
        tpd.setOkText(getString(R.string.calendar_ok));
        tpd.setThemeDark(AppPreferences.isDarkThemeActive(this));
        SubTaskList list = getCurrentSubTaskList();
        if (list != null) {
            tpd.setAccentColor(list.getColor());
        } else {
            tpd.setAccentColor(ContextCompat.getColor(activityContext, R.color.shared_accent_grey));
        }
        tpd.setOkColor(ContextCompat.getColor(this, R.color.shared_accent));
        tpd.setCancelColor(ContextCompat.getColor(this, R.color.shared_accent));
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.show(getSupportFragmentManager(), TIME_PICKER_TAG);
    }

    /**
     * The single place that makes the reminder section match task and reminderCalendar. Row
     * visibility, the stored reminder, checkboxes, labels and red past-date coloring are all
     * derived here. Every handler that changes due date, reminder, advance or repeat settings
     * calls it afterwards.
     */
    private void updateReminderViews() {
        int timeVisibility = View.VISIBLE;
        // show or hide the reminder rows
        if (task.isReminderAllDay()) {
            reminderAdvanceLayout.setVisibility(View.GONE);
            reminderTypeLayout.setVisibility(View.GONE);
            reminderRepeatLayout.setVisibility(View.GONE);
            repeatFromLayout.setVisibility(View.GONE);
            repeatUntilLayout.setVisibility(View.GONE);
        } else {
            reminderAdvanceLayout.setVisibility(View.VISIBLE);
            if (task.getDueDateEnabled() && task.isReminderEnabled() && task.getReminderAdvanceType() != 0) {
                reminderTypeLayout.setVisibility(View.VISIBLE);
                reminderRepeatLayout.setVisibility(View.VISIBLE);
            } else {
                reminderTypeLayout.setVisibility(View.GONE);
                reminderRepeatLayout.setVisibility(View.GONE);
            }
            if (task.getDueDateEnabled() && task.isReminderEnabled() && task.taskRepeats()) {
                repeatFromLayout.setVisibility(View.VISIBLE);
                repeatUntilLayout.setVisibility(View.VISIBLE);
            } else {
                repeatFromLayout.setVisibility(View.GONE);
                repeatUntilLayout.setVisibility(View.GONE);
            }
        }

        // sync the task with the latest entered values
        task.setReminder(reminderCalendar);

        dueDateCheckBox.setChecked(task.getDueDateEnabled());

        reminderAdvanceCheckBox.setChecked(task.getDueDateEnabled() && task.getReminderAdvanceType() != 0);

        // reminder advance label
        if (task.getReminderAdvanceType() != 2) {
            String[] demoArray = getResources().getStringArray(
                    R.array.reminder_advance_types);
            reminderAdvanceText.setText(demoArray[task.getReminderAdvanceType()]);
            int gray = Utils.resolveThemeAttrData(activityContext, R.attr.textDefaultColor);
            reminderAdvanceText.setTextColor(gray);
        } else {
            Date date = TaskDates.getAdvancedReminderDate(task);
            boolean includeTime = !task.isReminderAllDay();
            reminderAdvanceText.setText(TaskDates.formatDateWithYear(activityContext, date, includeTime));
            // if it's in the past - make it red
            int color;
            if (date.before(new Date())) {
                color = ContextCompat.getColor(activityContext, R.color.shared_text_red);
            } else {
                color = Utils.resolveThemeAttrData(activityContext, R.attr.textDefaultColor);
            }
            reminderAdvanceText.setTextColor(color);
        }

        reminderEnabledCheckBox.setChecked(task.isReminderEnabled());

        // The repeat, repeat-from and repeat-until checkboxes all show the single taskRepeats
        // flag.
        boolean repeating = task.taskRepeats();
        reminderRepeatCheckBox.setChecked(repeating);

        repeatFromCheckBox.setChecked(repeating);

        repeatUntilCheckBox.setChecked(repeating);

        int dark = Utils.resolveThemeAttrData(this, R.attr.textDefaultColor);

        // For all-day tasks the due date is compared with the start of today, so a task due today
        // is not red until tomorrow, while a timed task due at an earlier hour today is red
        // already. Without a due date the time row is hidden and the date reads as not set.
        if (task.getDueDateEnabled()) {
            Date nowDate = new Date();
            // all day tasks are only overdue before the start of today
            if (task.isReminderAllDay()) {
                nowDate = TaskDates.getTodayStart();
            }
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowDate);
            // red if the due date is in the past
            if (reminderCalendar.before(nowCalendar)) {
                dark = ContextCompat.getColor(this, R.color.shared_text_red);
            }
            reminderDateText.setText(TaskDates.formatDateLabel(this, task.getReminderDate()));
            reminderTimeText.setText(TaskDates.formatTime(this, task.getReminderDate()));
        } else {
            reminderDateText.setText(R.string.due_date_not_set);
            timeVisibility = View.GONE;
        }

        // repeat label
        reminderRepeatText.setText(TaskDates.formatRepeatLabel(activityContext, task));

        reminderDateText.setTextColor(dark);
        reminderTimeText.setTextColor(dark);

        // hide the due time when all day is on
        int visibility = View.GONE;
        // The time label and text are visible only when the task is not all day and a due date
        // exists.
        if (!task.isReminderAllDay()) {
            visibility = timeVisibility;
        }
        reminderTimeLabel.setVisibility(visibility);
        reminderTimeText.setVisibility(visibility);
    }

    /**
     * The repeat-from type is used as a direct index into reminder_repeat_from_types.
     */
    private void updateRepeatFromLabel() {
        String[] demoArray = getResources().getStringArray(
                R.array.reminder_repeat_from_types);
        repeatFromText.setText(demoArray[task.getRepeatFromType()]);
    }

    /**
     * Type 0 takes its label from the array. Type 1 shows the until date, red once it has passed,
     * and leaves the text unchanged when no date is stored. Any other type keeps the previous text
     * but still resets the color.
     */
    private void updateRepeatUntilLabel() {
        int dark = Utils.resolveThemeAttrData(this, R.attr.textDefaultColor);
        switch (task.getRepeatUntilType()) {
            case 0:
                String[] demoArray = getResources().getStringArray(
                        R.array.reminder_repeat_until_types);
                repeatUntilText.setText(demoArray[task.getRepeatUntilType()]);
                break;
            case 1:
                if (task.getRepeatUntil() != null) {
                    Date date = task.getRepeatUntil();
                    if (date.before(new Date())) {
                        dark = ContextCompat.getColor(this, R.color.shared_text_red);
                    }
                    repeatUntilText.setText(TaskDates.formatDateLabel(this, task.getRepeatUntil()));
                }
                break;
        }
        repeatUntilText.setTextColor(dark);
    }

    /**
     * Starts from the task's repeat-until calendar and reports through onRepeatUntilDateSet under
     * its own fragment tag.
     */
    private void showRepeatUntilDatePicker() {
        final Calendar calendar = task.getRepeatUntilCalendar();

        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog dpd = DatePickerDialog.newInstance(this::onRepeatUntilDateSet, year, month, day);
        dpd.vibrate(AppPreferences.isPickerFlagEnabled(activityContext));
        dpd.setOkText(getString(R.string.calendar_ok));
        dpd.setCancelText(getString(R.string.calendar_cancel));
        dpd.setThemeDark(AppPreferences.isDarkThemeActive(activityContext));
        SubTaskList list = getCurrentSubTaskList();
        if (list != null) {
            dpd.setAccentColor(list.getColor());
        } else {
            dpd.setAccentColor(ContextCompat.getColor(activityContext, R.color.shared_accent_grey));
        }
        dpd.setOkColor(ContextCompat.getColor(activityContext, R.color.shared_accent));
        dpd.setCancelColor(ContextCompat.getColor(activityContext, R.color.shared_accent));
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        dpd.show(getSupportFragmentManager(), REPEAT_UNTIL_DATE_PICKER_TAG);
    }

    /**
     * The reminder type is used as a direct index into reminder_recurrence_types.
     */
    private void updateReminderTypeLabel() {
        String[] demoArray = getResources().getStringArray(
                R.array.reminder_recurrence_types);
        reminderTypeText.setText(demoArray[task.getReminderType()]);
    }

    /**
     * The label and icon color use the index returned by Utils.findPriorityIndex. The radios use
     * the raw stored value: 1 low, 2 medium, 3 high, and any other value checks the none radio.
     */
    private void updatePriorityViews() {
        // update the label text
        String[] priorityLabels = getResources().getStringArray(R.array.task_priority_txt);
        int priorityIndex = Utils.findPriorityIndex(this, task.userPriority());
        priorityText.setText(priorityLabels[priorityIndex]);
        int[] priorityColors = getResources().getIntArray(R.array.list_priority_colors);
        priorityIcon.setColorFilter(priorityColors[priorityIndex]);
        // update the radio widgets
        switch (task.userPriority()) {
            case 1:
                priorityLowRadio.setChecked(true);
                break;
            case 2:
                priorityMediumRadio.setChecked(true);
                break;
            case 3:
                priorityHighRadio.setChecked(true);
                break;
            default:
                priorityNoneRadio.setChecked(true);
        }
    }

    /**
     * Returns an empty string rather than null when the view or its text is missing, so callers
     * can use equals and isEmpty directly.
     */
    private String getTitleText() {
        String value = "";
        if (titleInput != null) {
            Editable cs = titleInput.getText();
            if (cs != null) value = cs.toString();
        }
        return value;
    }

    /**
     * Picks light or dark text and hint colors by whether the list color is dark, so the title
     * stays readable on the colored header. The ColorStateList gives enabled labels the text color
     * and disabled ones the hint color.
     */
    private void applyThemeColors() {
        boolean darkList = ColorUtils.isColorDark(getListColor());

        // title input text
        int textRef = darkList ? R.color.shared_text_on_dark_primary : R.color.shared_text_on_light_primary;
        int textColor = ContextCompat.getColor(this, textRef);
        int hintRef = darkList ? R.color.shared_text_on_dark_hint : R.color.shared_text_on_light_hint;
        int hintColor = ContextCompat.getColor(this, hintRef);
        if (titleInput != null) {
            titleInput.setTextColor(textColor);
            titleInput.setHintTextColor(hintColor);
        }
        if (collapsingToolbar != null) {
            collapsingToolbar.setCollapsedTitleTextColor(textColor);
        }

        // title input label
        int enabled = textColor;
        int disabled = hintColor;
        ColorStateList textColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}, //enabled
                        new int[]{-android.R.attr.state_enabled}, //disabled
                },
                new int[]{
                        enabled,
                        disabled
                }
        );
        if (titleLayout != null) {
            titleLayout.setDefaultHintTextColor(textColorStateList);
            // error hint text color
            titleLayout.setErrorTextColor(textColorStateList);
        }
    }

    /**
     * Looks the list up again from the task's list id on every call, so it follows moves made
     * through setSubTaskListId. It returns null when there is no task or the id matches no list.
     */
    private SubTaskList getCurrentSubTaskList() {
        SubTaskList currentSubTaskList = null;
        if (task != null) {
            currentSubTaskList = getSubTaskListRepo().getBySubTaskListId(
                    task.getSubTaskListId());
        }
        return currentSubTaskList;
    }

    /**
     * Falls back to the shared grey accent when the current list cannot be found.
     */
    private int getListColor() {
        int color;
        SubTaskList currentSubTaskList = getCurrentSubTaskList();
        if (currentSubTaskList == null) {
            color = ContextCompat.getColor(this,
                    R.color.shared_accent_grey);
        } else {
            color = currentSubTaskList.getColor();
        }
        return color;
    }

    private TagRepo getTagRepo() {
        if (tagRepo == null) tagRepo = new TagRepo(this);
        return tagRepo;
    }

    private SubTaskRepo getSubTaskRepo() {
        if (subTaskRepo == null) subTaskRepo = new SubTaskRepo(this);
        return subTaskRepo;
    }

    /**
     * Showing moves the button to displayHeight - buttonHeight - bottomMargin, but only if it was
     * hidden. For example 2000 - 168 - 48 gives y = 1784. Hiding puts its middle on the app bar's
     * bottom edge. translationY stays -1 when no move is needed, and any negative target is
     * skipped.
     */
    private void animateFab(boolean visible, boolean animated) {
        if (saveButton != null) {
            float translationY = -1; // negative leaves the button where it is
            int buttonHeight = saveButton.getHeight();
            if (visible) {
                if (fabHidden) {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int displayHeight = dm.heightPixels;
                    float bottomMargin = getResources().getDimension(R.dimen.fab_bottom_margin);
                    translationY = displayHeight - buttonHeight - bottomMargin;
                }
                fabHidden = false;
            } else {
                int halfHeight = buttonHeight / 2;
                // slide to the bottom of the app bar layout
                translationY = appBarLayout.getBottom() - halfHeight;
                // A second hide while already hidden jumps without animating, so repeated offset
                // callbacks do not restart the animation.
                if (fabHidden) {
                    animated = false;
                }
                fabHidden = true;
            }
            if (translationY >= 0) {
                if (animated) {
                    ViewCompat
                            .animate(saveButton)
                            .y(translationY)
                            .start();
                } else {
                    saveButton.setY(translationY);
                }
            }
        }
    }

    /**
     * Warns only when the reminder is enabled and reminderCalendar is earlier than the current
     * moment. The ConfirmationDialog is kept in currentDialog so onPause can dismiss it.
     */
    private void warnIfReminderInPast() {
        if (task.isReminderEnabled()) {
            Calendar selectedCal = reminderCalendar;
            Date selectedDate = selectedCal.getTime();
            if (selectedDate.before(new Date())) {
                currentDialog = new ConfirmationDialog();
                currentDialog.show(getSupportFragmentManager(), REMINDER_IN_THE_PAST_DIALOG_TAG);
                analytics.logEvent("reminder_in_the_past_displayed", null);
            }
        }
    }

    /**
     * All three conditions must hold: repeat type 3, an enabled reminder, and a day of month above
     * 28. A reminder on the 30th with type 3 shows the warning; one on the 28th does not.
     */
    private void showRepeatWarningIfNeeded() {
        if (task.getReminderRepeatType() == 3 &&
                reminderCalendar.get(Calendar.DAY_OF_MONTH) > 28 &&
                task.isReminderEnabled()) {
            currentDialog = MessageDialog.newInstance(
                    getString(R.string.repeat_long_warning_title),
                    getString(R.string.repeat_long_warning_advice)
            );
            currentDialog.show(getSupportFragmentManager(), REPEAT_WARNING_DIALOG_TAG);
            analytics.logEvent("repeat_warning_displayed", null);
        }
    }

    /**
     * The click listener is attached only for lists that are not shared. Shared lists hide the row.
     */
    private void updateShareRow(SubTaskList currentlySelectedList) {
        // Non-shared lists show the row only when the tags detail preference is on. The click
        // listener is set again on each call.
        if (currentlySelectedList != null && currentlySelectedList.isShared()) {
            // shared lists don't use tags
            reminderShareLayout.setVisibility(View.GONE);
        } else {
            reminderShareLayout.setVisibility(AppPreferences.isDetailsTags(this) ? View.VISIBLE : View.GONE);
            reminderShareLayout.setOnClickListener(
                    this::onReminderTagClick);
        }
    }

    /**
     * Only hides rows, never shows them, and runs once in onCreate, so changing a preference takes
     * effect the next time the activity opens.
     */
    private void hideUnavailableRows() {
        if (!AppPreferences.isDetailsNotes(this)) {
            notesLayout.setVisibility(View.GONE);
        }
        if (!AppPreferences.isDetailsAttachment(this)) {
            attachmentLayout.setVisibility(View.GONE);
        }
        if (!AppPreferences.isDetailsSubTasks(this)) {
            subTaskLayout.setVisibility(View.GONE);
        }
        if (!AppPreferences.isDetailsTags(this)) {
            reminderShareLayout.setVisibility(View.GONE);
        }
        if (!AppPreferences.isDetailsPriority(this)) {
            priorityLayout.setVisibility(View.GONE);
        }
        if (!AppPreferences.isDetailsHighlight(this)) {
            highlightLayout.setVisibility(View.GONE);
        }
        if (!AppPreferences.isDetailsCreated(this)) {
            createdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The chips follow the tag sort preference.
     */
    private void refreshTags(Task aTask) {
        // fetch the tag objects for the task's tag ids and show them as chips
        showTagChips(getTagRepo().getTagsFromIDs(aTask.getTags(), AppPreferences.getTagSortOrder(this)));
    }

    /**
     * Removes all existing chips before adding new ones, so calling it repeatedly does not
     * duplicate them. Null chips are skipped, but the empty-state switch follows the tag list
     * size, not the number of chips added.
     */
    private void showTagChips(List<Tag> tags) {
        tagChipGroup.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (Tag tag : tags) {
            Chip chip = Tag.getChip(tag, inflater, tagChipGroup, null);
            if (chip != null) {
                chip.setChipIconVisible(false);
                chip.setCloseIconVisible(true);
                chip.setOnCloseIconClickListener(this::onTagChipClose);
                tagChipGroup.addView(chip);
            }
        }
        if (!tags.isEmpty()) {
            tagChipGroup.setVisibility(View.VISIBLE);
            noTagsText.setVisibility(View.GONE);
        } else {
            tagChipGroup.setVisibility(View.GONE);
            noTagsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created lazily like the other repositories. onCreate reaches it before most fields are set.
     */
    private SubTaskListRepo getSubTaskListRepo() {
        if (subTaskListRepo == null) {
            subTaskListRepo = new SubTaskListRepo(this);
        }
        return subTaskListRepo;
    }

    /**
     * Like getTitleText, never returns null.
     */
    private String getNotesText() {
        String value = "";
        if (notesInput != null) {
            Editable cs = notesInput.getText();
            if (cs != null) value = cs.toString();
        }
        return value;
    }

    /**
     * An empty title sets the field error and returns false, leaving the activity open. Otherwise
     * it copies title and notes, creates or updates the task, saves sub task order, spreads
     * sharing to sub tasks after a move to a shared list, sets the result, schedules reminders,
     * refreshes widgets and clears notifications. For launch sources 1 and 2 it then syncs.
     */
    private boolean saveTask() {
        // ensure a title exists - show error if not
        String title = getTitleText();
        if (title.isEmpty()) {
            titleLayout.setError(getString(R.string.title_required));
            return false;
        }
        task.setTitle(title);
        task.setNotes(getNotesText());
        SubTaskList currentSubTaskList = getCurrentSubTaskList();
        // Sharing fields are copied from the list only at creation. Existing tasks got them when
        // applySubTaskList ran.
        if (isNewTask) {
            if (currentSubTaskList != null) {
                task.setSharedUserUuidsRaw(currentSubTaskList.getSharedUserUuidsRaw());
                task.setShared(currentSubTaskList.isShared());
            }
            getTaskRepo().create(task, false, true);
        } else {
            getTaskRepo().update(task, true);
        }
        // save the sub tasks attached to this task
        subTaskAdapter.savePriorities();
        // if the task was moved to a shared list - share all of its sub tasks too
        if (subTaskListChanged && currentSubTaskList != null && currentSubTaskList.isShared()) {
            List<SubTask> subTasks = getSubTaskRepo().getAllByTask(task);
            for (SubTask subTask : subTasks) {
                subTask.setShared(true);
                subTask.setSharedUserUuidsRaw(currentSubTaskList.getSharedUserUuidsRaw());
            }
            getSubTaskRepo().updateBulk(subTasks, true, true);
        }
        // The result carries the saved task's id and final list id, so the caller can find the
        // task even after it has moved.
        resultIntent.putExtra("task_id", task.getId());
        resultIntent.putExtra("sub_task_list_id", task.getSubTaskListId());
        setResult(RESULT_OK, resultIntent);
        // reschedule any reminders
        AlarmScheduler.scheduleTaskReminder(this, task, true);
        WidgetPrefs.updateAllWidgets(this);
        NotificationHelper.cancelTask(activityContext, task, getTaskRepo());
        // when launched from a widget - cancel the alarm if the reminder was disabled
        if (launchSource == 2 && task != null && !task.isReminderEnabled()) {
            AlarmScheduler.cancelTaskAlarms(this, task);
        }
        // sync to the cloud
        if (launchSource == 2 || launchSource == 1) {
            SyncManager driveMediator = new SyncManager(activityContext, null, false);
            driveMediator.sync(false, false, true, false);
        }
        return true;
    }

    /**
     * Repository work, alarm and notification cancelling and sync happen only for launch sources 1
     * and 2. For other sources only the task_deleted flag is returned for the caller to act on. A
     * task already in the deleted items list is removed; any other is marked deleted.
     */
    private void deleteTask() {
        analytics.logEvent("delete_task", null);
        if (launchSource == 1 || launchSource == 2) {
            if (task != null) {
                AlarmScheduler.cancelTaskAlarms(this, task);
                NotificationHelper.cancelTask(this, task, getTaskRepo());
                // items already in the deleted items list are deleted - others are moved there
                if (Utils.isDeletedItemsListId(task.getSubTaskListId())) {
                    getTaskRepo().delete(task, false);
                } else {
                    getTaskRepo().setDeleted(task);
                }
            }
            WidgetPrefs.updateAllWidgets(this);

            SyncManager driveMediator = new SyncManager(activityContext, null, false);
            driveMediator.sync(false, false, true, false);
        }
        resultIntent.putExtra("task_deleted", true);
        setResult(RESULT_OK, resultIntent);
    }

    /**
     * Copies the typed title and notes onto the task without saving, so the calendar event shows
     * what is on screen. Nothing starts when Utils.createCalendarIntent returns null.
     */
    private void addToCalendar() {
        analytics.logEvent("add_to_calendar", null);
        // copy the current title and notes onto the task
        task.setTitle(getTitleText());
        task.setNotes(getNotesText());
        Intent calendarIntent = Utils.createCalendarIntent(task);
        if (calendarIntent != null && activityContext != null) {
            activityContext.startActivity(calendarIntent);
        }
    }

    /**
     * monthOfYear is zero-based, matching Calendar.MONTH, so it is set without adjustment. The
     * time picker opens next so the hour can be set on the same calendar.
     */
    private void onCompletedDateSet(Calendar originalCalendar, DatePickerDialog view,
                                    int year, int monthOfYear, int dayOfMonth) {
        originalCalendar.set(Calendar.YEAR, year);
        originalCalendar.set(Calendar.MONTH, monthOfYear);
        originalCalendar.set(Calendar.DATE, dayOfMonth);
        task.setCompleted(originalCalendar);
        markModified();
        analytics.logEvent("completed_date_set", null);
        updateCompletedLabel();
        showCompletedTimePicker();
    }

    /**
     * The seconds are cleared, so a completed time always ends on a whole minute.
     */
    private void onCompletedTimeSet(Calendar originalCalendar, TimePickerDialog view,
                                    int hourOfDay, int minute, int second) {
        originalCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        originalCalendar.set(Calendar.MINUTE, minute);
        originalCalendar.set(Calendar.SECOND, 0);
        task.setCompleted(originalCalendar);
        markModified();
        analytics.logEvent("completed_time_set", null);
        updateCompletedLabel();
    }

    /**
     * Mirrors onCompletedDateSet for the created date and chains to the created time picker.
     */
    private void onCreatedDateSet(Calendar originalCalendar, DatePickerDialog view,
                                  int year, int monthOfYear, int dayOfMonth) {
        originalCalendar.set(Calendar.YEAR, year);
        originalCalendar.set(Calendar.MONTH, monthOfYear);
        originalCalendar.set(Calendar.DATE, dayOfMonth);
        task.setCreated(originalCalendar);
        markModified();
        analytics.logEvent("created_date_set", null);
        updateCreatedLabel();
        showCreatedTimePicker();
    }

    /**
     * As with the completed time, the seconds are set to 0 and the label is redrawn.
     */
    private void onCreatedTimeSet(Calendar originalCalendar, TimePickerDialog view,
                                  int hourOfDay, int minute, int second) {
        originalCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        originalCalendar.set(Calendar.MINUTE, minute);
        originalCalendar.set(Calendar.SECOND, 0);
        task.setCreated(originalCalendar);
        markModified();
        analytics.logEvent("created_time_set", null);
        updateCreatedLabel();
    }

    /**
     * Picking a day turns the due date on, and turns the reminder on unless the task is all day.
     * For timed tasks the time picker follows. For all-day tasks the flow ends here, so the
     * past-reminder check tied to the time picker's dismissal does not run.
     */
    private void onReminderDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        reminderCalendar.set(Calendar.YEAR, year);
        reminderCalendar.set(Calendar.MONTH, monthOfYear);
        reminderCalendar.set(Calendar.DATE, dayOfMonth);
        task.setReminder(reminderCalendar);
        task.setDueDateEnabled(true);
        // only enable the reminder if this is not an all day task
        if (!task.isReminderAllDay()) {
            task.setReminderEnabled(true);
        }
        markModified();
        updateReminderViews();
        analytics.logEvent("reminder_date_set", null);
        // if not all day - follow up with the time picker
        if (!task.isReminderAllDay()) {
            showReminderTimePicker();
        }
    }

    /**
     * The seconds are forced to 0, and the picker's second value is ignored. The past-reminder
     * check runs from this picker's dismiss listener.
     */
    private void onReminderTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        reminderCalendar.set(Calendar.MINUTE, minute);
        reminderCalendar.set(Calendar.SECOND, 0);
        task.setReminder(reminderCalendar);
        // Choosing a time alone also enables the due date, though the time picker is normally
        // reached from the date picker.
        task.setDueDateEnabled(true);
        markModified();
        analytics.logEvent("reminder_time_set", null);
        updateReminderViews();
        // Runs after the refresh so the check uses the new day of month.
        showRepeatWarningIfNeeded();
    }

    /**
     * Starts from the current moment and replaces only year, month and day, so the stored until
     * date keeps the present time of day.
     */
    private void onRepeatUntilDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, monthOfYear);
        selectedDate.set(Calendar.DATE, dayOfMonth);
        task.setRepeatUntil(selectedDate);
        markModified();
        analytics.logEvent("repeat_until_date_set", null);
        updateRepeatUntilLabel();
    }

    /**
     * The stored index is used directly as the reminder type and later as the array index in
     * updateReminderTypeLabel.
     */
    @Override
    public void onRecurrenceSelected(int selectedIndex) {
        task.setReminderType(selectedIndex);
        markModified();
        Bundle bundle = new Bundle();
        bundle.putInt("value", selectedIndex);
        analytics.logEvent("reminder_type_changed", bundle);
        updateReminderTypeLabel();
    }

    /**
     * Stores the chosen repeat-from index, which updateRepeatFromLabel reads back as an array
     * index.
     */
    @Override
    public void onOptionSelected(int selectedIndex) {
        task.setRepeatFromType(selectedIndex);
        markModified();
        Bundle bundle = new Bundle();
        bundle.putInt("value", selectedIndex);
        analytics.logEvent("repeat_from_type_changed", bundle);
        updateRepeatFromLabel();
    }

    /**
     * Choosing index 1 opens the date picker before the label refresh, so the label shows the
     * existing until date, if any, until onRepeatUntilDateSet runs.
     */
    @Override
    public void onItemSelected(int selectedIndex) {
        task.setRepeatUntilType(selectedIndex);
        markModified();
        Bundle bundle = new Bundle();
        bundle.putInt("value", selectedIndex);
        analytics.logEvent("repeat_until_type_changed", bundle);
        if (selectedIndex == 1) {
            showRepeatUntilDatePicker();
        }
        updateRepeatUntilLabel();
    }

    /**
     * Moving an existing task gives it the repository's next priority and flags the move in the
     * result. A new task only changes list. applySubTaskList then recolors the screen and copies
     * sharing settings.
     */
    @Override
    public void onSubTaskListPicked(SubTaskList subTaskList, int selectedIndex) {
        if (!isNewTask) {
            analytics.logEvent("task_moved", null);
            int newPriority = getTaskRepo().getNextPriority();
            task.setPriority(newPriority);
            resultIntent.putExtra("task_moved", true);
        }
        task.setSubTaskListId(subTaskList.getSubTaskListId());
        markModified();
        applySubTaskList(subTaskList);
    }

    /**
     * Picking a color also turns the highlight on, so the user need not tap the highlight row
     * first.
     */
    @Override
    public void onColorSelected(int color) {
        analytics.logEvent("highlight_color_selected", null);
        task.setHighlight(true);
        task.setHighlightColor(color);
        markModified();
        updateHighlightColor();
    }

    /**
     * Icons are white on dark list colors and black otherwise. ImageButton children of the
     * toolbar, such as the navigation icon, are tinted directly. The three menu icons are tinted
     * only once onCreateOptionsMenu has stored the menu.
     */
    private void tintToolbarIcons() {
        int iconColor = ColorUtils.isColorDark(getListColor())
                ? Color.WHITE
                : Color.BLACK;
        PorterDuffColorFilter colorFilter =
                new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        // overflow / navigation icons
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof ImageButton) {
                    ImageButton btn = (ImageButton) v;
                    Drawable d = btn.getDrawable();
                    d.setColorFilter(colorFilter);
                }
            }
        }
        // options menu (calendar, share, delete)
        tintMenuIcon(R.id.menu_event, colorFilter);
        tintMenuIcon(R.id.menu_share, colorFilter);
        tintMenuIcon(R.id.action_delete, colorFilter);
    }

    /**
     * Does nothing before onCreateOptionsMenu has run, because optionsMenu is still null then.
     */
    private void tintMenuIcon(int itemId, ColorFilter colorFilter) {
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(itemId);
            Drawable d = item.getIcon();
            if (d != null) {
                d.setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Recolors the action bar, status bar, header and list icon, and sets the task's list id. A
     * shared list also copies its sharing fields onto the task and clears the task's tags. The
     * share row, toolbar icons and text colors are then redone for the new color.
     * setCompletedState calls this as well when moving a completed task, so that move also counts
     * as a list change.
     */
    private void applySubTaskList(SubTaskList subTaskList) {
        if (subTaskList != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(
                        new ColorDrawable(subTaskList.getColor()));
            }
            getWindow().setStatusBarColor(subTaskList.getColorDark());
            listTitleText.setText(subTaskList.getTitle());
            task.setSubTaskListId(subTaskList.getSubTaskListId());
            collapsingToolbar.setBackgroundColor(subTaskList.getColor());
            collapsingToolbar.setContentScrimColor(subTaskList.getColor());
            listColorIcon.setColorFilter(subTaskList.getColor());
            if (subTaskList.isShared()) {
                task.setShared(true);
                task.setSharedUserUuidsRaw(subTaskList.getSharedUserUuidsRaw());
                // shared tasks can't keep tags
                task.setTags(new ArrayList<>());
            }
            updateShareRow(subTaskList);
            tintToolbarIcons();
            applyThemeColors();
            // mark the list as having been changed
            subTaskListChanged = true;
        }
    }

    /**
     * Finishes only when saveTask succeeds, so a missing title keeps the screen open with the
     * error showing.
     */
    private void onSaveClick(View view) {
        if (saveTask()) {
            finish();
        }
    }

    /**
     * Positive runs onDiscardConfirmed, negative runs onExitConfirmed, and neutral only closes the
     * dialog, leaving the editor open.
     */
    private void showDiscardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(R.string.confirm_cancel);
        builder.setMessage(getString(R.string.confirm_discard));
        builder.setPositiveButton(R.string.button_save, this::onDiscardConfirmed);
        builder.setNegativeButton(R.string.discard, this::onExitConfirmed);
        builder.setNeutralButton(R.string.dismiss, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> onDialogShown(alertDialog, dialog));
        alertDialog.show();
    }

    /**
     * Runs saveTask and finishes only on success. An empty title leaves the activity open with the
     * field error set.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        boolean isSaved = saveTask();
        if (isSaved) {
            finish();
        }
    }

    /**
     * A new task is never written when exiting this way, but sub tasks added through SubTaskDialog
     * are already stored under its id. They are deleted here before finishing.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        if (isNewTask) {
            deleteAllSubTasks();
        }
        finish();
    }

    /**
     * Always assigns a fresh Date instance, which the identity check in confirmExit relies on.
     */
    private void markModified() {
        lastModifiedDate = new Date();
    }

    /**
     * Loads every stored sub task of the task and deletes them in one bulk call.
     */
    private void deleteAllSubTasks() {
        if (task != null) {
            List<SubTask> subTasks = getSubTaskRepo().getAllByTask(task);
            if (subTasks != null) {
                getSubTaskRepo().deleteBulk(subTasks, true);
            }
        }
    }

    /**
     * Receives the reminder advance type chosen in the dialog opened by onReminderAdvanceClick.
     * Type 0 disables the reminder and type 1 enables it. Type 2 also enables it and opens
     * ReminderAdvanceDialog with the current interval, advance value and reminder time in
     * milliseconds. The result of that dialog comes back through onReminderAdvanceSet.
     */
    @Override
    public void onPrioritySelected(int selectedIndex) {
        task.setReminderAdvanceType(selectedIndex);
        markModified();
        getResources().getStringArray(R.array.reminder_advance_types);
        Bundle bundle = new Bundle();
        bundle.putInt("value", selectedIndex);
        analytics.logEvent("reminder_advance_changed", bundle);
        switch (selectedIndex) {
            case 0:
                task.setReminderEnabled(false);
                break;
            case 1:
                task.setReminderEnabled(true);
                break;
            case 2:
                // ask for the interval and duration
                task.setReminderEnabled(true);
                currentDialog = ReminderAdvanceDialog.newInstance(task.getReminderAdvanceInterval(), task.getReminderAdvance(), task.getReminderDate().getTime());
                currentDialog.show(getSupportFragmentManager(), ADVANCED_REMINDER_DIALOG_TAG);
        }
        updateReminderViews();
    }

    /**
     * Stores the interval and amount from ReminderAdvanceDialog. updateReminderViews then
     * recomputes the type 2 label through TaskDates.getAdvancedReminderDate.
     */
    @Override
    public void onReminderAdvanceSet(int interval, int duration) {
        task.setReminderAdvanceInterval(interval);
        task.setReminderAdvance(duration);
        markModified();
        updateReminderViews();
    }

    /**
     * The boolean returned by setDaysOfWeek decides the outcome. True sets repeat type 5. False
     * shows advice on choosing days and sets repeat type 0.
     */
    @Override
    public void onSelectionChanged(boolean[] selectedDays) {
        if (task.setDaysOfWeek(selectedDays) == true) {
            // days have been selected - repeat on those days of the week
            task.setReminderRepeatType(5);
            markModified();
        } else {
            // tell the user how to make the repeat work
            currentDialog = MessageDialog.newInstance(
                    getString(R.string.custom_repeat_title),
                    getString(R.string.custom_repeat_advice)
            );
            currentDialog.show(getSupportFragmentManager(), SIMPLE_TEXT_DIALOG_TAG);
            task.setReminderRepeatType(0);
        }
        updateReminderViews();
    }

    /**
     * Sets repeat type 6 together with the chosen interval and advanced value, which the repeat
     * label then reflects.
     */
    @Override
    public void onIntervalAndValueSet(int interval, int weekOfAdvancedValue) {
        task.setInterval(interval);
        task.setReminderRepeatType(6);
        task.setAdvancedRepeatType(weekOfAdvancedValue);
        markModified();
        updateReminderViews();
    }

    /**
     * Types 5 and 6 only open follow-up dialogs, and the repeat type is set in onSelectionChanged
     * or onIntervalAndValueSet. Any other index is stored as the repeat type with the interval
     * reset to 1, so a weekly repeat picked after an every-3 interval repeats every week.
     */
    @Override
    public void onDurationSelected(int selectedIndex) {
        getResources().getStringArray(R.array.reminder_repeat_types);
        Bundle bundle = new Bundle();
        bundle.putInt("value", selectedIndex);
        analytics.logEvent("repeat_reminder_changed", bundle);
        switch (selectedIndex) {
            case 5:
                // show the days of the week dialog
                currentDialog = MultiChoiceDialogFragment.newInstance(task.getDaysOfWeekRaw());
                currentDialog.show(getSupportFragmentManager(), DAYS_OF_WEEK_DIALOG_TAG);
                break;
            case 6:
                // show the interval dialog
                currentDialog = IntervalPickerDialogFragment.newInstance(task.getInterval(), task.getAdvancedRepeatType());
                currentDialog.show(getSupportFragmentManager(), ADVANCED_REPEAT_DIALOG_TAG);
                break;
            default:
                task.setReminderRepeatType(selectedIndex);
                task.setInterval(1);
                markModified();
                updateReminderViews();
                // warn if the monthly repeat day doesn't exist in every month
                showRepeatWarningIfNeeded();
        }
    }

    /**
     * Dropping pendingTags means a later return from TagDialog reopens the chooser without the
     * earlier selection.
     */
    @Override
    public void onFilterCleared() {
        pendingTags = null;
    }

    /**
     * Stores the tags' ids on the task and builds chips straight from the returned Tag objects, so
     * they show in the order the dialog returned them.
     */
    @Override
    public void onFilterApplied(List<Tag> tags) {
        pendingTags = null;
        Bundle bundle = new Bundle();
        bundle.putInt("value", tags.size());
        analytics.logEvent("tag_selection_updated", bundle);
        // save the changes to the task
        List<String> tagIds = new ArrayList<>();
        for (Tag t : tags) {
            tagIds.add(t.getTagUuid());
        }
        task.setTags(tagIds);
        markModified();
        // update the UI
        showTagChips(tags);
    }

    /**
     * Keeps the current selection so it can be restored after TagDialog returns. With 3 or more
     * stored tags and no valid licence, a limit message is shown instead of opening TagDialog.
     */
    @Override
    public void onFilterSaved(List<String> selectedTags) {
        analytics.logEvent("add_tag_task", null);
        pendingTags = selectedTags;
        int count = getTagRepo().getAllCount();
        if (count >= 3 && !Utils.isLicenseOk(this)) {
            // tag limit reached without a licence
            currentDialog = MessageDialog.newInstance(
                    getString(R.string.maximum_allowed_tags_title),
                    getString(R.string.maximum_allowed_tags_advice));
            currentDialog.show(getSupportFragmentManager(), SIMPLE_TEXT_DIALOG_TAG);
        } else {
            Intent intent = new Intent(activityContext, TagDialog.class);
            tagLauncher.launch(intent);
        }
    }

    /**
     * A highlight color of 0 tells updateHighlightColor to use the list color, so the highlight
     * follows later list changes.
     */
    @Override
    public void onColorCleared() {
        analytics.logEvent("highlight_list_color_selected", null);
        task.setHighlight(true);
        task.setHighlightColor(0);
        markModified();
        updateHighlightColor();
    }

    /**
     * Sharing fields come from the task rather than the list, and they are skipped when task is
     * null. The edit result comes back through onSubTaskEditResult.
     */
    @Override
    public void onSubTaskSelected(SubTask subTask) {
        Intent intent = new Intent(activityContext, SubTaskDialog.class);
        intent.putExtra("sub_task_id", subTask.getId());
        if (task != null) {
            intent.putExtra("sub_task_list_id", task.getSubTaskListId());
            String sharedUserUuids = task.getSharedUserUuidsRaw();
            intent.putExtra(StringConstants.sharedUserUuidsKey, sharedUserUuids);
            intent.putExtra("shared", task.isShared());
        }
        subTaskEditLauncher.launch(intent);
    }

    /**
     * The adapter calls this to start a drag on a row. itemTouchHelper is created in onCreate next
     * to the adapter, so this only works after onCreate's setup.
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    /**
     * Only the most recently shown dialog is kept in currentDialog, so that is the one dismissed.
     * The keyboard is hidden using the focused view's window token.
     */
    @Override
    public void onPause() {
        super.onPause();
        // dismiss any open dialog so it doesn't leak the window
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // hide the soft input
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The button's height is known only after layout, so its first placement at the app bar edge
     * waits for window focus and happens without animation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // position the fab the first time the window gets focus
        if (hasFocus && firstFocus) {
            animateFab(false, false);
            firstFocus = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls come before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout. Values other than 1 and
        // 2 keep the manifest theme.
        int theme = AppPreferences.getTheme(this);
        switch (theme) {
            case 1:
                setTheme(R.style.dark_theme_light);
                break;
            case 2:
                setTheme(R.style.dark_theme);
                break;
        }
        setContentView(R.layout.task_new_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // show the back button
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(Utils.getThemedDrawable(this, R.drawable.icon_back));
        }

        analytics = FirebaseAnalytics.getInstance(this);

        // app bar
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        // disable dragging of the app bar
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // A fresh Behavior whose drag callback refuses every drag, so the app bar moves only when
        // content scrolls, not when dragged directly.
        params.setBehavior(new AppBarLayout.Behavior());
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout layout) {
                    return false;
                }
            });
        }

        resultIntent = getIntent();
        // fetch the extras from the intent
        String shortcut = null;
        long passedInSubTaskListId = -1;
        int passedInTaskId = -1;
        int passedInWidgetId = -1;
        Date selectedDate = null;

        // Every extra has a default of -1 or null, so a launch without extras picks a list from
        // preferences and creates a new task.
        if (resultIntent != null) {
            Bundle bundle = resultIntent.getExtras();
            if (bundle != null) {
                passedInTaskId = bundle.getInt("task_id", -1);
                passedInSubTaskListId = bundle.getLong("sub_task_list_id", -1);
                shortcut = bundle.getString("shortcut");
                launchSource = bundle.getInt("launched_from", -1);
                passedInWidgetId = bundle.getInt("appWidgetId", -1);
                // a date selected before creating the task
                selectedDate = (Date) bundle.getSerializable("selected_date");
            }
        }
        subTaskList = null;
        // With no list id passed, the source picks the candidate: the widget's list for 2, the
        // default list for 1 or 3, and the default list or the currently selected list otherwise.
        // A filtered list is never accepted at this step.
        if (passedInSubTaskListId < 0) {
            // no sub task list was passed in - choose one by launch source
            if (launchSource == 2) {
                // launched from a widget - use the widget's list
                SubTaskList forcedSubTaskList = getSubTaskListRepo().getBySubTaskListId(WidgetPrefs.getSubListId(activityContext, passedInWidgetId));
                if (forcedSubTaskList != null && !forcedSubTaskList.isFilteredList()) {
                    subTaskList = forcedSubTaskList;
                }
            } else if (launchSource == 1 || launchSource == 3) {
                SubTaskList defaultSubTaskList = getSubTaskListRepo().getBySubTaskListId(AppPreferences.getDefaultList(activityContext));
                if (defaultSubTaskList != null && !defaultSubTaskList.isFilteredList()) {
                    subTaskList = defaultSubTaskList;
                }
            } else {
                if (shortcut != null && shortcut.equals("add_task")) {
                    SubTaskList defaultSubTaskList = getSubTaskListRepo().getBySubTaskListId(AppPreferences.getDefaultList(activityContext));
                    if (defaultSubTaskList != null && !defaultSubTaskList.isFilteredList()) {
                        subTaskList = defaultSubTaskList;
                    }
                } else {
                    // otherwise fall back to the currently selected sub task list
                    SubTaskList currentSubTaskList = getSubTaskListRepo().getBySubTaskListId(AppPreferences.getCurrentSubListId(activityContext));
                    if (currentSubTaskList != null && !currentSubTaskList.isFilteredList()) {
                        subTaskList = currentSubTaskList;
                    }
                }
            }
            // When no candidate fits, the first list from the repository is used. With none at all
            // a toast is shown and finish is called, but onCreate keeps running with subTaskList
            // null, so the whole view setup block below is skipped.
            if (subTaskList == null) {
                // pick the first available list
                List<SubTaskList> subTaskLists = getSubTaskListRepo().getAllByPriorityButFilteredOrShared();
                if (!subTaskLists.isEmpty()) {
                    subTaskList = subTaskLists.get(0);
                } else {
                    // there are no lists to add a task to
                    Toast.makeText(this, R.string.task_list_required, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
        // a filtered list can't hold tasks - redirect to the first sub task list of the first
        // task list; the updated id is also returned to the calling activity
        SubTaskList passedInSubTaskList = getSubTaskListRepo().getBySubTaskListId(passedInSubTaskListId);
        if (passedInSubTaskList != null && passedInSubTaskList.isFilteredList()) {
            TaskListRepo taskListRepo = new TaskListRepo(this);
            List<TaskList> taskLists = taskListRepo.getAllByPriorityButFiltered(false);
            if (!taskLists.isEmpty()) {
                TaskList taskList = taskLists.get(0);
                List<SubTaskList> subTaskLists = getSubTaskListRepo().getByParentTaskList(taskList);
                if (subTaskLists != null && !subTaskLists.isEmpty()) {
                    subTaskList = subTaskLists.get(0);
                    passedInSubTaskListId = subTaskList.getSubTaskListId();
                    resultIntent.putExtra("sub_task_list_id", passedInSubTaskListId);
                }
            }
        }
        // Reached when a real list id was passed in, or when none of the fallbacks above found a
        // list.
        if (subTaskList == null) {
            subTaskList = getSubTaskListRepo().getBySubTaskListId(passedInSubTaskListId);
        }
        if (subTaskList != null) {
            // When the id lookup returns null, a new task is built in the chosen list with the
            // default reminder type, priority and sub task expansion. A send intent can then fill
            // it from shared text or an image.
            task = getTaskRepo().getById(passedInTaskId);
            if (task == null) {
                task = new Task(subTaskList.getSubTaskListId());
                isNewTask = true;
                task.setReminderType(AppPreferences.getDefaultReminderType(this));
                task.setUserPriority(AppPreferences.getDefaultPriority(this));
                // apply shared values when launched through a share intent
                String action = resultIntent.getAction();
                String type = resultIntent.getType();
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    if ("text/plain".equals(type)) {
                        handleSharedText(resultIntent);
                    }
                    // A type starting with the prefix held in aFpDDk.xxYB sends the intent to
                    // handleSharedImage. A plain text type is handled separately, so both branches
                    // are checked on their own.
                    if (type.startsWith(aFpDDk.xxYB)) {
                        handleSharedImage(resultIntent);
                    }
                }
                // record use of the shortcut
                if (Intent.ACTION_VIEW.equals(action) && shortcut != null && shortcut.equals("add_task")) {
                    analytics.logEvent(SliderStrings.addTaskShortcutKey, null);
                }
                task.setSubTasksExpanded(AppPreferences.isSubTasksExpandDefault(this));
            } else {
                // the task may belong to a different list than the one passed in
                if (task.getSubTaskListId() != passedInSubTaskListId) {
                    SubTaskList currentList = getCurrentSubTaskList();
                    if (currentList != null) subTaskList = currentList;
                }
                // Only existing tasks can show the synced cloud icon.
                if (task.isSynced()) {
                    ImageView syncImageView = (ImageView) findViewById(R.id.activity_new_task_cloud);
                    syncImageView.setImageResource(R.drawable.icon_cloud_on);
                }
            }
            // Set after any shared content is applied, so edits made by handleSharedText or
            // handleSharedImage do not count as changes in confirmExit.
            initialTimestamp = new Date();
            lastModifiedDate = initialTimestamp;
            // Tasks without a due date start the picker at TaskDates.nextHourDate rather than the
            // current minute.
            if (task.getDueDateEnabled()) {
                // a due date exists - show it
                reminderCalendar = task.getReminderCalendar(false);
            } else {
                reminderCalendar = Calendar.getInstance();
                Date date = TaskDates.nextHourDate();
                reminderCalendar.setTime(date);
            }

            if (ab != null) {
                // color the action bar and status bar with the list color
                ab.setBackgroundDrawable(
                        new ColorDrawable(subTaskList.getColor()));
                getWindow().setStatusBarColor(subTaskList.getColorDark());
            }

            LinearLayout mainRow = (LinearLayout)
                    findViewById(R.id.task_main_row);
            // Enabling CHANGING transitions animates the main row as child rows change size, for
            // example when reminder rows are hidden or shown.
            LayoutTransition lt = mainRow.getLayoutTransition();
            lt.enableTransitionType(LayoutTransition.CHANGING);

            // title
            titleLayout = (TextInputLayout) findViewById(R.id.task_title_input_layout);
            titleInput = (FixedTextInputEditText) findViewById(R.id.task_title_input);
            // The watcher only clears the required-title error once text exists. Title edits are
            // found by confirmExit comparing text, not by markModified.
            titleInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        titleLayout.setError(null);
                    }
                }
            });

            // the collapsing toolbar shows the title of the task
            collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitle(task.getTitle());
            collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.shared_white));
            collapsingToolbar.setContentScrimColor(subTaskList.getColor());
            collapsingToolbar.setBackgroundColor(subTaskList.getColor());

            notesInput = (EditText) findViewById(R.id.task_notes_input);
            if (task.getNotes() != null) notesInput.setText(task.getNotes());
            notesLayout = (LinearLayout) findViewById(R.id.task_notes_row);
            // tapping the notes row focuses the notes input
            notesLayout.setOnClickListener(this::focusNotesField);
            attachmentLayout = (LinearLayout) findViewById(R.id.task_attachment_row);

            cameraButton = (ImageButton) findViewById(R.id.image_capture_button);
            cameraButton.setOnClickListener(this::captureImage);

            attachmentPreview = (ImageView) findViewById(R.id.attachment_preview);
            attachmentPreview.setOnClickListener(this::openAttachment);

            addAttachmentButton = (ImageButton) findViewById(R.id.image_pick_button);
            addAttachmentButton.setOnClickListener(this::pickImage);
            // For existing tasks with an attachment, the stored image is shown in place of the add
            // buttons.
            if (task.getAttachmentEnabled()) {
                Bitmap imageBitmap = task.getImage();
                updateAttachmentPreview(imageBitmap);
            }

            subTaskLayout = (LinearLayout) findViewById(R.id.sub_task_row);
            LinearLayout newSubTaskButton = (LinearLayout) findViewById(R.id.sub_task_row_button);
            newSubTaskButton.setOnClickListener(
                    this::openSubTaskDialog);
            RecyclerView recyclerView = (RecyclerView)
                    findViewById(R.id.sub_task_recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            boolean sortSubTasksOnFilter = AppPreferences.isAutoNumberSubTasks(this);
            // The adapter is given the task, and this activity serves as its context, selection
            // listener and drag binder. Auto-numbering is passed through from the preference.
            subTaskAdapter = new SubTaskAdapter(this, this,
                    this, task, true,
                    sortSubTasksOnFilter);
            recyclerView.setAdapter(subTaskAdapter);
            // Completion changes coming from the sub tasks go through setCompletedState with
            // timestamp false, so the adapter is not told to set all sub tasks again. A next
            // repeat is created only on a switch to complete, as in toggleCompleted.
            subTaskAdapter.setChangeListener(new SubTaskAdapter.SubTaskChangeListener() {
                @Override
                public void onCompletionChanged(boolean completed) {
                    boolean wasComplete = task.isComplete();
                    setCompletedState(completed, false);
                    if (AppPreferences.isDuplicateOnComplete(activityContext)) {
                        // only create the next repeat when the task is being completed
                        if (completed && !wasComplete) {
                            Utils.createNextRepeat(task,
                                    getTaskRepo(),
                                    getSubTaskRepo());
                        }
                    }
                }

                @Override
                public void onSubTaskDeleted(SubTask afterItem) {
                }

                @Override
                public void onSubTaskUpdated(SubTask afterItem, int afterTo) {
                }
            });
            // The drag-and-swipe callback works on the adapter, and bindViewHolder uses this
            // helper to start drags.
            DragSwipeCallback callback = new DragSwipeCallback(subTaskAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            listTitleText = (TextView) findViewById(
                    R.id.new_task_list_text);
            listTitleText.setText(subTaskList.getTitle());
            listColorIcon = (AppCompatImageView) findViewById(
                    R.id.new_task_list_icon);
            listColorIcon.setColorFilter(subTaskList.getColor());
            LinearLayout taskListRow = (LinearLayout) findViewById(
                    R.id.task_list_row);
            taskListRow.setOnClickListener(
                    this::openSubTaskListChooser);

            completedCheckBox = (AppCompatCheckBox) findViewById(
                    R.id.new_task_completed);
            LinearLayout completedLayout = (LinearLayout) findViewById(
                    R.id.task_completed_row);
            completedLayout.setOnClickListener(
                    this::toggleCompleted);
            completedText = (TextView) findViewById(
                    R.id.new_task_completed_text);
            completedText.setOnClickListener(
                    this::onCompletedDateClick);
            createdText = (TextView) findViewById(
                    R.id.new_task_created_text);
            createdLayout = (LinearLayout) findViewById(
                    R.id.task_created_row);
            createdLayout.setOnClickListener(
                    this::onCreatedDateClick);
            updateCreatedLabel();
            SwitchCompat reminderAllDayCheckbox = (SwitchCompat) findViewById(
                    R.id.new_task_all_day);
            // The switch is set before its listener is attached, so the initial state does not
            // trigger onReminderAllDayChanged or analytics.
            reminderAllDayCheckbox.setChecked(task.isReminderAllDay());
            reminderAllDayCheckbox.setOnCheckedChangeListener(
                    this::onReminderAllDayChanged);
            reminderAdvanceCheckBox = (AppCompatCheckBox) findViewById(
                    R.id.reminder_advance_checkbox);

            reminderAdvanceLayout = (LinearLayout) findViewById(
                    R.id.reminder_advance_row);
            reminderAdvanceText = (TextView) findViewById(
                    R.id.reminder_advance_text);

            reminderEnabledCheckBox = (AppCompatCheckBox) findViewById(
                    R.id.new_task_reminder_checkbox);
            reminderTypeLayout = (LinearLayout)
                    findViewById(R.id.new_task_reminder_type_row);
            reminderTypeLayout.setOnClickListener(
                    this::onReminderTypeClick);
            reminderTypeText = (TextView)
                    findViewById(R.id.new_task_reminder_type_text);

            repeatFromCheckBox = (AppCompatCheckBox) findViewById(
                    R.id.repeat_from_checkbox);
            repeatFromLayout = (LinearLayout)
                    findViewById(R.id.repeat_from_row);
            repeatFromLayout.setOnClickListener(
                    this::onRepeatFromClick);
            repeatFromText = (TextView)
                    findViewById(R.id.repeat_from_text);

            repeatUntilCheckBox = (AppCompatCheckBox) findViewById(
                    R.id.repeat_until_checkbox);
            repeatUntilLayout = (LinearLayout) findViewById(
                    R.id.repeat_until_row);
            repeatUntilLayout.setOnClickListener(
                    this::onRepeatUntilClick);
            repeatUntilText = (TextView) findViewById(
                    R.id.repeat_until_text);
            repeatUntilText.setOnClickListener(
                    this::onRepeatUntilTypeClick);

            reminderRepeatLayout = (LinearLayout)
                    findViewById(R.id.reminder_repeat_row);
            reminderRepeatText = (TextView)
                    findViewById(R.id.reminder_repeat_text);
            reminderRepeatCheckBox = (AppCompatCheckBox) findViewById(
                    R.id.new_task_reminder_repeat_checkbox);
            reminderRepeatLayout.setOnClickListener(
                    this::onReminderRepeatTypeClick);

            reminderTimeLabel = (TextView) findViewById(
                    R.id.reminder_time_label);
            dueDateCheckBox = (AppCompatCheckBox) findViewById(
                    R.id.due_date_checkbox);

            reminderDateText = (TextView) findViewById(
                    R.id.reminder_date_text);
            reminderDateText.setOnClickListener(
                    this::onReminderDateClick);
            reminderTimeText = (TextView) findViewById(
                    R.id.reminder_time_text);
            reminderTimeText.setOnClickListener(
                    this::onReminderTimeClick);

            LinearLayout reminderDueRow = (LinearLayout) findViewById(
                    R.id.reminder_checkbox_row);
            reminderDueRow.setOnClickListener(
                    this::onDueDateToggle);

            reminderAdvanceLayout.setOnClickListener(
                    this::onReminderAdvanceClick);
            reminderShareLayout = (LinearLayout)
                    findViewById(R.id.reminder_share_row);
            updateShareRow(subTaskList);
            tagChipGroup = (ChipGroup) findViewById(
                    R.id.new_task_reminder_tag_view);
            noTagsText = (ScaledTextView) findViewById(
                    R.id.no_store_scaled_tag_text);
            highlightLayout = (LinearLayout) findViewById(
                    R.id.task_highlight_row);
            highlightLayout.setOnClickListener(
                    this::toggleHighlight);
            ImageButton colorBtn = (ImageButton) findViewById(
                    R.id.task_highlight_color_btn);
            colorBtn.setOnClickListener(
                    this::onHighlightColorClick);
            highlightIcon = (AppCompatImageView) findViewById(
                    R.id.task_highlight_color_icon);
            priorityLayout = (LinearLayout) findViewById(
                    R.id.task_priority_row);
            // Each radio passes a fixed index to setPriority: none uses 3, low 2, medium 1 and
            // high 0. setPriority then stores the task_priority_values entry at that index.
            priorityNoneRadio = (RadioButton) findViewById(
                    R.id.user_priority_0_radio);
            priorityNoneRadio.setOnClickListener(
                    this::onPriorityLevel3Click);
            priorityLowRadio = (RadioButton) findViewById(
                    R.id.user_priority_1_radio);
            priorityLowRadio.setOnClickListener(
                    this::onPriorityLevel2Click);
            priorityMediumRadio = (RadioButton) findViewById(
                    R.id.user_priority_2_radio);
            priorityMediumRadio.setOnClickListener(
                    this::onPriorityLevel1Click);
            priorityHighRadio = (RadioButton) findViewById(
                    R.id.user_priority_3_radio);
            priorityHighRadio.setOnClickListener(
                    this::onPriorityLevel0Click);
            priorityText = (TextView) findViewById(
                    R.id.user_priority_text);
            priorityIcon = (AppCompatImageView) findViewById(
                    R.id.user_priority_icon);
            saveButton = (FloatingActionButton) findViewById(R.id.fab_new_task);
            saveButton.setOnClickListener(this::onSaveClick);

            // tint the checkboxes
            ColorStateList checkBoxTint = ColorUtils.createCheckedColorStates(this);
            CompoundButtonCompat.setButtonTintList(dueDateCheckBox, checkBoxTint);
            CompoundButtonCompat.setButtonTintList(reminderAdvanceCheckBox, checkBoxTint);
            CompoundButtonCompat.setButtonTintList(reminderEnabledCheckBox, checkBoxTint);
            CompoundButtonCompat.setButtonTintList(reminderRepeatCheckBox, checkBoxTint);
            CompoundButtonCompat.setButtonTintList(repeatFromCheckBox, checkBoxTint);
            CompoundButtonCompat.setButtonTintList(repeatUntilCheckBox, checkBoxTint);
            CompoundButtonCompat.setButtonTintList(completedCheckBox, checkBoxTint);

            // Only an empty, non-null title opens the keyboard on entry.
            if (task.getTitle() != null && task.getTitle().isEmpty()) {
                Window window = getWindow();
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            if (isNewTask) {
                // A date passed by the caller keeps the time of day from TaskDates.noonToday and
                // takes the caller's year, month and day. Picking day 5 of a later month gives a
                // due date at that time on that day.
                if (selectedDate != null) {
                    // use the provided date with the default time
                    Calendar selectedCal = Calendar.getInstance();
                    selectedCal.setTime(selectedDate);
                    reminderCalendar = Calendar.getInstance();
                    reminderCalendar.setTime(TaskDates.noonToday());
                    reminderCalendar.set(selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH), selectedCal.get(Calendar.DAY_OF_MONTH));
                    task.setDueDateEnabled(true);
                    task.setReminderEnabled(true);
                }
                // reminders enabled by default for new tasks by user preference
                if (AppPreferences.isRemindersEnabled(activityContext)) {
                    task.setDueDateEnabled(true);
                    task.setReminderEnabled(true);
                }
                // New tasks start with reminder advance type 1, which onPrioritySelected treats as
                // an enabled reminder with no extra dialog.
                task.setReminderAdvanceType(1);
                if (task.getTitle() != null) titleInput.setText(task.getTitle());
                titleInput.setFocusableInTouchMode(true);
                titleInput.requestFocus();
            } else {
                titleInput.setText(task.getTitle());
                notesInput.setText(task.getNotes());
                completedCheckBox.setChecked(task.isComplete());
                if (task.getAttachmentEnabled()) {
                    updateAttachmentPreview(task.getImage());
                }
            }
            // These run after every view field is assigned, so the update methods can use the
            // views without null checks.
            hideUnavailableRows();
            updateReminderViews();
            updateCompletedLabel();
            updateHighlightColor();
            updatePriorityViews();
            updateReminderTypeLabel();
            updateRepeatFromLabel();
            updateRepeatUntilLabel();
            refreshTags(task);
        }

        // Runs on every path, including when no list was found, so the launcher fields are always
        // registered before the activity starts.
        registerLaunchers();
        applyThemeColors();
    }

    /**
     * The menu is stored for tintMenuIcon. Calendar, share and delete are hidden for new tasks,
     * and the icons are tinted to match the list color.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.new_task, menu);

        // calendar, share and delete are not available for a new task
        if (menu != null) {
            menu.findItem(R.id.menu_event).setVisible(!isNewTask);
            menu.findItem(R.id.menu_share).setVisible(!isNewTask);
            menu.findItem(R.id.action_delete).setVisible(!isNewTask);
        }

        tintToolbarIcons();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delete finishes straight away without a confirmation step. Home shares the exit check with
     * the back button. True is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            confirmExit();
        } else if (id == R.id.menu_event) {
            addToCalendar();
        } else if (id == R.id.menu_share) {
            shareTask();
        } else if (id == R.id.action_delete) {
            deleteTask();
            finish();
        }
        return true;
    }

    /**
     * An offset of 5 or more pixels shows the button at the screen bottom, and a smaller one puts
     * it back on the app bar edge. An offset of -3 hides it and -40 shows it. Nothing happens
     * before the first focus has placed the button.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (!firstFocus) animateFab(Math.abs(verticalOffset) >= 5, true);
    }

    /**
     * Back goes through the same unsaved-changes check as the home button instead of closing the
     * activity directly.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }
}
