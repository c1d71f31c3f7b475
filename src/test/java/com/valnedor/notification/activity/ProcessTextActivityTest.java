/*
 * Checks that text handed in through ACTION_PROCESS_TEXT is spoken and that ProcessTextActivity
 * closes during creation.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.Speech;

@RunWith(RobolectricTestRunner.class)
public class ProcessTextActivityTest {
    @Test
    public void selectedTextIsReadAndTheActivityCloses() {
        // Speech.reset runs first so that the last-spoken check sees only what this test produced.
        Speech.reset();
        Intent intent = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "selected words");
        // The text-selection menu finds the activity through its intent filter.
        assertEquals(ProcessTextActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name);
        // Only create() runs, so the speech and the finish must both happen in onCreate.
        ProcessTextActivity activity = Robolectric.buildActivity(ProcessTextActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("selected words", Speech.ready().getLastSpokenText());
    }
}
