/*
 * Lets the user connect to a WebDAV server and then upload or download the rule configuration
 * through WebDavUtil. The URL, username and password live in the default SharedPreferences under
 * webdav_url, webdav_username and webdav_password. onCreate reads them to choose whether the login
 * form or the operations panel is shown; only one of the two is visible at a time. Network work
 * runs on new threads, and results come back as broadcasts. The inner receiver, registered in
 * onCreate and unregistered in onDestroy, turns these broadcasts into view changes and toasts on
 * the main thread.
 */
package com.valnedor.notification.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;
import com.valnedor.notification.util.MyToast;
import com.valnedor.notification.util.WebDavUtil;

import java.io.IOException;

public class WebdavActivity extends AppCompatActivity {
    private static final String TAG = "WebdavActivity";
    private SharedPreferences sharedPreferences;
    private Context context;
    private Button button_webdav_download_conf;
    private Button button_webdav_login;
    private EditText edit_text_webdav_password;
    private EditText edit_text_webdav_username;
    private EditText edit_text_webdav_url;
    private ConstraintLayout layout_webdav_operation_container;
    private ConstraintLayout layout_webdav_login_container;

    private TextView textview_login_successful;
    private Button button_webdav_upload_conf;
    private Button button_webdav_logout;
    private MyReceiver receiver;

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch views that
     * the worker threads must not. Its context parameter shadows the activity's context field
     * inside this method.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The IntentFilter built in onCreate limits the actions that reach here to the three
            // cases below.
            switch (action) {
                case "com.valnedor.notification.WEBDAV_LOGIN_SUCCESS":
                    // A missing extra falls back to false, so a broadcast without it is treated as
                    // a failed login.
                    boolean login_success = intent.getBooleanExtra("login_success", false);
                    if (login_success) {
                        layout_webdav_login_container.setVisibility(View.GONE);
                        layout_webdav_operation_container.setVisibility(View.VISIBLE);
                        // The login thread stores the values with apply() before broadcasting.
                        // apply() updates the in-memory preferences at once, so these reads
                        // already see the new URL and username.
                        textview_login_successful.setText("已连接webdav\n" +
                                sharedPreferences.getString("webdav_url", "") +
                                "\n" +
                                sharedPreferences.getString("webdav_username", ""
                                ));
                    } else {
                        MyToast.showToast(context, "登录失败");
                    }
                    break;
                case "com.valnedor.notification.DOWNLOAD_SUCCESS":
                    boolean download_success = intent.getBooleanExtra("success", false);
                    String result = download_success ? "规则下载成功" : "规则下载失败";
                    // Re-enables the button that the download click handler disabled. Until this
                    // broadcast arrives, the button stays disabled.
                    button_webdav_download_conf.setClickable(true);
                    button_webdav_download_conf.setEnabled(true);
                    MyToast.showToast(context, result);
                    break;
                case "com.valnedor.notification.UPLOAD_SUCCESS":
                    boolean upload_success = intent.getBooleanExtra("success", false);
                    String upload_result = upload_success ? "规则配置上传成功" : "上传失败,请检查网络连接";
                    // Mirrors the download case: the upload button stays disabled from its click
                    // until this broadcast arrives.
                    button_webdav_upload_conf.setClickable(true);
                    button_webdav_upload_conf.setEnabled(true);
                    MyToast.showToast(context, upload_result);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdav);
        // The thread policy only logs disk and network access on the main thread. The VM policy
        // also uses penaltyDeath, so a leaked SQLite cursor or unclosed Closable anywhere in the
        // process kills the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }
        // The application context is what the worker threads later use to build WebDavUtil and to
        // send broadcasts.
        context = this.getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        layout_webdav_login_container = findViewById(R.id.layout_webdav_login_container);
        layout_webdav_operation_container = findViewById(R.id.layout_webdav_operation_container);
        edit_text_webdav_password = findViewById(R.id.edit_text_webdav_password);
        edit_text_webdav_username = findViewById(R.id.edit_text_webdav_username);
        edit_text_webdav_url = findViewById(R.id.edit_text_webdav_url);
        button_webdav_login = findViewById(R.id.button_webdav_login);
        textview_login_successful = findViewById(R.id.textview_login_successful);
        button_webdav_upload_conf = findViewById(R.id.button_webdav_upload_conf);
        button_webdav_download_conf = findViewById(R.id.button_webdav_download_conf);
        button_webdav_logout = findViewById(R.id.button_webdav_logout);
        // Both panels start hidden and are revealed below once the stored configuration has been
        // checked.
        layout_webdav_login_container.setVisibility(ConstraintLayout.GONE);
        layout_webdav_operation_container.setVisibility(ConstraintLayout.GONE);
        // The receiver is registered before any click handler can start a thread that broadcasts.
        receiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valnedor.notification.WEBDAV_LOGIN_SUCCESS");
        intentFilter.addAction("com.valnedor.notification.UPLOAD_SUCCESS");
        intentFilter.addAction("com.valnedor.notification.DOWNLOAD_SUCCESS");
        registerReceiver(receiver, intentFilter);
        WebDavUtil webDavUtil = new WebDavUtil(context);
        // Only the layout choice depends on this result; on success the input fields are not
        // filled.
        if (webDavUtil.isConfigurationOK()) {
            layout_webdav_operation_container.setVisibility(ConstraintLayout.VISIBLE);
            textview_login_successful.setText("已连接webdav\n" +
                    sharedPreferences.getString("webdav_url", "") +
                    "\n" +
                    sharedPreferences.getString("webdav_username", ""
                    ));
        } else {
            // Pre-fills only the URL and username; the password field is left as it is.
            updateInputVals();
            layout_webdav_login_container.setVisibility(ConstraintLayout.VISIBLE);
        }
        button_webdav_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out blanks only the stored password. The URL and username remain and are
                // copied back into the inputs.
                sharedPreferences.edit().putString("webdav_password", "").apply();
                updateInputVals();
                layout_webdav_operation_container.setVisibility(ConstraintLayout.GONE);
                layout_webdav_login_container.setVisibility(ConstraintLayout.VISIBLE);
            }
        });
        button_webdav_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field values are read on the UI thread and captured as finals, so the worker
                // thread never touches the EditTexts.
                final String username = edit_text_webdav_username.getText().toString();
                final String password = edit_text_webdav_password.getText().toString();
                final String url = edit_text_webdav_url.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Checks the typed values directly. They are written to preferences only
                        // when the check passes, so a failed attempt leaves the previous settings
                        // intact.
                        if (WebDavUtil.isConfigurationOK(url, username, password)) {
                            sharedPreferences.edit().
                                    putString("webdav_url", url).
                                    putString("webdav_username", username).
                                    putString("webdav_password", password).apply();
                            // The WebDavUtil is created and initialised only after the new
                            // credentials have been written.
                            WebDavUtil webDavUtil = new WebDavUtil(context);
                            webDavUtil.init();
                            // Success and failure share one action; the login_success extra tells
                            // the receiver which happened.
                            Intent intent = new Intent("com.valnedor.notification.WEBDAV_LOGIN_SUCCESS");
                            intent.putExtra("login_success", true);
                            context.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("com.valnedor.notification.WEBDAV_LOGIN_SUCCESS");
                            intent.putExtra("login_success", false);
                            context.sendBroadcast(intent);
                        }
                    }
                }).start();
            }
        });
        button_webdav_download_conf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so repeated taps cannot start overlapping downloads. Only the
                // DOWNLOAD_SUCCESS broadcast turns the button back on.
                button_webdav_download_conf.setClickable(false);
                button_webdav_download_conf.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "run: 开始下载配置");
                        WebDavUtil webDavUtil = new WebDavUtil(context);
                        // getFiles returns nothing here. The outcome reaches the UI only through a
                        // DOWNLOAD_SUCCESS broadcast, which this handler does not send itself.
                        webDavUtil.getFiles();
                    }
                }).start();

            }
        });
        button_webdav_upload_conf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                button_webdav_upload_conf.setClickable(false);
                button_webdav_upload_conf.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WebDavUtil webDavUtil = new WebDavUtil(context);
                        Log.i(TAG, "run: 开始初始化webdav");
                        // init is called before save on this freshly built instance, in the same
                        // order the login path uses.
                        webDavUtil.init();
                        try {
                            webDavUtil.save();
                        } catch (IOException e) {
                            // An IOException from save is only printed, and this handler sends no
                            // broadcast for it.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Broadcasts sent by threads still running after
        // this point reach no receiver.
        unregisterReceiver(receiver);
    }

    /**
     * Copies the stored URL and username into the inputs, or empty strings when they are unset.
     * The password field is not touched.
     */
    public void updateInputVals() {
        String url = sharedPreferences.getString("webdav_url", "");
        String username = sharedPreferences.getString("webdav_username", "");
        edit_text_webdav_url.setText(url);
        edit_text_webdav_username.setText(username);
    }
}
