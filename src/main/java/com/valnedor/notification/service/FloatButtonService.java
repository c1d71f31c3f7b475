/*
 * Shows a draggable floating overlay button that reads the clipboard's first item aloud through
 * ClipStore, and stops reading on the next tap. onCreate prepares the window manager, layout
 * params, clipboard, a receiver for the SHOW_FLOATING_IMAGE broadcast and a preference listener;
 * onStartCommand then adds the view if overlay permission is granted. Show, hide, fade and focus
 * changes go through messageHandler on the main looper, so a pending delayed hide can be cancelled
 * or restarted by taps, drags, broadcasts or preference changes. When long-press reading is
 * active, the button is hidden again after each of these delays. onDestroy saves the button
 * position, and createFloatView reads it back the next time.
 */
package com.valnedor.notification.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;

import unnamed.ClipStore;
import androidx.preference.PreferenceManager;
import com.valnedor.notification.util.MyToast;

public class FloatButtonService extends Service {
    /**
     * Set true in onCreate and false in onDestroy.
     */
    public static boolean isRunning = false;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatView;
    public ImageView iconImage;
    public ConstraintLayout contentLayout;
    public ShowImageReceiver imageReceiver;
    public SharedPreferences prefs;
    public ClipboardManager clipboardManager;
    /**
     * Tracks whether speech started by this button is in progress; the utterance callbacks set it,
     * and toggleReadClipboard uses it to choose stop or read.
     */
    public boolean reading = false;
    public ClipboardManager.OnPrimaryClipChangedListener clipListener;
    public SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Turning long-press reading on, with the accessibility service also enabled,
            // schedules a hide after 2 s and shows a hint toast.
            if (key.equals("long_press_to_read_aloud") && isLongPressEnabled()) {
                messageHandler.removeMessages(15512);
                messageHandler.sendEmptyMessageDelayed(15512, 2000);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MyToast.showToast(AppContext.getAppContext(), AppContext.getAppResources().getString(R.string.long_press_to_read));
                    }
                }).start();
            }
            // Turning the preference off cancels any pending hide and shows the button at once.
            // This branch checks only the preference, not the accessibility service.
            if (key.equals("long_press_to_read_aloud") && !AppContext.getPreferences().getBoolean("long_press_to_read_aloud", false)) {
                messageHandler.removeMessages(15512);
                messageHandler.removeMessages(12121);
                messageHandler.sendEmptyMessage(12121);
            }
        }
    };
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 12155 fades the button in, 15512 hides it, 15111 makes the window
            // non-focusable again, 12121 shows it, and 15555 shrinks and fades it. Without overlay
            // permission there is no button and they do nothing.
            if (floatView == null) return;
            switch (msg.what) {
                case 12155:
                    floatView.animate().alpha(1).scaleX(1).scaleY(1).start();
                    break;
                case 15512:
                    floatView.setVisibility(View.GONE);
                    break;
                case 15111:
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    windowManager.updateViewLayout(floatView, layoutParams);
                    floatView.clearFocus();
                    break;
                case 12121:
                    floatView.setVisibility(View.VISIBLE);
                    break;
                case 15555:
                    floatView.animate().alpha(0).scaleX(0.1f)
                            .scaleY(0.1f)
                            .start();
                    break;
            }
        }
    };

    /**
     * True only when the preference is on and MyAccessibilityService is listed as enabled in
     * system settings.
     */
    public final boolean isLongPressEnabled() {
        return AppContext.getPreferences().getBoolean("long_press_to_read_aloud", false) && MyAccessibilityService.isServiceEnabled();
    }

    /**
     * On Android 10 and later, only an app with input focus can read the clipboard, which is why
     * the touch-down step makes the window focusable first. Whichever branch runs, the flags are
     * reset at the end so the overlay stops taking focus from the app below.
     */
    public final void toggleReadClipboard() {
        if (reading) {
            ClipStore.getInstance(AppContext.getAppContext()).stop();
            iconImage.setImageResource(R.drawable.ic_floating_button_read_aloud);
            reading = false;
        } else {
            String msg5 = "readClip: 是否有primaryClip" + clipboardManager.hasPrimaryClip();
            if (clipboardManager.hasPrimaryClip()) {
                try {
                    // A first item with no text throws here and is caught, so nothing is spoken
                    // and the icon is left as it was.
                    String toRead = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    ClipStore.getInstance(AppContext.getAppContext()).speakWithListener(toRead, new UtteranceProgressListener() {
                        @Override
                        public void onStart(String s) {
                            reading = true;
                            iconImage.setImageResource(R.drawable.ic_float_button_reading);
                        }

                        @Override
                        public void onDone(String s) {
                            reading = false;
                            iconImage.setImageResource(R.drawable.ic_floating_button_read_aloud);
                            // In long-press mode, the button hides 3 s after reading finishes.
                            if (isLongPressEnabled()) {
                                messageHandler.sendEmptyMessageDelayed(15512, 3000);
                            }
                        }

                        @Override
                        public void onError(String s) {
                            reading = false;
                            iconImage.setImageResource(R.drawable.ic_floating_button_read_aloud);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.updateViewLayout(floatView, layoutParams);
        floatView.clearFocus();
    }

    /**
     * Clears only FLAG_NOT_FOCUSABLE so the window can take focus for the clipboard read that the
     * tap triggers. Message 15111 then restores the non-focusable flags after 600 ms, even if no
     * click follows.
     */
    public final void allowFocusTemporarily() {
        layoutParams.flags &= ~(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        windowManager.updateViewLayout(floatView, layoutParams);
        floatView.requestFocusFromTouch();
        messageHandler.sendEmptyMessageDelayed(15111, 600);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * TYPE_APPLICATION_OVERLAY is required from Android O; earlier versions use TYPE_PHONE.
     */
    public final void createFloatView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // The button window is 150 by 150 pixels.
        layoutParams.width = 150;
        layoutParams.height = 150;
        // Without a saved position, x starts at the full screen width and y at 60% of the height,
        // rounded down; a 2400-pixel-tall screen gives y = 1440.
        layoutParams.x = AppContext.getPreferences().getInt("floating_button_x_position", AppContext.getAppResources().getDisplayMetrics().widthPixels);
        layoutParams.y = AppContext.getPreferences().getInt("floating_button_y_position", (int) Math.floor(AppContext.getAppResources().getDisplayMetrics().heightPixels * 0.6));
        // Without overlay permission nothing is inflated and floatView stays null, which the
        // handler's null check relies on.
        if (Settings.canDrawOverlays(AppContext.getAppContext())) {
            floatView = LayoutInflater.from(this).inflate(R.layout.service_float_button, null);
            floatView.setFocusable(true);
            floatView.setFocusableInTouchMode(true);
            floatView.setFocusedByDefault(false);
            iconImage = floatView.findViewById(R.id.float_button_read_clip_icon);
            contentLayout = floatView.findViewById(R.id.float_button_layout);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLongPressEnabled()) {
                        // Cancels a pending hide so the button does not vanish while the tap is
                        // being handled.
                        messageHandler.removeMessages(15512);
                    }
                    toggleReadClipboard();
                }
            });
            layoutParams.windowAnimations = android.R.style.Animation_Translucent;
            windowManager.addView(floatView, layoutParams);
            // DragTouchListener returns false, so the click listener still receives taps.
            floatView.setOnTouchListener(new DragTouchListener());
            floatView.setVisibility(View.VISIBLE);
            floatView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When visibility equals 6, any pending fade-in or fade-out is removed before
                    // the shrink is posted, so only the latest animation runs. Otherwise the
                    // button fades back in, except in long-press mode.
                    if (visibility == 6) {
                        messageHandler.removeMessages(15555);
                        messageHandler.removeMessages(12155);
                        messageHandler.sendEmptyMessage(15555);
                    } else {
                        if (isLongPressEnabled()) {
                            return;
                        }
                        messageHandler.removeMessages(15555);
                        messageHandler.removeMessages(12155);
                        messageHandler.sendEmptyMessage(12155);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        clipboardManager = (ClipboardManager) AppContext.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener does nothing but is kept in a field so onDestroy can remove the same
        // instance.
        clipboardManager.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
            }
        });
        imageReceiver = new ShowImageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valnedor.notification.service.action.SHOW_FLOATING_IMAGE");
        registerReceiver(imageReceiver, intentFilter);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        // In long-press mode the service asks for the button to be hidden as soon as it starts.
        if (isLongPressEnabled()) {
            messageHandler.removeMessages(15512);
            messageHandler.sendEmptyMessage(15512);
        }
    }

    @Override
    public void onDestroy() {
        // Stores the last dragged position for the next createFloatView.
        AppContext.getPreferences().edit()
                .putInt("floating_button_x_position", layoutParams.x)
                .putInt("floating_button_y_position", layoutParams.y)
                .apply();
        // Pending messages would update the removed view.
        messageHandler.removeCallbacksAndMessages(null);
        clipboardManager.removePrimaryClipChangedListener(clipListener);
        if (floatView != null) {
            // Removed synchronously, and only if it was added, which needed overlay permission.
            windowManager.removeViewImmediate(floatView);
        }
        isRunning = false;
        // Unregisters the receiver and the preference listener registered in onCreate.
        unregisterReceiver(imageReceiver);
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        createFloatView();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Moves the window by the finger's change since the last event: going from raw (100, 200) to
     * (130, 190) shifts x by +30 and y by -10. Each move cancels a pending hide and, in long-press
     * mode, schedules a new one 15 s later.
     */
    public class DragTouchListener implements View.OnTouchListener {
        public int lastRawX;
        public int lastRawY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastRawX = (int) motionEvent.getRawX();
                    lastRawY = (int) motionEvent.getRawY();
                    allowFocusTemporarily();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int rawX = (int) motionEvent.getRawX();
                    int rawY = (int) motionEvent.getRawY();
                    int moveX = rawX - lastRawX;
                    int moveY = rawY - lastRawY;
                    lastRawX = rawX;
                    lastRawY = rawY;
                    layoutParams.x = layoutParams.x + moveX;
                    layoutParams.y = layoutParams.y + moveY;
                    windowManager.updateViewLayout(view, layoutParams);
                    messageHandler.removeMessages(15512);
                    if (isLongPressEnabled()) {
                        messageHandler.sendEmptyMessageDelayed(15512, 15000);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Each SHOW_FLOATING_IMAGE broadcast shows the button and restarts a 15 s hide timer, removing
     * any earlier pending hide first.
     */
    public class ShowImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valnedor.notification.service.action.SHOW_FLOATING_IMAGE")) {
                messageHandler.sendEmptyMessage(12121);
                messageHandler.removeMessages(15512);
                messageHandler.sendEmptyMessageDelayed(15512, 15000);
            }
        }
    }
}
