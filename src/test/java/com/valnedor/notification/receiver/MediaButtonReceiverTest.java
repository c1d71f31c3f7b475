package com.valnedor.notification.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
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

    private void press(int key) {
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextKeyStopsSpeech() {
        ReflectionHelpers.setStaticField(SystemTTS.class, "singleton", null);
        SystemTTS.getInstance(app).playText("speaking");
        TextToSpeech tts = ReflectionHelpers.getField(SystemTTS.getInstance(app), "textToSpeech");
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertFalse(shadowOf(tts).isStopped());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(shadowOf(tts).isStopped());
    }
}
