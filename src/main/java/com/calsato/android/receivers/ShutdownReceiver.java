package com.calsato.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsato.android.utils.AppPreferences;

/**
 * A receiver, which is called upon a shut-down event and passes the context on to the shutdown handling.
 */
public class ShutdownReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // The intent is never inspected, so every broadcast delivered here triggers shutdown handling.
    AppPreferences.saveShutdownTime(context);
  }

}
