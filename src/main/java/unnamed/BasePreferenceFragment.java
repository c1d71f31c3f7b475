package unnamed;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Common base of the settings screens shown in SettingsActivity.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
}
