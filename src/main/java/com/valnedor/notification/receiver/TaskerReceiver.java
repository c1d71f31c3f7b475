/*
 * Applies an on/off switch delivered as a plugin bundle extra. It stores the flag as
 * "service_enabled" in the default preferences. It then sends an app-private broadcast telling the
 * notification service whether to show or remove its foreground notification.
 */
package com.valnedor.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class TaskerReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        boolean state = bundle.getBoolean("tasker_config_service_switch");
        Log.e("接收tasker", "onReceive: " + state);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean("service_enabled", state).apply();
        Log.e("TAG", "onReceive: " + sharedPreferences.getBoolean("service_enabled", false));
        Log.e("1111", "onReceive: " + sharedPreferences.getAll().keySet().toString());

        // The notification is shown only when the switch is on and "always_show_notification"
        // (default true) is set. For example, switch on with that preference off sends false, so
        // the service leaves foreground state.
        Intent notificationIntent = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
        notificationIntent.setPackage(context.getPackageName());
        notificationIntent.putExtra("show_notification",
                sharedPreferences.getBoolean("always_show_notification", true) && state
        );
        context.sendBroadcast(notificationIntent);
    }
}
