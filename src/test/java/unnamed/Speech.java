package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the TextToSpeech behind ClipStore, under Robolectric's shadow.
 */
public class Speech {
    // Robolectric keeps static fields between tests: each test starts with a new ClipStore.
    public static void reset() {
        ReflectionHelpers.setStaticField(ClipStore.class, "singleton", null);
    }

    public static TextToSpeech engine() {
        return ReflectionHelpers.getField(ClipStore.getInstance(RuntimeEnvironment.getApplication()), "textToSpeech");
    }

    // Reports the engine bound, as the platform does some time after it was created.
    public static ShadowTextToSpeech ready() {
        ShadowTextToSpeech tts = shadowOf(engine());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }
}
