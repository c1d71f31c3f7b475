/*
 * Quick Settings tile that, when tapped while its label equals the read-clipboard string, starts
 * ReadClipBroadActivity in a new task.
 */
package com.valnedor.notification.service;

import android.content.Intent;
import android.service.quicksettings.TileService;

import com.valnedor.notification.R;
import com.valnedor.notification.activity.ReadClipBroadActivity;

public class CopyToReadService extends TileService {

    @Override
    public void onClick() {
        String label = getResources().getString(R.string.read_clipboard_content_current_text);
        if (getQsTile().getLabel().toString().equals(label)) {
            Intent intent = new Intent(getApplicationContext(), ReadClipBroadActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
    }
}
