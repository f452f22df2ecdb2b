/*
 * Defines a tag that is stored as an ORMLite row and exchanged as JSON, plus static builders that
 * turn a tag into a Material Chip for display or for filtering. The builders choose a layout, and
 * for filters a check icon, from whether the tag is filled and whether its color is dark, then
 * apply the color as a background or an outline. A non-null uuid marks a tag as synced, modified
 * reads as the epoch until it is set, and toCsv writes one line per tag.
 */
package com.calsato.android.database;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.j256.ormlite.field.DatabaseField;
import com.calsato.android.R;
import com.calsato.android.utils.ColorUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * ORMLite entity; the SerializedName annotations set the JSON keys used for these fields.
 */
public class Tag {

    /**
     * Assigned by the database on insert; it is 0 before that.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * tagUuid is the value put on chips through setTag; uuid is a separate field that isSynced
     * checks.
     */
    @DatabaseField(columnName = "tag_uuid")
    @SerializedName(value = "tag_uuid")
    private String tagUuid;

    @DatabaseField
    private String uuid;

    @DatabaseField
    private String title;

    @DatabaseField
    private boolean filled;

    @DatabaseField
    private int color;

    @DatabaseField
    private Date created;

    @DatabaseField
    private Date modified;

    @SerializedName(value = "self_link")
    @DatabaseField
    private String selfLink;

    @SerializedName(value = "is_deleted")
    @DatabaseField
    private boolean isDeleted;

    public Tag() {
        // needed by ormlite
    }

    /**
     * Sets created but leaves modified null, so getModified reports the epoch until updateModified
     * runs.
     */
    public Tag(String tagId, String title, boolean filled, int color) {
        this.created = new Date();
        this.tagUuid = tagId;
        this.title = title;
        this.filled = filled;
        this.color = color;
        this.isDeleted = false;
    }

    /**
     * Returns null for a null tag. Filled tags get a background in the tag color and a layout
     * chosen by darkness, so a dark color picks the inverse-icon layout; unfilled tags get only an
     * outline, plus the optional background when one is passed. The chip is inflated without
     * attaching, so the caller adds it to chipGroup.
     */
    public static Chip getChip(Tag tag, LayoutInflater layoutInflater, ChipGroup chipGroup, ColorStateList chipWithIconBackgroundColor) {
        if (tag == null)
            return null;

        int chipResource;
        Chip chip;

        chipResource = tag.isFilled() ?
                (ColorUtils.isColorDark(tag.getColor()) ? R.layout.tag_chip_inverse_icon_filled :
                        R.layout.tag_chip_icon_filled) : R.layout.tag_chip_icon_not_filled;

        chip = (Chip) layoutInflater.inflate(chipResource, chipGroup, false);
        chip.setText(tag.getTitle());
        chip.setTag(tag.getTagUuid());

        if (tag.isFilled())
            chip.setChipBackgroundColor(ColorStateList.valueOf(tag.getColor()));

        else {
            chip.setChipStrokeColor(ColorStateList.valueOf(tag.getColor()));

            if (chipWithIconBackgroundColor != null)
                chip.setChipBackgroundColor(chipWithIconBackgroundColor);
        }

        return chip;
    }

    /**
     * Like getChip but with filter layouts; filled tags also get a white or black check icon
     * depending on darkness, and the -1 set for unfilled tags is not passed to
     * setCheckedIconResource because that call sits only on the filled branch.
     */
    public static Chip getFilterChip(Tag tag, LayoutInflater layoutInflater, ChipGroup chipGroup) {
        if (tag == null)
            return null;

        int chipResource;
        int checkedIconResource;
        Chip chip;

        if (tag.isFilled()) {
            boolean darkColor = ColorUtils.isColorDark(tag.getColor());

            chipResource = darkColor ? R.layout.tag_chip_filter_inverse_icon_filled :
                    R.layout.tag_chip_filter_icon_filled;
            checkedIconResource = darkColor ? R.drawable.ic_check_circle_outline_white_24dp :
                    R.drawable.ic_check_circle_outline_black_24dp;

        } else {
            chipResource = R.layout.tag_chip_filter_icon_not_filled;
            checkedIconResource = -1;
        }

        chip = (Chip) layoutInflater.inflate(chipResource, chipGroup, false);
        chip.setText(tag.getTitle());
        chip.setTag(tag.getTagUuid());

        if (tag.isFilled()) {
            chip.setChipBackgroundColor(ColorStateList.valueOf(tag.getColor()));
            chip.setCheckedIconResource(checkedIconResource);

        } else
            chip.setChipStrokeColor(ColorStateList.valueOf(tag.getColor()));

        return chip;
    }

    public int getColor() {
        return color;
    }

    public Date getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    /**
     * An unset modified reads as the epoch, so such a tag counts as the oldest in date
     * comparisons.
     */
    public Date getModified() {
        Date lastModified;

        if (modified != null)
            return modified;

        else {
            lastModified = new Date(0);
            return lastModified;
        }
    }

    /**
     * Divides milliseconds by 1000 before the int cast; an unset modified gives 0.
     */
    public int getModifiedUnixTime() {
        return (int) (getModified().getTime() / 1000);
    }

    public String getTagUuid() {
        return tagUuid;
    }

    public String getTitle() {
        return title.trim();
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isFilled() {
        return filled;
    }

    /**
     * Only uuid is checked; tagUuid plays no part.
     */
    public boolean isSynced() {
        return uuid != null;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Writes the class name, created and modified in milliseconds, tagUuid, an empty field, the
     * quoted title with inner quotes doubled, then four empty fields. For example, the title say
     * "hi" becomes "say ""hi""".
     */
    public String toCsv() {
        return this.getClass().getSimpleName() + "," + getCreated().getTime() + "," +
                getModified().getTime() + "," + getTagUuid() + "," + "," + '"' +
                getTitle().replace("\"", "\"\"") + '"' + "," + "," + "," + "," + "\n";
    }

    @Override
    public String toString() {
        return String.format(
                "<Tag Id=%s, tagId=%s, title=%s, uuid=%s>",
                this.id, this.tagUuid, this.title, this.uuid);
    }

    public void updateModified() {
        this.modified = new Date();
    }

    /**
     * Copies title, color, filled and the delete flag; id, both uuids, created and modified keep
     * their current values.
     */
    public void updateValuesFrom(Tag tag) {
        this.title = tag.title;
        this.color = tag.color;
        this.filled = tag.filled;
        this.isDeleted = tag.isDeleted;
    }

}
