/*
 * Lets the user choose which tags to filter by, showing one checkable chip per non-deleted tag
 * plus a select-all checkbox, and returns the chosen tag UUIDs to the host on OK. selectedTagUuids
 * is the shared state: it is seeded from the UUIDs given to newInstance, edited by chip toggles in
 * onCheckedChanged, replaced by the select-all box, and read by rebuildChips to redraw every chip.
 * After each chip change the select-all box is recomputed from allSelected so the two stay in
 * step. onAttach must run before onCreateDialog, which needs the context for the inflater and the
 * tag repository.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.calsato.android.R;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.utils.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterTagsDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    private Context context;
    private OnTagsSelectedListener listener;
    private List<Tag> tags;
    /**
     * Starts empty; onCreateDialog appends the UUIDs from the arguments, and later edits come from
     * chip toggles or the select-all box.
     */
    private List<String> selectedTagUuids = new ArrayList<>();
    private ChipGroup chipGroup;
    private AppCompatCheckBox selectAllCheckBox;

    /**
     * True when every loaded tag's UUID appears in the selection; extra UUIDs in the selection do
     * not matter, and with no tags the loop never runs, so the result is true.
     */
    private boolean allSelected() {
        for (Tag tag : this.tags) {
            if (!this.selectedTagUuids.contains(tag.getTagUuid())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs after the click has already toggled the box, so its checked state is the new one:
     * checked selects the UUID of every loaded tag, unchecked empties the list, and the chips are
     * then redrawn to match.
     */
    private void onSelectAllClicked(LayoutInflater layoutInflater, View view) {
        if (this.selectAllCheckBox.isChecked()) {
            this.selectedTagUuids = new ArrayList<>();
            for (Tag tag : this.tags) {
                this.selectedTagUuids.add(tag.getTagUuid());
            }
        } else {
            this.selectedTagUuids = new ArrayList<>();
        }
        rebuildChips(layoutInflater);
    }

    /**
     * Reports only on OK; cancel has a null listener, so closing that way leaves the host's filter
     * unchanged.
     */
    private void onApplyClicked(DialogInterface dialogInterface, int which) {
        // null is passed when every tag is selected
        this.listener.onTagsSelected(allSelected() ? null : this.selectedTagUuids);
    }

    private void styleButtons(AlertDialog alertDialog, DialogInterface dialogInterface) {
        Button kbtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        kbtn.setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));

        Button pbtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        pbtn.setTextColor(ContextCompat.getColor(this.context, R.color.shared_accent));
    }

    /**
     * Copies the raw list into a String array for the Bundle; every element must be a String or
     * the cast throws ClassCastException, and an empty list yields an empty array.
     */
    public static FilterTagsDialog newInstance(List list) {
        FilterTagsDialog dialog = new FilterTagsDialog();
        String[] tagUuids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            tagUuids[i] = (String) list.get(i);
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray("tag_uuids", tagUuids);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Discards all chips and builds fresh ones, so checked state lives in selectedTagUuids rather
     * than in the chip views.
     */
    private void rebuildChips(LayoutInflater layoutInflater) {
        this.chipGroup.removeAllViews();
        for (Tag tag : this.tags) {
            Chip filterChip = Tag.getFilterChip(tag, layoutInflater, this.chipGroup);
            // Tags for which getFilterChip returns null get no chip.
            if (filterChip != null) {
                filterChip.setCloseIconVisible(false);
                filterChip.setChipIconVisible(false);
                // Each chip is checked before its listener is attached, so building chips does not
                // call back into onCheckedChanged.
                filterChip.setChecked(this.selectedTagUuids.contains(tag.getTagUuid()));
                filterChip.setOnCheckedChangeListener(this);
                this.chipGroup.addView(filterChip);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        String[] stringArray;

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View inflate = layoutInflater.inflate(R.layout.dialog_tag_filter, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(inflate);

        this.chipGroup = (ChipGroup) inflate.findViewById(R.id.filterChipsChipGroup);
        // Tags are loaded anew each time the dialog is built, leaving out deleted ones and ordered
        // by the tag sort preference.
        this.tags = new TagRepo(this.context).getAllButDeleted(AppPreferences.getTagSortOrder(this.context));

        Bundle arguments = getArguments();
        if (arguments != null) {
            stringArray = arguments.getStringArray("tag_uuids");
            this.selectedTagUuids.addAll(Arrays.asList(stringArray));
        }

        ((TextView) inflate.findViewById(R.id.filterChipsTextView)).setVisibility(this.tags.isEmpty() ? View.VISIBLE : View.GONE);

        rebuildChips(layoutInflater);

        this.selectAllCheckBox = (AppCompatCheckBox) inflate.findViewById(R.id.toggleAllTagChipsCheckbox);
        // With no tags, allSelected returns true, so the box starts checked.
        this.selectAllCheckBox.setChecked(allSelected());
        this.selectAllCheckBox.setOnClickListener((view) -> onSelectAllClicked(layoutInflater, view));

        builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> onApplyClicked(dialogInterface, which));
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setView(inflate);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener((dialogInterface) -> styleButtons(alertDialog, dialogInterface));

        return alertDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context does not implement OnTagsSelectedListener.
        this.listener = (OnTagsSelectedListener) context;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Reads the chip's view tag as the tag UUID, so each chip must carry its UUID there.
        String uuid = compoundButton.getTag().toString();
        if (isChecked) {
            // The guard keeps a second copy of a UUID out of the list.
            if (!this.selectedTagUuids.contains(uuid)) {
                this.selectedTagUuids.add(uuid);
            }
        } else {
            // remove(Object) takes out only the first matching entry.
            this.selectedTagUuids.remove(uuid);
        }
        // setChecked does not fire the box's click listener, so this resync never runs
        // onSelectAllClicked or clears the selection.
        this.selectAllCheckBox.setChecked(allSelected());
    }

    public interface OnTagsSelectedListener {
        void onTagsSelected(List<String> list);
    }
}
