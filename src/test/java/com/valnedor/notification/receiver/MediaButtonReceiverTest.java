/*
 * Sends media-button broadcasts to the app and checks that the next key halts the text-to-speech
 * engine while play does not. It also checks that a stopped or failed utterance gives back the
 * audio focus request that was last made. Each test clears the SystemTTS singleton by reflection
 * first, so getInstance builds a fresh engine rather than reusing one from another test.
 */
package com.valnedor.notification.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;

import com.valnedor.notification.SystemTTS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Broadcasts a key-down media-button event addressed to this package and drains the main
     * looper so the receiver has run.
     */
    private void press(int key) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextKeyStopsSpeech() {
        ReflectionHelpers.setStaticField(SystemTTS.class, "singleton", null);
        SystemTTS.getInstance(app).playText("speaking");
        // The engine is read from the private textToSpeech field so its shadow can be queried.
        TextToSpeech tts = ReflectionHelpers.getField(SystemTTS.getInstance(app), "textToSpeech");
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertFalse(shadowOf(tts).isStopped());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void stoppedOrFailedSpeechGivesBackAudioFocus() {
        ReflectionHelpers.setStaticField(SystemTTS.class, "singleton", null);
        SystemTTS.getInstance(app).playText("speaking");
        TextToSpeech tts = ReflectionHelpers.getField(SystemTTS.getInstance(app), "textToSpeech");
        // Completing init by hand and draining the looper lets the queued text reach the engine
        // and the utterance listener be attached.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The engine reports a stopped utterance through onStop and a failed one through onError.
        listener.onStart("1");
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        listener.onStop("1", true);
        // assertSame requires the abandoned request to be the very object that was requested; here
        // the stop follows the next key on utterance 1.
        assertSame(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());
        listener.onStart("2");
        // A failure on utterance 2, with no key pressed, must give up the focus request in the
        // same way.
        listener.onError("2");
        assertSame(shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());
    }
}
