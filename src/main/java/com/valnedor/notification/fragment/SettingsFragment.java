/*
 * Builds the settings screen from the root_preferences XML over the default SharedPreferences. The
 * constructor that takes the activity sets the preferences, package manager and Bluetooth adapter
 * that every later method reads. onCreatePreferences finds each preference and attaches listeners
 * that start the notification service, send RECEIVER_SHOW_NOTIFICATION broadcasts carrying a
 * "show_notification" flag, open the system listener settings, or launch the app picker with the
 * current selection. Each onStart drops uninstalled packages from "notification_apps", syncs the
 * switches with stored values and the real listener permission, and refreshes the app and device
 * summaries. onActivityResult stores the picker's returned selection.
 */
package com.valnedor.notification.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArraySet;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.valnedor.notification.R;
import com.valnedor.notification.SystemTTS;
import com.valnedor.notification.activity.InstalledAppsActivity;
import com.valnedor.notification.service.MyNotificationService;
import com.valnedor.notification.AppContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Request codes for activities started from here; REQUEST_FOR_NOTHING is handled the same as
     * any unknown code.
     */
    public static final int REQUEST_FOR_NOTHING = 10088;
    public static final int REQUEST_FOR_SELECTED_APPS = 10089;
    private final static String TAG = "SettingsFragment";
    FragmentActivity context;
    SwitchPreferenceCompat service_enabled;
    Preference select_apps;
    Preference select_devices;
    SharedPreferences sharedPreferences;
    PackageManager pm;
    BluetoothAdapter bt_adapter;
    SwitchPreferenceCompat notification_listener_permission;
    SwitchPreferenceCompat always_show_notification;

    public SettingsFragment() {

    }

    public SettingsFragment(FragmentActivity context) {
        this.context = context;
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        pm = context.getPackageManager();
        bt_adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
        service_enabled = findPreference("service_enabled");
        select_apps = findPreference("select_apps");
        select_devices = findPreference("select_devices");
        SeekBarPreference broadcast_max_length = findPreference("broadcast_max_length");
        notification_listener_permission = findPreference("notification_listener_permission");
        always_show_notification = findPreference("always_show_notification");
        service_enabled.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // In androidx the switch persists its toggled value before the click listener
                // runs, so this reads the state the user just chose.
                boolean checked = sharedPreferences.getBoolean(preference.getKey(), false);
                if (checked) {
                    // The service is started only when it is not already running, so repeated taps
                    // do not issue another start.
                    if (!AppContext.isServiceRunning(MyNotificationService.class.getName())) {
                        Intent intent = new Intent(getActivity(), MyNotificationService.class);
                        (getActivity()).startService(intent);
                    }
                }
                if (checked) {
                    boolean show_notification = sharedPreferences.getBoolean("always_show_notification", false);
                    if (show_notification) {
                        Intent intent = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
                        intent.putExtra("show_notification", true);
                        context.sendBroadcast(intent);
                    }
                } else {
                    // Turning the service off always hides the persistent notification and stops
                    // any speech in progress.
                    Intent intent = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
                    intent.putExtra("show_notification", false);
                    context.sendBroadcast(intent);
                    SystemTTS.getInstance(context).stopSpeak();
                }
                return true;
            }
        });
        notification_listener_permission.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // newValue is ignored and true is returned so the switch flips; its shown value is
                // reset from the actual system setting in onStart.
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                startActivity(intent);
                return true;
            }
        });
        select_apps.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(context, InstalledAppsActivity.class);
            // The stored Set is copied into an ArrayList because that is the list type an Intent
            // string-list extra carries.
            intent.putExtra("selected_packages",
                    new ArrayList<>(sharedPreferences.getStringSet("notification_apps", new HashSet<>())));
            context.startActivityForResult(intent, REQUEST_FOR_SELECTED_APPS);
            return true;
        });
        always_show_notification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Intent intent = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
                if ((boolean) newValue) {
                    intent.putExtra("show_notification", true);
                } else {
                    intent.putExtra("show_notification", false);
                }
                context.sendBroadcast(intent);
                return true;
            }
        });
        // Allows values 0 to 100 in steps of 5, with the current value shown beside the bar.
        broadcast_max_length.setMax(100);
        broadcast_max_length.setMin(0);
        broadcast_max_length.setSeekBarIncrement(5);
        broadcast_max_length.setShowSeekBarValue(true);
        broadcast_max_length.setAdjustable(true);

    }

    /**
     * Joins device names with a leading comma and strips the first character. Only Bluetooth
     * addresses count toward the limit: with five addresses the fifth iteration finds cnt at 4,
     * appends "..." and stops, giving "a,b,c,d...". The wired-headset entry is added without
     * counting. An empty set yields the placeholder text.
     */
    public String getDeviceSummary() {
        int cnt = 0;
        String dev = "", sum = "";
        Set<String> selectedBTDevices = sharedPreferences.getStringSet("selected_bt_devices", new ArraySet<>());
        for (String device : selectedBTDevices) {
            if (cnt > 3) {
                dev += "...";
                break;
            }
            if (device.equals("有线耳机")) {
                dev += ",有线耳机";
                continue;
            }
            // Every other stored entry is treated as a Bluetooth hardware address and shown by the
            // remote device's name.
            dev += "," + bt_adapter.getRemoteDevice(device).getName();
            cnt++;
        }

        sum = dev.equals("") ? "未选择" : dev.substring(1);
        return sum;
    }

    /**
     * Lists up to seven application labels, then "..."; packages whose info cannot be found are
     * skipped without counting. If the selection contains every installed package, the all-apps
     * label is returned instead of the list.
     */
    public String getAppSummary() {
        String sum = "";
        Set<String> notification_apps = sharedPreferences.getStringSet("notification_apps", new ArraySet<>());
        List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
        Set<String> installed = new ArraySet<>();
        for (PackageInfo packageInfo : installedPackages) {
            installed.add(packageInfo.packageName);
        }
        int cnt = 0;
        String app = "";
        for (String packageName : notification_apps) {
            if (cnt > 6) {
                app += "...";
                break;
            }
            try {
                app += "," + pm.getApplicationInfo(packageName, 0).
                        loadLabel(pm).toString();
                cnt++;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        sum = app.equals("") ? "未选择" : app.substring(1);
        return notification_apps.containsAll(installed) ? "全部" : sum;

    }

    /**
     * Only the app-picker request changes state: the returned list is saved as a HashSet under
     * "notification_apps" and the summary is rebuilt from it.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: requestCode" + requestCode);
        switch (requestCode) {
            case REQUEST_FOR_NOTHING:
            default:
                break;
            case REQUEST_FOR_SELECTED_APPS:
                ArrayList<String> selectedPackages = data.getStringArrayListExtra("selected_packages");
                sharedPreferences.edit().putStringSet("notification_apps", new HashSet<>
                        (selectedPackages)).apply();
                select_apps.setSummary(getAppSummary());
                break;
        }
    }

    /**
     * The secure setting holds the enabled listeners as colon-separated flattened component names.
     * A null value means none are enabled, and otherwise this app's service must match one entry
     * exactly.
     */
    public Boolean VerifyNotificationPermission() {
        // 从SecureSettings中获取已经启动监听的Listener
        String notificationListeners = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (notificationListeners == null) {
            return false;
        }
        String[] split = notificationListeners.split(":");
        //通知监听服务的组件名
        String listenerComponent = new ComponentName(context, MyNotificationService.class).flattenToString();
        for (String listener : split) {
            if (listenerComponent.equals(listener)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        // Builds a set of installed package names so stale selections can be found. For example,
        // with {a, b} stored and only a installed, {a} is written back.
        Set<String> installedPackages = new ArraySet<>();
        pm.getInstalledPackages(0).forEach(packageInfo -> {
            installedPackages.add(packageInfo.packageName);
        });
        // 每次打开是判断是否需要清除一定已经卸载的程序
        Set<String> previouslySelectedPackages = new ArraySet<>(sharedPreferences.getStringSet("notification_apps",
                new ArraySet<String>()));
        Set<String> notInstalledPackages = new ArraySet<>();
        for (String packageName : previouslySelectedPackages) {
            if (!installedPackages.contains(packageName)) {
                notInstalledPackages.add(packageName);
            }
        }
        previouslySelectedPackages.removeAll(notInstalledPackages);
        sharedPreferences.edit().putStringSet("notification_apps", new ArraySet<>(previouslySelectedPackages)).apply();

        try {
            service_enabled.setChecked(sharedPreferences.getBoolean("service_enabled", false));
        } catch (Exception e) {

        }

        // The permission switch and its stored value are overwritten with the system's actual
        // state, not the user's last tap.
        boolean permission = VerifyNotificationPermission();
        sharedPreferences.edit().putBoolean("notification_listener_permission", permission).apply();
        notification_listener_permission.setChecked(permission);

        select_apps.setSummary(getAppSummary());
        select_devices.setSummary(getDeviceSummary());
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
