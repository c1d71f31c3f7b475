/*
 * Checks that the quick-settings tile toggles the service_enabled preference, keeps the tile state
 * in step with it, and starts the notification service when switched on. always_show_notification
 * is set first. With it on, each click is expected to broadcast a show_notification extra: true on
 * the first click and false on the second.
 */
package com.valnedor.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.quicksettings.Tile;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickSettingsControlServiceTest {
    @Test
    public void tileSwitchesTheServiceOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("always_show_notification", true).commit();
        QuickSettingsControlService tile = Robolectric.buildService(QuickSettingsControlService.class).create().get();
        // The system labels the tile from the manifest and starts listening when it is shown.
        tile.getQsTile().setLabel(app.getString(R.string.tile_label));
        tile.onStartListening();
        // service_enabled has no stored value yet, so the tile starts inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());

        tile.onClick();
        assertTrue(prefs.getBoolean("service_enabled", false));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        // The first click's service start is matched by component class name.
        assertEquals(MyNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        tile.onClick();
        assertFalse(prefs.getBoolean("service_enabled", true));
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly two broadcasts are expected, one per click, and they arrive in click order.
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).getBooleanExtra("show_notification", false));
        assertFalse(sent.get(1).getBooleanExtra("show_notification", true));
    }
}
