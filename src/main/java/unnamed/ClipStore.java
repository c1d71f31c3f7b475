package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.SystemTTS;
import com.valnedor.notification.bean.AppConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's speech centre. One TextToSpeech runs on the engine saved in "current_tts_engine"
 * ("system default" means the platform default), with rate and pitch from "speech_rate" /
 * "speech_pitch" and the audio stream from "volume_stream". Copied, selected and clipboard text
 * that the user asked to hear is spoken here.
 */
public class ClipStore {
    private static final String TAG = "ClipStore";
    private static ClipStore singleton;
    // Result of the last engine start-up, read by isAvailable.
    private static volatile boolean available = false;

    private final Context mContext;
    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Listeners handed to speakWithListener, by utterance id.
    private final Map<String, UtteranceProgressListener> listeners = new ConcurrentHashMap<>();
    // Text asked for before the engine was ready, by utterance id; spoken once onInit succeeds.
    private final Map<String, String> pendingTexts = new LinkedHashMap<>();
    private TextToSpeech textToSpeech;
    private boolean ready = false;
    private boolean failed = false;
    private int uttId = 0;

    /**
     * Hands each callback to the listener of its utterance on the main thread, where callers
     * update their views.
     */
    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            UtteranceProgressListener listener = listeners.get(utteranceId);
            if (listener != null) mainHandler.post(() -> listener.onStart(utteranceId));
        }

        @Override
        public void onDone(String utteranceId) {
            UtteranceProgressListener listener = listeners.remove(utteranceId);
            if (listener != null) mainHandler.post(() -> listener.onDone(utteranceId));
        }

        @Override
        public void onError(String utteranceId) {
            Log.e(TAG, "onError: TTS错误 " + utteranceId);
            UtteranceProgressListener listener = listeners.remove(utteranceId);
            if (listener != null) mainHandler.post(() -> listener.onError(utteranceId));
        }
    };

    private ClipStore(Context context) {
        mContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static ClipStore getInstance(Context context) {
        if (singleton == null) {
            synchronized (ClipStore.class) {
                if (singleton == null) {
                    singleton = new ClipStore(context);
                }
            }
        }
        return singleton;
    }

    /**
     * After the user picked another engine: the next speech starts the one now saved.
     */
    public static void reloadEngine() {
        if (singleton != null) singleton.release();
    }

    public static boolean isAvailable() {
        return available;
    }

    /**
     * TextToSpeech starts up asynchronously and reports to onInit; with no engine to bind it
     * reports ERROR from within its constructor.
     */
    private void initTextToSpeech() {
        ready = false;
        failed = false;
        String engine = prefs.getString(AppConfig.PREFERENCE_CURRENT_TTS_ENGINE, "system default");
        TextToSpeech.OnInitListener initListener = this::onEngineInit;
        if (engine.equals("system default")) {
            textToSpeech = new TextToSpeech(mContext, initListener);
        } else {
            textToSpeech = new TextToSpeech(mContext, initListener, engine);
        }
    }

    private synchronized void onEngineInit(int status) {
        available = status == TextToSpeech.SUCCESS;
        if (!available) {
            Log.e(TAG, "onInit: 引擎初始化失败 " + status);
            failed = true;
            pendingTexts.clear();
            return;
        }
        ready = true;
        textToSpeech.setOnUtteranceProgressListener(progressListener);
        refresh();
        for (Map.Entry<String, String> pending : pendingTexts.entrySet()) {
            speakNow(pending.getValue(), pending.getKey());
        }
        pendingTexts.clear();
    }

    private void speakNow(String text, String utteranceId) {
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AppConfig.AUDIO_STREAM.getFlag(prefs.getString(AppConfig.PREFERENCE_VOLUME_STREAM, "STREAM_ALARM")));
        textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params, utteranceId);
    }

    public void speak(String text) {
        speakWithListener(text, null);
    }

    /**
     * Queues text behind the current speech. listener, when given, hears of this utterance only.
     */
    public synchronized void speakWithListener(String text, UtteranceProgressListener listener) {
        // A released engine, or one that failed to start, is started again.
        if (failed) release();
        if (textToSpeech == null) initTextToSpeech();
        String utteranceId = String.valueOf(++uttId);
        if (listener != null) listeners.put(utteranceId, listener);
        if (ready) {
            speakNow(text, utteranceId);
        } else if (!failed) {
            pendingTexts.put(utteranceId, text);
        }
    }

    /**
     * Cuts off whatever was speaking, e.g. to let the user hear a changed stream at once.
     */
    public synchronized void speakSample(String text) {
        stop();
        speak(text);
    }

    /**
     * Drops the current utterance and everything still queued.
     */
    public synchronized void stop() {
        pendingTexts.clear();
        listeners.clear();
        if (textToSpeech != null) textToSpeech.stop();
    }

    /**
     * Stops the notification reading of SystemTTS as well.
     */
    public void stopAll() {
        stop();
        SystemTTS.getInstance(mContext).stopSpeak();
    }

    /**
     * Shuts the engine down; the next speech starts the engine, rate and pitch saved then.
     */
    public synchronized void release() {
        stop();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        ready = false;
        failed = false;
    }

    /**
     * Applies the saved rate and pitch; the stream is read for every utterance.
     */
    public synchronized void refresh() {
        if (ready) {
            textToSpeech.setSpeechRate(prefs.getFloat(AppConfig.PREFERENCE_SPEECH_RATE, 1f));
            textToSpeech.setPitch(prefs.getFloat(AppConfig.PREFERENCE_SPEECH_PITCH, 1f));
        }
    }

    /**
     * The engines installed on the device.
     */
    public synchronized List<TextToSpeech.EngineInfo> getEngines() {
        if (textToSpeech == null) initTextToSpeech();
        return textToSpeech.getEngines();
    }

    // Copied text while "copy_to_read" is on.
    public void onTextCopied(String text) {
        speak(text);
    }

    // Text chosen from the text-selection menu.
    public void addClip(String text) {
        speak(text);
    }

    // Clipboard text read on the user's request.
    public void saveClip(String text) {
        speak(text);
    }
}
