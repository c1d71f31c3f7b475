/*
 * Lets the user pick a text-to-speech engine, a language and a voice, and tune style degree, rate
 * and pitch. Choices go either to stored preferences and the saved voice config or, when the
 * activity is launched to fetch a config, only into the result intent returned to the caller.
 * onCreate reads the launch target and the starting config, wires views and listeners, then
 * setupPickers fills the engine and language dropdowns. The service check and the voice download
 * run on worker threads, and each posts a message to the main-thread handler. A successful check
 * starts the download, whose completion reloads the list; every listener edits the same object,
 * voiceAdapter.config.
 */
package com.valnedor.notification.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.AppConfig;
import com.valnedor.notification.bean.AzureTTSConfig;
import com.valnedor.notification.bean.AzureTTSVoice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.afollestad.materialdialogs.bottomsheets.BottomSheet;
import unnamed.VoiceListAdapter;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import unnamed.AzureTtsClient;
import unnamed.ColorUtil;
import com.afollestad.materialdialogs.LayoutMode;
import com.afollestad.materialdialogs.MaterialDialog;
import unnamed.ClipStore;

public class MyConfigTTSActivity extends BaseActivity {
    /**
     * Message codes for handler, one for the saved voice list and one for the finished service
     * check; the two values only need to differ.
     */
    private static final int MSG_SERVICE_GET_LIST_SUCCESS = 156;
    private static final int MSG_SERVICE_CHECK_CONFIG = 178;
    public ArrayList<AzureTTSVoice> voices = new ArrayList<>();
    public ArrayList<String> voiceNames = new ArrayList<>();
    /**
     * Last language picked in the language dropdown, set by applyLocale.
     */
    public Locale selectedLocale;
    /**
     * Position of the chosen voice in voices; a -1 from indexOf is turned into 0 in onCreate so
     * voices.get gets a valid index.
     */
    public int selectedVoiceIndex = 0;
    public RecyclerView voiceList;
    public TextInputLayout engineInputLayout;
    public TextInputLayout localeInputLayout;
    public MaterialToolbar toolbar;
    public VoiceListAdapter voiceAdapter;
    public SharedPreferences prefs;
    public AutoCompleteTextView engineDropdown;
    public AutoCompleteTextView localeDropdown;
    public Slider pitchSlider;
    public Slider rateSlider;
    public LinearLayoutCompat pitchContainer;
    public LinearLayoutCompat rateContainer;
    public MaterialButton engineSettingsButton;
    public Slider styleDegreeSlider;
    public MaterialButton retryButton;
    public TextView statusMessage;
    public LinearLayoutCompat localEngineOptions;
    /**
     * Launch target id taken from the intent's "target" extra; it decides whether choices are
     * saved (local engine or all engines) or only placed in resultIntent (get local engine
     * config).
     */
    public int configTarget;
    /**
     * Text from the last service check, written on a worker thread and read by the handler; a
     * match with the localized success string means the service answered correctly.
     */
    public String checkResult = "";
    public TextView statusText;
    public MaterialButton permissionButton;
    public MaterialButton tutorialButton;
    public MaterialButton playSampleButton;
    /**
     * Bound to the main looper, so the worker threads in fetchCheckResult and saveVoices hand
     * their results back here and views are changed only on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SERVICE_CHECK_CONFIG:
                    // On success the retry controls and status text are hidden, the list is shown
                    // and the voice download starts; any other text, including null, shows the
                    // retry controls instead.
                    if (checkResult != null && checkResult.equalsIgnoreCase(AppContext.getAppResources().getString(R.string.success))) {
                        retryButton.setVisibility(View.GONE);
                        voiceList.setVisibility(View.VISIBLE);
                        statusMessage.setVisibility(View.GONE);
                        playSampleButton.setVisibility(View.GONE);
                        saveVoices();
                    } else {
                        retryButton.setVisibility(View.VISIBLE);
                        voiceList.setVisibility(View.GONE);
                        statusMessage.setVisibility(View.VISIBLE);
                        playSampleButton.setVisibility(View.VISIBLE);
                    }
                    // Errors from the status refresh are only printed, so a failing refresh does
                    // not stop the handler.
                    try {
                        updateStatusView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SERVICE_GET_LIST_SUCCESS:
                    // In fetch-config mode the caller's config is kept; otherwise the freshly
                    // stored config is reloaded into the adapter and its voice is marked selected.
                    if (configTarget != AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
                        config = AzureTTSConfig.get();
                        voiceAdapter.config = config;
                        voiceAdapter.setSelectedVoice(config.voice.ShortName);
                    }
                    // voices is cleared and refilled in place rather than reassigned, because this
                    // list object was passed to the adapter in onCreate; null means no voices are
                    // stored, so the settings sheet is offered again.
                    ArrayList<AzureTTSVoice> allVoices = AzureTTSVoice.getAllByLocale(voiceAdapter.config.getLocale());
                    if (allVoices != null) {
                        voices.clear();
                        voices.addAll(allVoices);
                    } else {
                        showAzureSettingsDialog();
                    }
                    voiceNames = AzureTTSVoice.getAllNames();
                    voiceAdapter.notifyDataSetChanged();
                    styleDegreeSlider.setValue(voiceAdapter.config.getStyleDegree());
                    // The language list is rebuilt because the set of stored locales can change
                    // with the download.
                    setupLocalePicker();
                    break;
            }
        }
    };
    public AzureTTSConfig config;
    /**
     * A single intent reused by every updateResult call, so its "voice" extra always holds the
     * latest config.
     */
    public Intent resultIntent = new Intent();

    /**
     * Serializes the current config to JSON under "voice" and sets it as the OK result; it is
     * called after each change in fetch-config mode, so the caller gets the last state whenever
     * the activity ends.
     */
    public final void updateResult() {
        resultIntent.putExtra("voice", voiceAdapter.config.toJson());
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_tts);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Without a "target" extra the local engine is configured; an extra with no int value
        // falls back to all engines.
        if (getIntent().hasExtra("target")) {
            configTarget = getIntent().getIntExtra("target", AppConfig.TTS_CONFIG_TARGET.TARGET_ALL_ENGINES.getId());
        } else {
            configTarget = AppConfig.TTS_CONFIG_TARGET.TARGET_LOCAL_ENGINE.getId();
        }
        prefs = AppContext.getPreferences();
        config = AzureTTSConfig.get();
        // In fetch-config mode the caller's "voice" JSON replaces the stored config, so the
        // caller's settings are edited rather than the saved ones.
        if (configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId() && getIntent().hasExtra("voice")) {
            config = AzureTTSConfig.fromJson(getIntent().getStringExtra("voice"));
        }
        // Voices for the config's language; when none are stored, the config is replaced by a
        // fresh default one.
        ArrayList<AzureTTSVoice> allByLocale = AzureTTSVoice.getAllByLocale(config.getLocale());
        voices.addAll(allByLocale);
        setTitle(AppContext.getAppResources().getString(R.string.settings_title_tts));
        if (voices.size() != 0) {
            voiceNames = AzureTTSVoice.getAllNamesByLocale(config.getLocale());
            if (config.voice != null) {
                // indexOf matches by Name and gives -1 when the saved voice is absent; that -1
                // becomes 0 below.
                selectedVoiceIndex = voiceNames.indexOf(config.voice.Name);
            }
        } else {
            config = new AzureTTSConfig();
        }
        selectedVoiceIndex = selectedVoiceIndex == -1 ? 0 : selectedVoiceIndex;
        playSampleButton = findViewById(R.id.activity_config_tts_play_sample_button);
        statusMessage = findViewById(R.id.activity_config_tts_status_message);
        engineDropdown = findViewById(R.id.engineDropdown);
        engineInputLayout = findViewById(R.id.engineSelectorLayout);
        // TYPE_NULL keeps the keyboard from opening, so these text fields act as plain dropdowns.
        engineDropdown.setInputType(InputType.TYPE_NULL);
        localeDropdown = findViewById(R.id.localeDropdown);
        localeInputLayout = findViewById(R.id.localeSelectorLayout);
        localeDropdown.setInputType(InputType.TYPE_NULL);
        pitchSlider = findViewById(R.id.activity_config_tts_pitch);
        rateSlider = findViewById(R.id.activity_config_tts_rate);
        pitchContainer = findViewById(R.id.activity_config_tts_pitch_container);
        rateContainer = findViewById(R.id.activity_config_tts_rate_container);
        styleDegreeSlider = findViewById(R.id.activity_config_tts_style);
        styleDegreeSlider.setValue(config.getStyleDegree());
        voiceAdapter = new VoiceListAdapter(this, voices, config, configTarget);
        // An empty name marks nothing selected when the list is empty, which avoids voices.get on
        // an empty list.
        voiceAdapter.setSelectedVoice(voices.size() != 0 ? voices.get(selectedVoiceIndex).ShortName : "");
        // Both local-engine modes hide the engine dropdown; fetch-config mode also sets a result
        // at once, so the caller receives the config even if nothing is changed.
        if (configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_LOCAL_ENGINE.getId() || configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
            engineDropdown.setVisibility(View.GONE);
            engineInputLayout.setVisibility(View.GONE);
            if (configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
                updateResult();
            }
        }
        toolbar = findViewById(R.id.toolbar);
        voiceList = findViewById(R.id.activity_config_tts_voice_list);
        localEngineOptions = findViewById(R.id.activity_config_tts_local_engine_options);
        engineSettingsButton = findViewById(R.id.activity_config_tts_engine_settings);
        retryButton = findViewById(R.id.activity_config_tts_retry_button);
        styleDegreeSlider.setTickVisible(true);
        styleDegreeSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                // Saving modes store the style degree at once; fetch-config mode only writes it to
                // the result.
                voiceAdapter.config.styleDegree = value;
                if (configTarget != AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
                    voiceAdapter.config.save();
                } else {
                    updateResult();
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAzureSettingsDialog();
            }
        });
        voiceList.setLayoutManager(new LinearLayoutManager(this));
        voiceList.setAdapter(voiceAdapter);
        voiceAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedVoiceIndex = position;
                voiceAdapter.setSelectedVoice(voices.get(position).ShortName);
                voiceAdapter.config.voice = voices.get(position);
                // Only the local-engine and all-engines targets persist the chosen voice; any
                // other target only updates the result.
                if (configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_LOCAL_ENGINE.getId() ||
                        configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_ALL_ENGINES.getId()) {
                    voiceAdapter.config.save();
                } else {
                    updateResult();
                }
                voiceAdapter.notifyDataSetChanged();
            }
        });
        voiceAdapter.notifyDataSetChanged();
        setupToolbar();
        // setupPickers needs voiceAdapter and the views found above, so it runs last.
        setupPickers();
    }

    /**
     * Bottom sheet for the cloud service key and region; the key is written to preferences on
     * dismiss and on each region pick, and each of those, plus the first show, starts a new
     * service check.
     */
    public final void showAzureSettingsDialog() {
        MaterialDialog azureSettingsDialog = new MaterialDialog(this, new BottomSheet(LayoutMode.MATCH_PARENT));
        azureSettingsDialog.title(R.string.tts_engine_azure, AppContext.getAppResources().getString(R.string.tts_engine_azure));
        DialogCustomViewExtKt.customView(azureSettingsDialog, R.layout.activity_azure_service_settings, null, false, false, false, true);
        azureSettingsDialog.cornerRadius(18f, null);
        azureSettingsDialog.show();
        String[] stringArray = AppContext.getAppResources().getStringArray(R.array.azure_locations);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.list_item, stringArray);
        AutoCompleteTextView dropdown = azureSettingsDialog.getView().findViewById(R.id.azure_service_location);
        dropdown.setInputType(InputType.TYPE_NULL);
        permissionButton = azureSettingsDialog.getView().findViewById(R.id.azure_permission_button);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user to this app's system settings page.
                RequestPermission.openAppSettings(getApplicationContext());
            }
        });
        tutorialButton = azureSettingsDialog.getView().findViewById(R.id.azure_tutorial_button);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getAppContext(), MarkdownViewActivity.class);
                // Opens a setup guide in MarkdownViewActivity through its "url" extra.
                intent.putExtra("url", "https://files.example/public_files/raw/master/%E8%AF%BB%E5%87%BA%E9%80%9A%E7%9F%A5/Azure%20TTS%E6%9C%8D%E5%8A%A1%E6%B3%A8%E5%86%8C%E6%95%99%E7%A8%8B.MD");
                startActivity(intent);
            }
        });
        // Kept as a field so updateStatusView can colour and fill the status line inside the
        // sheet.
        statusText = azureSettingsDialog.getView().findViewById(R.id.status_text);
        TextInputEditText secretInput = azureSettingsDialog.getView().findViewById(R.id.azure_service_secret);
        secretInput.setText(AppContext.getPreferences().getString("azure_service_secret", ""));
        azureSettingsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Whatever key is in the field when the sheet closes is stored, then the service
                // is checked again with it.
                AppContext.getPreferences()
                        .edit()
                        .putString("azure_service_secret", secretInput.getText().toString())
                        .apply();
                fetchCheckResult();
            }
        });
        // Shows the stored region, or "eastasia" when none is stored.
        dropdown.setText(AppContext.getPreferences().getString("azure_service_location", "eastasia"));
        dropdown.setAdapter(arrayAdapter);
        dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppContext.getPreferences()
                        .edit()
                        .putString("azure_service_location", stringArray[position])
                        .putString("azure_service_secret", secretInput.getText().toString())
                        .apply();
                fetchCheckResult();
                // Refreshes with the previous result at once; the new check runs in the background
                // and its own handler message updates the view later.
                updateStatusView();
            }
        });
        // 首次显示时检查一下状态
        fetchCheckResult();
    }

    /**
     * The reload menu item reopens the service settings sheet; every menu click is reported as
     * handled.
     */
    public final void setupToolbar() {
        toolbar.setTitle(AppContext.getAppResources().getString(R.string.settings_title_tts));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.tts_menu_reload) {
                    showAzureSettingsDialog();
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The config is saved on exit except in fetch-config mode, where changes go only to the
        // result; then ClipStore's instance is released.
        if (configTarget != AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
            voiceAdapter.config.save();
        }
        ClipStore.getInstance(AppContext.getAppContext()).release();
        super.onDestroy();
    }

    /**
     * User-driven engine change; unlike the first call from setupPickers, it also reloads
     * ClipStore's engine.
     */
    public final void selectEngine(String engine) {
        applyEngine(engine, true);
    }

    /**
     * Stores the engine unless in fetch-config mode, then switches the view: this app's own
     * package shows language and voice options and rechecks the service, and any other engine
     * shows a button that opens its settings.
     */
    public final void applyEngine(String engine, boolean setClipStoreConfig) {
        if (configTarget != AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
            prefs.edit().putString("current_tts_engine", engine).apply();
        }
        if (engine.equalsIgnoreCase(AppContext.getAppContext().getPackageName())) {
            localeDropdown.setVisibility(View.VISIBLE);
            localeInputLayout.setVisibility(View.VISIBLE);
            localEngineOptions.setVisibility(View.VISIBLE);
            engineSettingsButton.setVisibility(View.GONE);
            fetchCheckResult();
        } else {
            localeDropdown.setVisibility(View.GONE);
            localeInputLayout.setVisibility(View.GONE);
            engineSettingsButton.setVisibility(View.VISIBLE);
            Intent intent;
            // The "system default" entry opens the system TTS settings screen; other engines open
            // their launch activity, and with no such intent the button stays hidden.
            if (engine.equals("system default")) {
                intent = new Intent("com.android.settings.TTS_SETTINGS");
            } else {
                intent = AppContext.getAppPackageManager().getLaunchIntentForPackage(engine);
            }
            if (intent == null) engineSettingsButton.setVisibility(View.GONE);
            engineSettingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (intent != null) startActivity(intent);
                }
            });
            localEngineOptions.setVisibility(View.GONE);
        }
        if (setClipStoreConfig) {
            ClipStore.reloadEngine();
        }
    }

    /**
     * Swaps the shown voices to the chosen language and sets it on the config; this method neither
     * saves the config nor updates the result.
     */
    public final void applyLocale(Locale locale) {
        voices.clear();
        voices.addAll(AzureTTSVoice.getAllByLocale(locale));
        voiceAdapter.notifyDataSetChanged();
        selectedLocale = locale;
        voiceAdapter.config.locale = locale;
    }

    /**
     * The download runs off the main thread; the handler afterwards reloads voices from storage,
     * not from this call's return value.
     */
    public final void saveVoices() {
        // 在这个方法中发送MSG_SERVICE_GET_LIST_SUCCESS通知
        new Thread(new Runnable() {
            @Override
            public void run() {
                AzureTTSVoice.saveAll(AzureTtsClient.getVoices());
                Message msg = new Message();
                msg.what = MSG_SERVICE_GET_LIST_SUCCESS;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds the engine dropdown with "system default" at index 0 ahead of the installed engines,
     * so engineData and engineName line up by position; with two installed engines, position 2
     * maps to the second engine's package name and its label.
     */
    public final void setupPickers() {
        ClipStore tts = ClipStore.getInstance(AppContext.getAppContext());
        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
        // 引擎的实际名称列表
        ArrayList<String> engineData = new ArrayList<>();
        // 引擎显示名称列表
        ArrayList<String> engineName = new ArrayList<>();
        // 默认选中系统默认引擎
        String selectedEngine = "system default";
        // 添加上系统默认语音
        engineData.add("system default");
        engineName.add(AppContext.getAppResources().getString(R.string.system_default));
        for (TextToSpeech.EngineInfo engine : engines) {
            engineData.add(engine.name);
            // This app's own engine gets the preferred-engine label appended to its name.
            if (engine.name.equalsIgnoreCase(AppContext.getAppContext().getPackageName())) {
                engineName.add(engine.label + "(" + AppContext.getAppResources().getString(R.string.preferred_engine) + ")");
            } else {
                engineName.add(engine.label);
            }
        }
        ArrayAdapter<String> engineAdapter = new ArrayAdapter<>(this, R.layout.list_item, engineName);
        // 配置本应用引擎时固定使用本应用，否则读取保存的当前引擎
        if (configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_LOCAL_ENGINE.getId() ||
                configTarget == AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
            selectedEngine = getPackageName();
        } else {
            selectedEngine = prefs.getString("current_tts_engine", selectedEngine);
        }
        // A stored engine that is not in the list falls back to system default, and the fallback
        // is saved.
        if (!engineData.contains(selectedEngine)) {
            selectedEngine = "system default";
            prefs.edit().putString("current_tts_engine", "system default").apply();
        }
        // false: at startup the engine is only shown, and ClipStore's engine is not reloaded.
        applyEngine(selectedEngine, false);
        // indexOf cannot return -1 here, because selectedEngine was checked against engineData
        // above.
        engineDropdown.setText(engineName.get(engineData.indexOf(selectedEngine)));
        engineDropdown.setAdapter(engineAdapter);
        engineDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectEngine(engineData.get(position));
            }
        });
        setupLocalePicker();
        // Saving modes read rate and pitch from preferences, defaulting to 1; fetch-config mode
        // reads them from the caller's config.
        if (configTarget != AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
            rateSlider.setValue(prefs.getFloat("speech_rate", 1));
            pitchSlider.setValue(prefs.getFloat("speech_pitch", 1));
        } else {
            rateSlider.setValue(voiceAdapter.config.getRate());
            pitchSlider.setValue(voiceAdapter.config.getPitch());
        }
        rateSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                // Saving modes write the value to preferences and save the config; fetch-config
                // mode sets it on the config and returns it through the result.
                if (configTarget != AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
                    prefs.edit().putFloat("speech_rate", value).apply();
                    voiceAdapter.config.save();
                } else {
                    voiceAdapter.config.rate = value;
                    updateResult();
                }
            }
        });
        pitchSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(Slider slider, float value, boolean fromUser) {
                // Same split as for rate: preferences and save, or config field and result.
                if (configTarget != AppConfig.TTS_CONFIG_TARGET.TARGET_GET_LOCAL_ENGINE_CONFIG.getId()) {
                    prefs.edit().putFloat("speech_pitch", value).apply();
                    voiceAdapter.config.save();
                } else {
                    voiceAdapter.config.pitch = value;
                    updateResult();
                }
            }
        });
        playSampleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MediaPlayer.prepare() blocks while the sample streams, so playback runs on its
                // own thread; the player is released once playback completes or fails to start.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final MediaPlayer mp = new MediaPlayer();
                        try {
                            mp.setDataSource("https://files.example/public_files/raw/master/读出通知/mp3/晓晓.mp3");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            mp.prepare();
                            mp.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mp.release();
                        }
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                mp.release();
                            }
                        });
                    }
                }).start();

            }
        });
    }

    /**
     * Lists the languages of the stored voices and shows the config's one. Built again once the
     * voices have loaded.
     */
    public final void setupLocalePicker() {
        final ArrayList<Locale> allLocale = AzureTTSVoice.getAllLocale();
        ArrayList<String> displayName = new ArrayList<>();
        for (Locale locale : allLocale) {
            // Display names in the device's language, kept in the same order as allLocale, so a
            // clicked position maps straight back to its Locale.
            displayName.add(locale.getDisplayName());
        }
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(this, R.layout.list_item, displayName);
        String defaultLanguage = voiceAdapter.config.getLocale().getDisplayName();
        localeDropdown.setText(defaultLanguage);
        localeDropdown.setAdapter(languageAdapter);
        localeDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                applyLocale(allLocale.get(position));
            }
        });
    }

    /**
     * Returns early on null; the colour is the theme's button text colour on success and the
     * cancel colour otherwise, and statusText is set only after the settings sheet is built, so
     * its calls are guarded.
     */
    public final void updateStatusView() {
        if (checkResult == null) return;
        boolean success = checkResult.equals(AppContext.getAppResources().getString(R.string.success));
        int color = success ? ColorUtil.resolveColor(getTheme(), R.attr.buttonTextColor) : ColorUtil.resolveColor(getTheme(), R.attr.cancelButtonTextColor);
        try {
            statusText.setTextColor(color);
        } catch (Exception e) {
        }
        try {
            statusText.setText(checkResult);
        } catch (Exception e) {
        }
        // 成功 ： 失败原因
        statusMessage.setText(success ? checkResult : AppContext.getAppResources().getString(R.string.failed) + "\n" + checkResult);
        statusMessage.setTextColor(color);
    }

    /**
     * The blocking check runs on a new thread, and checkResult is assigned before the message is
     * posted, so the handler reads the fresh value.
     */
    public final void fetchCheckResult() {
        // 在这个方法中发送MSG_SERVICE_CHECK_CONFIG通知
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkResult = AzureTtsClient.checkConfig();
                Message msg = new Message();
                msg.what = MSG_SERVICE_CHECK_CONFIG;
                handler.sendMessage(msg);
            }
        }).start();
    }
}
