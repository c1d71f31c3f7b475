/*
 * Drives the online-rules page of the main activity end to end. Stored downloads show first, and a
 * MockWebServer answers the request made to the configured URL. The list is then rebuilt from the
 * download, sorted by id. Tapping an online rule opens the rule editor flagged as online, and
 * saving there copies the rule into the user's own rules under a new id while the downloaded set
 * keeps both entries.
 */
package com.valnedor.notification.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.ArraySet;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valnedor.notification.MainActivity;
import com.valnedor.notification.R;
import com.valnedor.notification.activity.EditRuleActivity;
import com.valnedor.notification.bean.RuleConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineRulesFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Serialises a rule with the given id and name, leaving every other field as the prefs-based
     * constructor sets it, so stored and served rules use the app's own JSON form.
     */
    private String rule(int id, String name) {
        RuleConfiguration rc = new RuleConfiguration(prefs);
        rc.id = id;
        rc.ruleName = name;
        return rc.toJson();
    }

    private static String name(ListView list, int row) {
        return ((RuleConfiguration) list.getItemAtPosition(row)).ruleName;
    }

    @Test
    public void showsStoredDownloadsRefreshesAndSavesAsOwnRule() throws Exception {
        // commit writes synchronously, so the page sees this single stored rule, named old, as
        // soon as the activity is built.
        prefs.edit().putStringSet("online_rules", new ArraySet<>(Arrays.asList(rule(7, "old")))).commit();
        MockWebServer server = new MockWebServer();
        // The array lists id 101 before id 100, so the expected order ads, weather shows that the
        // page sorts rather than keeping the server's order.
        server.enqueue(new MockResponse().setBody("[" + rule(101, "weather") + "," + rule(100, "ads") + "]"));
        prefs.edit().putString("online_rule_url", server.url("/rule_configuration.json").toString()).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_online_rules);
        ListView list = activity.findViewById(R.id.list_view_online_rules);
        assertEquals("old", name(list, 0));
        // takeRequest waits for the request to reach the server, proving the page fetched the path
        // taken from online_rule_url.
        assertEquals("/rule_configuration.json", server.takeRequest().getPath());
        // ONLINE_RULE_DOWNLOAD_COMPLETE refreshes the page, sorted by id.
        for (int i = 0; i < 100 && name(list, 0).equals("old"); i++) {
            // The download completes off the main thread, so each pass sleeps and drains the main
            // looper, up to 100 passes of 50 ms (about five seconds), until the first row is no
            // longer old.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("ads", "weather"), Arrays.asList(name(list, 0), name(list, 1)));
        server.shutdown();

        // populateItems creates the row views, so the click at position 1 lands on weather, id
        // 101.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(app).getNextStartedActivity();
        // The online rule is passed by its id, not by its list position.
        assertEquals(101, open.getIntExtra("rule_index", -1));
        assertTrue(open.getBooleanExtra("is_online_rule", false));
        Robolectric.buildActivity(EditRuleActivity.class, open).setup().get().findViewById(R.id.button_save_rule).performClick();
        List<RuleConfiguration> own = RuleConfiguration.getRuleConfigurations(prefs);
        assertEquals("weather", own.get(0).ruleName);
        // The saved own rule has a fresh id, and the online set still holds its two downloaded
        // rules.
        assertNotEquals(101, (int) own.get(0).id);
        assertEquals(2, RuleConfiguration.getOnlineRuleConfigurations(prefs).size());
    }
}
