/*
 * Snapshots fourteen row display preferences from AppPreferences at construction. One instance can
 * be passed to many bindTask calls without rereading preferences per row, and a preference change
 * needs a new instance.
 */
package app.tasks.view;

import android.content.Context;

import com.calsato.android.utils.AppPreferences;

public class TaskRowSettings {

    public final int paddingVertical;
    public final int minHeight;
    public final boolean showDueDate;
    public final boolean showTime;
    public final int maxNotesLines;
    public final int alignment;
    public final boolean useRelativeDate;
    public final boolean strikeCompleted;
    public final boolean keepScreenOn;
    public final boolean strikeTitle;
    public final boolean showAttachments;
    public final boolean hideCompletedIcon;
    public final boolean linkify;
    public final int linkColor;

    public TaskRowSettings(Context context) {
        paddingVertical = AppPreferences.getTaskPadding(context);
        // minHeight is passed as a resource id to set each tag chip's minimum height.
        minHeight = AppPreferences.getTagSizeLayoutRes(context);
        showDueDate = AppPreferences.isAutoNumberTasks(context);
        showTime = AppPreferences.isAutoNumberSubTasks(context);
        // TaskViewHolder maps maxNotesLines 0 to unlimited lines, 1 to two lines, 2 to one line
        // and 3 to hiding the notes. Alignment 2 hides the info row, and 0 left-aligns it.
        maxNotesLines = AppPreferences.getNotesView(context);
        alignment = AppPreferences.getReminderView(context);
        useRelativeDate = AppPreferences.isVerboseDateTime(context);
        strikeCompleted = AppPreferences.isShowCompleteDate(context);
        keepScreenOn = AppPreferences.isKeepScreenOn(context);
        strikeTitle = AppPreferences.isStrikethroughCompleted(context);
        showAttachments = AppPreferences.isShowListColor(context);
        hideCompletedIcon = AppPreferences.isSortCompleted(context);
        linkify = AppPreferences.isAutoLink(context);
        linkColor = AppPreferences.getAutoLinkTextColor(context);
    }
}
