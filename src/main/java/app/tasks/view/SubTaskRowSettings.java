/*
 * Reads row display options once at construction into final fields, mostly from app-wide
 * AppPreferences. Each field takes the value of the getter assigned to it in the constructor, so
 * check that getter rather than the field name when changing how a field is used.
 */
package app.tasks.view;

import android.content.Context;

import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.WidgetPrefs;

public class SubTaskRowSettings {

    public final int maxNotesLines;
    public final boolean strikeCompleted;
    public final boolean keepScreenOn;
    public final boolean useRelativeDate;
    public final int paddingVertical;
    public final int textColor;
    public final int dividerColor;
    public final boolean showDivider;
    public final boolean showIcon;
    public final boolean highlightEnabled;
    public final int indentLevel;
    public final boolean linkify;
    public final int alignment;
    public final int iconResId;

    public SubTaskRowSettings(Context context, int widgetId) {
        paddingVertical = AppPreferences.getTheme(context);
        showDivider = AppPreferences.isDarkThemeActive(context);
        highlightEnabled = AppPreferences.isShowCompleteDate(context);
        strikeCompleted = AppPreferences.isStrikethroughCompleted(context);
        // maxNotesLines and alignment come from the same getters used by TaskRowSettings.
        maxNotesLines = AppPreferences.getNotesView(context);
        alignment = AppPreferences.getReminderView(context);
        showIcon = AppPreferences.isAutoLink(context);
        indentLevel = AppPreferences.getAutoLinkTextColor(context);
        useRelativeDate = AppPreferences.isVerboseDateTime(context);
        // Only these three fields depend on widgetId, read through WidgetPrefs, and every other
        // field is the same for all widgets.
        iconResId = WidgetPrefs.getListAlpha(context, widgetId);
        textColor = WidgetPrefs.getFontSize(context, widgetId);
        dividerColor = WidgetPrefs.getTagSize(context, widgetId);
        linkify = AppPreferences.isAutoNumberTasks(context);
        keepScreenOn = AppPreferences.isAutoNumberSubTasks(context);
    }
}
