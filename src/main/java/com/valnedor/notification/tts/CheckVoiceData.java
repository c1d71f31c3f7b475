/*
 * Answers the TTS framework's voice-data check without any UI. It collects distinct ISO3
 * "language-country" names from every AzureTTSVoice, returns them under "availableVoices" with
 * CHECK_VOICE_DATA_PASS, and finishes immediately.
 */
package com.valnedor.notification.tts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.valnedor.notification.bean.AzureTTSVoice;

import java.util.ArrayList;
import java.util.Locale;

public class CheckVoiceData extends Activity {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> supportedVoiceList = new ArrayList<>();
        for (AzureTTSVoice voice:
             AzureTTSVoice.getAll()) {
            Locale locale = voice.getLocale();
            // For example, a zh-CN voice yields "zho-CHN".
            String voiceName = locale.getISO3Language()+"-"+locale.getISO3Country();
            // Keeps each name once, in the order it first appears, so many voices sharing one
            // locale add a single entry.
            if(!supportedVoiceList.contains(voiceName)) {
                supportedVoiceList.add(voiceName);
            }
        }
        Intent returnData = new Intent();
        returnData.putStringArrayListExtra("availableVoices",supportedVoiceList);
        setResult(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, returnData);
        finish();
    }
}
