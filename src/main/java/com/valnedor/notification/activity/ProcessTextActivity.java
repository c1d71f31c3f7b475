/*
 * Receives text chosen from the system text-selection menu, adds it to ClipStore's clips and
 * closes without showing a screen.
 */
package com.valnedor.notification.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valnedor.notification.AppContext;

import unnamed.ClipStore;

public class ProcessTextActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();

        if (!action.equals(Intent.ACTION_PROCESS_TEXT)) {
            return;
        }
        // The selected text arrives as a CharSequence and is turned into a String before it is
        // stored.
        String selectedText = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT).toString();
        ClipStore.getInstance(AppContext.getAppContext()).addClip(selectedText);
        finish();
    }
}
