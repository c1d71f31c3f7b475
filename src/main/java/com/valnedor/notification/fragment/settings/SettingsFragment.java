/*
 * Main settings screen. onCreatePreferences looks up the preferences and registers a receiver for
 * the refresh action. It also attaches listeners that open system screens for accessibility,
 * overlay, notification listener and battery optimization, or in-app activities. Several switches
 * follow system state rather than their saved value: turning one on without the needed permission
 * shows a dialog and is rejected. onResume re-reads that state, removes uninstalled packages from
 * notification_apps and rebuilds the summaries. MyReceiver reruns this refresh when its broadcast
 * arrives while the fragment is attached, and onDestroy unregisters it.
 */
package com.valnedor.notification.fragment.settings;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.ArraySet;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreferenceCompat;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.activity.InstalledAppsActivity;
import com.valnedor.notification.activity.MarkdownViewActivity;
import com.valnedor.notification.activity.MyConfigTTSActivity;
import com.valnedor.notification.activity.RequestPermission;
import com.valnedor.notification.bean.AppConfig;
import com.valnedor.notification.service.MyAccessibilityService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.valnedor.notification.fragment.SettingsFragment.REQUEST_FOR_SELECTED_APPS;

import unnamed.AppNameFormatter;
import unnamed.BasePreferenceFragment;
import unnamed.ClipStore;
import unnamed.DeviceCheck;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

public class SettingsFragment extends BasePreferenceFragment {
    public Preference permissionExplanationPref;
    public Preference ttsConfigPref;
    public Preference appVersionPref;
    public Preference quickOperationPref;
    public Preference selectAppsPref;
    public Preference selectDevicesPref;
    public SwitchPreferenceCompat batteryOptimizationSwitch;//忽略电池优化开关
    public SwitchPreferenceCompat longPressReadSwitch;
    public SwitchPreferenceCompat notificationListenerSwitch;//通知监听权限开关
    public SwitchPreferenceCompat alwaysShowNotificationSwitch;//总是显示前台通知开关
    public SwitchPreferenceCompat groupTalkSwitch;//讨论组播报开关
    public SwitchPreferenceCompat copyToReadSwitch;//开关复制播报功能
    public ListPreference themePref;
    /**
     * Set in onCreatePreferences and used by the listeners, the summary builders and onDestroy.
     */
    public Context context;
    public SharedPreferences sharedPrefs;
    public PackageManager packageManager;
    /**
     * Used only to turn saved device addresses into names in getBluetoothDevicesSummary.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Registered in onCreatePreferences and unregistered in onDestroy.
     */
    public MyReceiver receiver;
    public PreferenceCategory serviceCategory;//服务类别
    public PreferenceCategory controllerCategory;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        //对应的xml文件
        setPreferencesFromResource(R.xml.preference_settings, rootKey);
        context = requireContext();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        packageManager = context.getPackageManager();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //初始化消息接收器
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnedor.notification.service.action.ACTION_REFRESH_SETTINGS");
        //注册接收器
        requireActivity().registerReceiver(receiver,filter);
        serviceCategory = findPreference("category_service");
        batteryOptimizationSwitch = findPreference("battery_optimization_ignored");
        longPressReadSwitch = findPreference("long_press_to_read_aloud");
        groupTalkSwitch = findPreference("group_talk_mode");
        selectAppsPref = findPreference("select_apps");
        selectDevicesPref = findPreference("select_devices");
        ttsConfigPref = findPreference("config_tts");
        permissionExplanationPref = findPreference("permission_explanation");
        appVersionPref = findPreference("app_version");
        quickOperationPref = findPreference("quick_operation");
        controllerCategory = findPreference("category_controller");
        copyToReadSwitch = findPreference("copy_to_read");
        // Below Android 10 the copy-to-read switch gets its own title and summary, and its
        // listener skips the overlay check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            copyToReadSwitch.setSummary(R.string.copy_to_read_summary_below_q);
            copyToReadSwitch.setTitle(R.string.copy_to_read_title_below_q);
        }
        // The stored value only counts while the accessibility service is on; otherwise the switch
        // shows off.
        longPressReadSwitch.setChecked(MyAccessibilityService.isServiceEnabled() && longPressReadSwitch.isChecked());
        longPressReadSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning the switch on without the service shows a dialog and returns false, so
                // the stored value stays off. After enabling the service the user has to turn the
                // switch on again.
                if ((boolean) newValue && !MyAccessibilityService.isServiceEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(R.string.accessibility_permission_tips)
                            .setPositiveButton(R.string.to_settings, new DialogInterface.OnClickListener() {
                                //确认打开无障碍功能
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // onActivityResult does not handle request code 2; onResume
                                    // checks the service again.
                                    startActivityForResult(intent, 2);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //恢复开关
                                    longPressReadSwitch.setChecked(false);
                                }
                            })
                            .show();
                    return false;
                }
                return true;
            }
        });
        ttsConfigPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(context, MyConfigTTSActivity.class);
                // Passes the TARGET_ALL_ENGINES id as the target extra.
                intent.putExtra("target", AppConfig.TTS_CONFIG_TARGET.TARGET_ALL_ENGINES.getId());
                startActivity(intent);
                return true;
            }
        });

        appVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coolapk.com/apk/com.valnedor.notification")));
                return true;
            }
        });

        permissionExplanationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The viewer activity gets the document address in the url extra; the same pattern
                // is used for the quick operation entry.
                Intent intent = new Intent(context, MarkdownViewActivity.class);
                intent.putExtra("url", "https://files.example/docs/%E8%AF%BB%E5%87%BA%E9%80%9A%E7%9F%A5/%E6%9D%83%E9%99%90%E9%9A%90%E7%A7%81%E8%AF%B4%E6%98%8E.MD");
                startActivity(intent);
                return true;
            }
        });

        quickOperationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(context, MarkdownViewActivity.class);
                intent.putExtra("url", "https://files.example/docs/%E8%AF%BB%E5%87%BA%E9%80%9A%E7%9F%A5/%E5%85%B6%E5%AE%83%E6%96%87%E6%A1%A3/%E5%BF%AB%E6%8D%B7%E6%93%8D%E4%BD%9C.md");
                startActivity(intent);
                return true;
            }
        });
        copyToReadSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The change is blocked with a dialog only from Android 10 on, and only when
                // switching on without overlay permission; every other change is accepted as is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (boolean) newValue && !Settings.canDrawOverlays(AppContext.getAppContext())) {
                    //申请权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setMessage(R.string.overlay_permission_tips)
                            .setPositiveButton(R.string.to_settings, new DialogInterface.OnClickListener() {
                                //确认
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Request code 1 is also used for the listener settings
                                    // screen, and onActivityResult handles neither; onResume
                                    // checks the overlay permission again.
                                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + AppContext.getAppContext().getPackageName())), 1);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //恢复开关
                                    copyToReadSwitch.setChecked(false);
                                }
                            })
                            .show();
                    return false;
                }
                return true;
            }
        });
        // A missing package info only leaves the version summary unset.
        try {
            appVersionPref.setSummary(context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        themePref = findPreference("theme");
        themePref.setSummaryProvider(new Preference.SummaryProvider() {
            @Override
            public CharSequence provideSummary(Preference preference) {
                // theme_entries and theme_values are parallel arrays: the saved value's position
                // in values picks the label, so a value at index 2 shows entries[2].
                String[] entries = getResources().getStringArray(R.array.theme_entries);
                String[] values = getResources().getStringArray(R.array.theme_values);
                //获取选中的值
                ArrayList<String> lst = new ArrayList<>();
                for (String s : values) {
                    lst.add(s);
                }
                return entries[lst.indexOf(themePref.getValue())];
            }
        });
        notificationListenerSwitch = findPreference("notification_listener_permission");
        alwaysShowNotificationSwitch = findPreference("always_show_notification");

        //申请忽略电池优化
        batteryOptimizationSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This is a click listener, not a change listener, so the switch flips locally;
                // onResume then sets it from the real exemption state.
                requestBatteryOptimizationExemption();
                return true;
            }
        });
        //通知监听权限，无法获取权限，只能跳转设置界面
        notificationListenerSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the toggle stand for now; onResume sets it from the real
                // listener state and hides it once granted.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivityForResult(intent, 1);
                return true;
            }

        });
        //选择通知应用
        selectAppsPref.setOnPreferenceClickListener(preference -> selectNotificationApps(preference));

        //是否常驻通知
        alwaysShowNotificationSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Broadcasts the new value in show_notification; returning true lets the switch
                // save it as usual.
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
    }

    private boolean selectNotificationApps(Preference preference) {
        // Sends the currently saved packages in the selected_packages extra.
        Intent intent = new Intent(context, InstalledAppsActivity.class);
        intent.putExtra("selected_packages", new ArrayList<>(sharedPrefs.getStringSet("notification_apps", new HashSet<>())));
        // The request code is matched in onActivityResult.
        requireActivity().startActivityForResult(intent, REQUEST_FOR_SELECTED_APPS);
        return true;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onResume() {
        // Collects every installed package name so saved packages can be checked against it.
        Set<String> installedApps = new ArraySet<>();
        //已经安装的应用
        packageManager.getInstalledPackages(0).forEach(packageInfo -> installedApps.add(packageInfo.packageName));
        //已经保存的已处理应用
        Set<String> handledApps = new HashSet<>(sharedPrefs.getStringSet("notification_apps", new ArraySet<>()));
        Set<String> uninstalledApps = new ArraySet<>();
        for (String pkgName : handledApps) {
            if (!installedApps.contains(pkgName)) {
                uninstalledApps.add(pkgName);
            }
        }
        //更新忽略电池优化开关状态
        Boolean isBatteryOptimizationIgnored = isBatteryOptimizationIgnored();
        // Guards the Boolean wrapper; a null result counts as not exempt.
        if (isBatteryOptimizationIgnored == null) isBatteryOptimizationIgnored = false;
        batteryOptimizationSwitch.setChecked(isBatteryOptimizationIgnored);
        // Shown only when both the DeviceCheck and ClipStore checks pass.
        groupTalkSwitch.setVisible(DeviceCheck.isSupported() && ClipStore.isAvailable());
        //移除已卸载应用
        handledApps.removeAll(uninstalledApps);
        // Saves the pruned set; for example saved {a, b} with only a installed leaves {a}.
        sharedPrefs.edit().putStringSet("notification_apps", new HashSet<>(handledApps)).apply();
        // Rebuilt on every resume from the current engine list and the saved engine.
        ttsConfigPref.setSummary(getTtsEngineSummary());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, the switch stays on only while overlay permission is granted.
            copyToReadSwitch.setChecked(Settings.canDrawOverlays(AppContext.getAppContext()) && copyToReadSwitch.isChecked());
        }
        //检查通知监听权限是否开启
        boolean has_notification_permission = RequestPermission.isNotificationListenerEnabled();
        //更新已有权限
        sharedPrefs.edit().putBoolean("notification_listener_permission", has_notification_permission).apply();
        //更新通知监听开关状态
        notificationListenerSwitch.setChecked(has_notification_permission);
        // Once the listener permission is granted its switch is hidden; the next line hides the
        // battery switch once the exemption is given.
        notificationListenerSwitch.setVisible(!has_notification_permission);
        batteryOptimizationSwitch.setVisible(!isBatteryOptimizationIgnored);
        //更新已选app
        selectAppsPref.setSummary(getNotificationAppsSummary());
        //更新已选蓝牙设备
        selectDevicesPref.setSummary(getBluetoothDevicesSummary());

        // Hidden once on, so this screen can turn it on but not back off.
        alwaysShowNotificationSwitch.setVisible(!alwaysShowNotificationSwitch.isChecked());
        longPressReadSwitch.setChecked(MyAccessibilityService.isServiceEnabled() && longPressReadSwitch.isChecked());
        // The service category shows while at least one of its three items still needs action;
        // always-show on, listener granted and exemption given together hide it.
        boolean isServiceCategoryEnabled = ((!alwaysShowNotificationSwitch.isChecked())
                || (!has_notification_permission)
                || !isBatteryOptimizationIgnored);
        serviceCategory.setVisible(isServiceCategoryEnabled);
        // super.onResume runs after all the refreshing; MyReceiver also calls this method
        // directly.
        super.onResume();
    }

    /**
     * Builds parallel lists of engine package names and labels with the system default at index 0,
     * then returns the label whose package matches current_tts_engine. For example engines X and Y
     * with Y saved gives index 2 and Y's label. Any saved name not in the list, including the
     * fallback default, gives index 0.
     */
    public String getTtsEngineSummary() {
        ArrayList<String> enginePackages = new ArrayList<>();
        ArrayList<String> engineNames = new ArrayList<>();
        //系统默认引擎
        enginePackages.add("system default");
        List<TextToSpeech.EngineInfo> systemInstalledEngines = ClipStore.getInstance(AppContext.getAppContext()).getEngines();
        engineNames.add(AppContext.getAppResources().getString(R.string.system_default));


        for (TextToSpeech.EngineInfo engineInfo : systemInstalledEngines) {
            enginePackages.add(engineInfo.name);
            //本应用提供的引擎，在名称后附加说明
            if (engineInfo.name.equalsIgnoreCase(AppContext.getAppContext().getPackageName())) {
                engineNames.add(engineInfo.label + "(" + AppContext.getAppResources().getString(R.string.preferred_engine) + ")");
            } else {
                engineNames.add(engineInfo.label);
            }
        }

        // The saved value is a package name, matched exactly against the package list.
        int currentEnginePkgIndex = enginePackages.indexOf(AppContext.getPreferences().getString("current_tts_engine", "default"));
        //未找到已选引擎时使用系统默认引擎
        if (currentEnginePkgIndex == -1) {
            currentEnginePkgIndex = 0;
        }
        return engineNames.get(currentEnginePkgIndex);
    }


    /**
     * 构建 bluetooth设备的summary description
     * 最多显示4个蓝牙设备名字
     */
    public String getBluetoothDevicesSummary() {
        //特殊蓝牙设备id
        String idForAllBluetoothDevices = AppContext.getAppResources().getString(R.string.wired_headset);
        //特殊蓝牙设备名字
        String nameForAllBluetoothDevices = AppContext.getAppResources().getString(R.string.all_devices_name);
        String summary = "";
        // Unless headset_only is set, the all-devices name comes first.
        if (!sharedPrefs.getBoolean("headset_only", false)) {
            summary += "," + nameForAllBluetoothDevices;
        }
        // Counts only regular devices; the wired-headset entry is added without counting.
        int countLimit = 0;
        for (String bluetoothId :
                sharedPrefs.getStringSet("selected_bt_devices", new ArraySet<>())) {
            // After four regular names the next item turns into a trailing ellipsis with no comma;
            // six regular devices give n1,n2,n3,n4... in set iteration order.
            if (countLimit > 3) {
                summary += "...";
                break;
            }
            //特殊蓝牙设备
            if (bluetoothId.equals(idForAllBluetoothDevices)) {
                summary += "," + idForAllBluetoothDevices;
            }
            //普通蓝牙设备
            else {
                // Saved entries are device addresses, turned into names through the adapter.
                summary += "," + bluetoothAdapter.getRemoteDevice(bluetoothId).getName();
                countLimit += 1;
            }
        }
        // An empty summary means headset_only is set and no device is saved, so a fixed
        // placeholder text is returned.
        if (summary.equals("")) {
            summary = "未选择";
        } else {
            summary = summary.substring(1);
        }
        return summary;
    }

    /**
     * An absent notification_apps key gives an empty set to format.
     */
    public String getNotificationAppsSummary() {
        Set<String> selectedItems = sharedPrefs.getStringSet("notification_apps", new ArraySet<>());
        return AppNameFormatter.joinAppNames(context, selectedItems);
    }


    // 请求忽略电池优化
    public final void requestBatteryOptimizationExemption() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        String packageName = requireActivity().getPackageName();

        // If not yet exempt, the system is asked directly for this package; if already exempt, the
        // general list opens, but only when some activity can handle it.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        } else {
            // 打开设置页面
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

            // 检查设备是否支持
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the saved app set with the picker's result; a null data intent leaves it
        // unchanged.
        if (requestCode == REQUEST_FOR_SELECTED_APPS && data != null) {
            ArrayList<String> selectedPackageNames = data.getStringArrayListExtra("selected_packages");
            sharedPrefs.edit().putStringSet("notification_apps", new HashSet<>(selectedPackageNames)).apply();
        }
    }

    /**
     * 是否忽略电池优化
     */
    public final Boolean isBatteryOptimizationIgnored() {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Asked fresh from PowerManager on every call, for this package.
        return powerManager.isIgnoringBatteryOptimizations(requireActivity().getPackageName());
    }

    @Override
    public void onDestroy() {
        // receiver is set in onCreatePreferences, so this check covers a fragment destroyed before
        // that ran.
        if (receiver!=null){
            context.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Refreshes the ClipStore instance, then reruns onResume so switches and summaries are
     * redrawn.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新设置
            ClipStore.getInstance(context).refresh();

            // onResume reaches requireActivity, which throws when the fragment is detached, so it
            // only runs while attached.
            if (isAdded()) {//判断是否attach
                onResume();//及时刷新内容
            }
        }
    }

}
