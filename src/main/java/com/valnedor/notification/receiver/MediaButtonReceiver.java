/*
 * Receives media-button broadcasts and, when the pressed key is next track, stops any
 * text-to-speech reading through the shared SystemTTS instance. Broadcasts with another action are
 * ignored after logging.
 */
package com.valnedor.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.valnedor.notification.SystemTTS;

public class MediaButtonReceiver extends BroadcastReceiver {
    private static String TAG = "MediaButtonReceiver";
    // 广播接收器

    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        Log.i(TAG, "onReceive: 接收到按键信号");
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        // 获取按键码
        int keyCode = keyEvent.getKeyCode();
        Log.i(TAG, "onReceive: " + keyCode);
        Log.i(TAG, "onReceive: 接收到按键信号");
        // Only the next-track key interrupts reading; play, pause and other keys are logged and
        // otherwise have no effect.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            SystemTTS.getInstance(context).stopSpeak();
        }
    }
}
