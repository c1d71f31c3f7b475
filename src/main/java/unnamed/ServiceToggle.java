package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.SystemTTS;
import com.valnedor.notification.service.MyNotificationService;

/**
 * Switches the reading service on or off as NoInterfaceActivity's switch actions do, for callers
 * without an activity such as the quick settings tile.
 */
public class ServiceToggle {

    public static void setServiceEnabled(Context context, boolean enabled) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (enabled) {
            sharedPreferences.edit().putBoolean("service_enabled", true).apply();
            if (!AppContext.isServiceRunning(MyNotificationService.class.getName())) {
                Intent intent = new Intent(context, MyNotificationService.class);
                context.startService(intent);
            }
            // The persistent notification is shown only if the user opted in.
            if (sharedPreferences.getBoolean("always_show_notification", false)) {
                Intent intent = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
                intent.putExtra("show_notification", true);
                context.sendBroadcast(intent);
            }
        } else {
            sharedPreferences.edit().putBoolean("service_enabled", false).apply();
            // Switching off stops any speech in progress and always hides the notification.
            SystemTTS.getInstance(context).stopSpeak();
            Intent intent = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
            intent.putExtra("show_notification", false);
            context.sendBroadcast(intent);
        }
    }
}
