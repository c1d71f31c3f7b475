/*
 * Shows a loading indicator and, once the window gains focus, copies the text of the first item of
 * the primary clip into ClipStore through saveClip, then closes itself. Reading waits for focus
 * because Android 10 and later only let the app with input focus read the clipboard.
 */
package com.valnedor.notification.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;

import com.wang.avi.AVLoadingIndicatorView;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;

import unnamed.ClipStore;

public class ReadClipBroadActivity extends BaseActivity {

    public final void readClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) AppContext.getAppContext().getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager.hasPrimaryClip()) {
            try {
                ClipData clipData = clipboardManager.getPrimaryClip();
                ClipData.Item item = clipData.getItemAt(0);
                // A clip whose first item holds no text makes getText return null, so toString
                // throws; the catch below swallows it and nothing is saved.
                String clipText = item.getText().toString();
                ClipStore clipStore = ClipStore.getInstance(AppContext.getAppContext());
                clipStore.saveClip(clipText);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_clip_broad);
        setTitle(R.string.reading);
        AVLoadingIndicatorView loadingIndicatorView = findViewById(R.id.avi);
        loadingIndicatorView.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Finishing right after the read means the screen never waits for the user, whether or
            // not the read succeeded.
            readClipboard();
            // 读取完成后关闭界面
            finish();
        }
    }


}
