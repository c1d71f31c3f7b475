/*
 * A small working stand-in for the Azure speech REST service (the real one can't be had here),
 * on the JDK's com.sun.net.httpserver, for runs and tests on this machine. It serves the two
 * calls unnamed.AzureTtsClient makes, both only with the right Ocp-Apim-Subscription-Key
 * (401 otherwise):
 *   GET  /cognitiveservices/voices/list  the voices in a JSON data file (fields of AzureTTSVoice)
 *   POST /cognitiveservices/v1           SSML in; raw 16 kHz 16-bit mono PCM out, computed from
 *                                        the spoken text: 100 ms per character, a tone whose pitch
 *                                        follows the character, silence for white space.
 * An SSML voice that is not in the data file, or another output format, gets 400.
 *
 * Start: java stubs/azurespeech/AzureSpeechServer.java PORT KEY [stubs/azurespeech/voices.json]
 */
package azurespeech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AzureSpeechServer {
    private static final int SAMPLE_RATE = 16000;
    private static final int SAMPLES_PER_CHARACTER = SAMPLE_RATE / 10;
    private static final Pattern VOICE = Pattern.compile("<voice name=\"([^\"]*)\"");
    private final HttpServer server;
    private final String key;
    private final byte[] voices;

    public AzureSpeechServer(int port, String key, Path voicesFile) throws IOException {
        this.key = key;
        voices = Files.readAllBytes(voicesFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cognitiveservices/voices/list", exchange -> {
            if (authorized(exchange)) {
                send(exchange, 200, "application/json; charset=utf-8", voices);
            }
        });
        server.createContext("/cognitiveservices/v1", exchange -> {
            if (authorized(exchange)) {
                synthesize(exchange);
            }
        });
        server.start();
    }

    /**
     * The address to put in the "azure_endpoint" preference.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        if (key.equals(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
            return true;
        }
        send(exchange, 401, "text/plain", "Access denied due to invalid subscription key".getBytes(StandardCharsets.UTF_8));
        return false;
    }

    private void synthesize(HttpExchange exchange) throws IOException {
        String ssml = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher voice = VOICE.matcher(ssml);
        String voiceName = voice.find() ? voice.group(1) : "";
        Pattern listed = Pattern.compile("\"ShortName\"\\s*:\\s*\"" + Pattern.quote(voiceName) + "\"");
        if (voiceName.isEmpty() || !listed.matcher(new String(voices, StandardCharsets.UTF_8)).find()) {
            send(exchange, 400, "text/plain", ("Unknown voice " + voiceName).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!"raw-16khz-16bit-mono-pcm".equals(exchange.getRequestHeaders().getFirst("X-Microsoft-OutputFormat"))) {
            send(exchange, 400, "text/plain", "Unsupported output format".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String text = ssml.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            double frequency = 200 + (c % 50) * 12;
            for (int n = 0; n < SAMPLES_PER_CHARACTER; n++) {
                int sample = Character.isWhitespace(c) ? 0 : (int) (8000 * Math.sin(2 * Math.PI * frequency * n / SAMPLE_RATE));
                pcm.write(sample & 0xff);
                pcm.write((sample >> 8) & 0xff);
            }
        }
        send(exchange, 200, "audio/x-wav", pcm.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path voicesFile = Paths.get(args.length > 2 ? args[2] : "stubs/azurespeech/voices.json");
        AzureSpeechServer server = new AzureSpeechServer(Integer.parseInt(args[0]), args[1], voicesFile);
        System.out.println("Azure speech stand-in at " + server.getUrl() + " (azure_endpoint)");
    }
}
