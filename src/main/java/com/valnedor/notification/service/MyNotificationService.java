/*
 * Listens for posted notifications and reads selected ones aloud through SystemTTS. Each
 * notification becomes a NotificationHolder, is saved to SQLite, and is checked against preference
 * gates: service switch, call state, screen, chosen apps and headset list. It is then passed
 * through every active rule and reduced to a spoken string based on how recently, and from which
 * app, the previous reading came. A silent clip is played first to take media focus, and a media
 * session catches the next-track key to stop speech. The service also owns a foreground
 * notification that a private broadcast can show or remove.
 */
package com.valnedor.notification.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.media.session.MediaButtonReceiver;
import androidx.preference.PreferenceManager;

import com.squareup.duktape.Duktape;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.SystemTTS;
import com.valnedor.notification.bean.NotificationHolder;
import com.valnedor.notification.bean.RuleConfiguration;
import com.valnedor.notification.util.MyToast;
import com.valnedor.notification.util.NotificationFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class MyNotificationService extends NotificationListenerService {
    final String TAG = "NotificationListenerService";
    /**
     * Channel id shared by showNotification, which creates the channel, and
     * getForegroundNotification, which attaches it on Android O and later.
     */
    public final static String notificationId = "serviceid";
    public final static String notificationName = "servicename";

    PackageManager packageManagers;
    Context mContext;
    /**
     * Title, content and app name of the last notification actually read; onCreate seeds empty
     * strings so the first comparison in onNotificationPosted meets no null.
     */
    NotificationInfo lastNotification;
    SharedPreferences sharedPreferences;

    MediaPlayer mediaPlayer;
    // 媒体会话管理器
    private MediaSessionCompat mMediaSessionCompat;
    // 手机状态
    private TelephonyManager mTelephonyManager;
    // 音频管理器
    AudioManager audioManager;

    private NotificationFilter notificationFilter;
    private Duktape duktape;
    private MyReceiver myReceiver;


    public  MyNotificationService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Hands media-button intents delivered to the service to the media session, whose callback
        // set in onCreate handles them.
        MediaButtonReceiver.handleIntent(mMediaSessionCompat, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        duktape = Duktape.create();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mContext = getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        packageManagers = getApplicationContext().getPackageManager();
        lastNotification = new NotificationInfo();
        lastNotification.appName = "";
        lastNotification.content = "";
        lastNotification.packageName = "";
        lastNotification.title = "";
        // An active media session lets this service receive media-button events, so pressing next
        // while reading stops the speech.
        mMediaSessionCompat = new MediaSessionCompat(mContext, TAG);
        mMediaSessionCompat.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    SystemTTS.getInstance(mContext).stopSpeak();
                }
                // Calling super keeps the session's default handling for every key, including next
                // after speech is stopped.
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
        });
        mMediaSessionCompat.setActive(true);

        // The foreground notification appears at start unless "always_show_notification" (default
        // true) has been turned off.
        if (sharedPreferences.getBoolean("always_show_notification", true)) {
            showNotification();
        }
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        notificationFilter = new NotificationFilter(this);

        myReceiver = new MyReceiver();
        IntentFilter notificationIntentFilter = new IntentFilter();
        notificationIntentFilter.addAction("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION");
        // From Android 13 a runtime receiver must declare its export state; not exported, it only
        // gets broadcasts from this app, such as the one TaskerReceiver sends with setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, notificationIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, notificationIntentFilter);
        }

    }

    @Override
    public void onDestroy() {
        // Unregistering first stops late broadcasts from calling showNotification while the
        // session and engine are being released.
        unregisterReceiver(myReceiver);
        mMediaSessionCompat.release();
        duktape.close();
        super.onDestroy();
    }

    /**
     * True when a call is ringing or active, or the audio mode is anything but normal, such as
     * communication mode during a voice chat, so speech is not played over a call.
     */
    private boolean phoneIsInUse() {
        int callingState = mTelephonyManager.getCallState();
        int audio_mode = audioManager.getMode();
        Log.e(TAG, "phoneIsInUse: audio_mode:" + audio_mode);
        Log.e(TAG, "phoneIsInUse: state:" + callingState);
        // 1. 通话状态下不朗读
        return callingState != TelephonyManager.CALL_STATE_IDLE ||
                // 2. 音频模式非正常状态下不朗读
                audio_mode != AudioManager.MODE_NORMAL;
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        Bundle extras = sbn.getNotification().extras;
        String notificationPkg = sbn.getPackageName();
        // Missing title or text stays null here, and the checks below turn it into an empty string
        // so later concatenation and equals comparisons work on strings.
        String notificationTitle = Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
        String notificationText = Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), null);
        if (notificationPkg == null) {
            notificationPkg = "";
        }
        if (notificationTitle == null) {
            notificationTitle = "";
        }
        if (notificationText == null) {
            notificationText = "";
        }

        String appName = getAppNameByPackageName(notificationPkg);

        NotificationHolder notificationHolder = new NotificationHolder(notificationTitle, notificationText, notificationPkg, appName, new Date().getTime());
        // Every posted notification is stored before any gate, so the history also holds ones that
        // are never read.
        notificationHolder.saveToSQLite(getApplicationContext());
        Log.i(TAG, "onNotificationPosted: 开始播报\n" + notificationHolder.toString());


        boolean broadcastTitle = sharedPreferences.getBoolean("broadcast_title", true);
        boolean broadcastAppName = sharedPreferences.getBoolean("broadcast_app_name", true);
        // A maximum length of 0, the default, means no truncation; see the cut before playText.
        Integer broadcastMaxLength = sharedPreferences.getInt("broadcast_max_length", 0);

        // 检测是否应该朗读
        if (!shouldBoradcast(notificationHolder)) {
            return;
        }

        // 依次执行已激活的规则
        List<RuleConfiguration> ruleConfigurations = RuleConfiguration.getRuleConfigurations(this.sharedPreferences);
        // Inactive rules are dropped; the rest run in stored order, each able to change the
        // holder, including clearing shouldBoradcast.
        ruleConfigurations.removeIf((RuleConfiguration config) -> !config.isActivate);

        for (RuleConfiguration ruleConfiguration : ruleConfigurations) {
            try {
                notificationFilter.processRuleConfiguration(ruleConfiguration, notificationHolder);
            } catch (Exception e) {
                // A failing rule is reported by toast and skipped, so the remaining rules and the
                // reading still go ahead.
                MyToast.showToast(mContext, "【读出通知】规则【" + ruleConfiguration.ruleName + "】执行错误\n" + e.getMessage());
            }
        }
        if (!notificationHolder.shouldBoradcast) {
            return;
        }
        SystemTTS systemTTS = SystemTTS.getInstance(getApplicationContext());

        String content = notificationHolder.content;

        Log.e(TAG, "onNotificationPosted: 时间间隔" + (getSecondTimestamp() - lastBoradTime));
        String broadcastContent = "";
        // Within 15 seconds of the last reading, repeated parts are left out. Another app gets the
        // full text. The same app gets title plus content only if the title changed, otherwise
        // just the content if that changed, otherwise an empty string. Example: same app, same
        // title, new content "Hi" gives "Hi".
        if (getSecondTimestamp() - lastBoradTime < 15) {
            if (!notificationHolder.appName.equals(lastNotification.appName)) {
                broadcastContent = broadcastTitle ? notificationHolder.title + " ," + content : content;
                broadcastContent = broadcastAppName ? notificationHolder.appName + " ," + broadcastContent : broadcastContent;
            } else {
                Log.e(TAG, "onNotificationPosted: lastTitle:" + lastNotification.title);
                Log.e(TAG, "onNotificationPosted: currTitle:" + notificationHolder.title);
                if (broadcastTitle && !notificationHolder.title.equals(lastNotification.title)) {
                    broadcastContent = notificationHolder.title + " ," + content;
                } else if (!notificationHolder.content.equals(lastNotification.content)) {
                    broadcastContent = notificationHolder.content;
                }
            }
        } else {
            // More than 15 seconds apart the full form is built: with both options on, app "Mail",
            // title "Bob" and content "Hi" give "Mail ,Bob ,Hi".
            broadcastContent = broadcastTitle ? notificationHolder.title + " ," + content : content;
            broadcastContent = broadcastAppName ? notificationHolder.appName + " ," + broadcastContent : broadcastContent;
        }
        // 播放静音音频以抢占媒体焦点

        try {
            // Starting the silent clip before speech takes media focus so other playback pauses.
            robKeyEvent();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: max length 10 and a 25-character string keep the first 10 characters; max 0 or
        // a shorter string keeps it whole.
        broadcastContent = broadcastContent.length() > broadcastMaxLength && broadcastMaxLength > 0 ? broadcastContent.substring(0, broadcastMaxLength) : broadcastContent;
        systemTTS.playText(broadcastContent);

        lastNotification.appName = notificationHolder.appName;
        lastNotification.content = notificationHolder.content;
        lastNotification.title = notificationHolder.title;
        // Time and last text are updated even when the spoken string was empty, so a run of
        // identical notifications keeps extending the 15-second window.
        lastBoradTime = getSecondTimestamp();
    }

    /**
     * Seconds of the last reading; starting at 0 puts the first notification outside the 15-second
     * window.
     */
    private int lastBoradTime = 0;

    /**
     * Gates stop at the first failure: service switch (default off), call state, screen-on
     * permission, then the package being in "notification_apps". That list is empty by default, so
     * nothing is read until apps are chosen.
     */
    private boolean shouldBoradcast(NotificationHolder notificationHolder) {
        // 应该朗读的参数
        boolean serviceEnabled = sharedPreferences.getBoolean("service_enabled", false);
        Set<String> btDevices = sharedPreferences.getStringSet("selected_bt_devices", new HashSet<>());
        boolean headsetOnly = sharedPreferences.getBoolean("headset_only", true);
        boolean broadcastWhenScreenOn = sharedPreferences.getBoolean("broadcast_when_screen_on", true);
        Set<String> notificationAppSet = sharedPreferences.getStringSet("notification_apps", new HashSet<>());
        if (!serviceEnabled) {
            Log.e(TAG, "shouldBoradcast: 服务未开启");
            return false;
        }
        // 如果电话处于通话状态则不朗读
        if (phoneIsInUse()) {
            return false;
        }
        // 屏幕亮起且不允许亮屏朗读
        if (notificationFilter.isScreenOn() && !broadcastWhenScreenOn) {
            return false;
        }
        // 应用不在选择范围内
        if (!notificationAppSet.contains(notificationHolder.packageName)) {
            return false;
        }
        // 只在耳机播放
        if (headsetOnly) {
            boolean shouldBoradcast = false;
            if (btDevices.contains("有线耳机") && isWiredHeadsetConnected()) {
                shouldBoradcast = true;
            }
            // 再判断蓝牙
            for (String mac : getConnectedBluetoothDeviceMac()) {
                if (btDevices.contains(mac)) {
                    shouldBoradcast = true;
                    break;
                }
            }
            if (!shouldBoradcast) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    static class NotificationInfo {
        String appName;
        String content;
        String title;
        String packageName;
    }

    /**
     * 通过包名获取应用名称
     *
     * @param pkgName
     * @return
     */
    public String getAppNameByPackageName(String pkgName) {
        // Returns the app's display label, or null after printing the stack trace when the package
        // is not found.
        try {
            return packageManagers.getApplicationLabel(
                    packageManagers.getApplicationInfo(pkgName, PackageManager.GET_META_DATA)
            ).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 实现对按键的抢占,实现暂停本地音乐播放器的功能
     * 现在的做法是通过播放空音文件的方式，强制暂停本地播放器
     */
    private void robKeyEvent() throws IOException {
        // The player is created once from the bundled silent clip and reused; start on a finished
        // player plays it again from the beginning.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.soundless_sound);
        }
        mediaPlayer.start();
    }

    /**
     * 通过AudioManager类，判断耳机是否接入
     */
    private boolean isWiredHeadsetConnected() {
        // 获取所有连接的设备信息
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            // 1. 判断是否有有线耳机
            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过AudioManager,获取所有输出设备的地址
     *
     * @return 设备地址列表
     */
    private List<String> getConnectedBluetoothDeviceMac() {
        AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        List<String> macSet = new ArrayList<>();
        // Addresses of all output devices are collected regardless of type, and the caller matches
        // them against the selected list.
        for (AudioDeviceInfo device : devices) {
            macSet.add(device.getAddress());
        }

        return macSet;
    }

    /**
     * 创建通知通道并以前台服务方式显示通知
     */
    public void showNotification() {
        NotificationManager systemService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one with an existing id is allowed, so
        // repeated calls from the receiver do no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
            systemService.createNotificationChannel(notificationChannel);
        }
        // Notification id 1 is reused, so each call replaces the same foreground notification.
        startForeground(1, getForegroundNotification());
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as false and hides the notification.
            boolean showNotification = intent.getBooleanExtra("show_notification", false);
            if (showNotification) {
                showNotification();
            } else {
                // Passing true also removes the notification; the listener itself keeps running.
                stopForeground(true);
            }
        }
    }

    /**
     * 根据第一步创建的Notification通道创建前台通知
     */
    private Notification getForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("后台保活")
                .setContentText("后台保活消息，请勿关闭");
        //设置Notification通道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }

    // Whether reading is switched on; "service_enabled" is off by default, as in shouldBoradcast.
    public static boolean isEnabled() {
        return AppContext.getPreferences().getBoolean("service_enabled", false);
    }

    /**
     * Drops the last three digits of the millisecond time to get whole seconds; for example 5123
     * ms becomes 5, and a value of three digits or fewer gives 0.
     */
    public static int getSecondTimestamp() {
        String timestamp = String.valueOf(new Date().getTime());
        int length = timestamp.length();
        if (length > 3) {
            return Integer.valueOf(timestamp.substring(0, length - 3));
        } else {
            return 0;
        }
    }

}
