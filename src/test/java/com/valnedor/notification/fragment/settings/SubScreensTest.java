/*
 * Opens the control and volume sub-screens from the settings activity's main fragment and checks
 * their preferences. The call-announcement switch asks for three call permissions, shows the
 * answer in both the switch and storage, and shows the real state again on resume; a refusal opens
 * the app details screen a single time. Other tests cover summaries built from stored values, a
 * quiet-hours range picked start then end through two dialogs, and a delayed spoken tip after the
 * volume stream changes. The controller, activity and preferences are fields built anew for each
 * test.
 */
package com.valnedor.notification.fragment.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;
import com.valnedor.notification.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import unnamed.ClipStore;

/** ControlPreferenceFragment and VolumeFragment, opened from the main settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {
    /**
     * The permissions the call switch must request, in the order the request is expected to list
     * them.
     */
    private static final String[] CALL = {Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * setup brings the activity to resumed; the tests later pause and resume it through this
     * controller to replay a return to the screen.
     */
    private final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    private final SettingsActivity activity = controller.get();

    /**
     * Clicks the preference with this key on the main settings fragment, drains the looper so the
     * fragment change is committed, and returns whatever fragment now fills settings_container,
     * cast unchecked to the caller's type.
     */
    private <T> T open(String key) {
        ((SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_fragment")).findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Turns the call switch on from off, then feeds the same answer for all three permissions back
     * through the activity's onRequestPermissionsResult.
     */
    private ControlPreferenceFragment askAndAnswer(int grant) {
        ControlPreferenceFragment fragment = open("control_settings");
        assertFalse(fragment.broadcastCallSwitch.isChecked());
        fragment.broadcastCallSwitch.performClick();
        // Clears any activity started by the click, so later checks see only what the permission
        // answer starts.
        shadowOf(activity).getNextStartedActivity();
        // The grant is made before the result is delivered, so any permission check in the handler
        // already sees it.
        if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(CALL);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(CALL, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, CALL, new int[]{grant, grant, grant});
        return fragment;
    }

    @Test
    public void callSwitchMirrorsAndAsksForThePermissions() {
        ControlPreferenceFragment fragment = askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertTrue(fragment.broadcastCallSwitch.isChecked() && prefs.getBoolean("broadcast_call", false));
        controller.pause().resume();
        assertTrue(fragment.broadcastCallSwitch.isChecked());
        // With the permissions held, the summary is empty; the refused test expects
        // broadcast_call_no_permission instead.
        assertEquals("", fragment.broadcastCallSwitch.getSummary());
    }

    @Test
    public void callPermissionsRefusedForGoodOpenTheAppDetailsOnce() {
        ControlPreferenceFragment fragment = askAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The second lookup finds nothing, so the details screen was started exactly once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // On return the switch shows the real state again.
        controller.pause().resume();
        assertFalse(fragment.broadcastCallSwitch.isChecked());
        assertEquals(app.getString(R.string.broadcast_call_no_permission), fragment.broadcastCallSwitch.getSummary());
    }

    @Test
    public void summariesOfBatteryLevelsAndHours() {
        ControlPreferenceFragment fragment = open("control_settings");
        prefs.edit().putStringSet("battery_level", new HashSet<>(Arrays.asList("100", "20", "5"))).apply();
        // Levels are stored as strings but listed in numeric order with a percent sign,
        // tab-separated: 5, 20, 100 rather than the string order 100, 20, 5.
        assertEquals("5%\t20%\t100%", fragment.batteryLevelPref.getSummary());
        // Hours are sorted numerically and runs of consecutive hours collapse to start~end: 1,2,3
        // become one range, 5 stays alone, 9,10,11 become one range, 23 stays alone, and an empty
        // set gives an empty summary.
        String[][] cases = {{}, {"4"}, {"7", "8"}, {"5", "1", "3", "2", "9", "10", "11", "23"}};
        String[] expected = {"", "4点", "7点~8点", "1点~3点,5点,9点~11点,23点"};
        for (int i = 0; i < cases.length; i++) {
            fragment.broadcastHourPref.setValues(new HashSet<>(Arrays.asList(cases[i])));
            assertEquals(expected[i], fragment.broadcastHourPref.getSummary());
        }
    }

    @Test
    public void summariesOfBackgroundMusicAndStream() {
        VolumeFragment fragment = open("volume_settings");
        // The default music mode shows bg_music_duck, and a value the list does not know falls
        // back to the unknown string.
        assertEquals(app.getString(R.string.bg_music_duck), fragment.musicHandlerPref.getSummary());
        fragment.musicHandlerPref.setValue("other");
        assertEquals(app.getString(R.string.unknown), fragment.musicHandlerPref.getSummary());
        assertEquals("警报", fragment.volumeStreamPref.getSummary());
    }

    @Test
    public void quietHoursAreShownAndPickedStartThenEnd() {
        VolumeFragment fragment = open("volume_settings");
        // The range stays hidden until the close-at-night switch is turned on, and its default
        // summary is 08:00 to 22:00.
        assertFalse(fragment.timeRangePref.isVisible());
        fragment.closeAtNightPref.performClick();
        assertTrue(fragment.timeRangePref.isVisible());
        assertEquals("仅在 08:00 至 22:00 之间播报", fragment.timeRangePref.getSummary());
        // A click on the range opens the start-time dialog; confirming it opens the end-time
        // dialog, and each is found by its fragment tag.
        fragment.timeRangePref.performClick();
        pick("start hour min", 23, 30);
        // Hour and minute are stored as separate ints and combined into minutes to compare at
        // once: 23 * 60 + 30 = 1410.
        assertEquals(23 * 60 + 30, prefs.getInt("service_start_hour", -1) * 60 + prefs.getInt("service_start_min", -1));
        pick("end hour min", 6, 5);
        assertEquals(6 * 60 + 5, prefs.getInt("service_end_hour", -1) * 60 + prefs.getInt("service_end_min", -1));
        // An end earlier than the start, 06:05 after 23:30, is kept as given, so the range crosses
        // midnight.
        assertEquals("仅在 23:30 至 06:05 之间播报", fragment.timeRangePref.getSummary());
    }

    /**
     * Drains the looper so the dialog is showing, sets the hour and minute wheels of its custom
     * view, then confirms and drains again so the next dialog or the summary update has run.
     */
    private void pick(String tag, int hour, int minute) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // The replacement dialog's wheels: hour, label, minute, label.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(2)).setValue(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamChangeSpeaksTheTipOnceAfterHalfASecond() {
        VolumeFragment fragment = open("volume_settings");
        // Released, the speech centre starts a new engine for the next text.
        ClipStore.getInstance(app).release();
        // The last engine before any tip is spoken, kept to show that no new one appears during
        // the delay.
        Object released = ShadowTextToSpeech.getLastTextToSpeechInstance();
        fragment.volumeStreamPref.callChangeListener("STREAM_MUSIC");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The second change at 300 ms restarts the delay: at 799 ms, past when the first change's
        // tip would have fired, no new engine exists, and one appears only at 800 ms, 500 ms after
        // the last change.
        fragment.volumeStreamPref.callChangeListener("STREAM_RING");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(released, ShadowTextToSpeech.getLastTextToSpeechInstance());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The new engine is initialised by hand; its spoken list then holds the
        // stream_changed_tips text once, so the first change's tip was dropped.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Collections.singletonList(app.getString(R.string.stream_changed_tips)), engine.getSpokenTextList());
    }
}
