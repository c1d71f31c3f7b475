/*
 * Receives phone-state broadcasts and, for a ringing call that carries a number, speaks the
 * caller's contact name, or the number, followed by an incoming-call phrase through ClipStore.
 * onReceive skips the outgoing-call action, reads the state and number extras, and passes them to
 * handleIncomingCall. That method speaks only in the ringing state, when the broadcast_call
 * preference (default on) is set and MyNotificationService.isEnabled() is true. lookupContactName
 * replaces the number with a contact's display name when the phone lookup finds one.
 */
package com.valnedor.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.service.MyNotificationService;

import unnamed.ClipStore;
import androidx.preference.PreferenceManager;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Returns the display name from the first matching contact row, or the number unchanged when
     * there is no match.
     */
    public String lookupContactName(Context context, String num) {
        String[] projection = {
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.NUMBER
        };

        // Uri.encode escapes characters such as + or # so the number stays one path segment of the
        // filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor.moveToFirst()) {
            num = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        cursor.close();
        return num;
    }

    public final void handleIncomingCall(Context context, String state, String incomingNumber) {
        boolean callEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("broadcast_call", true);
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            //如果有来电
            if (callEnabled) {
                //配置已开启来电通知
                if (MyNotificationService.isEnabled()) {
                    //通知监听服务已启用
                    ClipStore.getInstance(AppContext.getAppContext()).stopAll();
                    String name = lookupContactName(context, incomingNumber);
                    // A result made only of digits, which is what the number fallback gives, is
                    // respaced one digit per word so it is read digit by digit. For example, "138
                    // 0013" becomes "1 3 8 0 0 1 3"; a leading + fails the match and is spoken
                    // unchanged.
                    if (name.replaceAll(" ", "").matches("[0-9]+")) {
                        name = String.join(" ", name.replaceAll(" ", "").split(""));
                    }
                    ClipStore.getInstance(AppContext.getAppContext()).speak(name + AppContext.getAppResources().getString(R.string.incoming_call));
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            //获取来电信息
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            //获取来电号码
            String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                //挂断
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                //接通
            } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                //响铃
            }
            // Announces only a real number: null, empty and the literal text "null" are all
            // skipped.
            if (incomingNumber != null && !incomingNumber.isEmpty() && !incomingNumber.equals("null")) {
                handleIncomingCall(context, state, incomingNumber);
            }
        }
    }
}
