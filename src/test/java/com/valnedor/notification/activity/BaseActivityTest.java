/*
 * Robolectric tests of screen theming. Until a "theme" preference is saved, a new screen takes
 * AppTheme_Dark or AppTheme_Light from the system night mode. A saved "dark" overrides a light
 * system. Choosing a theme in settings recreates the open SettingsActivity with the new theme and
 * shows the choice as the summary.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.SettingsActivity;
import com.valnedor.notification.fragment.settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static int themeOfNewScreen() {
        // Builds a fresh screen on each call, so the theme reflects the qualifiers and preferences
        // at that moment.
        return shadowOf(Robolectric.buildActivity(UseDocActivity.class).setup().get()).callGetThemeResId();
    }

    @Test
    public void followsTheSystemUntilAThemeIsSaved() {
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(R.style.AppTheme_Dark, themeOfNewScreen());
        RuntimeEnvironment.setQualifiers("+notnight");
        assertEquals(R.style.AppTheme_Light, themeOfNewScreen());
        // The saved "dark" wins even though the system is still set to not-night.
        AppContext.getPreferences().edit().putString("theme", "dark").apply();
        assertEquals(R.style.AppTheme_Dark, themeOfNewScreen());
    }

    @Test
    public void choosingAThemeRecreatesOpenScreens() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity before = controller.get();
        ((SettingsFragment) before.getSupportFragmentManager().findFragmentByTag("settings_fragment")).themePref.setValue("dark");
        shadowOf(Looper.getMainLooper()).idle();
        // The controller now holds a recreated instance, not the one the theme was chosen in.
        assertNotSame(before, controller.get());
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(controller.get()).callGetThemeResId());
        SettingsFragment shown = (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("settings_fragment");
        // The recreated fragment shows the chosen entry's label as its summary.
        assertEquals("深色", shown.themePref.getSummary());
    }
}
