package unnamed;

import android.os.Build;

/**
 * Whether this device can tell group conversations apart: the platform marks them in
 * notifications (Notification.EXTRA_IS_GROUP_CONVERSATION) from Android 9 on.
 */
public class DeviceCheck {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
