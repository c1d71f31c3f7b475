package com.valnedor.notification;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.tencent.bugly.crashreport.CrashReport;
import com.valnedor.notification.service.FloatButtonService;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import androidx.preference.PreferenceManager;
import unnamed.ClipStore;

/**
 * Application subclass that fills the static fields below once, in onCreate. The static getters
 * return null until then.
 */
public class AppContext extends Application {

    public static Context context;
    public static SharedPreferences preferences;
    public static TextToSpeech textToSpeech;
    public static OkHttpClient httpClient;
    public static ClipboardManager clipboardManager;

    /**
     * Only the "copy_to_read" key is acted on; every other key falls through the switch.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            switch (key) {
                case "copy_to_read":
                    applyCopyToRead(AppContext.this);
                    break;
            }
        }
    };

    public static void applyCopyToRead(AppContext appContext) {
        appContext.updateClipboardService();
    }

    public static ClipboardManager getClipboardManager() {
        return clipboardManager;
    }

    public static Context getContext() {
        return context;
    }

    public static PackageManager getAppPackageManager() {
        return context.getPackageManager();
    }

    /**
     * Built on first call and reused after that. The pool keeps at most 2 idle connections, each
     * for up to 11 minutes. The listener overrides only pass each event to the base class.
     */
    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().eventListener(new EventListener() {
                @Override
                public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
                    super.connectEnd(call, inetSocketAddress, proxy, protocol);
                }

                @Override
                public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
                    super.connectStart(call, inetSocketAddress, proxy);
                }

                @Override
                public void connectionReleased(Call call, Connection connection) {
                    super.connectionReleased(call, connection);
                }
            }).connectionPool(new ConnectionPool(2, 11, TimeUnit.MINUTES)).build();
        }
        return httpClient;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Resources getAppResources() {
        return context.getResources();
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static TextToSpeech getTextToSpeech() {
        return textToSpeech;
    }

    /**
     * Matches on the fully qualified class name. Only the first 30 running services are checked,
     * so a service beyond them is reported as not running.
     */
    public static boolean isServiceRunning(String mServiceName) {
        ActivityManager myManager = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        if (runningService.size() <= 0) {
            return false;
        }
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(mServiceName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 更新服务组件启停状态
     */
    public final void updateClipboardService() {
        // From Android 10 (Q) on, clipboard reads are limited to the app in the foreground, so
        // FloatButtonService handles the clipboard there. Below Q a clipboard listener is added or
        // removed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (preferences.getBoolean("copy_to_read", false)) {
                // The running check skips a start request for an instance that is already up, and
                // a stop request for one that is not. A process started in the background may not
                // start the service; the button then stays off until the option is set again.
                if (!isServiceRunning(FloatButtonService.class.getName()))
                    try {
                        context.startService(new Intent(context, FloatButtonService.class));
                    } catch (IllegalStateException ignored) {
                    }
            } else {
                if (isServiceRunning(FloatButtonService.class.getName()))
                    context.stopService(new Intent(context, FloatButtonService.class));
            }
        } else {
            if (preferences.getBoolean("copy_to_read", false)) {
                clipboardManager.addPrimaryClipChangedListener(clipListener);
            } else {
                try {
                    // Failures here are ignored, so turning the option off when the listener was
                    // never added does not throw.
                    clipboardManager.removePrimaryClipChangedListener(clipListener);
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Only the text of the first clip item is passed to ClipStore. A clip with no items, or with a
     * first item that has no text, is ignored.
     */
    public ClipboardManager.OnPrimaryClipChangedListener clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            if (clipboardManager.getPrimaryClip() == null || clipboardManager.getPrimaryClip().getItemCount() == 0) return;
            CharSequence content = clipboardManager.getPrimaryClip().getItemAt(0).getText();
            if (content == null) {
                return;
            }
            ClipStore.getInstance(AppContext.getContext()).onTextCopied(content.toString());
        }
    };

    /**
     * The order matters. updateClipboardService reads context, preferences and clipboardManager,
     * so all three must be set before it runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure to start crash reporting is ignored so that startup continues.
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        } catch (Exception ignored) {
        }

        // static object
        context = getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // No init listener is passed, so this code is never told when the speech engine is ready.
        textToSpeech = new TextToSpeech(context, null);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        updateClipboardService();
    }
}
