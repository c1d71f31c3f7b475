/*
 * Sends the locale plug-in fire-setting broadcast with a bundle carrying
 * tasker_config_service_switch, then checks that the flag is written to service_enabled and that
 * the running notification service leaves or re-enters the foreground to match.
 */
package com.valnedor.notification.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.service.MyNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The bundle goes under the plug-in's extra key, the intent is limited to this package, and
     * the looper is drained so the receiver has acted before the assertions.
     */
    private void fire(boolean on) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("tasker_config_service_switch", on);
        app.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName())
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedBundleSwitchesTheServiceAndItsNotification() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The service is created first so that a running instance exists whose foreground state
        // the receiver can change.
        MyNotificationService service = Robolectric.buildService(MyNotificationService.class).create().get();
        fire(false);
        // Each default is the opposite of the expected value, so the assertion fails if the key
        // was never written.
        assertFalse(prefs.getBoolean("service_enabled", true));
        assertTrue(shadowOf(service).isForegroundStopped());
        fire(true);
        assertTrue(prefs.getBoolean("service_enabled", false));
        assertFalse(shadowOf(service).isForegroundStopped());
    }
}
