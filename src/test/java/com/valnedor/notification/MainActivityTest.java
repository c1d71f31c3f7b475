/*
 * Robolectric tests of the main screen. They cover launcher resolution and the three bottom tabs,
 * restarting the notification service on resume, the settings switches and their broadcasts, and
 * the app and Bluetooth-device pickers with their summaries. Pickers are driven as separate
 * activities, and their results are handed back to MainActivity by hand. The helpers shown and
 * rows flush pending work before reading fragments or list rows.
 */
package com.valnedor.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.provider.Settings;
import android.widget.*;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.*;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valnedor.notification.activity.DeviceSelectorActivity;
import com.valnedor.notification.activity.InstalledAppsActivity;
import com.valnedor.notification.fragment.*;
import com.valnedor.notification.service.MyNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void launcherOpensMainActivityWithThreeTabs() throws Exception {
        // Serves an empty JSON array so the online rules tab loads an empty list from a local
        // server rather than the network.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("[]"));
        prefs.edit().putString("online_rule_url", server.url("/").toString()).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving a MAIN/LAUNCHER intent for this package shows the manifest names MainActivity
        // as the launcher.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(app instanceof AppContext);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, navigation.getMenu().size());
        assertTrue(shown(activity) instanceof SettingsFragment);
        navigation.setSelectedItemId(R.id.page_rules);
        assertTrue(shown(activity) instanceof RulesFragment);
        navigation.setSelectedItemId(R.id.page_online_rules);
        assertTrue(shown(activity) instanceof OnlineRulesFragment);
        navigation.setSelectedItemId(R.id.page_settings);
        assertTrue(shown(activity) instanceof SettingsFragment);
        // Only switching tabs must not start any service.
        assertNull(shadowOf(app).getNextStartedService());
        server.shutdown();
    }

    @Test
    public void resumeStartsEnabledServiceUnlessRunning() {
        prefs.edit().putBoolean("service_enabled", true).commit();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyNotificationService.class);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // MyNotificationService is reported as running, so setup must not start it again.
        shadowOf(am).setServices(Arrays.asList(running));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
        // Emptying the list makes the next resume see the service as stopped and start it.
        shadowOf(am).setServices(new ArrayList<>());
        controller.pause().resume();
        assertEquals(MyNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchesStartServiceBroadcastAndOpenSystemSettings() {
        prefs.edit().putBoolean("always_show_notification", true).commit();
        SettingsFragment settings = (SettingsFragment) shown(Robolectric.buildActivity(MainActivity.class).setup().get());
        Preference service = settings.findPreference("service_enabled");
        // The first click turns service_enabled on and starts the service.
        service.performClick();
        assertEquals(MyNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With always_show_notification on, enabling broadcasts show_notification=true. Disabling
        // then broadcasts false.
        assertShowNotification(true);
        service.performClick();
        assertFalse(prefs.getBoolean("service_enabled", true));
        assertShowNotification(false);

        settings.findPreference("notification_listener_permission").performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        SeekBarPreference maxLength = settings.findPreference("broadcast_max_length");
        // The max length seek bar runs 0 to 100 in steps of 5.
        assertEquals(Arrays.asList(0, 100, 5), Arrays.asList(maxLength.getMin(), maxLength.getMax(), maxLength.getSeekBarIncrement()));
    }

    private void assertShowNotification(boolean show) {
        // Only the most recent broadcast is checked.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION", last.getAction());
        // The default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertEquals(show, last.getBooleanExtra("show_notification", !show));
    }

    @Test
    public void appsAndDevicesPickedFromSettingsAndSummarised() {
        install("a.plain", "Plain");
        install("com.tencent.mm", "WeChat");
        install("com.sina.weibo", "Weibo");
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice buds = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(buds).setName("Buds");
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(Arrays.asList(buds)));
        // "com.gone" is not installed, so the apps summary lists only Weibo. The device set holds
        // a name rather than an address, and the summary shows it as stored.
        prefs.edit().putStringSet("notification_apps", new HashSet<>(Arrays.asList("com.sina.weibo", "com.gone")))
                .putStringSet("selected_bt_devices", new HashSet<>(Arrays.asList("有线耳机"))).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsFragment settings = (SettingsFragment) shown(controller.get());
        Preference apps = settings.findPreference("select_apps"), devices = settings.findPreference("select_devices");
        assertEquals("Weibo", apps.getSummary());
        assertEquals("有线耳机", devices.getSummary());

        // InstalledAppsActivity: selected first, then suggested; search; all / none; taps toggle.
        apps.performClick();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(SettingsFragment.REQUEST_FOR_SELECTED_APPS, request.requestCode);
        InstalledAppsActivity picker = Robolectric.buildActivity(InstalledAppsActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.installed_apps);
        assertEquals(Arrays.asList("com.sina.weibo", "com.tencent.mm"), rows(list).subList(0, 2));
        ((EditText) picker.findViewById(R.id.edit_text_search_app)).setText("WE");
        // "WE" matches both "WeChat" and "Weibo" but not "Plain", so the search is
        // case-insensitive.
        assertEquals(Arrays.asList("com.sina.weibo", "com.tencent.mm"), rows(list));
        ((EditText) picker.findViewById(R.id.edit_text_search_app)).setText("");
        ((CheckBox) picker.findViewById(R.id.select_all_app)).setChecked(true);
        rows(list);
        // Four packages are selected: the three installed here plus the app's own package.
        assertEquals(4, shadowOf(picker).getResultIntent().getStringArrayListExtra("selected_packages").size());
        ((CheckBox) picker.findViewById(R.id.select_all_app)).setChecked(false);
        // Starting from none: a.plain on, WeChat on, a.plain off, leaving only WeChat. The index
        // is looked up again before each tap, since row order can change.
        for (String tap : new String[]{"a.plain", "com.tencent.mm", "a.plain"}) shadowOf(list).performItemClick(rows(list).indexOf(tap));
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered to MainActivity by hand.
        shadowOf(controller.get()).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(new HashSet<>(Arrays.asList("com.tencent.mm")), prefs.getStringSet("notification_apps", null));
        assertEquals("WeChat", apps.getSummary());

        devices.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceSelectorActivity.class.getName(), open.getComponent().getClassName());
        DeviceSelectorActivity selector = Robolectric.buildActivity(DeviceSelectorActivity.class, open).setup().get();
        SwitchCompat wired = selector.findViewById(R.id.switch_earphone);
        // The wired switch is on because the stored set held that name.
        assertTrue(wired.isChecked());
        wired.performClick();
        list = selector.findViewById(R.id.device_selector);
        shadowOf(list).populateItems();
        // Turning the wired switch off and tapping the first device leaves only that device's
        // address in the set.
        shadowOf(list).performItemClick(0);
        assertEquals(new HashSet<>(Arrays.asList("00:11:22:33:44:55")), prefs.getStringSet("selected_bt_devices", null));

        // After a full restart the device summary maps the stored address back to its name,
        // "Buds".
        controller.pause().stop().restart().resume();
        assertEquals("WeChat", apps.getSummary());
        assertEquals("Buds", devices.getSummary());
    }

    private static List<String> rows(ListView list) {
        // Forces the ListView to build its rows, so filtering and selection changes are visible
        // before items are read.
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((PackageInfo) list.getItemAtPosition(i)).packageName);
        return names;
    }

    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A non-localized label lets the fake package show a name without any resources.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private Fragment shown(MainActivity activity) {
        // Runs pending fragment transactions, so the lookup sees the fragment just selected.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }
}
