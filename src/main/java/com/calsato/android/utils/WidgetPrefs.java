/*
 * Stores each home-screen widget's settings in the app's shared preferences, under keys made of a
 * fixed prefix, an underscore and the widget id. It triggers redraws by broadcasting
 * ACTION_APPWIDGET_UPDATE straight to a widget provider. refreshWidget reads the stored type to
 * choose among the list, large and calendar providers, and a negative id sends the update to every
 * placed widget of that provider. Getters return defaults for unset keys, setters write with
 * commit, and removeWidgetPrefs clears a widget's keys in one apply.
 */
package com.calsato.android.utils;

import W1.KFCJ.YhgTjkwzfQCBn;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calsato.android.calendarwidget.CalendarWidget;
import com.calsato.android.widget.LargeWidget;
import com.calsato.android.widget.ListWidget;

import java.util.Date;

import org.joda.time.base.MH.wqwVHjefvxVfF;

import app.messages.MessageStrings;

public abstract class WidgetPrefs {

    /**
     * These are prefixes; the stored key appends "_" and the widget id, for example widget 42's
     * type is "pref_key_widget_type_42".
     */
    private static final String WIDGET_TYPE_PREF_KEY = "pref_key_widget_type";
    private static final String WIDGET_SUB_LIST_ID_PREF_KEY = "pref_key_widget_sub_list_id";
    private static final String WIDGET_SHOW_DATE_TIME_PREF_KEY = "pref_key_widget_show_date_time";
    private static final String WIDGET_BACKGROUND_ALPHA_PREF_KEY = "pref_key_widget_background_alpha";
    private static final String WIDGET_LIST_ALPHA_PREF_KEY = "pref_key_widget_list_alpha";
    private static final String WIDGET_MOVE_ADD_PREF_KEY = "pref_key_widget_move_add";
    private static final String WIDGET_TAG_SIZE_PREF_KEY = "pref_key_widget_tag_size";
    private static final String WIDGET_FONT_SIZE_PREF_KEY = "pref_key_widget_font_size";
    private static final String WIDGET_DATE_PREF_KEY = "pref_key_widget_date";
    private static final String WIDGET_SHOW_FAB_PREF_KEY = "pref_key_widget_show_fab";

    public static void refreshWidget(Context context, int widgetId) {

        // An unset type reads as 0, so a widget with no stored type is refreshed as the large
        // widget.
        int widgetType = getType(context, widgetId);
        updateWidgetByType(context, widgetId, widgetType);
    }

    // type 1 is the list widget, 0 the large widget, anything else the calendar widget
    public static void updateWidgetByType(Context context, int widgetId, int type) {

        if (type == 1) {
            updateListWidget(context, widgetId);
        } else if (type == 0) {
            updateLargeWidget(context, widgetId);
        } else {
            updateCalendarWidget(context, widgetId);
        }
    }

    private static void updateCalendarWidget(Context context, int widgetId) {
        Intent calendarIntent = new Intent(context, CalendarWidget.class);
        calendarIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // A negative id expands to all placed calendar widgets; if none are placed, an empty id
        // array is broadcast.
        int[] ids = widgetId >= 0 ? new int[]{widgetId} :
                AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), CalendarWidget.class));
        calendarIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                ids);
        // The intent names the provider class, so only that receiver gets the update.
        context.sendBroadcast(calendarIntent);
    }

    public static void updateLargeWidget(Context context, int widgetId) {
        Intent singleListIntent = new Intent(context, LargeWidget.class);
        singleListIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Same rule as the calendar widget: a negative id means every placed large widget.
        int[] ids = widgetId >= 0 ? new int[]{widgetId} :
                AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), LargeWidget.class));
        singleListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                ids);
        context.sendBroadcast(singleListIntent);
    }

    public static void updateListWidget(Context context,
                                        int widgetId) {
        // The ids are resolved before the intent is built; a negative id selects all list widgets.
        int[] ids = widgetId >= 0 ? new int[]{widgetId} :
                AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), ListWidget.class));

        Intent widgetIntent = new Intent(context, ListWidget.class);
        widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                ids);
        context.sendBroadcast(widgetIntent);
    }

    /**
     * Passing -1 to each updater refreshes every placed widget of all three kinds.
     */
    public static void updateAllWidgets(Context context) {
        updateListWidget(context, -1);
        updateLargeWidget(context, -1);
        updateCalendarWidget(context, -1);
    }

    /**
     * The %s placeholder prints the int id in decimal, matching the keys the setters write.
     */
    public static int getType(Context context, int appWidgetId) {
        return AppPreferences.getSharedPreferences(context).
                getInt(String.format(WIDGET_TYPE_PREF_KEY + "_%s", appWidgetId), 0);
    }

    /**
     * Unset font size defaults to 2.
     */
    public static int getFontSize(Context context, int appWidgetId) {
        return AppPreferences.getSharedPreferences(context).
                getInt(String.format(WIDGET_FONT_SIZE_PREF_KEY + "_%s", appWidgetId), 2);
    }

    public static int getTagSize(Context context, int appWidgetId) {
        SharedPreferences prefs = AppPreferences.getSharedPreferences(context);
        Object[] formatArgs = {WIDGET_TAG_SIZE_PREF_KEY, appWidgetId};
        // The key comes from the format constant applied to the tag-size prefix and the widget id;
        // the default is 2.
        return prefs.getInt(String.format(YhgTjkwzfQCBn.mxdsE, formatArgs), 2);
    }

    public static Date getDate(Context context, int appWidgetId) {
        SharedPreferences prefs = AppPreferences.getSharedPreferences(context);

        String widgetKey = String.format(WIDGET_DATE_PREF_KEY + "_%s", appWidgetId);
        // Dates are stored as epoch milliseconds; with no stored value the widget gets today's
        // noon.
        return new Date(prefs.getLong(widgetKey, TaskDates.noonToday().getTime()));
    }

    public static boolean isMoveAddEnabled(Context context, int appWidgetId) {
        return AppPreferences.getSharedPreferences(context).
                getBoolean(String.format(WIDGET_MOVE_ADD_PREF_KEY + "_%s", appWidgetId), false);
    }

    public static boolean isShowFab(Context context, int appWidgetId) {
        return AppPreferences.getSharedPreferences(context).
                getBoolean(String.format(WIDGET_SHOW_FAB_PREF_KEY + "_%s", appWidgetId), true);
    }

    /**
     * Defaults to 165 when unset, the same default as the background alpha.
     */
    public static int getListAlpha(Context context, int appWidgetId) {
        return AppPreferences.getSharedPreferences(context)
                .getInt(String.format(WIDGET_LIST_ALPHA_PREF_KEY + "_%s", appWidgetId), 165);
    }

    public static int getBackgroundAlpha(Context context, int appWidgetId) {
        return AppPreferences.getSharedPreferences(context)
                .getInt(String.format(WIDGET_BACKGROUND_ALPHA_PREF_KEY + "_%s", appWidgetId), 165);
    }

    public static long getSubListId(Context context, int appWidgetId) {
        SharedPreferences prefs = AppPreferences.getSharedPreferences(context);
        Object[] formatArgs = {WIDGET_SUB_LIST_ID_PREF_KEY, appWidgetId};
        // The key comes from the format constant applied to the prefix and the id; -1 is returned
        // when nothing is stored.
        return prefs.getLong(String.format(wqwVHjefvxVfF.pxpywPjaTxPG, formatArgs), -1L);
    }

    public static void removeWidgetPrefs(Context context, int widgetId) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();
        editor.remove(String.format(WIDGET_TYPE_PREF_KEY + "_%s", widgetId));
        editor.remove(String.format(WIDGET_SUB_LIST_ID_PREF_KEY + "_%s", widgetId));
        editor.remove(String.format(WIDGET_SHOW_DATE_TIME_PREF_KEY + "_%s", widgetId));
        editor.remove(String.format(WIDGET_BACKGROUND_ALPHA_PREF_KEY + "_%s", widgetId));
        editor.remove(String.format(WIDGET_LIST_ALPHA_PREF_KEY + "_%s", widgetId));
        // This key is built from a separate constant rather than the show-fab prefix above.
        editor.remove(String.format("%s_%s", MessageStrings.widgetShowFabPrefKey, widgetId));
        editor.remove(String.format(WIDGET_MOVE_ADD_PREF_KEY + "_%s", widgetId));
        editor.remove(String.format(WIDGET_FONT_SIZE_PREF_KEY + "_%s", widgetId));
        editor.remove(String.format(WIDGET_TAG_SIZE_PREF_KEY + "_%s", widgetId));
        editor.remove(String.format(WIDGET_DATE_PREF_KEY + "_%s", widgetId));
        // apply queues the write and returns at once, while the setters below use commit, which
        // blocks until the write finishes and returns a success flag that is ignored here.
        editor.apply();
    }

    public static void setBackgroundAlpha(Context context, int appWidgetId, int backgroundAlpha) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();

        editor.putInt(String.format(WIDGET_BACKGROUND_ALPHA_PREF_KEY + "_%s", appWidgetId), backgroundAlpha);
        // commit writes to disk on the calling thread before returning.
        editor.commit();
    }

    public static void setDate(Context context, int appWidgetId, Date date) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();
        editor.putLong(String.format("%s_%s", wqwVHjefvxVfF.okDqpCcqY, appWidgetId), (date.getTime()));
        editor.commit();
    }

    public static void setFontSize(Context context, int appWidgetId, int fontSize) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();

        editor.putInt(String.format(WIDGET_FONT_SIZE_PREF_KEY + "_%s", appWidgetId), fontSize);
        editor.commit();
    }

    public static void setListAlpha(Context context, int appWidgetId, int alpha) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();

        editor.putInt(String.format(WIDGET_LIST_ALPHA_PREF_KEY + "_%s", appWidgetId), alpha);
        editor.commit();
    }

    public static void setMoveAdd(Context context, int appWidgetId, boolean showDateTime) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();

        editor.putBoolean(String.format(WIDGET_MOVE_ADD_PREF_KEY + "_%s", appWidgetId), showDateTime);
        editor.commit();
    }

    public static void setShowFab(Context context, int appWidgetId, boolean show) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();

        editor.putBoolean(String.format(WIDGET_SHOW_FAB_PREF_KEY + "_%s", appWidgetId), show);
        editor.commit();
    }

    public static void setSubListId(Context context, int appWidgetId, long subListId) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();

        editor.putLong(String.format(WIDGET_SUB_LIST_ID_PREF_KEY + "_%s", appWidgetId), subListId);

        editor.commit();
    }

    public static void setTagSize(Context context, int appWidgetId, int tagSize) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();

        editor.putInt(String.format(WIDGET_TAG_SIZE_PREF_KEY + "_%s", appWidgetId), tagSize);
        editor.commit();
    }

    /**
     * The stored value chooses the provider in updateWidgetByType: 1 for the list widget, 0 for
     * the large widget, and any other value for the calendar widget.
     */
    public static void setType(Context context, int appWidgetId, int which) {
        SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();
        editor.putInt(String.format(WIDGET_TYPE_PREF_KEY + "_%s", appWidgetId), which);
        editor.commit();
    }
}
