/*
 * Date and time helpers for tasks: local-day boundaries, fixed preset times, weekday bitmasks,
 * reminder advance offsets and user-facing labels. Weekday name arrays and bitmask arrays share
 * one index order, with Sunday at 0. Most formatters follow the same steps. They check whether the
 * date is today or passes isYesterday, pick a pattern by the device's 24-hour setting and by
 * whether the year matches the current one, format with SimpleDateFormat in the default locale,
 * and then add a localised word from resources. Each call reads the clock and default time zone
 * afresh, so results depend on the moment of the call.
 */
package com.calsato.android.utils;

import B2.Zdow.oGgqh;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.android.circlecolorview.Zw.FoNxA;
import com.calsato.android.R;
import com.google.firebase.messaging.dbm.MessagingStrings;
import com.calsato.android.database.Task;

import j0.wete.BAEERxbLdVL;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.messages.MessageStrings;

import app.constants2.StringConstants;

public abstract class TaskDates {

    /**
     * Local midnight at the start of the current day. All fields below the hour are cleared so
     * comparisons are not skewed by leftover milliseconds.
     */
    public static Date getTodayStart() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Index 0 is Sunday through index 6 for Saturday, using the default locale's full names.
     * Setting DAY_OF_WEEK moves within the current week, and only the names are used, not the
     * dates.
     */
    public static String[] getWeekdayNames() {
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        String[] weekdays = new String[7];
        for (int i = 0; i < 7; i++) {
            weekdays[i] = formatter.format(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return weekdays;
    }

    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    /**
     * Bit i maps to index i, so mask 5 (binary 101) gives true at indexes 0 and 2. Bits above 6
     * are ignored.
     */
    public static boolean[] bitmaskToBooleans(int mask) {
        boolean[] bits = new boolean[7];
        for (int i = 6; i >= 0; i--) {
            bits[i] = (mask & (1 << i)) != 0;
        }
        return bits;
    }

    /**
     * The window is set by fixed year, month and day values, and Calendar months are zero-based.
     * Both ends are exclusive. Each bound starts from the current time, so its unset millisecond
     * field keeps the current millisecond.
     */
    public static boolean isInPromoWindow() {
        Calendar start = Calendar.getInstance();
        start.set(2024, 10, 29, 0, 0, 0);

        Calendar end = Calendar.getInstance();
        end.set(2024, 11, 3, 0, 0, 0);

        Calendar now = Calendar.getInstance();
        return now.after(start) && now.before(end);
    }

    // True when the date lies on the day after today.
    public static boolean isYesterday(Date date) {
        // Moves the instant back by exactly 24 hours rather than one calendar day, then tests it
        // against today's local day.
        return DateUtils.isToday(date.getTime() - 86400000L);
    }


    /**
     * Milliseconds are always cleared. Seconds are cleared only when zeroSecond is true, so
     * passing false keeps them.
     */
    public static Date truncateToMinute(Date date, boolean zeroSecond) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        cal.set(Calendar.MILLISECOND, 0);
        if (zeroSecond) {
            cal.set(Calendar.SECOND, 0);
        }
        return cal.getTime();
    }

    /**
     * The inverse of bitmaskToBooleans for 7-entry arrays: true at indexes 0 and 2 gives 5.
     */
    public static int booleansToBitmask(boolean[] bits) {
        int mask = 0;
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                mask |= (1 << i);
            }
        }
        return mask;
    }

    /**
     * The advance interval is passed as the amount, and the advance as the unit code.
     */
    public static Date getAdvancedReminderDate(Task task) {
        return subtractAdvance(task.getReminderDate(),
                task.getReminderAdvanceInterval(),
                task.getReminderAdvance());
    }

    /**
     * Unit codes are 0 minutes, 1 hours, 2 days, 3 weeks, 4 months and 5 years; any other code
     * returns base unchanged. For example, 10:00 with amount 15 and unit 0 gives 09:45. Calendar
     * clamps month and year steps, so the 31st minus one month lands on the last day of a shorter
     * month.
     */
    public static Date subtractAdvance(Date base, int amount, int unit) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(base);

        switch (unit) {
            case 0:
                cal.add(Calendar.MINUTE, -amount);
                break;
            case 1:
                cal.add(Calendar.HOUR_OF_DAY, -amount);
                break;
            case 2:
                cal.add(Calendar.DATE, -amount);
                break;
            case 3:
                cal.add(Calendar.WEEK_OF_YEAR, -amount);
                break;
            case 4:
                cal.add(Calendar.MONTH, -amount);
                break;
            case 5:
                cal.add(Calendar.YEAR, -amount);
                break;
        }

        return cal.getTime();
    }

    public static String formatRemaining(Context context, Date endDate) {
        // Both ends drop seconds and milliseconds, so the split counts whole clock minutes.
        Date endTrimmed = truncateToMinute(endDate, true);
        Date nowTrimmed = truncateToMinute(new Date(), true);

        long diffMillis = endTrimmed.getTime() - nowTrimmed.getTime();
        // Integer division takes off whole days, then hours, then minutes, using fixed 24-hour
        // days.
        int days = (int) (diffMillis / 86400000);
        diffMillis = diffMillis % 86400000;

        int hours = (int) (diffMillis / 3600000);
        diffMillis = diffMillis % 3600000;

        int minutes = (int) (diffMillis / 60000);

        Resources res = context.getResources();
        String result = "";

        // Zero parts are skipped, and each part present is preceded by a space. So 1 day, 2 hours
        // and 0 minutes gives a leading space, the days text, a space and the hours text. A past
        // end or less than a minute left gives zero or negative parts and an empty string.
        if (days > 0) {
            result = result + " ";
            result = result + res.getQuantityString(R.plurals.days, days, days);
        }

        if (hours > 0) {
            result = result + " ";
            result = result + res.getQuantityString(R.plurals.hours, hours, hours);
        }

        if (minutes > 0) {
            result = result + " ";
            result = result + res.getQuantityString(R.plurals.minutes, minutes, minutes);
        }

        return result;
    }

    public static String formatDateLabel(Context context, Date date) {
        // A null date gives an empty string. The today and yesterday words are checked before the
        // year-based pattern.
        if (date == null) {
            return "";
        }

        if (DateUtils.isToday(date.getTime())) {
            return context.getString(R.string.today);
        }
        if (isYesterday(date)) {
            return context.getString(R.string.yesterday);
        }

        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        Calendar calNow = Calendar.getInstance();

        String pattern;
        if (calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR)) {
            pattern = BAEERxbLdVL.tRRPDAusiwYs;
        } else {
            pattern = "EEEE, dd MMM yyyy";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * Uses the short weekday plus day and month, adding the year only for other years. Uppercasing
     * follows the default locale's casing rules.
     */
    public static String formatShortDate(Date date, boolean uppercase) {
        if (date == null) {
            return "";
        }

        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        Calendar calNow = Calendar.getInstance();

        String pattern;
        if (calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR)) {
            pattern = "EEE, dd MMM";
        } else {
            pattern = "EEE, dd MMM yyyy";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        String result = formatter.format(date);

        if (uppercase) {
            result = result.toUpperCase(Locale.getDefault());
        }

        return result;
    }

    public static String formatDateTime(Context context, Date date) {
        // A null date throws NullPointerException here. For today and for dates passing
        // isYesterday, only the time is formatted and a localised prefix is added. Other dates get
        // date and time, with the full weekday in the current year and the short weekday
        // otherwise.
        boolean isToday = DateUtils.isToday(date.getTime());
        boolean isYesterday = isYesterday(date);

        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);

        String pattern;
        if (isToday || isYesterday) {
            if (DateFormat.is24HourFormat(context)) {
                pattern = "HH:mm";
            } else {
                pattern = "h:mm a";
            }
        } else {
            Calendar calNow = Calendar.getInstance();
            boolean sameYear = calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR);

            if (DateFormat.is24HourFormat(context)) {
                pattern = sameYear ? "EEEE, dd MMM @ HH:mm" : "EEE, dd MMM yyyy @ HH:mm";
            } else {
                pattern = sameYear ? "EEEE, dd MMM @ h:mm a" : "EEE, dd MMM yyyy @ h:mm a";
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());

        String timePart = formatter.format(date);
        String result;

        if (isToday) {
            result = String.format("%s %s", context.getString(R.string.today_at), timePart);
        } else if (isYesterday) {
            result = String.format("%s %s", context.getString(R.string.yesterday), timePart);
        } else {
            result = timePart;
        }

        return result;
    }
    /**
     * includeTime matters only for today and for isYesterday dates. Without it the bare word is
     * returned; with it, today yields just the time and the other case yields the word plus the
     * time. Other dates get day and month, plus the year only when it differs.
     */
    public static String formatDateSmart(Context context, Date date, boolean includeTime) {
        boolean isToday = DateUtils.isToday(date.getTime());
        boolean isYesterday = isYesterday(date);

        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);

        String pattern;

        if (isToday) {
            if (!includeTime) {
                return context.getString(R.string.today);
            }
            if (DateFormat.is24HourFormat(context)) {
                pattern = "HH:mm";
            } else {
                pattern = "h:mm a";
            }
        } else if (isYesterday) {
            if (!includeTime) {
                return context.getString(R.string.yesterday);
            }
            if (DateFormat.is24HourFormat(context)) {
                pattern = "HH:mm";
            } else {
                pattern = "h:mm a";
            }
        } else {
            Calendar calNow = Calendar.getInstance();
            boolean sameYear = calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR);
            pattern = sameYear ? "dd MMM" : "dd MMM yyyy";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());

        String timePart = formatter.format(date);
        String result;

        if (isToday) {
            return timePart;
        } else if (isYesterday) {
            result = String.format("%s %s", context.getString(R.string.yesterday), timePart);
        } else {
            result = timePart;
        }

        return result;
    }

    /**
     * Works like formatDateSmart, except that today's time also gets the today word and other
     * dates include the time when includeTime is true.
     */
    public static String formatDateWithYear(Context context, Date date, boolean includeTime) {
        boolean isToday = DateUtils.isToday(date.getTime());
        boolean isYesterday = isYesterday(date);

        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);
        int year = calDate.get(Calendar.YEAR);

        String pattern;

        if (isToday || isYesterday) {
            if (!includeTime) {
                return isYesterday ? context.getString(R.string.yesterday) : context.getString(R.string.today);
            }
            if (DateFormat.is24HourFormat(context)) {
                pattern = "HH:mm";
            } else {
                pattern = oGgqh.aidWvIgO;
            }
        } else {
            Calendar calNow = Calendar.getInstance();
            boolean sameYear = calNow.get(Calendar.YEAR) == year;

            if (includeTime) {
                if (DateFormat.is24HourFormat(context)) {
                    pattern = sameYear ? "dd MMM HH:mm" : "dd MMM yyyy HH:mm";
                } else {
                    pattern = sameYear ? "dd MMM h:mm a" : "dd MMM yyyy h:mm a";
                }
            } else {
                pattern = sameYear ? "dd MMM" : "dd MMM yyyy";
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());

        String result = formatter.format(date);

        if (isToday) {
            result = String.format("%s %s", context.getString(R.string.today), result);
        } else if (isYesterday) {
            result = String.format("%s %s", context.getString(R.string.yesterday), result);
        }

        return result;
    }

    /**
     * Always uses a 24-hour clock, whatever the device setting. The long is boxed, and
     * DateFormat.format treats a Number as epoch milliseconds.
     */
    public static String formatDateTimeMillis(long timeMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        return formatter.format(timeMillis);
    }

    public static String formatDateTimeCustom(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(FoNxA.SfLBI, Locale.getDefault());
        return formatter.format(date);
    }


    /**
     * The time follows the device's 12 or 24-hour setting. The yesterday string is inserted
     * whatever date is passed.
     */
    public static String formatTimeWithLabel(Context context, Date date) {
        String pattern = "HH:mm";
        if (!DateFormat.is24HourFormat(context)) {
            pattern = "h:mm a";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());

        String timeStr = formatter.format(date);
        return String.format(MessageStrings.sourceAtFormat, context.getString(R.string.yesterday), timeStr);
    }

    /**
     * Indexes match getShortWeekdayNames, Sunday first. A separator follows each chosen day,
     * including the last one. A true entry beyond index 6 throws ArrayIndexOutOfBoundsException.
     */
    public static String formatWeekdays(boolean[] bits) {
        String[] shortNames = getShortWeekdayNames();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                builder.append(shortNames[i]);
                builder.append(StringConstants.spaceSeparator);
            }
        }

        return builder.toString();
    }


    public static String formatTime(Context context, Date date) {
        String pattern = "HH:mm";
        if (!DateFormat.is24HourFormat(context)) {
            pattern = "h:mm a";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());

        return formatter.format(date);
    }

    /**
     * Adding to DAY_OF_MONTH rolls into the next month or year as needed. The time is then fixed
     * at 14:00:00.000, the same way the evening and morning helpers fix 18:00 and 10:00.
     */
    public static Date tomorrowAfternoon() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 14);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Built on formatDateTime, so the due label also carries the today or yesterday prefixes.
     */
    public static String formatDueLabel(Context context, Date date) {
        String prefix = context.getString(R.string.due_prefix);
        String formattedDate = formatDateTime(context, date);
        return String.format(MessagingStrings.pairFormat, prefix, formattedDate);
    }

    /**
     * Rounds up to the next whole hour. For example, 14:37 becomes 15:00 and 23:10 becomes
     * midnight of the following day; exactly 14:00:00 also moves to 15:00.
     */
    public static Calendar nextHour() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }


    public static Date nextHourDate() {
        return nextHour().getTime();
    }

    /**
     * Adding 1 to DAY_OF_WEEK moves one day forward, so the result is the last millisecond of
     * tomorrow, 23:59:59.999.
     */
    public static Calendar endOfNextWeek() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_WEEK, 1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal;
    }


    public static Date tomorrowEvening() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 18);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }


    public static Date tomorrowMorning() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }


    /**
     * Type 6 builds the every, interval and unit text from the unit resource array. Type 5 lists
     * the chosen weekdays. Any other type indexes reminder_repeat_types directly, so it must lie
     * within that array.
     */
    public static String formatRepeatLabel(Context context, Task task) {
        switch (task.getReminderRepeatType()) {
            case 6:
                String[] types = context.getResources().getStringArray(R.array.repeat_interval_units);
                int index = Utils.findRepeatUnitIndex(context, task.getAdvancedRepeatType());
                return String.format("%s %s %s", context.getString(R.string.every),
                        task.getInterval(), types[index]);
            case 5:
                return TaskDates.formatWeekdays(task.getDaysOfWeek());
            default:
                String[] repeatTypes = context.getResources().getStringArray(R.array.reminder_repeat_types);
                return repeatTypes[task.getReminderRepeatType()];
        }
    }

    /**
     * Same Sunday-first order as getWeekdayNames, but with abbreviated names.
     */
    private static String[] getShortWeekdayNames() {
        SimpleDateFormat formatter = new SimpleDateFormat("E", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        String[] names = new String[7];
        for (int i = 0; i < 7; i++) {
            names[i] = formatter.format(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return names;
    }


    /**
     * startNanos must come from System.nanoTime, which measures only intervals. A start 2,500,000
     * ns ago gives 2.5.
     */
    public static double elapsedMillis(double startNanos) {
        return (System.nanoTime() - startNanos) / 1000000.0D;
    }

    /**
     * Integer division truncates toward zero, so 1,999 ms ago gives 1. A time in the future gives
     * a negative value.
     */
    public static long secondsSince(long pastMillis) {
        return (new Date().getTime() - pastMillis) / 1000L;
    }


    /**
     * Noon of the current local day, even when that time has already passed.
     */
    public static Date noonToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
