package com.calsato.android.calendarwidget;

import android.content.Context;

import com.calsato.android.utils.TaskDates;
import com.calsato.android.utils.WidgetPrefs;
import com.calsato.android.widget.LargeWidget;

/**
 * The calendar widget (WidgetPrefs type 2): the tasks due on its date, today unless one is
 * stored, with the date as its header and no list chooser or add button.
 */
public class CalendarWidget extends LargeWidget {

    @Override
    protected int getWidgetType() {
        return 2;
    }

    @Override
    protected String getHeaderTitle(Context context, int appWidgetId) {
        return TaskDates.formatDateLabel(context, WidgetPrefs.getDate(context, appWidgetId));
    }
}
