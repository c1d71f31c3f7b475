/*
 * Runs WebdavActivity's login, upload, download and logout against a MockWebServer. setUp installs
 * a dispatcher that checks Basic auth and keeps PUT and MKCOL bodies in stored by path. It answers
 * PROPFIND with 207 or 404 depending on whether the path is stored, and answers GET with the
 * stored bytes. setUp also seeds one local rule. The network work finishes off the main thread, so
 * every result is read through await, which sleeps and drains the main looper until the condition
 * holds.
 */
package com.valnedor.notification.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.RuleConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.Credentials;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * WebdavActivity against a small in-process WebDAV server that keeps what is PUT (and MKCOL'd)
 * by path and answers PROPFIND, GET and Basic auth.
 */
@RunWith(RobolectricTestRunner.class)
public class WebdavActivityTest {
    /**
     * This is the app folder under the server's /dav/ root. FILE is where the rules JSON is
     * uploaded and downloaded.
     */
    private static final String FOLDER = "/dav/通知播报配置/";
    private static final String FILE = FOLDER + "rule_configuration.json";
    /**
     * MockWebServer calls the dispatcher on its own threads while the test thread reads this map,
     * so a concurrent map is used.
     */
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();
    private SharedPreferences prefs;
    private String url;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // URI.getPath() decodes percent-escapes, so the non-ASCII folder name matches the
                // raw characters in FOLDER.
                String path = request.getRequestUrl().uri().getPath();
                // Only the exact Basic header for the test account is accepted. Any other password
                // gets 401, which is how the wrong-password test fails to log in.
                if (!Credentials.basic("ann", "pw").equals(request.getHeader("Authorization"))) {
                    return new MockResponse().setResponseCode(401);
                }
                switch (request.getMethod()) {
                    case "PROPFIND":
                        // A known path answers 207 with an empty body, and an unknown path answers
                        // 404.
                        return new MockResponse().setResponseCode(stored.containsKey(path) ? 207 : 404);
                    case "MKCOL":
                    case "PUT":
                        // MKCOL's body is stored too, so a folder created this way is found by a
                        // later PROPFIND.
                        stored.put(path, request.getBody().readByteArray());
                        return new MockResponse().setResponseCode(201);
                    case "GET":
                        return stored.containsKey(path) ? new MockResponse().setBody(new Buffer().write(stored.get(path)))
                                : new MockResponse().setResponseCode(404);
                }
                // Any other method answers 405.
                return new MockResponse().setResponseCode(405);
            }
        });
        server.start();
        // The URL ends in "/dav/", which matches the root path seeded on the next line.
        url = server.url("/dav/").toString();
        // The root exists from the start, so only the app folder can be missing.
        stored.put("/dav/", new byte[0]);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Seeds one local rule whose ruleName is "r4". The upload assertions look for it in FILE.
        prefs.edit().putStringSet("filter_rules", Collections.singleton("{\"id\":4,\"ruleName\":\"r4\"}")).apply();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The account is saved and the folder is marked as existing before the activity is built, so
     * it opens already logged in with the operation panel showing.
     */
    private WebdavActivity loggedIn() {
        prefs.edit().putString("webdav_url", url).putString("webdav_username", "ann").putString("webdav_password", "pw").apply();
        stored.put(FOLDER, new byte[0]);
        return Robolectric.buildActivity(WebdavActivity.class).setup().get();
    }

    /**
     * The loop runs at most 500 rounds of 20 ms, about 10 seconds, and idles the main looper each
     * round so that posted UI updates and toasts run. The final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void loginStoresAccountShowsPanelAndCreatesFolderFirstTime() throws Exception {
        // No account is saved, so the login form shows and the panel stays hidden.
        WebdavActivity activity = Robolectric.buildActivity(WebdavActivity.class).setup().get();
        View panel = activity.findViewById(R.id.layout_webdav_operation_container);
        assertEquals(View.GONE, panel.getVisibility());
        ((EditText) activity.findViewById(R.id.edit_text_webdav_url)).setText(url);
        ((EditText) activity.findViewById(R.id.edit_text_webdav_username)).setText("ann");
        ((EditText) activity.findViewById(R.id.edit_text_webdav_password)).setText("pw");
        activity.findViewById(R.id.button_webdav_login).performClick();

        // Logging in shows the panel first. The folder creation and the first upload follow, as
        // the later toast wait shows.
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_webdav_login_container).getVisibility());
        // The success text is three lines: a fixed prefix, the URL and the username.
        assertEquals("已连接webdav\n" + url + "\nann", ((TextView) activity.findViewById(R.id.textview_login_successful)).getText().toString());
        // The password is kept only after a successful login. In the wrong-password test it stays
        // empty.
        assertEquals("pw", prefs.getString("webdav_password", ""));
        await(() -> "规则配置上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored.containsKey(FOLDER));
        // The stored file decodes as a RuleConfiguration array whose first rule is the "r4" rule
        // seeded in setUp.
        assertEquals("r4", new Gson().fromJson(new String(stored.get(FILE), StandardCharsets.UTF_8), RuleConfiguration[].class)[0].ruleName);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        WebdavActivity activity = Robolectric.buildActivity(WebdavActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_webdav_url)).setText(url);
        ((EditText) activity.findViewById(R.id.edit_text_webdav_username)).setText("ann");
        ((EditText) activity.findViewById(R.id.edit_text_webdav_password)).setText("wrong-pw");
        activity.findViewById(R.id.button_webdav_login).performClick();

        await(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_webdav_operation_container).getVisibility());
        assertEquals("", prefs.getString("webdav_password", ""));
    }

    @Test
    public void uploadPutsStoredRulesIntoAppFolder() throws Exception {
        WebdavActivity activity = loggedIn();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_webdav_operation_container).getVisibility());
        Button upload = activity.findViewById(R.id.button_webdav_upload_conf);
        upload.performClick();
        // The button stays disabled while the upload runs, and awaiting its re-enable marks
        // completion.
        assertFalse(upload.isEnabled());

        await(upload::isEnabled);
        assertEquals("规则配置上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals("r4", new Gson().fromJson(new String(stored.get(FILE), StandardCharsets.UTF_8), RuleConfiguration[].class)[0].ruleName);
    }

    @Test
    public void downloadReplacesRulesAndFailureReenablesButton() throws Exception {
        // The remote file holds one rule with id 7.
        stored.put(FILE, "[{\"id\":7,\"ruleName\":\"r7\"}]".getBytes(StandardCharsets.UTF_8));
        WebdavActivity activity = loggedIn();
        Button download = activity.findViewById(R.id.button_webdav_download_conf);
        download.performClick();
        assertFalse(download.isEnabled());
        await(download::isEnabled);
        assertEquals("规则下载成功", ShadowToast.getTextOfLatestToast());
        // After the download, only the remote rule remains and the local "r4" rule is gone.
        assertEquals(1, RuleConfiguration.getRuleConfigurations(prefs).size());
        assertEquals("r7", RuleConfiguration.getRuleConfigurations(prefs).get(0).ruleName);
        // The next rule id becomes 8, one past the highest downloaded id, 7.
        assertEquals(8, prefs.getInt("next_rule_id", 0));

        // the file missing, then the server down
        stored.remove(FILE);
        // In the first round, GET answers 404 for the removed file. The server is then shut down,
        // so the second round fails to connect. Each round waits for a new toast by comparing
        // counts, because the failure text repeats.
        for (int i = 0; i < 2; i++) {
            int toasts = ShadowToast.shownToastCount();
            download.performClick();
            await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("规则下载失败", ShadowToast.getTextOfLatestToast());
            assertTrue(download.isEnabled());
            server.shutdown();
        }
        // Neither failure touches the rules saved locally.
        assertEquals("r7", RuleConfiguration.getRuleConfigurations(prefs).get(0).ruleName);
    }

    @Test
    public void logoutClearsPasswordAndShowsPrefilledForm() {
        WebdavActivity activity = loggedIn();
        activity.findViewById(R.id.button_webdav_logout).performClick();
        // Logout stores an empty password rather than removing the key. A removed key would return
        // the null default.
        assertEquals("", prefs.getString("webdav_password", null));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_webdav_operation_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_webdav_login_container).getVisibility());
        // The URL and username stay saved, so the form is prefilled.
        assertEquals(url, ((EditText) activity.findViewById(R.id.edit_text_webdav_url)).getText().toString());
        assertEquals("ann", ((EditText) activity.findViewById(R.id.edit_text_webdav_username)).getText().toString());
    }
}
