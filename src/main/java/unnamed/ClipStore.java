package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;
import com.valnedor.notification.SystemTTS;
import com.valnedor.notification.bean.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's speech centre. One TextToSpeech runs on the engine saved in "current_tts_engine"
 * ("system default" or nothing saved means the platform default), with rate and pitch from
 * "speech_rate" / "speech_pitch" and the audio stream from "volume_stream". Copied, selected and
 * clipboard text that the user asked to hear is spoken here. Only the application context is
 * kept, so the singleton does not hold on to an activity.
 */
public class ClipStore {
    private static final String TAG = "ClipStore";
    private static final String SYSTEM_DEFAULT_ENGINE = "system default";
    private static ClipStore singleton;
    // Result of the last engine start-up, read by isAvailable.
    private static volatile boolean available = false;

    private final Context mContext;
    private final SharedPreferences prefs;
    private final AudioManager mAudioManager;
    private final AudioAttributes mNavAudioAttrib;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Listeners handed to speakWithListener, by utterance id. Each is dropped once its utterance
    // ends.
    private final Map<String, UtteranceProgressListener> listeners = new ConcurrentHashMap<>();
    // Text asked for before the engine was ready, as {text, utterance id}. It is spoken in order
    // once onInit reports SUCCESS.
    private final List<String[]> pendingTexts = new ArrayList<>();
    private TextToSpeech textToSpeech;
    private boolean ready = false;
    private boolean failed = false;
    private int uttId = 0;
    private AudioFocusRequest focusRequest;

    /**
     * Forwards each callback to the listener of its utterance on the main thread, because callers
     * update views there. Audio focus is taken as an utterance starts and given back when it ends.
     */
    private final UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
            requestAudioFocus();
            final UtteranceProgressListener listener = listeners.get(utteranceId);
            if (listener != null) {
                mainHandler.post(() -> listener.onStart(utteranceId));
            }
        }

        @Override
        public void onDone(String utteranceId) {
            abandonAudioFocus();
            final UtteranceProgressListener listener = listeners.remove(utteranceId);
            if (listener != null) {
                mainHandler.post(() -> listener.onDone(utteranceId));
            }
        }

        @Override
        public void onError(String utteranceId) {
            Log.e(TAG, "onError: TTS错误 " + utteranceId);
            abandonAudioFocus();
            final UtteranceProgressListener listener = listeners.remove(utteranceId);
            if (listener != null) {
                mainHandler.post(() -> listener.onError(utteranceId));
            }
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            abandonAudioFocus();
            final UtteranceProgressListener listener = listeners.remove(utteranceId);
            if (listener != null) {
                mainHandler.post(() -> listener.onStop(utteranceId, interrupted));
            }
        }
    };

    private ClipStore(Context context) {
        mContext = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mNavAudioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                .build();
        initTextToSpeech();
    }

    /**
     * Lazy creation with a double check. Only the context from the first call is used.
     */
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
     * Starts the engine saved in "current_tts_engine" again, after the user picked another one.
     * Nothing happens before the speech centre is first used.
     */
    public static void reloadEngine() {
        if (singleton != null) {
            singleton.release();
            singleton.initTextToSpeech();
        }
    }

    /**
     * True when the engine last started reported SUCCESS.
     */
    public static boolean isAvailable() {
        return available;
    }

    /**
     * TextToSpeech starts up asynchronously. Rate, pitch and the progress listener are set, and
     * queued text is spoken, only after onInit reports SUCCESS. A saved engine that is no longer
     * installed is replaced by the platform default by TextToSpeech itself.
     */
    private synchronized void initTextToSpeech() {
        ready = false;
        failed = false;
        final TextToSpeech[] created = new TextToSpeech[1];
        TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                onEngineInit(created[0], status);
            }
        };
        String engine = getEngineName();
        if (engine.equals(SYSTEM_DEFAULT_ENGINE)) {
            created[0] = new TextToSpeech(mContext, initListener);
        } else {
            created[0] = new TextToSpeech(mContext, initListener, engine);
        }
        textToSpeech = created[0];
    }

    private synchronized void onEngineInit(TextToSpeech tts, int status) {
        // An instance released in the meantime reports to nobody. tts is still null when the
        // failure is reported from within the TextToSpeech constructor.
        if (tts != null && tts != textToSpeech) return;
        available = status == TextToSpeech.SUCCESS;
        if (!available) {
            Log.e(TAG, "onInit: 引擎初始化失败 " + status);
            failed = true;
            // Queued text can never be spoken by this engine: its listeners hear of an error.
            for (String[] pending : pendingTexts) {
                progressListener.onError(pending[1]);
            }
            pendingTexts.clear();
            return;
        }
        ready = true;
        textToSpeech.setOnUtteranceProgressListener(progressListener);
        applySettings();
        for (String[] pending : pendingTexts) {
            speakNow(pending[0], pending[1]);
        }
        pendingTexts.clear();
    }

    /**
     * The saved engine package, or "system default" when none or an empty one is saved.
     */
    private String getEngineName() {
        String engine = prefs.getString(AppConfig.PREFERENCE_CURRENT_TTS_ENGINE, SYSTEM_DEFAULT_ENGINE);
        if (engine == null || engine.isEmpty()) {
            return SYSTEM_DEFAULT_ENGINE;
        }
        return engine;
    }

    private void applySettings() {
        textToSpeech.setSpeechRate(prefs.getFloat(AppConfig.PREFERENCE_SPEECH_RATE, 1f));
        textToSpeech.setPitch(prefs.getFloat(AppConfig.PREFERENCE_SPEECH_PITCH, 1f));
    }

    /**
     * The stream saved in "volume_stream"; STREAM_ALARM when none is saved, as on the volume
     * settings screen.
     */
    private int getStream() {
        Integer stream = AppConfig.AUDIO_STREAM.getFlag(prefs.getString(AppConfig.PREFERENCE_VOLUME_STREAM, "STREAM_ALARM"));
        return stream == null ? AudioManager.STREAM_ALARM : stream;
    }

    /**
     * Text from AzureTTSConfig.playText carries a voice config before the divider, which only this
     * app's own engine reads. Any other engine gets just the text after it.
     */
    private String textForEngine(String text) {
        String divider = mContext.getString(R.string.tts_param_divider);
        if (!text.contains(divider)) return text;
        String engine = getEngineName();
        if (engine.equals(SYSTEM_DEFAULT_ENGINE)) {
            engine = textToSpeech.getDefaultEngine();
        }
        if (mContext.getPackageName().equals(engine)) return text;
        return text.substring(text.indexOf(divider) + divider.length());
    }

    private void speakNow(String text, String utteranceId) {
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, getStream());
        // QUEUE_ADD queues new text behind the current speech; callers that want to cut it off
        // call stop first.
        textToSpeech.speak(textForEngine(text), TextToSpeech.QUEUE_ADD, params, utteranceId);
    }

    /**
     * The "background_music_handler" setting decides what other audio does while speech plays:
     * "keep" takes no focus, "pause" takes transient focus, anything else ducks the other audio.
     */
    private void requestAudioFocus() {
        String musicHandler = prefs.getString(AppConfig.PREFERENCE_BACKGROUND_MUSIC_HANDLER, "duck");
        if (musicHandler.equals("keep")) return;
        int focusGain = musicHandler.equals("pause") ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
        focusRequest = new AudioFocusRequest.Builder(focusGain)
                .setAudioAttributes(mNavAudioAttrib)
                .build();
        mAudioManager.requestAudioFocus(focusRequest);
    }

    private void abandonAudioFocus() {
        if (focusRequest != null) {
            mAudioManager.abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        }
    }

    public void speak(String text) {
        speakWithListener(text, null);
    }

    /**
     * listener, when given, hears of this utterance only, on the main thread. Ids are a running
     * counter.
     */
    public synchronized void speakWithListener(String text, UtteranceProgressListener listener) {
        String utteranceId = String.valueOf(++uttId);
        // A released engine, or one that failed to start, is started again on the next request.
        if (textToSpeech == null || failed) {
            release();
            initTextToSpeech();
        }
        if (listener != null) {
            listeners.put(utteranceId, listener);
        }
        if (ready) {
            speakNow(text, utteranceId);
        } else if (failed) {
            progressListener.onError(utteranceId);
        } else {
            pendingTexts.add(new String[]{text, utteranceId});
        }
    }

    /**
     * Speaks a sample with the settings as they are now, e.g. right after the stream was changed.
     * Whatever was speaking is cut off.
     */
    public synchronized void speakSample(String text) {
        refresh();
        stop();
        speak(text);
    }

    /**
     * Drops the current utterance and everything still queued.
     */
    public synchronized void stop() {
        pendingTexts.clear();
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        abandonAudioFocus();
    }

    /**
     * Stops this speech and the notification reading of SystemTTS as well.
     */
    public synchronized void stopAll() {
        stop();
        SystemTTS.getInstance(mContext).stopSpeak();
    }

    /**
     * Shuts the engine down. The next request starts it again.
     */
    public synchronized void release() {
        pendingTexts.clear();
        listeners.clear();
        abandonAudioFocus();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        ready = false;
    }

    /**
     * Applies changed rate and pitch settings. The stream is read for every utterance anyway.
     */
    public synchronized void refresh() {
        if (ready) {
            applySettings();
        }
    }

    /**
     * The engines installed on the device.
     */
    public synchronized List<TextToSpeech.EngineInfo> getEngines() {
        if (textToSpeech == null) {
            initTextToSpeech();
        }
        return textToSpeech.getEngines();
    }

    /**
     * Text copied to the clipboard while "copy_to_read" is on.
     */
    public void onTextCopied(String text) {
        speak(text);
    }

    /**
     * Text chosen from the text-selection menu.
     */
    public void addClip(String text) {
        speak(text);
    }

    /**
     * Clipboard text read on the user's request.
     */
    public void saveClip(String text) {
        speak(text);
    }
}
