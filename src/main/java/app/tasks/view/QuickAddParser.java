/*
 * Finds an @-prefixed day word in quick-add text and derives a reminder date and a title without
 * that token. The constructor runs the parse once, so the getters only read its result. The
 * localized today word is tried first, then tomorrow, then weekday names over the following seven
 * days.
 */
package app.tasks.view;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.calsato.android.R;
import com.calsato.android.utils.TaskDates;

public class QuickAddParser {

    private final String originalTitle;
    private Calendar reminderDate = null;
    /**
     * Holds the exact text matched after the @, in the case that matched, so getTitle can strip
     * the same token.
     */
    private String matchedDayLabel = null;

    public QuickAddParser(Context context, String input) {
        originalTitle = input;
        parseDayToken(context, input);
    }

    private String describeReminder() {
        if (reminderDate != null) {
            return TaskDates.formatDateTimeCustom(reminderDate.getTime());
        }
        // toString shows the literal text null when no day token was found.
        return "null";
    }

    private void parseDayToken(Context context, String input) {
        if (input == null || input.isEmpty()) {
            return;
        }
        Calendar calendar = TaskDates.nextHour();
        String todayString = context.getString(R.string.today);
        String todayQuery = String.format("@%s", todayString);
        if (input.contains(todayQuery)) {
            reminderDate = calendar;
            matchedDayLabel = todayString;

        } else {
            // The calendar moves to tomorrow before the tomorrow check, so the weekday loop below
            // also starts there.
            calendar.add(Calendar.DATE, 1);
            String tomorrowString = context.getString(R.string.tomorrow);
            String tomorrowQuery = String.format("@%s", tomorrowString.toLowerCase(Locale.getDefault()));
            if (input.contains(tomorrowQuery)) {
                reminderDate = calendar;
                matchedDayLabel = tomorrowString.toLowerCase(Locale.getDefault());
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                // Seven steps cover tomorrow through one week from today, so if today is Monday,
                // @Monday resolves to next Monday, seven days ahead. The capitalized name is tried
                // before the lowercased one, and with no match reminderDate stays null.
                for (int i = 0; i < 7; i++) {
                    String dayOfWeek = dateFormat.format(calendar.getTime());
                    String query = String.format("@%s", dayOfWeek);
                    if (input.contains(query)) {
                        reminderDate = calendar;
                        matchedDayLabel = dayOfWeek;
                        break;
                    } else if (input.contains(query.toLowerCase())) {
                        reminderDate = calendar;
                        matchedDayLabel = dayOfWeek.toLowerCase();
                        break;
                    } else {
                        calendar.add(Calendar.DATE, 1);
                    }
                }
            }
        }
    }

    public Calendar getReminderDate() {
        return reminderDate;
    }

    public String getTitle() {
        if (matchedDayLabel != null) {
            // Every occurrence of the token is removed before trimming, so if the tomorrow word is
            // tomorrow, Call mom @tomorrow becomes Call mom.
            return originalTitle.replace(String.format("@%s", matchedDayLabel), "").trim();
        }
        return originalTitle;
    }

    @Override
    public String toString() {
        return String.format("<QuickAddSearch titleOriginal=%s, title=%s, reminder=%s>", originalTitle, getTitle(), describeReminder());
    }
}
