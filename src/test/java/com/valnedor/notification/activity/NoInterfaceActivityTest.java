/*
 * Checks that NoInterfaceActivity, started with the ON or OFF switch action, changes the
 * "service_enabled" preference, starts the notification service or stops speech, broadcasts a show
 * or hide request for the notification, and finishes straight away. Each test seeds preferences
 * and then opens the activity through open. open first proves that the action resolves to this
 * activity. Each test then reads the newest broadcast through lastBroadcast.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.SystemTTS;
import com.valnedor.notification.service.MyNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoInterfaceActivityTest {
    /**
     * The tests append "ON" or "OFF" to this prefix, for example "...ACTION_SWITCH_SERVICE_ON".
     */
    private static final String ACTION = "com.valnedor.notification.service.action.ACTION_SWITCH_SERVICE_";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The intent is limited to this package, and the resolve check fails if the manifest filter
     * does not route the action to NoInterfaceActivity. Only create() runs, so the callers'
     * isFinishing checks show that the activity finishes during onCreate.
     */
    private Activity open(String action) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        assertEquals(NoInterfaceActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(NoInterfaceActivity.class, intent).create().get();
    }

    /**
     * Only the last recorded broadcast is checked, and its action must be the show-notification
     * receiver action. If nothing was broadcast, the index lookup throws.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION", sent.get(sent.size() - 1).getAction());
        return sent.get(sent.size() - 1);
    }

    @Test
    public void switchOnEnablesAndStartsTheServiceAndShowsItsNotification() {
        // This is seeded to true because the ON path is expected to ask for the notification to be
        // shown.
        prefs.edit().putBoolean("always_show_notification", true).commit();
        Activity activity = open(ACTION + "ON");
        assertTrue(prefs.getBoolean("service_enabled", false));
        // getNextStartedService takes the earliest recorded service start, which must target
        // MyNotificationService.
        assertEquals(MyNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(lastBroadcast().getBooleanExtra("show_notification", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void switchOffDisablesStopsSpeechAndHidesTheNotification() {
        // Clearing the singleton makes getInstance build a fresh SystemTTS on this test's
        // application. playText then gives the engine something to stop.
        ReflectionHelpers.setStaticField(SystemTTS.class, "singleton", null);
        SystemTTS.getInstance(app).playText("speaking");
        // The private engine field is read so that its shadow can report whether stop was called.
        TextToSpeech tts = ReflectionHelpers.getField(SystemTTS.getInstance(app), "textToSpeech");
        prefs.edit().putBoolean("service_enabled", true).commit();
        Activity activity = open(ACTION + "OFF");
        // The default of true means a removed key would also fail the check, so only an explicit
        // false passes.
        assertFalse(prefs.getBoolean("service_enabled", true));
        assertTrue(shadowOf(tts).isStopped());
        assertFalse(lastBroadcast().getBooleanExtra("show_notification", true));
        assertTrue(activity.isFinishing());
    }
}
