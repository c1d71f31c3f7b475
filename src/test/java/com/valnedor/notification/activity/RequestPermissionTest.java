/*
 * Drives RequestPermission from no grants to all grants. At first the close button is hidden and
 * the rows lack the accent colour. Each row click opens its settings screen. After the
 * notification listener and the battery-optimization exemption are faked, a pause and resume turns
 * the rows to the theme colour, removes their click listeners and shows the close button.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.valnedor.notification.R;
import com.valnedor.notification.service.MyNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.ColorUtil;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rowsOpenTheirSettingsAndTurnToTheThemeColourOnceGranted() {
        // setup() runs create, start and resume, so the first permission check has already shaped
        // the views.
        ActivityController<RequestPermission> controller = Robolectric.buildActivity(RequestPermission.class).setup();
        RequestPermission activity = controller.get();
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        // The theme colour is the baseline for both the "not yet granted" check and the "granted"
        // check.
        int accent = ColorUtil.getThemeColor(activity.getTheme());
        assertNotEquals(accent, ((TextView) activity.findViewById(R.id.notification_listener_text)).getCurrentTextColor());
        activity.notificationLayout.performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.batteryLayout.performClick();
        // The battery row's intent carries a package URI, "package:" followed by the app's package
        // name.
        assertEquals("package:" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.appSettingsLayout.performClick();
        // This start is read from the application's shadow, not from the activity's, so it is
        // expected to be recorded there.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Secure settings hold enabled listeners as flattened component names. Writing this
        // service's name makes the listener appear granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyNotificationService.class).flattenToString());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The colours and listeners change only after this pause and resume, so the grant state is
        // expected to be checked again in onResume.
        controller.pause().resume();
        for (int id : new int[]{R.id.notification_listener_text, R.id.notification_listener_text3,
                R.id.battery_optimize_text, R.id.battery_optimize_text2}) {
            assertEquals(accent, ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
        // Granted rows must lose their click listeners so that they no longer reopen settings.
        assertFalse(activity.notificationLayout.hasOnClickListeners() || activity.batteryLayout.hasOnClickListeners());
        assertEquals(View.VISIBLE, activity.closeButton.getVisibility());
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
