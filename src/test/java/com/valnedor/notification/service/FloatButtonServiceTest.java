/*
 * Tests the floating read-aloud button service with the overlay permission granted and
 * copy_to_read on. Setup builds the service from the next service intent the app started after
 * that preference was committed. The tests cover a tap reading the clipboard and a second tap
 * stopping, long-press mode hiding the button until a show broadcast and then hiding it again, the
 * show broadcast without overlay permission, and the dragged position saved on destroy.
 */
package com.valnedor.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import unnamed.Speech;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept from setup so a test can destroy the same service it has been driving.
     */
    private ServiceController<FloatButtonService> controller;
    private FloatButtonService service;

    @Before
    public void setUp() {
        Speech.reset();
        ShadowSettings.setCanDrawOverlays(true);
        prefs.edit().putBoolean("copy_to_read", true).commit();
        // create then startCommand runs the service as the system would, with the intent taken
        // from the started-services queue.
        controller = Robolectric.buildService(FloatButtonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service = controller.get();
    }

    @Test
    public void tapReadsTheClipboardAndSecondTapStops() {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "copied words"));
        service.floatView.performClick();
        ShadowTextToSpeech tts = Speech.ready();
        assertEquals("copied words", tts.getLastSpokenText());
        // Main-thread tasks run until the button shows that speech has started.
        for (int i = 0; i < 10 && !service.reading; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(service.reading);
        // The second tap stops the engine and clears reading at once, without any looper draining.
        service.floatView.performClick();
        assertFalse(service.reading);
        assertTrue(tts.isStopped());
    }

    @Test
    public void longPressModeHidesTheButtonUntilAskedToShowIt() {
        // Both the enabled accessibility service in secure settings and the
        // long_press_to_read_aloud preference are set before the service gets two seconds of
        // looper time to react.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName());
        prefs.edit().putBoolean("long_press_to_read_aloud", true).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, service.floatView.getVisibility());
        app.sendBroadcast(new Intent("com.valnedor.notification.service.action.SHOW_FLOATING_IMAGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, service.floatView.getVisibility());
        // Once shown on request, the button hides itself again within fifteen seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(View.GONE, service.floatView.getVisibility());
    }

    @Test
    public void withoutOverlayPermissionTheShowRequestIsIgnored() {
        ShadowSettings.setCanDrawOverlays(false);
        // A second service is started without the permission; the setup service's button, visible
        // before, must still be visible after the show request.
        Robolectric.buildService(FloatButtonService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent("com.valnedor.notification.service.action.SHOW_FLOATING_IMAGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, service.floatView.getVisibility());
    }

    @Test
    public void draggedPositionIsSavedOnDestroy() {
        int x = service.layoutParams.x;
        int y = service.layoutParams.y;
        // A drag from 300,300 to 312,290 moves the button by +12 horizontally and -10 vertically;
        // destroy must write the moved layout position.
        service.floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        service.floatView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 312, 290, 0));
        controller.destroy();
        // x + 12 and y - 10 show the saved position is the starting offset plus the raw drag
        // delta, with no scaling.
        assertEquals(x + 12, prefs.getInt("floating_button_x_position", 0));
        assertEquals(y - 10, prefs.getInt("floating_button_y_position", 0));
    }
}
