/*
 * Checks the two activities the TTS framework queries. CheckVoiceData reports a pass and lists
 * each distinct locale of the stored voices once. GetSampleText returns a fixed sentence chosen by
 * the requested language. Each activity is built with Robolectric and read back through its result
 * code and result intent.
 */
package com.valnedor.notification.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.valnedor.notification.bean.AzureTTSVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class VoiceDataActivitiesTest {

    @Test
    public void checkVoiceDataPassesWithEachStoredLocaleOnce() {
        ArrayList<AzureTTSVoice> voices = new ArrayList<>();
        for (String voice : new String[]{"zh-CN-A", "zh-CN-B", "en-GB-C", "ja-JP-D"}) {
            // Each voice's locale is the first five characters of its short name. "zh-CN-A" and
            // "zh-CN-B" share zh-CN, so the four voices give three locales.
            voices.add(AzureTTSVoice.fromJsonStr("{\"ShortName\": \"" + voice + "\", \"Locale\": \"" + voice.substring(0, 5) + "\"}"));
        }
        AzureTTSVoice.saveAll(voices);
        CheckVoiceData activity = Robolectric.buildActivity(CheckVoiceData.class).setup().get();
        assertEquals(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, shadowOf(activity).getResultCode());
        ArrayList<String> available = shadowOf(activity).getResultIntent().getStringArrayListExtra("availableVoices");
        assertEquals(3, available.size());
        // Each entry is a three-letter language and a three-letter country joined by a hyphen, and
        // comparing as sets ignores their order.
        assertEquals(new HashSet<>(Arrays.asList("zho-CHN", "eng-GBR", "jpn-JPN")), new HashSet<>(available));
    }

    @Test
    public void sampleTextIsInTheAskedLanguage() {
        assertEquals("你好，这是所选语音的试听。", sampleText("zh", "CN"));
        assertEquals("Hello, this is a sample of the selected voice.", sampleText("en", "US"));
    }

    private String sampleText(String language, String country) {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_GET_SAMPLE_TEXT)
                .putExtra("language", language).putExtra("country", country).putExtra("variant", "");
        GetSampleText activity = Robolectric.buildActivity(GetSampleText.class, intent).setup().get();
        assertEquals(TextToSpeech.LANG_AVAILABLE, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("sampleText");
    }
}
