package unnamed;

import com.valnedor.notification.AppContext;

/**
 * Keeps a sample text in the preferences under the caller's key.
 */
public class SampleTextStore {

    public void save(String text, String key) {
        AppContext.getPreferences().edit().putString(key, text).apply();
    }
}
