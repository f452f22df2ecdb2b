/*
 * Reports whether the user allows this app to post notifications through the given manager.
 */
package com.calsato.android.utils;

import android.app.NotificationManager;

public abstract class NotificationsChecker {

    public static boolean isNotificationsEnabled(NotificationManager notificationManager) {
        return notificationManager.areNotificationsEnabled();
    }
}
