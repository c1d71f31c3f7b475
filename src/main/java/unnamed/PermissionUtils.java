package unnamed;

import android.content.pm.PackageManager;

import com.valnedor.notification.AppContext;

public class PermissionUtils {

    /**
     * Whether this app holds the runtime permission, e.g. Manifest.permission.READ_CONTACTS.
     */
    public static boolean isGranted(String permission) {
        return AppContext.getAppContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
