/*
 * Shows text as a toast from any thread by posting to the main looper. All calls reuse one static
 * Toast, so a new message replaces the one on screen.
 */
package com.valnedor.notification.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class MyToast {

    private static final String TAG = "MyToast";
    private static Toast toast;
    private static Context context;

    public static void showToast(final Context context, final String text) {
        final android.os.Handler mainThread = new android.os.Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                // Only the very first toast gets the long duration; every later call resets it to
                // short.
                if (toast == null) {
                    toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                } else {
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }
}
