/*
 * Switches the notification service on or off without showing a screen, based on the action of the
 * intent that starts the activity. The ON action saves "service_enabled" as true and starts
 * MyNotificationService if it isn't running. When "always_show_notification" is set, it also
 * broadcasts a request to show the notification. The OFF action saves the flag as false, stops any
 * speech in progress and always broadcasts a request to hide the notification. Both actions call
 * finish right after.
 */
package com.valnedor.notification.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.SystemTTS;
import com.valnedor.notification.service.MyNotificationService;
import com.valnedor.notification.AppContext;

public class NoInterfaceActivity extends Activity {
    private final static String ACTION_SWITCH_SERVICE_ON = "com.valnedor.notification.service.action.ACTION_SWITCH_SERVICE_ON";
    private final static String ACTION_SWITCH_SERVICE_OFF = "com.valnedor.notification.service.action.ACTION_SWITCH_SERVICE_OFF";
    SharedPreferences sharedPreferences;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        context = getApplicationContext();
        String action = getIntent().getAction();

        switch (action) {
            case ACTION_SWITCH_SERVICE_ON:
                sharedPreferences.edit().putBoolean("service_enabled", true).apply();
                if (!AppContext.isServiceRunning(MyNotificationService.class.getName())) {
                    Intent intent = new Intent(NoInterfaceActivity.this, MyNotificationService.class);
                    startService(intent);
                }
                boolean alwaysShowNotification = sharedPreferences.getBoolean("always_show_notification", false);
                if (alwaysShowNotification) {
                    Intent intent = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
                    intent.putExtra("show_notification", true);
                    context.sendBroadcast(intent);
                }
                finish();
                break;
            case ACTION_SWITCH_SERVICE_OFF:
                // With the flag cleared, MainActivity.onResume no longer starts the service.
                sharedPreferences.edit().putBoolean("service_enabled", false).apply();
                // stopSpeak drops current and queued speech. If the TTS singleton doesn't exist
                // yet, this call creates it first.
                SystemTTS.getInstance(getApplicationContext()).stopSpeak();
                Intent intent = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
                intent.putExtra("show_notification", false);
                context.sendBroadcast(intent);
                finish();
                break;
        }

    }
}
