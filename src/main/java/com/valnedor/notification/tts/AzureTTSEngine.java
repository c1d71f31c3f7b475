/*
 * Acts as an Android text-to-speech engine whose speech comes from a remote Azure TTS request,
 * streamed into the framework's SynthesisCallback as 16-bit mono PCM. onSynthesizeText checks the
 * language and starts the callback, then synthesize picks a voice config, requests audio with
 * retries and copies the response body to the callback chunk by chunk. onStop and synthesize share
 * currentText and stoppedText: onStop copies currentText into stoppedText, which ends the read
 * loop early and makes a repeat of the same text get skipped. The voice list and default voice
 * names come from AzureTTSVoice.
 */
package com.valnedor.notification.tts;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.speech.tts.Voice;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.AzureTTSConfig;
import com.valnedor.notification.bean.AzureTTSVoice;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Response;

import unnamed.AzureTtsClient;

public class AzureTTSEngine extends TextToSpeechService {
    /**
     * Holds the starting language triple until onLoadLanguage replaces it with ISO3 codes and an
     * empty variant.
     */
    public volatile String[] language = new String[]{"zh", "CN", null};

    /**
     * Holds the most recent request's callback, which synthesize uses for start, audio, done and
     * error.
     */
    public SynthesisCallback callback;
    public String stoppedText = "";
    public String currentText = "";

    @Override
    public void onSynthesizeText(SynthesisRequest request,final SynthesisCallback callback) {
        this.callback = callback;
        //如果当前语言不支持，调用错误回调。
        if (onLoadLanguage(request.getLanguage(), request.getCountry(), request.getVariant()) == TextToSpeech.LANG_NOT_SUPPORTED){
            this.callback.error();
            return;
        }

        //开始合成：采样率16000，16位PCM，单声道
        this.callback.start(16000, AudioFormat.ENCODING_PCM_16BIT, 1);
        try{
            synthesizeSafely(request);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void synthesizeSafely(SynthesisRequest request) {
        try {
            synthesize(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void synthesize(SynthesisRequest request) {
        // Text that matches the last stopped text, ignoring case, is dropped without calling done
        // or error on the callback.
        if(request.getCharSequenceText().toString().equalsIgnoreCase(stoppedText)) {
            return;
        }
        String text = request.getCharSequenceText().toString();
        currentText = text;
        // String.split treats the divider as a regex, and only parts 0 and 1 are used, so with
        // divider "|" the text "A|B|C" takes its config from A and speaks only B.
        String splitString = AppContext.getAppContext().getResources().getString(R.string.tts_param_divider);
        // The stored default config applies when the text has no divider.
        AzureTTSConfig config = AzureTTSConfig.get();

        if (text.contains(splitString)) {//文本中包含分隔符，则将前一部分视为语声配置
            config = AzureTTSConfig.fromJson(text.split(splitString)[0]);
            text = text.split(splitString)[1];
        }

        // Every chunk but the last passed to audioAvailable has exactly this many bytes, sized from
        // the AudioTrack minimum for 8000 Hz mono 16-bit.
        int MIN_BUFFER_SIZE = AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT
        );
        Response response = null;
        int retryTimes = 0;
        // Makes up to three attempts and stops at the first non-null response. If all three fail,
        // response stays null and the callback gets an error.
        while(retryTimes < 3 && response == null) {
            try {
                if(response != null) {
                    response.close();
                }
                // The request's pitch and speech rate go to the client together with the text and
                // config.
                response = AzureTtsClient.requestSpeech(text
                        , config, request.getPitch(), request.getSpeechRate());
            } catch (Exception e){
                e.printStackTrace();
            }
            retryTimes++;
        }
        // Reached only when all three attempts threw or returned null.
        if (response == null) {
            callback.error();
            currentText = null;
            return;
        }
        try{
            // The buffer is reused on every pass, and each call passes only the first length
            // bytes.
            byte[] bytes = new byte[MIN_BUFFER_SIZE];
            while(!response.body().source().exhausted()){
                // This is a reference comparison. It is true once onStop has copied this same
                // currentText object into stoppedText, so a stop ends the stream with done.
                if(stoppedText == currentText) {
                    callback.done();
                    break;
                }
                //读取指定长度字节进入缓冲区，最后一块可以更短
                response.body().source().request(bytes.length);
                // The read may fill fewer bytes than the buffer holds, and length carries the real
                // count to audioAvailable.
                int length = response.body().source().read(bytes);
                //播放
                callback.audioAvailable(bytes,0,length);
            }
        }catch (EOFException ignored){
            //没有更多字节时抛出异常
        }catch (IOException e){
            e.printStackTrace();
            // Chunks already sent stay delivered; the error only marks the rest of the request as
            // failed.
            callback.error();
        }
        // Closing is tried whether or not streaming succeeded, and any failure here is ignored.
        try {
            response.body().close();
            response.close();
        } catch (Exception ignored) {
        }

        // Clearing this means a later onStop stores null, which equalsIgnoreCase never matches, so
        // no future text is skipped.
        currentText = null;
    }

    @Override
    public void onStop() {
        stoppedText = currentText;
    }

    @Override
    public int onIsLanguageAvailable(String lang, String country, String variant) {
        // Every language, country and variant is reported as available.
        return TextToSpeech.LANG_COUNTRY_AVAILABLE;
    }

    @Override
    public int onLoadLanguage(String lang, String country, String variant) {
        // The variant is ignored. getISO3Language and getISO3Country throw
        // MissingResourceException for codes that have no ISO3 form.
        Locale locale = new Locale(lang,country);
        language = new String[]{locale.getISO3Language(),locale.getISO3Country(),""};
        return onIsLanguageAvailable(lang,country,variant);
    }

    @Override
    public String[] onGetLanguage() {
        return language;
    }

    @Override
    public List<Voice> onGetVoices() {
        // Builds one Voice per AzureTTSVoice entry, named by its ShortName.
        List<Voice> list = new ArrayList<>();
        List<AzureTTSVoice> azureTTSVoices = AzureTTSVoice.getAll();
        for (AzureTTSVoice voice : azureTTSVoices) {
            // voice.Locale must look like "zh-CN" with at least two parts. true marks the voice as
            // needing a network connection.
            list.add(new Voice(voice.ShortName, new Locale(voice.Locale.split("-")[0], voice.Locale.split("-")[1]), Voice.QUALITY_LOW, Voice.LATENCY_HIGH, true,onGetFeaturesForLanguage(voice.Locale.split("-")[0],voice.Locale.split("-")[1],"")));
        }

        return list;
    }

    @Override
    public int onLoadVoice(String voiceName) {
        // Returned for any voice name.
        return TextToSpeech.SUCCESS;
    }

    @Override//Set<String>格式为{语言名,国家名,变体名}
    public Set<String> onGetFeaturesForLanguage(String lang, String country, String variant) {
        // The HashSet merges equal values, so an empty country and an empty variant become one
        // entry.
        Set<String> set = new HashSet<>();
        set.add(lang);
        set.add(country);
        set.add(variant);
        return set;
    }

    @Override
    public String onGetDefaultVoiceNameFor(String lang, String country, String variant) {
        // This name is returned when the lookup throws or yields a voice whose ShortName is null.
        String sampleVoiceName = "zh-CN-XiaoxiaoNeural";
        try {
            Locale locale = new Locale(lang,country);
            // Locale lowercases the language and uppercases the country, so "ZH","cn" is looked up
            // as "zh","CN". A null result throws on ShortName, and the catch then keeps the
            // fallback name.
            AzureTTSVoice azureVoice = AzureTTSVoice.getVoiceByLangAndCountry(locale.getLanguage(),locale.getCountry());
            sampleVoiceName = azureVoice.ShortName != null ? azureVoice.ShortName : sampleVoiceName;
        }catch (Exception e){
            e.printStackTrace();
        }

        return sampleVoiceName;
    }

}
