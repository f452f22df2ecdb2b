/*
 * Binds one task to a row of a draggable, swipeable list: a checkbox tinted by priority, title and
 * notes with completion styling, a date and reminder info row, tag chips, and a nested expandable
 * sub-task list with a progress bar. bindTask does the work in one pass and reads layoutMode, so
 * callers set layoutMode before binding. Because holders are recycled, many branches set or clear
 * state a previous task may have left, such as strike-through flags and chips. The sub-task
 * adapter created during an expanded bind calls back into the holder to refresh the progress bar
 * and to forward completion changes through SubTaskCheckListener.
 */
package app.tasks.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.attrs.DragStateListener;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import app.subtasks.SubTaskAdapter;

import com.example.dashedprogressbar.DashedProgressBar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.calsato.android.R;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.Tag;
import com.calsato.android.database.Task;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.Utils;
import com.calsato.android.views.format.ReminderFormat;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskViewHolder extends AbstractDraggableSwipeableItemViewHolder implements DragStateListener {

    public final ImageView icon;
    public final TextView titleText;
    public final TextView notesText;
    public final AppCompatCheckBox checkBox;
    public final View divider;
    private final LinearLayout infoLayout;
    public final TextView dateText;
    private final RecyclerView subTaskList;
    private final ImageView reminderIcon;
    public final ImageView expandIcon;

    public ConstraintLayout container;
    /**
     * Set by bindTask and reused for the tag chip backgrounds and the sub-task adapter, so those
     * match the task card.
     */
    public int backgroundColor;
    /**
     * Copied from the task on each bind. updateSubTaskVisibility reads it to choose the expand
     * icon and whether the nested list shows.
     */
    public boolean subTasksExpanded = false;
    private final LayoutInflater inflater;
    private final ChipGroup tagGroup;
    private final ImageView attachmentIcon;
    private final DashedProgressBar progressBar;
    private SubTaskAdapter subTaskAdapter;
    private final String tag = "appItemViewHolder";
    /**
     * Replaced on each bind. The adapter callback reads this field rather than the parameter, so
     * it reaches the most recent listener.
     */
    private SubTaskCheckListener listener;
    /**
     * Read during bindTask: 0 shows the drag handle, subject to hideCompletedIcon, and any other
     * value hides it.
     */
    public int layoutMode;

    /**
     * Receives the adapter's showMessage flag as first, along with the task this holder bound when
     * the sub-task adapter was created.
     */
    public interface SubTaskCheckListener {
        void onSubTaskChecked(boolean first, Task task);
    }

    public TaskViewHolder(View itemView, LayoutInflater inflater) {
        super(itemView);
        this.inflater = inflater;
        container = itemView.findViewById(R.id.taskContainer);
        icon = itemView.findViewById(R.id.reorderHandle);
        titleText = itemView.findViewById(R.id.taskTitle);
        notesText = itemView.findViewById(R.id.taskNotes);
        checkBox = itemView.findViewById(R.id.taskCheckBox);
        divider = itemView.findViewById(R.id.taskDivider);
        infoLayout = itemView.findViewById(R.id.infoLayout);
        dateText = itemView.findViewById(R.id.taskDate);
        subTaskList = itemView.findViewById(R.id.subTaskList);
        reminderIcon = itemView.findViewById(R.id.reminderIcon);
        expandIcon = itemView.findViewById(R.id.expandButton);
        progressBar = itemView.findViewById(R.id.subTaskProgress);
        tagGroup = itemView.findViewById(R.id.tagGroupHolder);
        attachmentIcon = itemView.findViewById(R.id.attachmentIcon);
    }

    @Override
    public View getSwipeableContainerView() {
        // The swipe library treats this view as the row's swipeable content.
        return container;
    }

    @Override
    public void onDragStarted() {

    }

    @Override
    public void onDragEnded() {
    }

    public void bindTask(Context context, List<SubTask> subTasks, Task task, SubTaskList subTaskListSettings, boolean showSubTasks, SubTaskCheckListener listener, List<Tag> tags, int holderPosition, TaskRowSettings settings) {
        this.listener = listener;
        subTasksExpanded = task.getSubTasksExpanded();

        boolean completed = task.isComplete();

        // 0 means unlimited, 1 means two lines and 2 means one line. Other values, including 3,
        // which hides the notes further down, leave the limit set by the previous bind.
        switch (settings.maxNotesLines) {
            case 0:
                notesText.setMaxLines(Integer.MAX_VALUE);
                break;
            case 1:
                notesText.setMaxLines(2);
                break;
            case 2:
                notesText.setMaxLines(1);
                break;
        }

        if (settings.showDueDate) {
            // The 1-based position is prefixed, so position 0 with the title Buy milk gives 1 Buy
            // milk.
            titleText.setText(String.format(Locale.getDefault(), "%d %s", holderPosition + 1, task.getTitle()));
        } else {
            titleText.setText(task.getTitle());
        }

        checkBox.setChecked(completed);

        // When strikeCompleted is set, a completed task shows its completion date in the notes
        // slot instead of its notes.
        if (completed && settings.strikeCompleted) {
            notesText.setText(task.getCompletedDateString(context));
        } else {
            notesText.setText(task.getNotes());
        }

        // Index 3 takes the theme's primary dark color. Any other index selects from the
        // reminderColors array, so it must lie within that array.
        int reminderViewPosition = Utils.findPriorityIndex(context, task.userPriority());

        int priorityColor;
        if (reminderViewPosition == 3) {
            priorityColor = Utils.resolveThemeAttrData(context, R.attr.attrColorPrimaryDark);
        } else {
            priorityColor = context.getResources().getIntArray(R.array.reminderColors)[reminderViewPosition];
        }

        // ColorStateList picks the first matching state set, and the empty set matches everything,
        // so the checked entry must come first.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // Checked box
                new int[]{}, // Any other state
        };

        int[] colors = new int[]{
                ContextCompat.getColor(context, R.color.primaryLight), // Checked box color
                priorityColor, // Priority color
        };

        ColorStateList checkBoxStates = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(checkBox, checkBoxStates);

        // This is resolved before the chips and sub-tasks are built, because both read
        // backgroundColor.
        if (task.isHighlight()) {
            backgroundColor = ColorUtils.getTaskHighlightColor(task, subTaskListSettings, Utils.resolveThemeAttrData(context, R.attr.attrCardBgColor));
        } else {
            backgroundColor = Utils.resolveThemeAttrData(context, R.attr.attrCardBgColor);
        }
        container.setBackgroundColor(backgroundColor);

        container.setKeepScreenOn(settings.keepScreenOn);

        if (completed) {
            titleText.setTextColor(Utils.resolveThemeAttrData(context, R.attr.attrTextColorPrimaryLight));
            if (settings.strikeTitle) {
                titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            if (settings.strikeCompleted) {
                // When the notes slot holds the completion date it is never struck. Real notes are
                // struck along with the title when strikeTitle is set.
                notesText.setPaintFlags(notesText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                if (settings.strikeTitle) {
                    notesText.setPaintFlags(notesText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            if (subTaskListSettings != null) {
                // A completed task's divider blends 15 percent of the theme text color into the
                // list highlight color, while open tasks use the list color directly.
                int baseColor = subTaskListSettings.getHighlightColor(Utils.resolveThemeAttrData(context, R.attr.attrCardBgColor));
                divider.setBackgroundColor(
                        androidx.core.graphics.ColorUtils.blendARGB(baseColor, Utils.resolveThemeAttrData(context, R.attr.attrTextColorLightPrimary), 0.15f)
                );
            }
        } else {
            int textColor = Utils.resolveThemeAttrData(context, R.attr.attrTextColorPrimaryDark);
            titleText.setTextColor(textColor);
            // Strike flags are cleared for open tasks because a recycled view may still carry them
            // from a completed one.
            titleText.setPaintFlags(titleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            notesText.setPaintFlags(notesText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            if (subTaskListSettings != null) {
                divider.setBackgroundColor(subTaskListSettings.getColor());
            }
        }

        // All-day reminders compare against the start of today, so one dated today is not overdue
        // until tomorrow. Timed reminders compare against the current moment.
        if (task.getDueDateEnabled() || !completed) {
            Date now;
            if (task.isReminderAllDay()) {
                now = TaskDates.getTodayStart();
            } else {
                now = new Date();
            }
            if (task.getReminderDate().before(now)) {
                dateText.setTextColor(ContextCompat.getColor(context, R.color.tasks_overdue_color));
            } else {
                dateText.setTextColor(Utils.resolveThemeAttrData(context, R.attr.attrTextColorPrimaryLight));
            }
        }

        if (task.isReminderEnabled()) {
            int color = Utils.resolveThemeAttrData(context, R.attr.attrTextColorPrimaryLight);
            // With a repeat-until type of 1 and a repeating reminder, the icon turns overdue only
            // after the repeat end date. A non-repeating reminder turns overdue once its date has
            // passed. Repeating reminders with other until types keep the default color.
            if (task.getRepeatUntilType() == 1 && task.getReminderRepeatType() != 0) {
                if (task.getRepeatUntil() != null && task.getRepeatUntil().before(new Date())) {
                    color = ContextCompat.getColor(context, R.color.tasks_overdue_color);
                }
            } else {
                if (task.getReminderRepeatType() == 0 && task.getReminderDate() != null && task.getReminderDate().before(new Date())) {
                    color = ContextCompat.getColor(context, R.color.tasks_overdue_color);
                }
            }
            reminderIcon.setColorFilter(color);
        }

        // Notes show when non-empty, unless maxNotesLines is 3. In both hidden cases, a completed
        // task still shows the slot when it holds the completion date.
        if (task.getNotes().isEmpty()) {
            if (completed && settings.strikeCompleted) {
                notesText.setVisibility(View.VISIBLE);
            } else {
                notesText.setVisibility(View.GONE);
            }
        } else {
            if (settings.maxNotesLines == 3) {
                if (completed && settings.strikeCompleted) {
                    notesText.setVisibility(View.VISIBLE);
                } else {
                    notesText.setVisibility(View.GONE);
                }
            } else {
                notesText.setVisibility(View.VISIBLE);
            }
        }

        // This runs after visibility is decided. With notes shown, a padding of 16 gives the title
        // 16 above and 8 below, and the notes 16 below. Otherwise the title gets 16 on both sides.
        if (notesText.getVisibility() == View.VISIBLE) {
            titleText.setPadding(0, settings.paddingVertical, 0, settings.paddingVertical / 2);
            notesText.setPadding(0, 0, 0, settings.paddingVertical);
        } else {
            titleText.setPadding(0, settings.paddingVertical, 0, settings.paddingVertical);
        }

        divider.setVisibility(showSubTasks || settings.showAttachments ? View.VISIBLE : View.GONE);

        attachmentIcon.setVisibility(task.getAttachmentEnabled() ? View.VISIBLE : View.GONE);

        // Alignment 2 hides the info row, 0 aligns it left, and any other value aligns it right.
        switch (settings.alignment) {
            case 2:
                infoLayout.setVisibility(View.GONE);
                break;
            default:
                infoLayout.setVisibility(View.VISIBLE);
                infoLayout.setGravity(settings.alignment != 0 ? Gravity.RIGHT : Gravity.LEFT);
                infoLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
                // The date and reminder icon appear only for open tasks with a due date. The icon
                // is hidden for reminder type 2 or a disabled reminder. It uses the red reminder
                // drawable for type 1 and the grey one otherwise.
                if (task.getDueDateEnabled() && !completed) {
                    dateText.setVisibility(View.VISIBLE);
                    if (task.getReminderType() == 2 || !task.isReminderEnabled()) {
                        reminderIcon.setVisibility(View.GONE);
                    } else {
                        reminderIcon.setVisibility(View.VISIBLE);
                        if (task.getReminderType() == 1) {
                            reminderIcon.setImageResource(R.drawable.ic_reminder_red_18dp);
                        } else {
                            reminderIcon.setImageResource(R.drawable.ic_reminder_grey_18dp);
                        }
                    }
                    String dateString;
                    // Both formatters are told whether to include the time, which is left out for
                    // all-day reminders.
                    if (settings.useRelativeDate) {
                        dateString = TaskDates.formatDateWithYear(context, task.getReminderDate(), !task.isReminderAllDay());
                    } else {
                        dateString = TaskDates.formatDateSmart(context, task.getReminderDate(), !task.isReminderAllDay());
                    }
                    // A repeating task with an enabled reminder gets the repeat label joined to
                    // the date through REPEAT_LABEL_FORMAT.
                    if (task.taskRepeats() && task.isReminderEnabled()) {
                        dateText.setText(String.format(ReminderFormat.REPEAT_LABEL_FORMAT, dateString, TaskDates.formatRepeatLabel(context, task)));
                    } else {
                        dateText.setText(dateString);
                    }
                } else {
                    dateText.setVisibility(View.GONE);
                    reminderIcon.setVisibility(View.GONE);
                }
                break;
        }

        if (layoutMode == 0) {
            // The handle shows only in layout mode 0, and there completed tasks lose it when
            // hideCompletedIcon is set.
            if (settings.hideCompletedIcon && completed) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
            }
        } else {
            icon.setVisibility(View.GONE);
        }

        if (settings.linkify) {
            // Each view gets its own movement method instance. The title is linkified through
            // BetterLinkMovementMethod and the notes through Linkify, both with all link types.
            titleText.setMovementMethod(BetterLinkMovementMethod.newInstance());
            titleText.setLinkTextColor(settings.linkColor);
            BetterLinkMovementMethod.linkify(Linkify.ALL, titleText);
            notesText.setMovementMethod(BetterLinkMovementMethod.newInstance());
            notesText.setLinkTextColor(settings.linkColor);
            Linkify.addLinks(notesText, Linkify.ALL);
        } else {
            // Resetting the movement methods stops a recycled row from handling taps as link
            // clicks once linkify is turned off.
            titleText.setMovementMethod(null);
            BetterLinkMovementMethod.linkify(0, titleText);
            notesText.setMovementMethod(null);
            Linkify.addLinks(notesText, 0);
        }

        // Chips are removed first because a recycled holder keeps the previous task's chips.
        tagGroup.removeAllViews();
        if (!tags.isEmpty()) {
            tagGroup.setVisibility(View.VISIBLE);
            for (Tag t : tags) {
                // getChip may return null, in which case that tag is skipped. Each chip is
                // display-only, with no icons or click handling.
                Chip chip = Tag.getChip(t, inflater, tagGroup, ColorStateList.valueOf(backgroundColor));
                if (chip != null) {
                    chip.setCloseIconVisible(false);
                    chip.setChipIconVisible(false);
                    chip.setClickable(false);
                    chip.setChipMinHeightResource(settings.minHeight);
                    tagGroup.addView(chip);
                }
            }
        } else {
            tagGroup.setVisibility(View.GONE);
        }

        if (!subTasks.isEmpty()) {
            // A new adapter is built only when the sub-tasks are expanded. A collapsed bind leaves
            // subTaskAdapter from an earlier bind, or null, so getSubTaskAdapter may not match
            // this task.
            if (subTasksExpanded) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                subTaskList.setLayoutManager(linearLayoutManager);
                subTaskAdapter = new SubTaskAdapter(context, subTasks, backgroundColor, settings.showTime);
                subTaskList.setAdapter(subTaskAdapter);
                subTaskAdapter.setChangeListener(new SubTaskAdapter.SubTaskChangeListener() {
                    @Override
                    public void onCompletionChanged(boolean showMessage) {
                        if (TaskViewHolder.this.listener != null) {
                            TaskViewHolder.this.listener.onSubTaskChecked(showMessage, task);
                        }
                    }

                    @Override
                    public void onSubTaskUpdated(SubTask subTask, int position) {
                        // Edits and deletions rerun the visibility and progress update from the
                        // adapter's own list rather than the list passed to bindTask.
                        updateSubTaskVisibility(subTaskAdapter.getSubTasks());
                    }

                    @Override
                    public void onSubTaskDeleted(SubTask subTask) {
                        updateSubTaskVisibility(subTaskAdapter.getSubTasks());
                    }
                });
            }
            int color = Utils.resolveThemeAttrData(context, R.attr.attrColorPrimaryDark);
            expandIcon.setColorFilter(color);
        }

        // This runs for empty lists too, which hides sub-task controls a recycled row may still
        // show.
        updateSubTaskVisibility(subTasks);
    }

    public SubTaskAdapter getSubTaskAdapter() {
        return subTaskAdapter;
    }

    /**
     * Called at the end of bindTask and from the adapter callbacks, so the progress bar stays in
     * step with sub-task edits.
     */
    private void updateSubTaskVisibility(List<SubTask> subTasks) {
        if (subTasks.isEmpty()) {
            subTaskList.setVisibility(View.GONE);
            expandIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            if (subTasksExpanded) {
                subTaskList.setVisibility(View.VISIBLE);
                expandIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(R.drawable.ic_expand_less_grey_18dp);
            } else {
                subTaskList.setVisibility(View.GONE);
                expandIcon.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(R.drawable.ic_expand_more_grey_18dp);
            }
            // Progress counts completed sub-tasks against the total, so 3 sub-tasks with 2
            // complete give max 3 and progress 2.
            int doneCount = 0;
            for (SubTask i : subTasks) {
                if (i.isComplete()) {
                    doneCount++;
                }
            }
            progressBar.setMax(subTasks.size());
            progressBar.setProgress(doneCount);
        }
    }
}
