/*
 * Robolectric tests for MyConfigTTSActivity, backed by a local AzureSpeechServer stub that accepts
 * the key "test-key" and serves voices from a JSON file. They cover engine, locale and slider
 * choices saved to preferences and AzureTTSConfig; the credentials dialog checking the key and
 * region and loading voices; a language choice surviving a recreated screen; sample playback
 * through the Speech stub; and a caller mode that returns a voice JSON without saving anything.
 * setUp points "azure_endpoint" at the stub. tearDown waits for the screen's worker threads and
 * stops the server.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.AppConfig;
import com.valnedor.notification.bean.AzureTTSConfig;
import com.valnedor.notification.bean.AzureTTSVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import azurespeech.AzureSpeechServer;
import unnamed.AzureTtsClient;
import unnamed.Speech;

@RunWith(RobolectricTestRunner.class)
public class MyConfigTTSActivityTest {
    private AzureSpeechServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = new AzureSpeechServer(0, "test-key", Paths.get("stubs/azurespeech/voices.json"));
        prefs = AppContext.getPreferences();
        prefs.edit().putString("azure_endpoint", server.getUrl()).apply();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The screen checks the config and fetches voices on threads of its own: they end here,
        // not in the next test.
        for (int i = 0; i < 3; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Thread-")) thread.join(5000);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }

    /**
     * Polls up to 250 times, sleeping 20 ms and advancing the looper clock by 20 ms each time
     * (about 5 s), then asserts, so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Stores the key the stub accepts and saves the voices from AzureTtsClient.getVoices, so the
     * screen opens with voices already in place.
     */
    private void storeVoices() {
        prefs.edit().putString("azure_service_secret", "test-key").apply();
        AzureTTSVoice.saveAll(AzureTtsClient.getVoices());
    }

    /**
     * Searches activity.voices for the short name, scrolls to it and idles so the RecyclerView has
     * laid out a holder at that position, then taps the row.
     */
    private static View tapVoice(MyConfigTTSActivity activity, String shortName) {
        int position = 0;
        while (!activity.voices.get(position).ShortName.equals(shortName)) position++;
        activity.voiceList.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = activity.voiceList.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        return row;
    }

    /**
     * Calls the item click listener directly with index i as both position and id; a label that is
     * not in the adapter fails the test with that label as the message.
     */
    private static void pick(AutoCompleteTextView dropdown, String shown) {
        for (int i = 0; i < dropdown.getAdapter().getCount(); i++) {
            if (dropdown.getAdapter().getItem(i).equals(shown)) {
                dropdown.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError(shown);
    }

    /**
     * With the all-engines target there are two engines, and the system default is selected first.
     * Picking this app's own engine stores its package name and shows the local options. Slider
     * moves are saved at once: rate and pitch to preferences, style degree to AzureTTSConfig.
     */
    @Test
    public void enginesLocalesAndSlidersAreListedAndSaved() throws Exception {
        storeVoices();
        MyConfigTTSActivity activity = Robolectric.buildActivity(MyConfigTTSActivity.class, new Intent()
                .putExtra("target", AppConfig.TTS_CONFIG_TARGET.TARGET_ALL_ENGINES.getId())).setup().get();
        assertEquals(2, activity.engineDropdown.getAdapter().getCount());
        assertEquals(activity.getString(R.string.system_default), activity.engineDropdown.getText().toString());
        String own = activity.getString(R.string.tts_engine_azure) + "(" + activity.getString(R.string.preferred_engine) + ")";
        pick(activity.engineDropdown, own);
        assertEquals(activity.getPackageName(), prefs.getString("current_tts_engine", null));
        assertEquals(View.VISIBLE, activity.localEngineOptions.getVisibility());

        // The three locales come from the stored voices; choosing English (United States) leaves
        // its two voices in the list.
        assertEquals(3, activity.localeDropdown.getAdapter().getCount());
        pick(activity.localeDropdown, "English (United States)");
        assertEquals(2, activity.voiceList.getAdapter().getItemCount());
        assertEquals("en-US", activity.voices.get(1).Locale);

        activity.rateSlider.setValue(1.5f);
        activity.pitchSlider.setValue(0.8f);
        activity.styleDegreeSlider.setValue(1.2f);
        assertEquals(1.5f, prefs.getFloat("speech_rate", 0), 0.001f);
        assertEquals(0.8f, prefs.getFloat("speech_pitch", 0), 0.001f);
        assertEquals(1.2f, AzureTTSConfig.get().getStyleDegree(), 0.001f);
    }

    /**
     * No key is stored, so the first check fails with 401 and shows retry. In the dialog, the key
     * and region are saved as soon as they are entered, which triggers a check that loads two
     * voices for the config's locale and saves five in total. Tapping a voice and a style updates
     * AzureTTSConfig. Dismissing the dialog with a wrong key saves it, checks again and hides the
     * list.
     */
    @Test
    public void azureDialogSavesKeyAndRegionChecksThemAndListsVoicesToPick() throws Exception {
        MyConfigTTSActivity activity = Robolectric.buildActivity(MyConfigTTSActivity.class).setup().get();
        String failed = activity.getString(R.string.failed);
        await(() -> activity.statusMessage.getText().toString().startsWith(failed));
        assertTrue(activity.statusMessage.getText().toString().contains("401"));
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());

        activity.retryButton.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextInputEditText secret = dialog.getView().findViewById(R.id.azure_service_secret);
        TextView statusText = dialog.getView().findViewById(R.id.status_text);
        secret.setText("test-key");
        pick(dialog.getView().findViewById(R.id.azure_service_location), "japaneast");
        assertEquals("japaneast", prefs.getString("azure_service_location", null));
        assertEquals("test-key", prefs.getString("azure_service_secret", null));
        await(() -> activity.voices.size() == 2);
        // The language list is built again from the loaded voices, showing the config's language.
        assertEquals(3, activity.localeDropdown.getAdapter().getCount());
        assertEquals(AzureTTSConfig.get().getLocale().getDisplayName(), activity.localeDropdown.getText().toString());
        assertEquals(activity.getString(R.string.success), statusText.getText().toString());
        assertEquals(View.GONE, activity.retryButton.getVisibility());
        assertEquals(View.VISIBLE, activity.voiceList.getVisibility());
        assertEquals(5, AzureTTSVoice.getAll().size());

        dialog.getView().findViewById(R.id.azure_tutorial_button).performClick();
        assertEquals(MarkdownViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        dialog.getView().findViewById(R.id.azure_permission_button).performClick();
        // The permission button starts settings through the application context, so that activity
        // is recorded on the application's shadow.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());

        View row = tapVoice(activity, "zh-CN-YunxiNeural");
        assertEquals("zh-CN-YunxiNeural", AzureTTSConfig.get().voice.ShortName);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Spinner style = row.findViewById(R.id.voice_item_style);
        // Style spinner position 1 is stored as "calm".
        style.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("calm", AzureTTSConfig.get().style);

        secret.setText("wrong-key");
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("wrong-key", prefs.getString("azure_service_secret", null));
        await(() -> activity.retryButton.getVisibility() == View.VISIBLE);
        assertTrue(activity.statusMessage.getText().toString().startsWith(failed));
        assertEquals(View.GONE, activity.voiceList.getVisibility());
    }

    /**
     * The language picked before the screen is destroyed is what a new instance shows, along with
     * that language's voices.
     */
    @Test
    public void reopensAfterChoosingAnotherLanguage() {
        storeVoices();
        new AzureTTSConfig(AzureTTSVoice.getByShortName("zh-CN-XiaoxiaoNeural")).save();
        ActivityController<MyConfigTTSActivity> controller = Robolectric.buildActivity(MyConfigTTSActivity.class).setup();
        pick(controller.get().localeDropdown, "Japanese (Japan)");
        controller.pause().stop().destroy();
        MyConfigTTSActivity activity = Robolectric.buildActivity(MyConfigTTSActivity.class).setup().get();
        assertEquals("ja-JP", activity.voices.get(0).Locale);
        assertEquals("Japanese (Japan)", activity.localeDropdown.getText().toString());
    }

    @Test
    public void playButtonSpeaksTheSampleOfAnotherLanguage() {
        storeVoices();
        new AzureTTSConfig(AzureTTSVoice.getByShortName("en-US-GuyNeural")).save();
        // Clears the Speech stub so getLastSpokenText reflects only this test's playback.
        Speech.reset();
        MyConfigTTSActivity activity = Robolectric.buildActivity(MyConfigTTSActivity.class).setup().get();
        View row = tapVoice(activity, "en-US-GuyNeural");
        row.findViewById(R.id.voice_item_play).performClick();
        String spoken = Speech.ready().getLastSpokenText();
        // The spoken text ends with the divider and then the sample text.
        assertTrue(spoken, spoken.endsWith(activity.getString(R.string.tts_param_divider) + activity.getString(R.string.sample_text)));
    }

    /**
     * In TARGET_GET_LOCAL_ENGINE_CONFIG mode the "voice" JSON supplies the config to edit. After
     * destroy the result holds the edited voice and rate, and the stored config, "speech_rate" and
     * "current_tts_engine" are all untouched.
     */
    @Test
    public void callerConfigComesBackAsVoiceJsonAndNothingIsSaved() throws Exception {
        storeVoices();
        new AzureTTSConfig(AzureTTSVoice.getByShortName("zh-CN-XiaoxiaoNeural")).save();
        String stored = prefs.getString(AppConfig.PREFERENCE_AZURE_TTS_CONF, null);
        AzureTTSConfig given = new AzureTTSConfig(AzureTTSVoice.getByShortName("en-US-GuyNeural"));
        ActivityController<MyConfigTTSActivity> controller = Robolectric.buildActivity(MyConfigTTSActivity.class, new Intent()
                .putExtra("target", AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId())
                .putExtra("voice", given.toJson())).setup();
        MyConfigTTSActivity activity = controller.get();
        // Waits for the status check to finish before making edits.
        await(() -> activity.statusMessage.getText().length() > 0);
        activity.rateSlider.setValue(2f);
        tapVoice(activity, "en-US-JennyNeural");
        controller.pause().stop().destroy();

        AzureTTSConfig result = AzureTTSConfig.fromJson(shadowOf(activity).getResultIntent().getStringExtra("voice"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("en-US-JennyNeural", result.voice.ShortName);
        assertEquals(2f, result.rate, 0.001f);
        assertEquals(stored, prefs.getString(AppConfig.PREFERENCE_AZURE_TTS_CONF, null));
        assertFalse(prefs.contains("speech_rate"));
        assertNull(prefs.getString("current_tts_engine", null));
    }
}
