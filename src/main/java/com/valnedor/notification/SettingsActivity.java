package com.valnedor.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.valnedor.notification.activity.BaseActivity;
import com.valnedor.notification.fragment.settings.SettingsFragment;

import unnamed.ge;
import unnamed.m;

/**
 * Hosts the settings screens inside settings_container. The root screen is SettingsFragment, kept
 * under the tag "settings_fragment".
 */
public class SettingsActivity extends BaseActivity implements ge.e {

    @Override
    public boolean G() {
        if (r().V0()) {
            return true;
        }
        return super.G();
    }

    /**
     * Builds the fragment for the clicked preference and shows it in settings_container, then
     * titles the activity after it. Returning true marks the click as handled.
     */
    @Override
    public boolean g(ge caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.j();
        final Fragment fragment = r().p0().a(
                getClassLoader(),
                pref.l());
        fragment.C1(args);
        // Set the target fragment for the instantiated fragment
        fragment.K1(caller, 0);
        // Replace the existing Fragment with the new Fragment
        r().k()
                .p(R.id.settings_container, fragment)
                .v(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .f(null)
                .h();
        setTitle(pref.C());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result on to all attached fragments, so a fragment that started an
        // activity gets its result.
        if (r().r0() != null && r().r0().size() > 0)
            for (Fragment fragment : r().r0()) {
                fragment.o0(requestCode, resultCode, data);
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The root fragment is added only on first creation. After recreation the platform
        // restores the fragments, and only the saved title has to be put back.
        if (savedInstanceState == null) {
            r().k()
                    .r(R.anim.nav_fade_enter, R.anim.nav_fade_exit)
                    .q(R.id.settings_container, new SettingsFragment(), "settings_fragment")
                    .h();
        } else {
            setTitle(savedInstanceState.getCharSequence(SAVED_STATE_TITLE_KEY));
        }
        r().addOnBackStackChangedListener(
                new FragmentManager.m() {
                    @Override
                    public void a() {
                        if (r().l0() == 0) {
                            setTitle(R.string.title_activity_settings);
                        }
                    }
                });
        final m actionBar = A();
        if (actionBar != null) {
            actionBar.t(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                SettingsFragment settingsFragment = (SettingsFragment) r().h0("settings_fragment");
                if (settingsFragment != null && settingsFragment.l0()) {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Keeps the sub-screen title set in g() across recreation. onCreate reads it back with the
        // same key.
        savedInstanceState.putCharSequence(SAVED_STATE_TITLE_KEY, getTitle());
    }

    public static final String SAVED_STATE_TITLE_KEY = "settingsActivityTitle";
}
