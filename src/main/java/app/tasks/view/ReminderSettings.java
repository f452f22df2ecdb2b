/*
 * Snapshots three display preferences and the caller's enabled flag into final fields at
 * construction, so a later preference change needs a new instance.
 */
package app.tasks.view;

import android.content.Context;

import com.calsato.android.utils.AppPreferences;

public class ReminderSettings {

    public final boolean isEnabled;
    public final boolean isCompact;
    public final boolean isHighlighted;
    public final int accentColor;

    public ReminderSettings(Context context, boolean enabled) {
        isEnabled = enabled;
        isCompact = AppPreferences.isStrikethroughCompleted(context);
        isHighlighted = AppPreferences.isAutoLink(context);
        accentColor = AppPreferences.getAutoLinkTextColor(context);
    }
}
