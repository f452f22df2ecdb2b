/*
 * Shows every tag returned by the repository as a checkable chip, in the user's tag sort order,
 * and lets the user save, apply or clear a tag filter. The starting selection comes from the
 * arguments, and chip changes keep selectedTagUuids in step through onCheckedChanged. Three text
 * views each report to the host's TagFilterListener in their own form, UUIDs for save, Tag objects
 * for apply and nothing for clear, and then close the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calsato.android.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.calsato.android.database.Tag;
import com.calsato.android.database.TagRepo;
import com.calsato.android.database.Task;
import com.calsato.android.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class TagFilterDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Each of the dialog's three buttons calls exactly one of these.
     */
    public interface TagFilterListener {
        void onFilterApplied(List<Tag> tags);
        void onFilterSaved(List<String> tagUuids);
        void onFilterCleared();
    }

    private Context context;
    private TagFilterListener listener;
    /**
     * UUID strings of the checked chips; onCheckedChanged never adds the same one twice.
     */
    private final List selectedTagUuids = new ArrayList();

    /**
     * Explicit default UUIDs win; otherwise the task's own tags are used, and a task with no tags
     * gives an empty list. The task may be null only when defaults are given.
     */
    public static TagFilterDialog newInstance(Task task, List defaultTagUuids) {
        TagFilterDialog dialog = new TagFilterDialog();
        Bundle args = new Bundle();

        if (defaultTagUuids != null) {
            args.putStringArrayList("tag_uuids", new ArrayList(defaultTagUuids));
        } else {
            List taggedUuids = task.getTags();

            if (taggedUuids == null) {
                args.putStringArrayList("tag_uuids", new ArrayList());
            } else {
                args.putStringArrayList("tag_uuids", new ArrayList(taggedUuids));
            }
        }

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.tag_chooser_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(itemView);

        AlertDialog dialog = builder.create();
        // A touch outside does not dismiss, so the dialog closes through its buttons or the back
        // key.
        dialog.setCanceledOnTouchOutside(false);

        Bundle args = getArguments();

        if (args != null) {
            ArrayList tagUuids = args.getStringArrayList("tag_uuids");

            if (tagUuids != null) {
                selectedTagUuids.addAll(tagUuids);
            }
        }

        TagRepo tagRepository = new TagRepo(context);
        ChipGroup chipGroup = (ChipGroup) itemView.findViewById(R.id.tag_chip_group);
        // Loaded once here; the same list is used later to turn the selected UUIDs into Tag
        // objects.
        List tags = tagRepository.getAllButDeleted(AppPreferences.getTagSortOrder(context));

        TextView noTagsTextView = (TextView) itemView.findViewById(R.id.no_tags_text);
        // The "no tags" text shows only when the repository returns no tags.
        noTagsTextView.setVisibility(tags.isEmpty() ? View.VISIBLE : View.GONE);

        for (Tag tag : (List<Tag>) tags) {
            Chip chip = Tag.getFilterChip(tag, inflater, chipGroup);

            // A tag for which no chip is built is left out of the group.
            if (chip != null) {
                chip.setCloseIconVisible(false);
                chip.setChipIconVisible(false);
                // The checked state is set before the listener is attached, so preselection does
                // not run onCheckedChanged.
                chip.setChecked(selectedTagUuids.contains(tag.getTagUuid()));
                chip.setOnCheckedChangeListener(this);
                chipGroup.addView(chip);
            }
        }

        TextView saveTextView = (TextView) itemView.findViewById(R.id.add_tag);
        // Reports the selected UUIDs as they stand, including any that match none of the loaded
        // tags.
        saveTextView.setOnClickListener((v) -> onSaveClicked(dialog, v));

        TextView applyTextView = (TextView) itemView.findViewById(R.id.save);
        // Passes Tag objects instead, built from the tag list loaded above.
        applyTextView.setOnClickListener((v) -> onApplyClicked(tags, dialog, v));

        TextView clearTextView = (TextView) itemView.findViewById(R.id.cancel);
        clearTextView.setOnClickListener((v) -> onClearClicked(dialog, v));

        // With the state list animators removed, no state-driven animation runs when these views
        // are pressed.
        saveTextView.setStateListAnimator(null);
        applyTextView.setStateListAnimator(null);
        clearTextView.setStateListAnimator(null);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        listener = (TagFilterListener) context;
    }

    private void onSaveClicked(AlertDialog dialog, View view) {
        // The listener comes from onAttach; with no listener the dialog still closes.
        if (listener != null) {
            listener.onFilterSaved(selectedTagUuids);
        }
        dialog.dismiss();
    }

    /**
     * Walks the loaded tags, so the result follows the sort order, and selected UUIDs with no
     * loaded tag are dropped: two selected UUIDs of which only one matches a loaded tag give a
     * one-element list.
     */
    private void onApplyClicked(List tags, AlertDialog dialog, View view) {
        if (listener != null) {
            List selectedTags = new ArrayList();

            for (Tag tag : (List<Tag>) tags) {
                if (selectedTagUuids.contains(tag.getTagUuid())) {
                    selectedTags.add(tag);
                }
            }

            listener.onFilterApplied(selectedTags);
        }
        dialog.dismiss();
    }

    private void onClearClicked(AlertDialog dialog, View view) {
        if (listener != null) {
            listener.onFilterCleared();
        }
        dialog.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each chip carries its tag's UUID as its view tag
        String tagUuid = buttonView.getTag().toString();

        if (isChecked) {
            // The guard keeps each UUID at most once, even if the same state is reported twice.
            if (!selectedTagUuids.contains(tagUuid)) {
                selectedTagUuids.add(tagUuid);
            }
        } else {
            // Removing a UUID that is absent leaves the list unchanged.
            selectedTagUuids.remove(tagUuid);
        }
    }
}
