/*
 * Records Wi-Fi networks with their signal level and last-touched time, stored as a set of JSON
 * strings under "touched_wifi_list". saveAll rewrites the set, and getWifiInfos reads it back
 * sorted by signal strength.
 */
package com.valnedor.notification.bean;

import android.util.ArraySet;

import com.google.gson.Gson;
import com.valnedor.notification.AppContext;

import java.util.ArrayList;
import java.util.Set;

public class WifiInfo {
    public String ssid;
    public int signalLevel;
    /**
     * Stays 0 when the object is built with the two-argument constructor.
     */
    public long lastTouchTimestamp = 0;

    public WifiInfo(String ssid, int signalLevel) {
        this.ssid = ssid;
        this.signalLevel = signalLevel;
    }

    public WifiInfo(String ssid, int signalLevel, long lastTouchTimestamp) {
        this.ssid = ssid;
        this.signalLevel = signalLevel;
        this.lastTouchTimestamp = lastTouchTimestamp;
    }

    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Replaces the stored set, so the complete list must be passed; entries with identical JSON
     * merge into one.
     */
    public static void saveAll(ArrayList<WifiInfo> wifiInfos) {
        final Set<String> set = new ArraySet<>();
        for (WifiInfo wifiInfo : wifiInfos) {
            set.add(wifiInfo.toJson());
        }
        AppContext.getPreferences().edit().putStringSet("touched_wifi_list", set).apply();
    }


    public static ArrayList<WifiInfo> getWifiInfos() {
        final Gson gson = new Gson();
        final Set<String> set = AppContext.getPreferences().getStringSet("touched_wifi_list", new ArraySet<>());
        final ArrayList<WifiInfo> wifiInfos = new ArrayList<>();
        for (String s : set) {
            wifiInfos.add(gson.fromJson(s, WifiInfo.class));
        }
        // Subtracting w1's level from w2's sorts the strongest signal first, e.g. levels 1 and 3
        // come back as 3, 1.
        wifiInfos.sort((w1, w2) -> w2.signalLevel - w1.signalLevel);
        return wifiInfos;
    }

    /**
     * Parses one entry in the same format that toJson writes.
     */
    public static WifiInfo parseJson(String json) {
        final Gson gson = new Gson();
        return gson.fromJson(json, WifiInfo.class);
    }
}
