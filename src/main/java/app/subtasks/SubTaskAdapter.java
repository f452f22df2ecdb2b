/*
 * Shows a task's sub-tasks as checkbox rows in a RecyclerView, with optional numbering, links,
 * strike-through, drag reordering and an edit dialog. One constructor takes a ready list and a
 * fixed row background. The other starts a background load of the parent task's sub-tasks through
 * scheduler, where reloadTasks fills loadedSubTasks and refreshAll installs it on the finishing
 * side. Edits, completion changes, deletes and moves are written through SubTaskRepo as they
 * happen, and SubTaskChangeListener is told of updates, deletions and, when the preference is on,
 * whether every sub-task is done. originalSubTasks holds the order seen at the last load, and
 * savePriorities persists priorities only when the current order differs from it.
 */
package app.subtasks;

import app.attrs.ItemMoveListener;
import app.attrs.ViewHolderBinder;
import app.tasks.view.ReminderSettings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calsato.android.R;
import com.calsato.android.database.SubTask;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.SubTaskRepo;
import com.calsato.android.database.Task;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.views.CustomEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class SubTaskAdapter extends RecyclerView.Adapter implements ItemMoveListener {

    private final String logTag = "appSubTaskAdapter";
    private final Context context;
    /**
     * Parent task whose sub-tasks reloadTasks loads; showEditDialog replaces it with the task
     * fetched for the edited sub-task.
     */
    private Task task;
    /**
     * Null in the list constructor. Drag touches are only wired when this is set and reordering is
     * enabled.
     */
    private final ViewHolderBinder dragHelper;
    private OnSubTaskSelectedListener selectionListener;
    private final boolean dragEnabled;
    private List subTasks;
    /**
     * Baseline copy of the row order. hasOrderChanged compares subTasks against it, and refreshAll
     * resets it after each load.
     */
    private List originalSubTasks = new ArrayList();
    /**
     * Hand-off slot between the background load and refreshAll. Volatile so the finishing thread
     * sees the list written by the background thread.
     */
    private volatile List loadedSubTasks;
    private final ReminderSettings displayOptions;
    private final app.async.AsyncJob scheduler;
    /**
     * -1 means the row background is left as the layout defines it; any other value is painted
     * onto each row's container.
     */
    private final int backgroundColor;

    private SubTaskRepo subTaskRepo;
    private TaskRepo taskRepo;
    private SubTaskListRepo subTaskListRepo;

    private SubTaskChangeListener changeListener;

    public interface SubTaskChangeListener {
        void onSubTaskUpdated(SubTask subTask, int position);
        void onSubTaskDeleted(SubTask subTask);
        void onCompletionChanged(boolean allDone);
    }

    public interface OnSubTaskSelectedListener {
        void onSubTaskSelected(SubTask subTask);
    }

    public SubTaskAdapter(Context context, List subTasks, int backgroundColor,
                          boolean compactMode) {
        this.context = context;
        this.task = null;
        this.dragHelper = null;
        this.dragEnabled = false;
        this.subTasks = subTasks;
        // The baseline is a separate list, so reordering subTasks in place does not reorder the
        // baseline too.
        this.originalSubTasks = new ArrayList(this.subTasks);
        this.backgroundColor = backgroundColor;
        this.displayOptions = new ReminderSettings(context, compactMode);
        this.scheduler = new app.async.AsyncJob.AsyncJobBuilder()
                .doInBackground(this::reloadTasks)
                .doWhenFinished(result -> refreshAll((Void) result))
                .create();
    }

    public SubTaskAdapter(Context context, OnSubTaskSelectedListener listener,
                          ViewHolderBinder dragHelper, Task parentTask,
                          boolean enableReordering, boolean compactMode) {
        this.subTasks = new ArrayList();
        this.context = context;
        this.selectionListener = listener;
        this.task = parentTask;
        this.dragHelper = dragHelper;
        this.dragEnabled = enableReordering;
        // -1 keeps the layout's own row background for this mode.
        this.backgroundColor = -1;
        this.displayOptions = new ReminderSettings(context, compactMode);
        this.scheduler = new app.async.AsyncJob.AsyncJobBuilder()
                .doInBackground(this::reloadTasks)
                .doWhenFinished(result -> refreshAll((Void) result))
                .create();
        // Starts the first background load at once. Until it finishes, the adapter shows the empty
        // list set above.
        requestReload();
    }

    /**
     * Loads the rows in the background. refreshAll then replaces the rows and the baseline
     * together, so right after a load hasOrderChanged reports no change. Returns null only to fit
     * the Void result handed on to refreshAll.
     */
    private Void reloadTasks() {
        loadedSubTasks = getSubTaskRepo().getAllByTask(task);
        return null;
    }

    protected void refreshAll(Void v) {
        // The slot is read once into a local and then cleared. A finish with no new load keeps the
        // current rows and only redraws them.
        List loaded = loadedSubTasks;
        if (loaded != null) {
            loadedSubTasks = null;
            subTasks = loaded;
            // A new copy, not the same list, so later in-place moves in subTasks can be told apart
            // from the baseline.
            originalSubTasks = new ArrayList(subTasks);
        }
        notifyDataSetChanged();
    }

    static class SubTaskViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout container;
        final TextView titleView;
        final androidx.appcompat.widget.AppCompatCheckBox checkBox;
        final ImageView dragHandle;

        SubTaskViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            titleView = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.check_bx);
            dragHandle = itemView.findViewById(R.id.row_reorder);
        }

        /**
         * Every visual state is set both ways on each bind because holders are recycled and would
         * otherwise keep the previous row's drag handle, numbering, strike-through or links.
         */
        void bind(Context context, SubTask subTask, boolean showDragHandle,
                  int backgroundColor, int position, ReminderSettings options) {
            int handleVisibility = showDragHandle ? View.VISIBLE : View.GONE;
            dragHandle.setVisibility(handleVisibility);

            if (options.isEnabled) {
                // Numbering is 1-based from the adapter position, e.g. position 0 with title
                // "Milk" shows "1 Milk".
                String numberedTitle = String.format(Locale.getDefault(), "%d %s", position + 1,
                        subTask.getTitle());
                titleView.setText(numberedTitle);
            } else {
                titleView.setText(subTask.getTitle());
            }

            if (subTask.isComplete()) {
                // Completed rows get the strike-through only in compact mode. The else branch
                // clears it for incomplete rows in every mode.
                if (options.isCompact) {
                    titleView.setPaintFlags(titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            } else {
                int paintFlags = titleView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG);
                titleView.setPaintFlags(paintFlags);
            }

            if (options.isHighlighted) {
                titleView.setMovementMethod(BetterLinkMovementMethod.newInstance());
                titleView.setLinkTextColor(options.accentColor);
                BetterLinkMovementMethod.linkify(15, titleView);
            } else {
                titleView.setMovementMethod(null);
                // Turning links off uses a mask of 0 and no movement method, so a recycled row
                // loses links added while highlighting was on.
                BetterLinkMovementMethod.linkify(0, titleView);
            }

            ColorStateList checkedColors = ColorUtils.createCheckedColorStates(context);
            CompoundButtonCompat.setButtonTintList(checkBox, checkedColors);
            checkBox.setChecked(subTask.isComplete());

            if (backgroundColor != -1) {
                container.setBackgroundColor(backgroundColor);
            }
        }
    }

    @Override
    public SubTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.card_subtask, parent, false);
        return new SubTaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((SubTaskViewHolder) holder, position);
    }

    public void bindRow(SubTaskViewHolder holder, int index) {
        // Listeners are set again on every bind, so they capture this row's sub-task and holder
        // instead of those of the row the holder showed before.
        SubTask subTask = (SubTask) subTasks.get(index);

        holder.container.setOnClickListener(v -> onRowTitleClick(subTask, holder, v));

        holder.titleView.setOnClickListener(v -> onRowDetailClick(subTask, holder, v));

        if (dragEnabled && dragHelper != null) {
            holder.dragHandle.setOnTouchListener((view, event) -> onDragTouch(holder, view, event));
        }

        // The bound index is passed along only for renumbering. The toggle itself looks up the row
        // by the holder's current adapter position.
        holder.checkBox.setOnClickListener(v -> onCheckboxToggled(holder, index, v));

        holder.bind(context, subTask, dragEnabled, backgroundColor, index, displayOptions);
    }

    private void onRowTitleClick(SubTask subTask, SubTaskViewHolder holder, View v) {
        onRowClicked(holder);
    }

    private void onRowDetailClick(SubTask subTask, SubTaskViewHolder holder, View v) {
        onRowClicked(holder);
    }

    private boolean onDragTouch(SubTaskViewHolder holder, View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragHelper.bindViewHolder(holder);
        }
        // Returning false leaves the touch event unconsumed, so the handle's normal touch handling
        // still runs after the drag helper is given the holder.
        return false;
    }

    private void onCheckboxToggled(SubTaskViewHolder holder, int originalPosition, View v) {
        boolean isChecked = holder.checkBox.isChecked();
        // The current adapter position is used because rows may have moved since binding.
        // NO_POSITION (-1) or a stale index past the end makes the toggle do nothing.
        int position = holder.getAdapterPosition();

        if (position < 0 || position >= subTasks.size()) return;

        SubTask st = (SubTask) subTasks.get(position);
        st.setCompleted(isChecked);
        // The new state is written to the repository before the row is rebound, so the
        // strike-through and checkbox show what was saved.
        getSubTaskRepo().update(st, true);

        holder.bind(context, st, dragEnabled, backgroundColor, originalPosition, displayOptions);

        if (changeListener != null) {
            changeListener.onSubTaskUpdated(st, position);
            // The whole-list completion check is reported only when the sub-tasks-complete-task
            // preference is on.
            if (AppPreferences.isSubTasksCompleteTask(context)) {
                changeListener.onCompletionChanged(allTasksComplete());
            }
        }
    }

    private void onRowClicked(SubTaskViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A selection listener, when set, takes the click instead of the built-in edit dialog.
        if (selectionListener != null) {
            if (position >= 0 && position < subTasks.size()) {
                SubTask st = (SubTask) subTasks.get(position);
                selectionListener.onSubTaskSelected(st);
            }
        } else {
            if (position >= 0 && position < subTasks.size()) {
                SubTask st = (SubTask) subTasks.get(position);
                showEditDialog(st, position);
            }
        }
    }

    @Override
    public void onDragFinished() {
    }

    public void requestReload() {
        scheduler.start();
    }

    /**
     * Writes the current order to the repository, but only if it differs from the baseline taken
     * at the last load.
     */
    public void savePriorities() {
        if (hasOrderChanged()) {
            List safePriorities = new ArrayList();
            List subTaskList = getSubTasks();
            boolean needsReassignment = false;

            // Duplicate priorities are replaced by fresh ones from the repository
            for (SubTask st : (List<SubTask>) subTaskList) {
                // e.g. priorities [3, 5, 3]: 3 and 5 are kept, the second 3 inserts a new priority
                // N at the front, giving [N, 3, 5], which is then given to the rows in list order.
                if (safePriorities.contains(st.getPriority())) {
                    safePriorities.add(0, getSubTaskRepo().getNextPriority(true));
                    needsReassignment = true;
                } else {
                    safePriorities.add(st.getPriority());
                }
            }

            if (needsReassignment) {
                for (int i = 0; i < subTaskList.size(); i++) {
                    ((SubTask) subTaskList.get(i)).setPriority((Integer) safePriorities.get(i));
                }
            }

            // The whole list is written in one bulk update, whether or not any priority was
            // reassigned.
            getSubTaskRepo().updateBulk(subTaskList, false, true);
        }
    }

    private boolean hasOrderChanged() {
        // A different row count counts as a change at once. Otherwise rows are compared index by
        // index through compare().
        if (subTasks.size() != originalSubTasks.size()) return true;
        for (int i = 0; i < subTasks.size(); i++) {
            SubTask current = (SubTask) subTasks.get(i);
            SubTask original = (SubTask) originalSubTasks.get(i);
            if (!current.compare().equals(original.compare())) return true;
        }
        return false;
    }

    // True only when there is at least one sub-task and all of them are complete
    private boolean allTasksComplete() {
        for (Object obj : subTasks) {
            if (!((SubTask) obj).isComplete()) return false;
        }
        return subTasks.size() != 0;
    }

    public void setAllComplete(boolean isComplete) {
        // Does nothing unless the sub-tasks-complete-task preference is on. Then every row is
        // updated in memory, saved in one bulk write and redrawn.
        if (AppPreferences.isSubTasksCompleteTask(context)) {
            for (SubTask st : (List<SubTask>) subTasks) {
                st.setCompleted(isComplete);
            }
            getSubTaskRepo().updateBulk(subTasks, false, true);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return subTasks.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // The item moves one step at a time by swapping neighbours. Priorities are swapped back
        // after each step, so each position keeps its priority value. e.g. moving A from 0 to 2 in
        // [A1, B2, C3] gives [B1, C2, A3].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(subTasks, i, i + 1);
                swapPriorities(i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(subTasks, i, i - 1);
                swapPriorities(i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);
        // Both end rows are redrawn as well as moved, so their numbered titles match their new
        // positions.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
        // Each move is saved at once, so the repository order follows every drag step.
        savePriorities();
    }

    public List getSubTasks() {
        return subTasks;
    }

    private void showEditDialog(SubTask existingSubTask, final int rowIndex) {
        // The parent task is fetched again by the sub-task's task id. It is stored in the task
        // field, which later reloads then use.
        task = getTaskRepo().getByTaskId(existingSubTask.getTaskId());
        SubTaskList parentList = getSubTaskListRepo().getBySubTaskListId(task.getSubTaskListId());

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final AlertDialog alertDialog;

        // Without a layout inflater no dialog is built and the click has no visible effect.
        if (inflater != null) {
            View layout = inflater.inflate(R.layout.layout_generic_dialog, null);
            AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(context);

            alertDialogBuilder.setView(layout);
            alertDialog = alertDialogBuilder.create();

            LinearLayout headerBackground = layout.findViewById(R.id.header_background);
            // With no parent list found, the header falls back to the app accent colour. The
            // colour's darkness then chooses light or dark title, hint and lock-icon colours.
            int listColor = parentList == null ? ContextCompat.getColor(context, R.color.app_accent) : parentList.getColor();
            boolean isDarkColor = ColorUtils.isColorDark(listColor);
            headerBackground.setBackgroundColor(listColor);

            final CustomEditText subTaskTitleInput = layout.findViewById(R.id.title);
            subTaskTitleInput.setText(existingSubTask.getTitle());

            // The lock icon is shown only for synced sub-tasks, in white on a dark header and
            // black on a light one.
            if (existingSubTask.isSynced()) {
                ImageView lockIcon = layout.findViewById(R.id.lock_icon);
                lockIcon.setVisibility(View.VISIBLE);

                int iconColor = isDarkColor ? Color.WHITE : Color.BLACK;
                lockIcon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP));
            }

            int titleColor = ContextCompat.getColor(context, isDarkColor ? R.color.edit_header_title_light : R.color.edit_header_title);
            int hintColor = ContextCompat.getColor(context, isDarkColor ? R.color.edit_hint_dark : R.color.edit_hint);

            TextView folderTitle = layout.findViewById(R.id.edit_collection_title);
            folderTitle.setTextColor(titleColor);
            subTaskTitleInput.setTextColor(titleColor);
            subTaskTitleInput.setHintTextColor(hintColor);

            ColorStateList checkedColors = ColorUtils.createCheckedColorStates(context);
            final androidx.appcompat.widget.AppCompatCheckBox completeCheck = layout.findViewById(R.id.complete_chk);
            CompoundButtonCompat.setButtonTintList(completeCheck, checkedColors);
            completeCheck.setChecked(existingSubTask.isComplete());

            final TextView completeDate = layout.findViewById(R.id.complete_date);
            updateCompletedDate(existingSubTask, completeDate);

            // Tapping the completion row only changes the sub-task in memory. It is stored when
            // rename saves it, and cancel's reload replaces it with the stored rows.
            layout.findViewById(R.id.row_complete).setOnClickListener(
                    v -> toggleComplete(existingSubTask, completeCheck, completeDate, v));

            TextView pinButton = layout.findViewById(R.id.save_as_btn);
            TextView deleteButton = layout.findViewById(R.id.delete_btn);
            TextView renameButton = layout.findViewById(R.id.rename_btn);

            // The save-as button is hidden and delete is shown, so this dialog offers only rename,
            // delete, completion toggle and cancel.
            pinButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);

            renameButton.setOnClickListener(
                    v -> saveEdit(existingSubTask, subTaskTitleInput, rowIndex, alertDialog, v));

            deleteButton.setOnClickListener(
                    v -> deleteSubTask(rowIndex, existingSubTask, subTaskTitleInput, alertDialog, v));

            final TextView cancelButton = layout.findViewById(R.id.cancel_btn);
            cancelButton.setOnClickListener(v -> cancelEdit(subTaskTitleInput, alertDialog, v));

            // Removing the state list animators turns off the press elevation animation on these
            // buttons.
            deleteButton.setStateListAnimator(null);
            cancelButton.setStateListAnimator(null);
            renameButton.setStateListAnimator(null);

            alertDialog.show();
        }
    }

    private void swapPriorities(int fromPosition, int toPosition) {
        // Exchanges only the priority values of the two rows; it does not move the rows.
        int savedPriority = ((SubTask) subTasks.get(fromPosition)).getPriority();
        int newPriority = ((SubTask) subTasks.get(toPosition)).getPriority();
        ((SubTask) subTasks.get(fromPosition)).setPriority(newPriority);
        ((SubTask) subTasks.get(toPosition)).setPriority(savedPriority);
    }

    private void toggleComplete(SubTask subTaskToEdit, AppCompatCheckBox completeCheck,
                                TextView completeDate, View v) {
        // The new state is the inverse of the sub-task's own flag, not of the checkbox, and the
        // checkbox is then set to match.
        boolean isComplete = !subTaskToEdit.isComplete();
        subTaskToEdit.setCompleted(isComplete);
        completeCheck.setChecked(isComplete);
        updateCompletedDate(subTaskToEdit, completeDate);
    }

    private void updateCompletedDate(SubTask st, TextView completeDate) {
        if (st.isComplete()) {
            completeDate.setVisibility(View.VISIBLE);
            // The completion date text is shown only while the sub-task is complete and is hidden
            // otherwise.
            String displayToast = st.getCompletedDateString(context);
            completeDate.setText(displayToast);
        } else {
            completeDate.setVisibility(View.GONE);
        }
    }

    private void saveEdit(SubTask subTaskToEdit, CustomEditText subTaskTitleInput,
                          int rowIndex, AlertDialog alertDialog, View v) {
        // An empty title leaves the dialog open with an error shown. Only a successful save
        // redraws the row, notifies the listener and closes the dialog.
        if (validateAndSave(subTaskToEdit, subTaskTitleInput)) {
            notifyItemChanged(rowIndex);
            if (changeListener != null) {
                changeListener.onSubTaskUpdated(subTaskToEdit, rowIndex);
                if (AppPreferences.isSubTasksCompleteTask(context)) {
                    changeListener.onCompletionChanged(allTasksComplete());
                }
            }
            hideKeyboard(subTaskTitleInput);
            alertDialog.dismiss();
        }
    }

    private void deleteSubTask(int rowIndex, SubTask subTaskToEdit, CustomEditText subTaskTitleInput,
                               AlertDialog alertDialog, View v) {
        // rowIndex is the position captured when the dialog opened, and the row at that index is
        // removed before the repository delete and the listener calls.
        subTasks.remove(rowIndex);
        deleteFromRepo(subTaskToEdit);
        if (changeListener != null) {
            changeListener.onSubTaskDeleted(subTaskToEdit);
            if (AppPreferences.isSubTasksCompleteTask(context)) {
                changeListener.onCompletionChanged(allTasksComplete());
            }
        }
        notifyItemRemoved(rowIndex);
        // The full refresh after the removal redraws the remaining rows, so numbered titles shift
        // down to match their new positions.
        notifyDataSetChanged();
        hideKeyboard(subTaskTitleInput);
        alertDialog.dismiss();
    }

    private void cancelEdit(CustomEditText subTaskTitleInput, AlertDialog alertDialog, View v) {
        // Cancelling reloads from the repository, so in-memory changes from the dialog, such as
        // the completion toggle, are replaced by the stored rows.
        requestReload();
        hideKeyboard(subTaskTitleInput);
        alertDialog.dismiss();
    }

    private boolean validateAndSave(SubTask st, CustomEditText subTaskTitleInput) {
        String title = getTextString(subTaskTitleInput);
        // The title is not trimmed, so a title of only spaces counts as non-empty and is saved.
        if (!title.isEmpty()) {
            st.setTitle(title);
            getSubTaskRepo().update(st, true);
            return true;
        } else {
            Drawable errIcon = ContextCompat.getDrawable(context, R.drawable.error);
            if (errIcon != null) {
                // Bounds are set from the icon's intrinsic size because setError with a drawable
                // uses the drawable's bounds to size the icon.
                errIcon.setBounds(0, 0, errIcon.getIntrinsicWidth(), errIcon.getIntrinsicHeight());
                subTaskTitleInput.setError("", errIcon);
            }
            return false;
        }
    }

    private void hideKeyboard(CustomEditText subTaskTitleInput) {
        if (subTaskTitleInput != null) {
            // The keyboard is hidden through the input's window token, so a null input is skipped
            // before asking for the input method service.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(subTaskTitleInput.getWindowToken(), 0);
            }
        }
    }

    private void deleteFromRepo(SubTask subTask) {
        if (subTask != null) {
            getSubTaskRepo().delete(subTask, false);
        }
    }

    private SubTaskListRepo getSubTaskListRepo() {
        if (subTaskListRepo == null) {
            subTaskListRepo = new SubTaskListRepo(context);
        }
        return subTaskListRepo;
    }

    private String getTextString(CustomEditText editText) {
        if (editText != null) {
            Editable editable = editText.getText();
            if (null != editable) {
                return editable.toString();
            }
        }
        // Null input or text gives an empty string, which validateAndSave treats as an empty
        // title.
        return "";
    }

    /**
     * The repository is created on first use with the adapter's context and reused after that. The
     * other repository getters follow the same pattern.
     */
    private SubTaskRepo getSubTaskRepo() {
        if (subTaskRepo == null) {
            subTaskRepo = new SubTaskRepo(context);
        }
        return subTaskRepo;
    }

    private TaskRepo getTaskRepo() {
        if (taskRepo == null) {
            taskRepo = new TaskRepo(context);
        }
        return taskRepo;
    }

    public void setChangeListener(SubTaskChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
