package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import com.valnedor.notification.R;

import java.util.Locale;

/**
 * Sample texts for the voices ship as the string resource sample_text, translated per language
 * (values-en, values-ja, ...). A language without its own text gets the default one.
 */
public class SampleTextLoader {

    public static String load(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getResources().getString(R.string.sample_text);
    }

    public static String loadSampleText(Context context, Locale locale) {
        return load(context, locale);
    }
}
