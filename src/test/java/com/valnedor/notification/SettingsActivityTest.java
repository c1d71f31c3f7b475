/*
 * Robolectric tests of SettingsActivity and its SettingsFragment. open() builds the activity
 * before each test and finds the fragment by its tag. click() and confirm() press a preference,
 * run pending main-looper work and return the activity it started, if any. The tests cover the
 * pages each entry opens and switches that follow granted permissions after the refresh broadcast.
 * They also cover app selection being saved, permission dialogs for copy and long-press reading,
 * and sub-screens with their titles and the up button.
 */
package com.valnedor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.valnedor.notification.bean.AppConfig;
import com.valnedor.notification.fragment.settings.SettingsFragment;
import com.valnedor.notification.service.MyNotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void open() {
        // setup() carries the activity through create, start and resume, so preferences exist and
        // listeners are registered.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_fragment");
    }

    private Intent click(String key) {
        fragment.findPreference(key).performClick();
        // Lets posted work, such as dialogs or navigation, run before the started activity is
        // read. The result is null if nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenOpensItsPages() {
        Intent tts = click("config_tts");
        assertEquals(".activity.MyConfigTTSActivity", tts.getComponent().getShortClassName());
        // The default of -1 makes a missing target extra fail the assertion.
        assertEquals(AppConfig.TTS_CONFIG_TARGET.TARGET_ALL_ENGINES.getId(), tts.getIntExtra("target", -1));
        assertEquals(app.getString(R.string.system_default), fragment.findPreference("config_tts").getSummary());
        // This app's own engine is named with the "preferred" mark.
        prefs.edit().putString("current_tts_engine", app.getPackageName()).apply();
        assertEquals(app.getString(R.string.tts_engine_azure) + "(" + app.getString(R.string.preferred_engine) + ")",
                fragment.getTtsEngineSummary());
        for (String key : new String[]{"permission_explanation", "quick_operation"}) {
            Intent doc = click(key);
            // Both documentation entries open the Markdown viewer with a URL to a .md file.
            assertEquals(".activity.MarkdownViewActivity", doc.getComponent().getShortClassName());
            assertTrue(doc.getStringExtra("url").toLowerCase().endsWith(".md"));
        }
        assertEquals("1.0", fragment.findPreference("app_version").getSummary());
        Intent page = click("app_version");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The app page link ends with this package's name.
        assertTrue(page.getDataString().endsWith("/" + app.getPackageName()));
        assertEquals(".activity.DeviceSelectorActivity", click("select_devices").getComponent().getShortClassName());
    }

    @Test
    public void switchesFollowTheRealStateOnRefresh() {
        SwitchPreferenceCompat listener = fragment.findPreference("notification_listener_permission");
        SwitchPreferenceCompat battery = fragment.findPreference("battery_optimization_ignored");
        SwitchPreferenceCompat always = fragment.findPreference("always_show_notification");
        // Before anything is granted, the listener switch is off and the switches and service
        // category are all visible.
        assertTrue(!listener.isChecked() && listener.isVisible() && battery.isVisible() && fragment.serviceCategory.isVisible());
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, click("battery_optimization_ignored").getAction());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, click("notification_listener_permission").getAction());
        always.performClick();
        // Index 0 works because the always-show click is this test's first broadcast.
        Intent shown = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppConfig.INTENT_ALWAYS_SHOW_NOTIFICATION, shown.getAction());
        assertTrue(shown.getBooleanExtra("show_notification", false));

        // Everything granted: the refresh broadcast re-reads the state and hides the category.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyNotificationService.class).flattenToString());
        // Grants both conditions the way the platform records them: the secure listener setting
        // and the power manager's exemption.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        app.sendBroadcast(new Intent(AppConfig.INTENT_REFRESH_SETTINGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(listener.isChecked() && battery.isChecked() && prefs.getBoolean("notification_listener_permission", false));
        // Once everything is granted, the switches and their category are hidden, including
        // always-show.
        assertFalse(listener.isVisible() || battery.isVisible() || always.isVisible() || fragment.serviceCategory.isVisible());
    }

    @Test
    public void selectedAppsAreSaved() {
        fragment.findPreference("select_apps").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(".activity.InstalledAppsActivity", picker.getComponent().getShortClassName());
        // Delivers a picker result by hand, as the picker would on RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "selected_packages", new ArrayList<>(Collections.singletonList(app.getPackageName()))));
        assertEquals(Collections.singleton(app.getPackageName()), prefs.getStringSet("notification_apps", null));
        // The summary is rebuilt on resume, showing the app's label, not its package name.
        controller.pause().resume();
        assertEquals(app.getString(R.string.app_name), fragment.findPreference("select_apps").getSummary());
    }

    private Intent confirm(String key) {
        SwitchPreferenceCompat pref = fragment.findPreference(key);
        pref.performClick();
        // The click alone leaves the switch off, and a confirmation dialog appears first.
        assertFalse(pref.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void copyAndLongPressReadingAskForTheirPermissions() {
        ShadowSettings.setCanDrawOverlays(false);
        Intent overlay = confirm("copy_to_read");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay request is scoped to this app through a package: data URI.
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, confirm("long_press_to_read_aloud").getAction());
        // With the permission held the switch simply turns on.
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, no dialog is needed and the switch turns on directly.
        fragment.findPreference("copy_to_read").performClick();
        assertTrue(((SwitchPreferenceCompat) fragment.findPreference("copy_to_read")).isChecked());
    }

    @Test
    public void subScreensOpenWithTheirTitlesAndUpReturns() {
        // control_settings is listed twice to check that a sub-screen opens again after returning
        // from it.
        String[][] screens = {{"control_settings", "来电与定时播报"}, {"volume_settings", "音量与免打扰"}, {"control_settings", "来电与定时播报"}};
        for (String[] screen : screens) {
            click(screen[0]);
            assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragment);
            assertEquals(screen[1], activity.getTitle().toString());
            // Up inside a sub-screen pops back to the main settings fragment and restores the
            // activity title.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.settings_container) instanceof SettingsFragment);
            assertEquals(app.getString(R.string.title_activity_settings), activity.getTitle().toString());
        }
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Up on the main screen finishes the activity instead.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
