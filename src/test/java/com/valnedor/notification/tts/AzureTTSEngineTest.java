/*
 * Runs the speech engine service against a local stub speech server that is started on a free port
 * with a key and a voice list file. setUp points the endpoint and secret preferences at that
 * server, saves its voices and only then creates the engine. synthesize() builds a request with an
 * empty parameter bundle and language "zho". The callback records the start format, all PCM bytes,
 * and the chunk and done counts, and it turns every error call into an AssertionError. Setting
 * stopOnFirstChunk makes the first audio chunk call onStop from inside the stream.
 */
package com.valnedor.notification.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.AzureTTSConfig;
import com.valnedor.notification.bean.AzureTTSVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.util.List;

import azurespeech.AzureSpeechServer;
import unnamed.AzureTtsClient;

/**
 * The JVM's Locale.getISO3Country rejects the three-letter regions Android's accepts, so the
 * engine (which loads the default language in onCreate) runs under a locale without a region.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class AzureTTSEngineTest {
    /**
     * Bytes of PCM expected per input character from the stub server. "ab c" has four characters,
     * so a full stream is at most 4 * 3200 = 12800 bytes.
     */
    private static final int BYTES_PER_CHARACTER = 3200;
    private AzureSpeechServer server;
    private AzureTTSEngine engine;
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    private int chunks;
    private int dones;
    private boolean stopOnFirstChunk;
    private int[] format;

    private final SynthesisCallback callback = new SynthesisCallback() {
        public int getMaxBufferSize() { return 8192; }
        public int start(int rate, int encoding, int channels) { format = new int[]{rate, encoding, channels}; return 0; }
        public int audioAvailable(byte[] buffer, int offset, int length) {
            pcm.write(buffer, offset, length);
            if (++chunks == 1 && stopOnFirstChunk) engine.onStop();
            return 0;
        }
        public int done() { dones++; return 0; }
        // error() throws with the bare message "error". failedRequestsAreReportedAsAnError checks
        // that message to tell this overload apart from error(int).
        public void error() { throw new AssertionError("error"); }
        public void error(int code) { throw new AssertionError("error " + code); }
        public boolean hasStarted() { return format != null; }
        public boolean hasFinished() { return dones > 0; }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and getUrl returns the address that is then
        // stored for the engine.
        server = new AzureSpeechServer(0, "test-key", Paths.get("stubs/azurespeech/voices.json"));
        AppContext.getPreferences().edit().putString("azure_endpoint", server.getUrl())
                .putString("azure_service_secret", "test-key").apply();
        AzureTTSVoice.saveAll(AzureTtsClient.getVoices());
        engine = Robolectric.setupService(AzureTTSEngine.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void synthesize(String text) {
        SynthesisRequest request = new SynthesisRequest(text, new Bundle());
        // The language is set by reflection because the test cannot set it through the request's
        // public methods.
        ReflectionHelpers.callInstanceMethod(request, "setLanguage", ClassParameter.from(String.class, "zho"),
                ClassParameter.from(String.class, ""), ClassParameter.from(String.class, ""));
        engine.onSynthesizeText(request, callback);
    }

    @Test
    public void storedConfigSpeaksTheTextAsStreamedPcm() {
        new AzureTTSConfig(AzureTTSVoice.getByShortName("ja-JP-NanamiNeural")).save();
        synthesize("ab c");
        assertArrayEquals(new int[]{16000, AudioFormat.ENCODING_PCM_16BIT, 1}, format);
        int chunk = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The stream may fall short of 12800 bytes by less than one minimum AudioTrack buffer at
        // 8000 Hz mono 16-bit, but it may never exceed 12800.
        assertTrue(pcm.size() > 4 * BYTES_PER_CHARACTER - chunk && pcm.size() <= 4 * BYTES_PER_CHARACTER);
        byte[] bytes = pcm.toByteArray();
        // The sample at the midpoint of the first character, bytes 1600 and 1601, must be
        // non-zero. The third character, the space, spans bytes 6400 to 9599 and must be pure
        // silence.
        assertTrue(bytes[BYTES_PER_CHARACTER / 2] != 0 || bytes[BYTES_PER_CHARACTER / 2 + 1] != 0);
        for (int i = 2 * BYTES_PER_CHARACTER; i < 3 * BYTES_PER_CHARACTER; i++) {
            assertEquals(0, bytes[i]);
        }
    }

    @Test
    public void configBeforeTheDividerIsUsedAndStopEndsTheStream() {
        AzureTTSConfig stored = new AzureTTSConfig();
        // The stored config names a voice that the server does not list, so only the config given
        // before the divider can produce audio.
        stored.voice = AzureTTSVoice.fromJsonStr("{\"ShortName\": \"xx-XX-RetiredNeural\", \"Locale\": \"en-US\"}");
        stored.save();
        String given = new AzureTTSConfig(AzureTTSVoice.getByShortName("en-US-GuyNeural")).toJson();
        stopOnFirstChunk = true;
        synthesize(given + AppContext.getAppResources().getString(R.string.tts_param_divider) + "hello world");
        // Stopping from inside the first chunk ends the stream, so no second chunk arrives, yet
        // done() is still called exactly once.
        assertEquals(1, chunks);
        assertEquals(1, dones);
    }

    @Test
    public void stopAfterATextEndsLeavesTheNextSpoken() {
        synthesize("ab");
        // Calling onStop after a request has already finished must not carry over and silence the
        // next request.
        engine.onStop();
        pcm.reset();
        synthesize("cd");
        assertTrue(pcm.size() > 0);
    }

    @Test
    public void failedRequestsAreReportedAsAnError() {
        // With the wrong key the request fails, and the engine must report that through error().
        AppContext.getPreferences().edit().putString("azure_service_secret", "wrong-key").apply();
        assertEquals("error", assertThrows(AssertionError.class, () -> synthesize("ab")).getMessage());
    }

    @Test
    public void voicesAndLanguagesComeFromStoredVoices() {
        List<Voice> voices = engine.onGetVoices();
        // The five voices come from the stub list saved in setUp. Languages come back as
        // three-letter codes, so "en","US" reports eng/USA, and a jpn/JPN query picks the Japanese
        // voice.
        assertEquals(5, voices.size());
        assertTrue(voices.stream().anyMatch(v -> v.getName().equals("ja-JP-NanamiNeural") && v.getLocale().getCountry().equals("JP")));
        assertEquals(TextToSpeech.LANG_COUNTRY_AVAILABLE, engine.onLoadLanguage("en", "US", ""));
        assertArrayEquals(new String[]{"eng", "USA", ""}, engine.onGetLanguage());
        assertEquals("ja-JP-NanamiNeural", engine.onGetDefaultVoiceNameFor("jpn", "JPN", ""));
    }
}
