/*
 * Speaks text aloud through the platform text-to-speech engine as a process-wide singleton, set to
 * Chinese at normal pitch and rate. getInstance creates it once. The constructor prepares the
 * audio manager and the navigation-guidance audio attributes, then starts the engine. The engine's
 * asynchronous init callback sets the language and installs a progress listener that holds ducking
 * audio focus for the length of each utterance. playText queues each text behind any already
 * queued and numbers utterances with a counter, and stopSpeak cancels both current and queued
 * speech.
 */
package com.valnedor.notification;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

public class SystemTTS extends UtteranceProgressListener implements TextToSpeech.OnUtteranceCompletedListener {
    private static SystemTTS singleton;
    private final String TAG = "SystemTTS";
    private Context mContext;
    private TextToSpeech textToSpeech;
    /**
     * Starts true and turns false only when the engine reports the Chinese language data as
     * missing or unsupported. After that, playText drops every request without speaking.
     */
    private boolean isSuccess = true;

    private AudioManager mAudioManager;
    private AudioAttributes mNavAudioAttrib;
    private AudioFocusRequest naviFocusRequest;

    /**
     * Counter for utterance ids, passed to speak as a string. It is increased before each speak,
     * so the first utterance id is "1".
     */
    private Integer uttId;
    /**
     * Last text handed to playText. The init callback speaks it if it is set by the time the
     * engine finishes starting.
     */
    private String playingText;

    private SystemTTS(Context context) {
        // Keeping the application context means the singleton holds no reference to the calling
        // activity.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mNavAudioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .build();
        mAudioManager = ((AudioManager) mContext.getSystemService(MainActivity.AUDIO_SERVICE));
        uttId = 0;
        initTextToSpeech();
    }

    /**
     * Only the first call's context is used; later callers get the same instance whatever context
     * they pass. The class lock is taken only while the instance is still null.
     */
    public static SystemTTS getInstance(Context context) {
        if (singleton == null) {
            synchronized (SystemTTS.class) {
                if (singleton == null) {
                    singleton = new SystemTTS(context);
                }
            }
        }
        return singleton;
    }

    private void initTextToSpeech() {
        // The engine starts asynchronously, so the language, rate and progress listener are only
        // in place once onInit runs with SUCCESS. On any other status, nothing is configured.
        textToSpeech = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override//要实现的OnInitListener接口的方法
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = textToSpeech.setLanguage(Locale.CHINA);
                    textToSpeech.setPitch(1.0f);
                    textToSpeech.setSpeechRate(1.0f);
                    // For each utterance, transient ducking focus is requested as it starts and
                    // released when it is done, fails or is stopped. Other audio is lowered, not
                    // paused.
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            naviFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                    .setAudioAttributes(mNavAudioAttrib)
                                    .setFocusGain(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                                    .build();
                            mAudioManager.requestAudioFocus(naviFocusRequest);
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            mAudioManager.abandonAudioFocusRequest(naviFocusRequest);
                        }

                        @Override
                        public void onError(String utteranceId) {
                            if (naviFocusRequest != null) mAudioManager.abandonAudioFocusRequest(naviFocusRequest);
                        }

                        @Override
                        public void onStop(String utteranceId, boolean interrupted) {
                            if (naviFocusRequest != null) mAudioManager.abandonAudioFocusRequest(naviFocusRequest);
                        }
                    });
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        isSuccess = false;
                    }
                    // If playText was called before init finished, its text is queued again here
                    // under the next id; for example, uttId 1 becomes 2.
                    if (playingText != null) {
                        uttId ++;
                        textToSpeech.speak(playingText, TextToSpeech.QUEUE_ADD, null, String.valueOf(uttId));
                    }
                }
            }
        });
    }

    public void playText(String text) {
        if (!isSuccess) return;
        textToSpeech.isSpeaking();
        if (textToSpeech != null) {
            playingText = text;
            // QUEUE_ADD appends to the engine's queue, so successive texts are read in order
            // instead of cutting each other off.
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(++uttId));
        } else {
            initTextToSpeech();
            playText(text);
        }
    }

    public void stopSpeak() {
        if (textToSpeech != null) {
            // stop discards the utterance being spoken and everything still queued.
            textToSpeech.stop();
        }
    }

    @Override
    public void onStart(String utteranceId) {

    }

    @Override
    public void onDone(String utteranceId) {

    }

    @Override
    public void onError(String utteranceId) {
        Log.e(TAG, "onError: TTS错误");
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        Log.i(TAG, "onUtteranceCompleted: ");
    }
}
