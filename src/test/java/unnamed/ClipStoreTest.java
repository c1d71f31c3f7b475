/*
 * Checks how ClipStore drives its TextToSpeech: which engine it requests, what happens to text
 * given before the engine is ready, the rate, pitch and stream it reads from preferences, and how
 * it rebuilds the engine. setUp drops the cached instance, and Speech.ready stands in for the
 * platform's success callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ClipStoreTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        Speech.reset();
    }

    @Test
    public void speaksOnSavedEngineWithSavedSettingsAndReloadsOnRequest() {
        // The float rate 1.5 and pitch 0.5 are expected as 150 and 50 in the engine's parameters.
        // "STREAM_MUSIC" must become AudioManager.STREAM_MUSIC.
        prefs.edit().putString("current_tts_engine", "com.example.engine").putFloat("speech_rate", 1.5f)
                .putFloat("speech_pitch", 0.5f).putString("volume_stream", "STREAM_MUSIC").commit();
        ClipStore store = ClipStore.getInstance(app);
        store.speak("first");
        TextToSpeech tts = Speech.engine();
        assertEquals("com.example.engine", ReflectionHelpers.getField(tts, "mRequestedEngine"));
        // Text asked for before the engine is bound is kept until it is.
        assertNull(shadowOf(tts).getLastSpokenText());
        Speech.ready();
        store.speak("second");
        assertEquals(Arrays.asList("first", "second"), shadowOf(tts).getSpokenTextList());
        // Queue-add mode keeps the held-back "first" ahead of "second".
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        assertEquals(AudioManager.STREAM_MUSIC, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt("rate"));
        assertEquals(50, params.getInt("pitch"));

        // Switching to "system default" and reloading shuts down the old engine. The next speak
        // builds a new engine with no requested engine name.
        prefs.edit().putString("current_tts_engine", "system default").commit();
        ClipStore.reloadEngine();
        assertTrue(shadowOf(tts).isShutdown());
        store.speak("third");
        assertNotSame(tts, Speech.engine());
        assertNull(ReflectionHelpers.getField(Speech.engine(), "mRequestedEngine"));
    }

    @Test
    public void engineThatFailedToStartIsStartedAgainByTheNextSpeech() {
        ClipStore store = ClipStore.getInstance(app);
        store.speak("lost");
        TextToSpeech failed = Speech.engine();
        // Reporting ERROR leaves the store unavailable. The next speak shuts down the failed
        // engine and builds a new one, and only "again" is spoken, so text from the failed attempt
        // is dropped.
        shadowOf(failed).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertFalse(ClipStore.isAvailable());
        store.speak("again");
        assertTrue(shadowOf(failed).isShutdown());
        assertEquals(Collections.singletonList("again"), Speech.ready().getSpokenTextList());
        assertTrue(ClipStore.isAvailable());
    }
}
