/*
 * Hosts the app's three main screens and keeps the notification service running. onCreate builds
 * one settings, one rules and one online-rules fragment, shows settings first, and swaps the
 * fragment in the content container when a bottom-navigation item is chosen, reusing the same
 * three instances each time. onResume starts the notification service when the "service_enabled"
 * preference is on and the service isn't already running. onActivityResult passes every result on
 * to the fragments currently attached.
 */
package com.valnedor.notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valnedor.notification.fragment.OnlineRulesFragment;
import com.valnedor.notification.fragment.RulesFragment;
import com.valnedor.notification.fragment.SettingsFragment;
import com.valnedor.notification.service.MyNotificationService;

public class MainActivity extends FragmentActivity {
    Context context;
    SharedPreferences sharedPreferences;
    private final String TAG = "AppCompatActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        // Default shared preferences are one file per app, so the "service_enabled" value read in
        // onResume is the same one NoInterfaceActivity writes.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);

        SettingsFragment settingsFragment = new SettingsFragment(this);
        RulesFragment rulesFragment = new RulesFragment(this);
        OnlineRulesFragment onlineRulesFragment = new OnlineRulesFragment(this);

        // commitNow applies the replacement synchronously, so the settings fragment is attached
        // before onCreate returns; each tab switch below does the same.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, settingsFragment)
                .commitNow();

        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.page_online_rules:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, onlineRulesFragment)
                            .commitNow();
                    break;
                case R.id.page_rules:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, rulesFragment)
                            .commitNow();
                    break;
                case R.id.page_settings:
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content, settingsFragment)
                            .commitNow();
                    break;
            }
            // Returning true marks the tapped item as selected. An id outside the three cases
            // leaves the shown fragment unchanged, but the item is still marked.
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume rather than once in onCreate, so coming back to the activity
        // starts the service again if it is enabled but no longer running.
        boolean serviceEnabled = sharedPreferences.getBoolean("service_enabled", false);
        if (serviceEnabled && !AppContext.isServiceRunning(MyNotificationService.class.getName())) {
            Log.i(TAG, "onCreate: 启动服务");
            Intent startIntent = new Intent(this, MyNotificationService.class);
            startService(startIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives every result, whatever its requestCode.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                Log.i(TAG, "onActivityResult: 开始调用fragment");
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

    }
}
