/*
 * Walks the user through three grants: notification listener access, exemption from battery
 * optimization, and the app's system details page. Each row opens the matching system settings
 * screen. onResume runs again whenever the user returns from those screens, so it rechecks both
 * grants there. A granted row is tinted with the theme color and loses its click handler. The
 * close button shows only once notification listener access is enabled.
 */
package com.valnedor.notification.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.service.MyNotificationService;

import androidx.preference.PreferenceManager;
import unnamed.ColorUtil;

public class RequestPermission extends BaseActivity {
    public LinearLayout notificationLayout;
    public LinearLayout batteryLayout;
    public LinearLayout appSettingsLayout;
    public Context context;
    public SharedPreferences prefs;
    public Button closeButton;

    /**
     * NEW_TASK is added because callers here pass the application context, which cannot start an
     * activity into an existing task.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    // 点击打开通知权限请求界面
    public void openNotificationListenerSettings() {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
    }

    // 获取是否开启了监听通知读取权限
    public static Boolean isNotificationListenerEnabled() {
        // The secure setting lists enabled listener components as flattened names joined by ':'. A
        // null value is treated as empty, so the split yields a single empty string that matches
        // nothing.
        String flat = Settings.Secure.getString(AppContext.getAppContext().getContentResolver(), "enabled_notification_listeners");
        if (flat == null) {
            flat = "";
        }
        final String[] names = flat.split(":");
        for (String name : names) {
            // flattenToString gives "package/class", the same form stored in the setting.
            ComponentName componentName = new ComponentName(AppContext.getAppContext(), MyNotificationService.class);
            if (componentName.flattenToString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void requestBatteryOptimization(RequestPermission requestPermission) {
        requestPermission.startBatteryOptimizationRequest();
    }

    // 启动系统弹窗
    public final void startBatteryOptimizationRequest() {
        // 获取当前应用包名
        String packageName = getPackageName();
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }

    public boolean isIgnoringBatteryOptimizations() {
        // Relies on the context field, so it only works after onCreate has set it.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        context = getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        closeButton = findViewById(R.id.close_button);
        notificationLayout = findViewById(R.id.notification_listener);
        batteryLayout = findViewById(R.id.battery_optimize);
        appSettingsLayout = findViewById(R.id.app_settings);

        // The notification row gets no listener here; onResume assigns it according to the current
        // grant.
        closeButton.setOnClickListener(v -> RequestPermission.this.finish());

        appSettingsLayout.setOnClickListener(v -> {
            openAppSettings(context);
        });

        // This listener is set only once, while onResume clears it after the exemption is granted.
        batteryLayout.setOnClickListener(v -> {
            RequestPermission.requestBatteryOptimization(this);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNotificationListenerEnabled()) {
            TextView notificationListenerText = findViewById(R.id.notification_listener_text);
            TextView notificationListenerText3 = findViewById(R.id.notification_listener_text3);
            // The same theme color marks both text lines of the row as done.
            notificationListenerText.setTextColor(ColorUtil.getThemeColor(getTheme()));
            notificationListenerText3.setTextColor(ColorUtil.getThemeColor(getTheme()));
            notificationLayout.setOnClickListener(null);
            // Closing is offered only after listener access is on; until then the button stays
            // GONE, so the user has to grant it or leave another way.
            closeButton.setVisibility(View.VISIBLE);
        } else {
            notificationLayout.setOnClickListener(v -> {
                openNotificationListenerSettings();
            });
            closeButton.setVisibility(View.GONE);
        }
        if (isIgnoringBatteryOptimizations()) {
            TextView batteryOptimizeText = findViewById(R.id.battery_optimize_text);
            TextView batteryOptimizeText2 = findViewById(R.id.battery_optimize_text2);
            batteryOptimizeText.setTextColor(ColorUtil.getThemeColor(getTheme()));
            batteryOptimizeText2.setTextColor(ColorUtil.getThemeColor(getTheme()));
            batteryLayout.setOnClickListener(null);
        }
    }
}
