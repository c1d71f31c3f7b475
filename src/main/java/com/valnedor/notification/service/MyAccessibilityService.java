/*
 * Accessibility service that, while the long_press_to_read_aloud preference is on, speaks text
 * from each event it receives through ClipStore. It uses the event's own text first and, if that
 * is empty, visible text collected recursively from the source node tree. When neither yields text
 * on Android 10 or later, it broadcasts SHOW_FLOATING_IMAGE so FloatButtonService shows its
 * button. The static isServiceEnabled lets other components, such as FloatButtonService, check in
 * system settings whether this service is turned on.
 */
package com.valnedor.notification.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;

import unnamed.ClipStore;
import com.valnedor.notification.util.MyToast;

public class MyAccessibilityService extends AccessibilityService {
    public int nodeDepth;
    public AccessibilityNodeInfo sourceNode;

    /**
     * Builds "package/canonical class name" and compares it, ignoring case, with each
     * colon-separated entry of ENABLED_ACCESSIBILITY_SERVICES. It checks only when
     * ACCESSIBILITY_ENABLED is 1; a missing setting or a null list returns false.
     */
    public static boolean isServiceEnabled() {
        Context context = AppContext.getAppContext();
        String serviceName = context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
            if (accessibilityEnabled == 1) {
                String settingValue = Settings.Secure.getString(
                        context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                if (settingValue != null) {
                    mStringColonSplitter.setString(settingValue);
                    while (mStringColonSplitter.hasNext()) {
                        String accessibilityService = mStringColonSplitter.next();
                        if (accessibilityService.equalsIgnoreCase(serviceName)) {
                            return true;
                        }
                    }
                }
            }

        } catch (Settings.SettingNotFoundException e) {
        }
        return false;
    }

    /**
     * Depth-first concatenation with no separators. Only nodes whose class name is exactly
     * TextView or View, that are visible and have text contribute, so subclasses such as Button
     * add nothing. A View "A" with a TextView child "B" gives "AB", and a null child adds "".
     */
    public final String collectNodeText(AccessibilityNodeInfo node) {
        if (node == null) {
            return "";
        }
        String result = "";
        if (node.getClassName() != null) {
            if (node.getClassName().toString().equals("android.widget.TextView") || node.getClassName().toString().equals("android.view.View")) {
                if (node.isVisibleToUser()) {
                    if (node.getText() != null) {
                        result = result + node.getText().toString();
                    }
                }
            }

        }
        if (node.getChildCount() < 1) return result;
        nodeDepth += 1;
        for (int i = 0; i < node.getChildCount(); i++) {
            result = result + collectNodeText(node.getChild(i));
        }
        nodeDepth -= 1;
        return result;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (AppContext.getPreferences().getBoolean("long_press_to_read_aloud", false)) {
            nodeDepth = 100;
            sourceNode = event.getSource();
            String toRead = null;
            if (event.getText() != null) {
                // The texts are joined; an empty text list gives "", so the node tree is searched
                // instead.
                toRead = String.join(" ", event.getText()).trim();
            }
            if (toRead == null || toRead.isEmpty()) {
                toRead = collectNodeText(event.getSource());
            }
            // Text that is only whitespace counts as empty, so it leads to the broadcast rather
            // than to speech.
            if (toRead == null || toRead.trim().isEmpty()) {
                // The broadcast is sent only on Android 10 and later; on earlier versions an event
                // with no text does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AppContext.getAppContext().sendBroadcast(new Intent("com.valnedor.notification.service.action.SHOW_FLOATING_IMAGE"));
                }
            } else {
                ClipStore.getInstance(AppContext.getAppContext()).speak(toRead);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Shows a toast when the system connects the service, and another in onUnbind when it
        // unbinds.
        MyToast.showToast(AppContext.getAppContext(), AppContext.getAppResources().getString(R.string.service_connected));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MyToast.showToast(AppContext.getAppContext(), AppContext.getAppResources().getString(R.string.service_unbind));
        return super.onUnbind(intent);
    }
}
