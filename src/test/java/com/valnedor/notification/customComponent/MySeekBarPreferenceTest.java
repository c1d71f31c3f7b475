/*
 * Checks that the float seek-bar preference saves a dragged position to shared preferences as a
 * tenth of its progress, and that binding the row again restores both the bar and its text.
 */
package com.valnedor.notification.customComponent;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.valnedor.notification.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySeekBarPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void draggedValueIsSavedAndShownAgainOnRebind() {
        PreferenceManager manager = new PreferenceManager(context);
        PreferenceScreen screen = manager.createPreferenceScreen(context);
        // Null attributes build the preference with its defaults; attaching it to a screen made by
        // this manager gives it the shared preferences its value goes to, under the key
        // float_value.
        MySeekBarPreference pref = new MySeekBarPreference(context, null);
        pref.setKey("float_value");
        screen.addPreference(pref);
        pref.onBindViewHolder(holder());
        pref.seekBar.setProgress(7);
        // The value is written when the touch ends, so onStopTrackingTouch must follow
        // setProgress; progress 7 is expected to be stored as 0.7f, within 0.001.
        pref.onStopTrackingTouch(pref.seekBar);
        assertEquals(0.7f, manager.getSharedPreferences().getFloat("float_value", 0), 0.001f);
        // The row is bound again, e.g. after scrolling.
        pref.onBindViewHolder(holder());
        assertEquals(7, pref.seekBar.getProgress());
        // The label is expected in the %3.1f pattern, so the test builds it with the same call
        // rather than a fixed string.
        assertEquals(String.format("%3.1f", 0.7f), pref.valueText.getText().toString());
    }

    /**
     * Each call inflates a fresh row with no parent, so the second bind starts from a new bar and
     * label and can only show 7 by reading the stored value.
     */
    private PreferenceViewHolder holder() {
        return PreferenceViewHolder.createInstanceForTests(LayoutInflater.from(context).inflate(R.layout.preference_float_seekbar, null));
    }
}
