/*
 * Persists rule configurations as JSON in the app's private storage and fetches a rule list over
 * HTTP. Both save overloads replace the whole rule_configuration.json file on a new thread and
 * return at once. The caller therefore cannot tell when a write finished, and two quick calls may
 * complete in either order. getOnlineRule downloads text from a URL kept in default shared
 * preferences, turns it into RuleConfiguration objects, stores them through
 * RuleConfiguration.saveAll and announces completion with a broadcast.
 */
package com.valnedor.notification.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnedor.notification.bean.RuleConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DataFileUtil {

    /**
     * Name of the file in private app storage; WebDavUtil writes and uploads under this same name,
     * so a change here affects both.
     */
    public static final String rule_configuration_data_name = "rule_configuration.json";

    public static final String notification_data_name = "notifications.json";

    private static final String TAG = "DataFileUtil";

    public static void saveRuleConfigurationToJson(final Context context, final ArrayList<RuleConfiguration> ruleConfigurations) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream outStream = null;
                try {
                    outStream = context.openFileOutput(rule_configuration_data_name, Context.MODE_PRIVATE);
                    Gson gson = new GsonBuilder().create();
                    // Gson serialises the whole list as one JSON array; getBytes uses the platform
                    // default charset, which on Android is UTF-8.
                    outStream.write(gson.toJson(ruleConfigurations).getBytes());
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The string is written exactly as given, with no check that it is valid JSON; MODE_PRIVATE
     * truncates any earlier file first.
     */
    public static void saveRuleConfigurationToJson(final Context context, final String ruleConfigurationsJsonStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OutputStream outStream = null;
                try {
                    outStream = context.openFileOutput(rule_configuration_data_name, Context.MODE_PRIVATE);
                    outStream.write(ruleConfigurationsJsonStr.getBytes());
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void getOnlineRule(final Context context) {
        // Preferences are obtained on the calling thread, but the URL value itself is read only
        // when the background thread runs.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // "online_rule_url" can point the download at another host, e.g. one on this machine.
                    URL mURL = new URL(sharedPreferences.getString("online_rule_url", "https://files.example/public_files/raw/master/%E8%AF%BB%E5%87%BA%E9%80%9A%E7%9F%A5/rule_configuration.json"));
                    HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
                    // Limits only the time to open the connection; no read timeout is set here.
                    conn.setConnectTimeout(5000);
                    conn.setUseCaches(false);
                    conn.connect();
                    // For an error status HttpURLConnection throws from getInputStream, so such
                    // responses end in the outer catch rather than at the status check below.
                    InputStream is = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    String resultData = "";
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        StringBuffer sb = new StringBuffer();
                        String readData = "";
                        while ((readData = br.readLine()) != null) {
                            // Lines are joined with no separator, which keeps JSON meaning because
                            // line breaks in JSON are only whitespace between tokens.
                            sb.append(readData);
                        }
                        resultData = sb.toString();
                        try {
                            ArrayList<RuleConfiguration> ruleConfigurations = RuleConfiguration.parseStringToList(resultData);
                            // Passes true as the last argument, where WebDavUtil.getFiles passes
                            // false for the same call.
                            RuleConfiguration.saveAll(context, sharedPreferences, ruleConfigurations, true);
                            // Sent only after parsing and saving both succeed; any failure is only
                            // printed, so listeners receive nothing.
                            Intent intent = new Intent("com.valnedor.notification.service.action.ONLINE_RULE_DOWNLOAD_COMPLETE");
                            context.sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    is.close();
                    isr.close();
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
