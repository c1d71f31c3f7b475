/*
 * Syncs the rule list with a WebDAV server through the Sardine client, using a URL and credentials
 * read from default shared preferences when the object is built. init creates the app folder on
 * first use and uploads the rules. save writes the local JSON file and then PUTs it, while
 * getFiles GETs the remote file and stores its rules through RuleConfiguration.saveAll. save and
 * getFiles do their network work on the calling thread, so they must run off Android's main
 * thread. Each reports its outcome in a broadcast with a boolean success extra.
 */
package com.valnedor.notification.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.thegrizzlylabs.sardineandroid.Sardine;
import com.thegrizzlylabs.sardineandroid.impl.OkHttpSardine;
import com.valnedor.notification.bean.RuleConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class WebDavUtil {

    public static final String APP_FILE_PATH = "/通知播报配置/";
    private final static String TAG = "WebDavUtil";
    public String WEBDAV_APP_FULL_URL;
    public String WEBDAV_APP_RULE_CONF_URL;

    SharedPreferences sharedPreferences;
    Context context;
    Sardine sardine;
    String webDavUrl;

    public WebDavUtil(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sardine = new OkHttpSardine();
        // Credentials and URL are read once here, so a new instance is needed to pick up changed
        // preferences.
        sardine.setCredentials(sharedPreferences.getString("webdav_username", ""), sharedPreferences.getString("webdav_password", ""));
        webDavUrl = sharedPreferences.getString("webdav_url", "");
        WEBDAV_APP_FULL_URL = (webDavUrl + WebDavUtil.APP_FILE_PATH).replace("//", "/");
        WEBDAV_APP_RULE_CONF_URL = WEBDAV_APP_FULL_URL + "rule_configuration.json";
    }

    public static boolean isConfigurationOK(String webDavUrl, String username, String password) {
        Sardine sardine = new OkHttpSardine();
        sardine.setCredentials(username, password);
        try {
            // Any exception from the check, such as an unreachable host, is reported as false.
            return sardine.exists(webDavUrl);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isConfigurationOK() {
        // Checks only that the stored URL contains http, without contacting the server.
        if (!sharedPreferences.getString("webdav_url", "").contains("http")) {
            return false;
        } else {
            return true;
        }
    }

    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uploads only when the folder is missing; if the folder already exists, the
                    // remote rule file is left untouched.
                    if (!sardine.exists(WEBDAV_APP_FULL_URL)) { // 第一次使用
                        Log.i(TAG, "init: 创建文件夹");
                        sardine.createDirectory(WEBDAV_APP_FULL_URL);
                        save();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void save() throws IOException {
        // Written on this thread: DataFileUtil.saveRuleConfigurationToJson writes on a thread of its
        // own, and the PUT below read the file before or while it was rewritten.
        try (OutputStream out = context.openFileOutput(DataFileUtil.rule_configuration_data_name, Context.MODE_PRIVATE)) {
            out.write(new Gson().toJson(RuleConfiguration.getRuleConfigurations(sharedPreferences)).getBytes());
        }
        File file = context.getFileStreamPath(DataFileUtil.rule_configuration_data_name);
        // Up to six PUT attempts with no pause between them; after the sixth failure the loop ends
        // with success still false.
        int maxAttempts = 6;
        boolean success = false; //上传成功
        int attempts = 0;
        while (!success && attempts < maxAttempts) {
            try {
                sardine.put(WEBDAV_APP_RULE_CONF_URL, file, "application/json");
                success = true;
            } catch (Exception e) {
                attempts++;
            }
        }
        // Sent whether or not the upload worked; listeners read the success extra.
        Intent intent = new Intent("com.valnedor.notification.UPLOAD_SUCCESS");
        intent.putExtra("success", success);
        context.sendBroadcast(intent);
    }

    public void getFiles() {
        boolean success = true;
        try {
            InputStream stream = null;
            int maxAttempts = 6;
            boolean opened = false;
            int attempts = 0;
            // Up to six GET attempts back to back; if all of them fail, stream stays null and the
            // check below raises an IOException.
            while (!opened && attempts < maxAttempts) {
                try {
                    stream = sardine.get(WEBDAV_APP_RULE_CONF_URL);
                    opened = true;
                } catch (Exception e) {
                    attempts++;
                }
            }
            if (stream == null) {
                throw new IOException("WebDAV download failed");
            }
            StringBuilder stringBuffer = new StringBuilder();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                while ((line = reader.readLine()) != null) {
                    stringBuffer.append(line);
                }
            }
            String data = stringBuffer.toString();
            stream.close();
            // parse
            Type type = new TypeToken<ArrayList<RuleConfiguration>>() {}.getType();
            ArrayList<RuleConfiguration> ruleConfigurations = new Gson().fromJson(data, type);
            // Gson returns null for an empty body; this is turned into an IOException so the
            // broadcast reports failure.
            if (ruleConfigurations == null) {
                throw new IOException("WebDAV rule file empty");
            }
            // Passes false as the last argument, where DataFileUtil.getOnlineRule passes true.
            RuleConfiguration.saveAll(context, sharedPreferences, ruleConfigurations, false);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
            success = false;
        }
        // Sent both on success and after the caught failures, with success set to false after any
        // of them.
        Intent intent = new Intent("com.valnedor.notification.DOWNLOAD_SUCCESS");
        intent.putExtra("success", success);
        context.sendBroadcast(intent);
    }
}
