package com.valnedor.notification;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Starts the app (run by README's start command, not by the test run): Robolectric
 * creates AppContext from the manifest and opens the launcher MainActivity; each bottom tab is
 * selected in turn and the screen is saved as target/start-<tab>.png. The online rules come from a
 * server on this machine (an empty list), through the "online_rule_url" setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MockWebServer rules = new MockWebServer();
        rules.enqueue(new MockResponse().setBody("[]"));
        rules.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("online_rule_url", rules.url("/rule_configuration.json").toString()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        int[] pages = {R.id.page_settings, R.id.page_rules, R.id.page_online_rules};
        String[] names = {"settings", "rules", "online_rules"};
        for (int i = 0; i < pages.length; i++) {
            navigation.setSelectedItemId(pages[i]);
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-" + names[i] + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/start-" + names[i] + ".png");
        }
        rules.shutdown();
    }
}
