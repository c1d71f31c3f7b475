/*
 * Returns the sample text that the TTS framework shows for a locale. The language and country
 * extras of the launching intent form a Locale, SampleTextLoader supplies the text, and the
 * activity returns it as "sampleText" with LANG_AVAILABLE and finishes.
 */
package com.valnedor.notification.tts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import unnamed.SampleTextLoader;

/**
 * 目的，获取显示给用户的的文本
 */

public class GetSampleText extends Activity {
    public static final String TAG = GetSampleText.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent returnData = new Intent();
        Intent intent = getIntent();
        // The launching intent must carry extras, since getExtras is dereferenced directly here.
        String language = intent.getExtras().getString("language");
        String country = intent.getExtras().getString("country");

        String sampleText = SampleTextLoader.loadSampleText(this, new Locale(language,country));
        returnData.putExtra("sampleText", sampleText);
        setResult(TextToSpeech.LANG_AVAILABLE, returnData);
        finish();
    }

}
