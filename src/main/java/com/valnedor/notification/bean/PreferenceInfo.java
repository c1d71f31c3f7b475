/*
 * Gathers the app's settings into one object so they can be read and written together. get() reads
 * the scalar keys with defaults ("eastasia", an empty secret, "STREAM_ALARM", volume 0, rate and
 * pitch 1.0) and loads the TTS config, automation list and Wi-Fi list from their own classes.
 * apply() writes the same keys back and passes the three nested values to their save methods.
 * get() fills every field, so an object it returns can be edited and passed to apply().
 */
package com.valnedor.notification.bean;

import android.content.SharedPreferences;

import com.valnedor.notification.AppContext;

import java.util.ArrayList;

public class PreferenceInfo {
    public String azureServiceLocation;
    public String azureServiceSecret;
    public String volStreamType;
    public int volume = 0;
    public float voiceSpeedRate;
    public float voicePitch;
    public AzureTTSConfig azureTTSConfig;
    public ArrayList<AutomationConf> automationConfs;
    public ArrayList<WifiInfo> touchedWifiList;

    public void apply() {
        AppContext.getPreferences().edit()
                .putString("azure_service_location", azureServiceLocation)
                .putString("azure_service_secret", azureServiceSecret)
                .putString("volume_stream", volStreamType)
                .putFloat("speech_rate", voiceSpeedRate)
                .putFloat("speech_pitch", voicePitch)
                .putInt("lock_volume_value", volume)
                .apply();
        // The scalar keys go out in one editor apply, and the nested saves run afterwards as
        // separate writes. Each nested field must be non-null, because WifiInfo.saveAll iterates
        // its list.
        azureTTSConfig.save();
        AutomationConf.saveAll(automationConfs);
        WifiInfo.saveAll(touchedWifiList);
    }

    public static PreferenceInfo get() {
        final PreferenceInfo preferenceInfo = new PreferenceInfo();
        final SharedPreferences preferences = AppContext.getPreferences();
        preferenceInfo.azureServiceLocation = preferences.getString("azure_service_location", "eastasia");
        preferenceInfo.azureServiceSecret = preferences.getString("azure_service_secret", "");
        preferenceInfo.volStreamType = preferences.getString("volume_stream", "STREAM_ALARM");
        preferenceInfo.volume = preferences.getInt("lock_volume_value", 0);
        preferenceInfo.voiceSpeedRate = preferences.getFloat("speech_rate", 1.0f);
        preferenceInfo.voicePitch = preferences.getFloat("speech_pitch", 1.0f);
        preferenceInfo.azureTTSConfig = AzureTTSConfig.get();
        preferenceInfo.automationConfs = AutomationConf.getAutomationConfs();
        preferenceInfo.touchedWifiList = WifiInfo.getWifiInfos();
        return preferenceInfo;
    }
}
