/*
 * Drives the notification listener end to end under Robolectric. post() builds a notification from
 * this app's own package, passes it to onNotificationPosted, and returns everything the system
 * TextToSpeech has spoken so far. That list grows across posts within one test, which is why later
 * assertions index into it. setUp rebuilds the SystemTTS singleton so each test watches a fresh
 * engine, then enables the service, turns off headset-only, selects this app and grants
 * phone-state permission before the service is created. rule() builds filter rules that are stored
 * as JSON strings in the filter_rules preference set.
 */
package com.valnedor.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.graphics.Typeface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.SystemTTS;
import com.valnedor.notification.bean.NotificationHolder;
import com.valnedor.notification.bean.RuleConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MyNotificationService service;
    private TextToSpeech tts;

    @Before
    public void setUp() {
        // Nulling the singleton makes getInstance build a new instance, so the spoken-text list
        // starts empty in each test.
        ReflectionHelpers.setStaticField(SystemTTS.class, "singleton", null);
        tts = ReflectionHelpers.getField(SystemTTS.getInstance(app), "textToSpeech");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric's media player needs media info for each data source it is given. This
        // provider answers every source with a default, so any sound the service plays can load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        prefs.edit().putBoolean("service_enabled", true).putBoolean("headset_only", false)
                .putStringSet("notification_apps", Collections.singleton(app.getPackageName())).commit();
        service = Robolectric.buildService(MyNotificationService.class).create().get();
    }

    private List<String> post(CharSequence title, String text) {
        Notification notification = new Notification.Builder(app, "c").setContentTitle(title).setContentText(text).build();
        service.onNotificationPosted(new StatusBarNotification(app.getPackageName(), app.getPackageName(), 1, null,
                0, 0, notification, Process.myUserHandle(), null, 0));
        return shadowOf(tts).getSpokenTextList();
    }

    private RuleConfiguration rule(String mode, String from, String to, boolean active) {
        RuleConfiguration rule = new RuleConfiguration(prefs);
        rule.actionMode = mode;
        rule.actionMatchWord.add(from);
        rule.actionReplaceWord = to;
        rule.isActivate = active;
        return rule;
    }

    @Test
    public void postedNotificationIsSavedPassedThroughActiveRulesInOrderAndSpoken() {
        // A history row four days old lets the test see that posting one notification also prunes
        // old history.
        long old = System.currentTimeMillis() - 4 * DateUtils.DAY_IN_MILLIS;
        new NotificationHolder("t", "old", "p", "a", old).saveToSQLite(app);
        // Rule 0 turns A into B, rule 1 then turns B into C; the inactive mute rule is skipped.
        prefs.edit().putStringSet("filter_rules", new HashSet<>(Arrays.asList(
                rule("普通替换", "A", "B", true).toJson(), rule("普通替换", "B", "C", true).toJson(),
                rule("不播报", "", "", false).toJson()))).commit();

        // The spoken string joins the app label, the title and the rewritten content with " ,".
        // "Hello A" becomes "Hello B" and then "Hello C", which only holds if the second rule sees
        // the first rule's output.
        assertEquals(Collections.singletonList("通知朗读 ,Title ,Hello C"), post("Title", "Hello A"));
        List<String> saved = new ArrayList<>();
        for (NotificationHolder holder : NotificationHolder.getAllFromSqlite(app)) {
            saved.add(holder.appName + "|" + holder.content);
        }
        // Saved as posted, before the rules; the row older than three days is gone.
        assertTrue(saved.contains("通知朗读|Hello A"));
        assertFalse(saved.contains("a|old"));
    }

    @Test
    public void appNameAndTitleFollowTheirSwitchesAndTextIsCutToTheMaxLength() {
        // With the app name off and a maximum length of 10, "Title ,0123456789" is cut to its
        // first 10 characters, "Title ,012". The limit therefore covers the title part as well as
        // the content.
        prefs.edit().putBoolean("broadcast_app_name", false).putInt("broadcast_max_length", 10).commit();
        assertEquals("Title ,012", post("Title", "0123456789").get(0));
        // The same app and title again within 15 seconds: the content alone.
        assertEquals("abc", post("Title", "abc").get(1));
        prefs.edit().putBoolean("broadcast_title", false).putInt("broadcast_max_length", 0).commit();
        // Zeroing the last-broadcast time moves the earlier post out of the repeat window. With
        // the title switch off and a maximum of 0, all ten digits come through, so 0 means no cut.
        ReflectionHelpers.setField(service, "lastBoradTime", 0);
        assertEquals("0123456789", post("Title", "0123456789").get(2));
    }

    @Test
    public void styledTitleIsReadAsText() {
        SpannableString title = new SpannableString("工作群");
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        // The bold span must not change what is read: the title is spoken as its plain characters
        // between the separators.
        assertEquals("通知朗读 ,工作群 ,老板说下午开会", post(title, "老板说下午开会").get(0));
    }

    @Test
    public void nothingIsSpokenWhenOffUnselectedNoHeadsetMutedOrInCall() {
        // Each block adds one reason to stay silent and posts, and the next block clears that
        // reason while adding another. One empty-list assertion then covers all five posts, and
        // only the sixth post, after the call ends, is spoken.
        prefs.edit().putBoolean("service_enabled", false).commit();
        post("Title", "off");
        prefs.edit().putBoolean("service_enabled", true).putStringSet("notification_apps", Collections.singleton("other")).commit();
        post("Title", "unselected");
        // Headset-only mode with a wired-headset entry selected blocks this post, because no
        // output device is connected yet.
        prefs.edit().putStringSet("notification_apps", Collections.singleton(app.getPackageName()))
                .putBoolean("headset_only", true).putStringSet("selected_bt_devices", Collections.singleton("有线耳机")).commit();
        post("Title", "no headset");
        // Adding a wired headset output satisfies the headset condition for every later post in
        // this test.
        shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(Collections.singletonList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
        // An active rule in the 不播报 mode with empty words blocks the post even though every other
        // condition allows it.
        prefs.edit().putStringSet("filter_rules", Collections.singleton(rule("不播报", "", "", true).toJson())).commit();
        post("Title", "muted");
        prefs.edit().remove("filter_rules").commit();
        // Off-hook is the in-call state. Setting the state back to idle at the end lets the last
        // post through.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        post("Title", "in call");
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());

        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(Collections.singletonList("通知朗读 ,Title ,headset"), post("Title", "headset"));
    }

    @Test
    public void mediaSessionStopsSpeechOnNext() {
        post("Title", "Hello");
        // The system hands a media key to the active session: the platform session's own dispatch.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mMediaSessionCompat");
        // PLAY must leave speech running and NEXT must stop it. The not-stopped check at the top
        // of each pass confirms that PLAY did not stop the engine before NEXT is sent.
        for (int key : new int[]{KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_NEXT}) {
            assertFalse(shadowOf(tts).isStopped());
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            ReflectionHelpers.callInstanceMethod(session.getMediaSession(), "dispatchMediaButton",
                    ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("android", 0, 0)), ClassParameter.from(Intent.class, button));
            // The session delivers its callback through the main looper, so the looper must be
            // idled before the engine is checked.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void receiverShowsAndHidesTheForegroundNotification() {
        // Id 1 is the foreground notification that the service starts while it is created.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Intent hide = new Intent("com.valnedor.notification.RECEIVER_SHOW_NOTIFICATION").putExtra("show_notification", false);
        // The receiver runs on the main looper, so idle() must be called before checking. A copy
        // of the same intent with the extra set to true brings the foreground notification back.
        app.sendBroadcast(hide);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isForegroundStopped());
        app.sendBroadcast(new Intent(hide).putExtra("show_notification", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isForegroundStopped());
    }
}
