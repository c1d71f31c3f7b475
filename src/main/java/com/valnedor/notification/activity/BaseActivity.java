package com.valnedor.notification.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;

/**
 * Base for activities that follow the "theme" preference and are recreated when it changes.
 */
public class BaseActivity extends AppCompatActivity {
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener;
    public SharedPreferences preferences;
    public String tag = "BaseActivity";

    // Applies the theme chosen in the "theme" preference; the third entry follows the system night mode
    public final void applyTheme() {
        Resources resources = getResources();
        // When the preference is unset, the default is the third entry, so the system mode is
        // followed. Any value other than the second and third entries gets the same theme as the
        // non-night branch.
        String theme = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("theme", resources.getStringArray(R.array.theme_values)[2]);
        if (theme.equals(resources.getStringArray(R.array.theme_values)[2])) {
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                setTheme(R.style.AppTheme_Dark);
            } else {
                setTheme(R.style.AppTheme_Light);
            }
        } else if (theme.equals(resources.getStringArray(R.array.theme_values)[1])) {
            setTheme(R.style.AppTheme_Dark);
        } else {
            setTheme(R.style.AppTheme_Light);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before subclasses call setContentView, because a theme set after inflation does not
        // reach views already created.
        applyTheme();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("theme")) {
                    BaseActivity.this.recreate();
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed activity is not recreated by a
        // later theme change.
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }
}
