package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valnedor.notification.R;

import java.util.Collection;

/**
 * Builds the summary of the selected apps, in the form of the Bluetooth device summary: at most
 * four names joined by commas, then "...".
 */
public class AppNameFormatter {

    /**
     * A package that is not installed shows its package name. An empty selection gives the
     * no_app_selected text.
     */
    public static String joinAppNames(Context context, Collection<String> packages) {
        PackageManager packageManager = context.getPackageManager();
        String summary = "";
        int countLimit = 0;
        for (String pkgName : packages) {
            if (countLimit > 3) {
                summary += "...";
                break;
            }
            String name = pkgName;
            try {
                name = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkgName, 0)).toString();
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            summary += "," + name;
            countLimit += 1;
        }
        if (summary.equals("")) {
            return context.getResources().getString(R.string.no_app_selected);
        }
        // Drops the leading comma.
        return summary.substring(1);
    }
}
