/*
 * Holds one speech voice configuration (voice, locale, style, role, pitch, rate, style degree) and
 * persists it as Gson JSON under a single preference key. get() loads the stored config or falls
 * back to a default voice. The getters resolve null fields from the voice, the default locale or
 * the global speech settings. playText() sends the serialized config and the text to ClipStore in
 * one string, and testTTS() picks sample text for the current voice and plays it through
 * playText().
 */
package com.valnedor.notification.bean;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;

import java.util.Locale;

import unnamed.SampleTextLoader;
import unnamed.SampleTextStore;
import unnamed.ClipStore;

public class AzureTTSConfig {
    private static final String TAG = "AzureTTSConfig";
    public String style;

    public String rolePlay;
    public AzureTTSVoice voice;
    public Locale locale;
    public Float pitch;
    public Float rate;
    public Float styleDegree;

    /**
     * Null pitch and rate mean "use the global speech settings", which getPitch() and getRate()
     * resolve.
     */
    public AzureTTSConfig() {
        voice = null;
        pitch = null;
        rate = null;
        styleDegree = 1f;
        style = "default";
        rolePlay = "default";
    }

    /**
     * The caller must pass a non-null voice, since its locale is read at once. Pitch and rate stay
     * null.
     */
    public AzureTTSConfig(AzureTTSVoice voice) {
        this.voice = voice;
        locale = voice.getLocale();
        style = "default";
        rolePlay = "default";
        styleDegree = 1f;
    }


    public static AzureTTSConfig fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, AzureTTSConfig.class);
    }

    public static AzureTTSConfig get() {
        // Gson returns null for a null string, so a missing key reaches the same fallback as an
        // unparseable config. A stored config whose voice lacks a ShortName is replaced rather
        // than repaired.
        String json = AppContext.getPreferences().getString(AppConfig.PREFERENCE_AZURE_TTS_CONF, null);
        // 读取后进行解析
        Gson gson = new Gson();
        // 已有本地存储则进行加载
        AzureTTSConfig azureTTSConfig = gson.fromJson(json, AzureTTSConfig.class);
        if (json == null || azureTTSConfig == null || azureTTSConfig.voice == null || azureTTSConfig.voice.ShortName == null) {
            // 无有效配置时使用默认语音
            String default_voice_name = "Microsoft Server Speech Text to Speech Voice (zh-CN, XiaoxiaoNeural)";
            AzureTTSVoice default_voice = AzureTTSVoice.getByName(default_voice_name);
            azureTTSConfig = new AzureTTSConfig(default_voice);
            return azureTTSConfig;
        } else {
            return azureTTSConfig;
        }
    }

    /**
     * Unlike getLocale(), this method and getLocaleStr() have no default-locale fallback, and they
     * read voice whenever locale is null.
     */
    public String getISO3LocaleStr() {
        //返回ISO语言和地区字符串，如：eng-USA
        Locale selected_locale = locale == null ? voice.getLocale() : locale;
        return selected_locale.getISO3Language() + "-" + selected_locale.getISO3Country();
    }

    public Locale getLocale() {
        if (locale != null) {
            return locale;
        }
        if (voice != null) {
            return voice.getLocale();
        }
        return Locale.getDefault();

    }

    public String getLocaleStr() {
        Locale selected_locale = locale == null ? voice.getLocale() : locale;
        // For locale en_US this gives "en-US". A locale with no country gives "en-".
        return selected_locale.getLanguage() + "-" + selected_locale.getCountry();
    }

    public Float getPitch() {
        // A value set on this config overrides the global preference. For example, if pitch is
        // null and the stored global pitch is 1.2, the result is 1.2.
        return pitch == null ? AppContext.getPreferences().getFloat(AppConfig.PREFERENCE_SPEECH_PITCH, 1f) : pitch;
    }

    public Float getRate() {
        return rate == null ? AppContext.getPreferences().getFloat(AppConfig.PREFERENCE_SPEECH_RATE, 1f) : rate;
    }
    public Float getStyleDegree() {
        return styleDegree == null ? 1 : styleDegree;
    }

    public void playText(String text) {
        String divider=AppContext.getContext().getResources().getString(R.string.tts_param_divider);
        ClipStore clipStore = ClipStore.getInstance(AppContext.getContext());
        // 配置的JSON与文本以分隔符拼接后播报
        clipStore.stop();
        // Gson skips null fields by default, so an unset pitch or rate is left out of the JSON
        // prefix rather than sent as null.
        clipStore.speak(this.toJson()+divider+text);
    }

    public void save() {
        AppContext.getPreferences().edit().putString(AppConfig.PREFERENCE_AZURE_TTS_CONF, toJson()).apply();
    }

    /**
     * Use this rather than assigning voice alone. getLocale() prefers the locale field, so a stale
     * locale would outlive the voice change.
     */
    public void setVoiceAndLocale(AzureTTSVoice voice) {
        this.voice = voice;
        locale = voice.getLocale();
    }

    public void testTTS() {
        ClipStore clipStore = ClipStore.getInstance(AppContext.getContext());
        clipStore.stop();
        Resources resources = AppContext.getContext().getResources();
        String[] defaultTextArray = resources.getStringArray(R.array.default_speech_text);
        // Math.random() is below 1, so the index stays within 0 to length-1, for example 0 to 4
        // for five texts.
        int randomIndex = (int) (Math.random() * defaultTextArray.length);//生成随机索引
        // 特定语音使用专属测试文本
        if (voice.ShortName.equals("zh-CN-XiaoyouNeural")) {
            playText(AppContext.getAppContext().getString(R.string.xiaoyou_speech_text));
            return;
        }
        if (voice.ShortName.equals("zh-CN-YunyeNeural")) {
            playText(AppContext.getAppContext().getString(R.string.yunye_speech_text));
            return;
        }
        if (voice.ShortName.equals("zh-CN-YunyangNeural")) {
            playText(AppContext.getAppContext().getString(R.string.yunyang_speech_text));
            return;
        }
        // 国语情况下直接使用默认文本
        if (voice.Locale.contains("zh-CN")) {
            playText(defaultTextArray[randomIndex]);
            return;
        } else {
            // 外国语言情况下加载对应语言的测试文本
            String language = voice.Locale.split("-")[0];
            String country = voice.Locale.split("-")[1];
            String sampleText = SampleTextLoader.load(AppContext.getContext(), new Locale(language, country));

            SampleTextStore sampleTextStore = new SampleTextStore();
            sampleTextStore.save(sampleText, "sample_text");
            playText(sampleText);
        }

    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
