/*
 * Robolectric tests of the copy_to_read preference. Below Android 10 each new clipboard clip is
 * spoken through Speech while the preference is on. From Android 10, turning it on starts
 * FloatButtonService. A context whose startService throws must not turn the preference change into
 * a crash. Each test writes the preference with commit, so the change is stored before the next
 * step checks the result.
 */
package com.valnedor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.service.FloatButtonService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Speech;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    @Before
    public void setUp() {
        // Gives each test a fresh Speech state, so text spoken in one test cannot satisfy
        // another's assertion.
        Speech.reset();
    }

    @Test
    public void copyToReadBelowAndroid10ReadsEachNewClip() {
        // Forcing SDK_INT to P (API 28) selects the path where the app reads clips itself. Android
        // 10 and later restrict clipboard reads by apps that are not in focus.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("copy_to_read", true).commit();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied words"));
        assertEquals("copied words", Speech.ready().getLastSpokenText());
        // Clears the clip before the preference is switched off.
        clipboard.clearPrimaryClip();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("copy_to_read", false).commit();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "not read"));
        // The second clip is not spoken, so the engine's last spoken text is still the first clip.
        assertEquals("copied words", shadowOf(Speech.engine()).getLastSpokenText());
        // On the pre-Android-10 path no floating button service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void copyToReadFromAndroid10StartsTheFloatingButton() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("copy_to_read", true).commit();
        // The started service must be the floating button, not some other service.
        assertEquals(FloatButtonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void copyToReadInABackgroundProcessDoesNotCrash() {
        // From Android 8 a process in the background may not start a service.
        AppContext.context = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                // Mimics the IllegalStateException the platform throws for a background start.
                throw new IllegalStateException("Not allowed to start service " + service);
            }
        };
        // Any uncaught exception from handling this change would fail the test here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("copy_to_read", true).commit();
        // Nothing is recorded, because the wrapper throws before the real start is reached.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
