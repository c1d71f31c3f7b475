package unnamed;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.AppConfig;
import com.valnedor.notification.bean.AzureTTSConfig;
import com.valnedor.notification.bean.AzureTTSVoice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the Azure speech REST service. The key and region come from the preferences
 * "azure_service_secret" and "azure_service_location". The service lives at
 * https://REGION.tts.speech.microsoft.com; a non-empty "azure_endpoint" preference (e.g.
 * http://127.0.0.1:8081) replaces that address, so runs and tests can use a server on this
 * machine.
 */
public class AzureTtsClient {
    private static final String TAG = "AzureTtsClient";
    private static final String PREFERENCE_AZURE_ENDPOINT = "azure_endpoint";
    // The only format AzureTTSEngine plays: 16 kHz, 16 bit, mono PCM without a header.
    private static final String OUTPUT_FORMAT = "raw-16khz-16bit-mono-pcm";
    private static final MediaType SSML = MediaType.get("application/ssml+xml; charset=utf-8");

    private static String getBaseUrl() {
        SharedPreferences prefs = AppContext.getPreferences();
        String endpoint = prefs.getString(PREFERENCE_AZURE_ENDPOINT, "");
        if (endpoint != null && !endpoint.isEmpty()) {
            return endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        }
        String region = prefs.getString(AppConfig.PREFERENCE_AZURE_SERVICE_LOCATION, "eastasia");
        return "https://" + region + ".tts.speech.microsoft.com";
    }

    private static String getKey() {
        return AppContext.getPreferences().getString(AppConfig.PREFERENCE_AZURE_SERVICE_SECRET, "");
    }

    private static Response requestVoiceList() throws IOException {
        Request request = new Request.Builder()
                .url(getBaseUrl() + "/cognitiveservices/voices/list")
                .header("Ocp-Apim-Subscription-Key", getKey())
                .get()
                .build();
        return AppContext.getHttpClient().newCall(request).execute();
    }

    /**
     * All voices the service offers for the saved key and region, or null when they could not be
     * fetched.
     */
    public static ArrayList<AzureTTSVoice> getVoices() {
        try (Response response = requestVoiceList()) {
            if (!response.isSuccessful()) {
                return null;
            }
            AzureTTSVoice[] voices = new Gson().fromJson(response.body().string(), AzureTTSVoice[].class);
            return voices == null ? null : new ArrayList<>(Arrays.asList(voices));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks the service for the voice list with the saved key and region. Returns the success text
     * when that works, otherwise why it failed (the HTTP status or the error).
     */
    public static String checkConfig() {
        try (Response response = requestVoiceList()) {
            if (response.isSuccessful()) {
                return AppContext.getAppResources().getString(R.string.success);
            }
            return response.code() + " " + response.message();
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Synthesizes text with the config's voice, style and role. pitch and rate are the engine
     * request's values, where 100 is normal; a pitch or rate set in the config itself wins. The
     * response body is raw 16 kHz 16-bit mono PCM, and the caller closes it. A failed request
     * throws.
     */
    public static Response requestSpeech(String text, AzureTTSConfig config, int pitch, int rate) throws IOException {
        float pitchValue = config.pitch != null ? config.pitch : pitch / 100f;
        float rateValue = config.rate != null ? config.rate : rate / 100f;
        Request request = new Request.Builder()
                .url(getBaseUrl() + "/cognitiveservices/v1")
                .header("Ocp-Apim-Subscription-Key", getKey())
                .header("X-Microsoft-OutputFormat", OUTPUT_FORMAT)
                .header("User-Agent", TAG)
                .post(RequestBody.create(SSML, buildSsml(text, config, pitchValue, rateValue)))
                .build();
        Response response = AppContext.getHttpClient().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Azure TTS: " + response.code() + " " + response.message());
        }
        return response;
    }

    /**
     * Relative prosody, e.g. 1.2 gives "+20%" and 0.9 gives "-10%".
     */
    private static String toPercent(float value) {
        return String.format(Locale.ROOT, "%+d%%", Math.round((value - 1f) * 100));
    }

    private static String escapeXml(String text) {
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * "default" style and role leave the voice's own manner; any other value goes into
     * mstts:express-as with the style degree.
     */
    private static String buildSsml(String text, AzureTTSConfig config, float pitch, float rate) {
        String prosody = "<prosody rate=\"" + toPercent(rate) + "\" pitch=\"" + toPercent(pitch) + "\">"
                + escapeXml(text) + "</prosody>";
        boolean hasStyle = config.style != null && !config.style.equals("default");
        boolean hasRole = config.rolePlay != null && !config.rolePlay.equals("default");
        if (hasStyle || hasRole) {
            String expressAs = "<mstts:express-as";
            if (hasStyle) {
                expressAs += " style=\"" + escapeXml(config.style) + "\" styledegree=\""
                        + String.format(Locale.ROOT, "%.2f", config.getStyleDegree()) + "\"";
            }
            if (hasRole) {
                expressAs += " role=\"" + escapeXml(config.rolePlay) + "\"";
            }
            prosody = expressAs + ">" + prosody + "</mstts:express-as>";
        }
        return "<speak version=\"1.0\" xmlns=\"http://www.w3.org/2001/10/synthesis\""
                + " xmlns:mstts=\"https://www.w3.org/2001/mstts\" xml:lang=\"" + config.getLocaleStr() + "\">"
                + "<voice name=\"" + escapeXml(config.voice.ShortName) + "\">" + prosody + "</voice></speak>";
    }
}
