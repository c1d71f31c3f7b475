/*
 * Taps the quick-settings tile and follows it into the activity it starts. The intent targets
 * ReadClipBroadActivity with only the new-task flag, the screen shows its loading indicator, and
 * once it gains window focus it speaks the clipboard text and finishes.
 */
package com.valnedor.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnedor.notification.R;
import com.valnedor.notification.activity.ReadClipBroadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.Speech;

@RunWith(RobolectricTestRunner.class)
public class CopyToReadServiceTest {
    @Test
    public void tileOpensTheScreenThatReadsTheClipboard() {
        // Clears speech state left by other tests, so the spoken text checked below comes from
        // this tap.
        Speech.reset();
        Application app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "clipboard words"));
        CopyToReadService tile = Robolectric.buildService(CopyToReadService.class).create().get();
        // The system labels the tile from the manifest.
        tile.getQsTile().setLabel(app.getString(R.string.read_clipboard_content_current_text));
        tile.onClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadClipBroadActivity.class.getName(), started.getComponent().getClassName());
        // Equality rather than a bit test means no flag other than new-task may be set; an
        // activity started from a service needs that flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        ActivityController<ReadClipBroadActivity> screen = Robolectric.buildActivity(ReadClipBroadActivity.class, started).setup();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.avi).getVisibility());
        // The text is read only after window focus arrives, so the spoken check follows this call.
        screen.windowFocusChanged(true);
        assertEquals("clipboard words", Speech.ready().getLastSpokenText());
        assertTrue(screen.get().isFinishing());
    }
}
