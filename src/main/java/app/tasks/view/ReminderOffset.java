/*
 * Holds a reminder offset in minutes and renders it as a number plus an uppercase unit label,
 * choosing the largest whole unit among days, hours and minutes.
 */
package app.tasks.view;

import android.content.res.Resources;

import com.calsato.android.R;

public class ReminderOffset {

    private final int minutes;

    public ReminderOffset(int minutes) {
        this.minutes = minutes;
    }

    public int getMinutes() {
        return minutes;
    }

    /**
     * Returns the count in the largest unit that divides the offset exactly: 2880 gives 2, 120
     * gives 2 and 90 gives 90. Zero and negative values fall through to minutes.
     */
    public String formatShort() {
        int days = minutes / 1440;
        int dayRemainder = minutes % 1440;
        if (days > 0 && dayRemainder == 0) {
            return Integer.toString(days);
        }
        int hours = minutes / 60;
        int hourRemainder = minutes % 60;
        if (hours > 0 && hourRemainder == 0) {
            return Integer.toString(hours);
        }
        return Integer.toString(minutes);
    }

    /**
     * Returns only the unit label and uses the same unit choice as formatShort: 1440 gives the
     * one-day label, 120 the two-hours label, 180 the plural hours label, 1 the one-minute label,
     * and 0 or 90 the plural minutes label.
     */
    public String formatLabel(Resources resources) {
        int days = minutes / 1440;
        int dayRemainder = minutes % 1440;
        if (days == 1 && dayRemainder == 0) {
            return resources.getString(R.string.time_1_day).toUpperCase();
        }
        if (days > 1 && dayRemainder == 0) {
            return resources.getString(R.string.time_x_days).toUpperCase();
        }

        int hours = minutes / 60;
        int hourRemainder = minutes % 60;
        if (hours == 1 && hourRemainder == 0) {
            return resources.getString(R.string.time_1_hour).toUpperCase();
        }
        if (hours == 2 && hourRemainder == 0) {
            return resources.getString(R.string.time_2_hours).toUpperCase();
        }
        if (hours > 2 && hourRemainder == 0) {
            return resources.getString(R.string.time_x_hours).toUpperCase();
        }

        if (minutes == 1) {
            return resources.getString(R.string.time_1_min).toUpperCase();
        }
        return resources.getString(R.string.time_x_mins).toUpperCase();
    }
}
