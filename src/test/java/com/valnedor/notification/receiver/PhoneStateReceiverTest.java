/*
 * Broadcasts phone-state changes and checks what the call announcer speaks. A ringing number found
 * in contacts is spoken as the contact's name, and an unknown one digit by digit. Nothing is
 * spoken off-hook, with call announcing off, or with the service off. A stub contacts provider is
 * registered under the contacts authority before each test and answers lookups by the last path
 * segment of the query URI.
 */
package com.valnedor.notification.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.Speech;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Speech.reset clears speech state from earlier tests so engine() starts out null;
        // service_enabled is turned on so only the case under test can silence the receiver.
        Speech.reset();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        prefs.edit().putBoolean("service_enabled", true).commit();
    }

    @Test
    public void ringingAnnouncesTheContactOrTheDigits() {
        String incoming = app.getString(R.string.incoming_call);
        ring(TelephonyManager.EXTRA_STATE_RINGING, "10086");
        ShadowTextToSpeech tts = Speech.ready();
        // 10086 matches the stub contact, so the name is spoken followed directly by the
        // incoming_call string.
        assertEquals("Mom" + incoming, tts.getLastSpokenText());
        ring(TelephonyManager.EXTRA_STATE_RINGING, "138 0013");
        // An unknown number has its digits spaced apart and its own space dropped: 138 0013
        // becomes 1 3 8 0 0 1 3.
        assertEquals("1 3 8 0 0 1 3" + incoming, tts.getLastSpokenText());
    }

    @Test
    public void staysSilentWhenOffOrNotRinging() {
        // Off-hook alone, ringing with broadcast_call off, then ringing with the service off; a
        // null engine at the end means none of the three tried to speak.
        ring(TelephonyManager.EXTRA_STATE_OFFHOOK, "10086");
        prefs.edit().putBoolean("broadcast_call", false).commit();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "10086");
        prefs.edit().putBoolean("broadcast_call", true).putBoolean("service_enabled", false).commit();
        ring(TelephonyManager.EXTRA_STATE_RINGING, "10086");
        assertNull(Speech.engine());
    }

    private void ring(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The phone's contacts: one entry, 10086 = Mom.
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has whatever columns the caller asked for, and its one row holds name
            // then number, so it lines up only with a two-column projection in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other number gets an empty cursor, which the test expects to lead to the
            // spaced-digit reading.
            if (uri.getLastPathSegment().equals("10086")) cursor.addRow(new Object[]{"Mom", "10086"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
