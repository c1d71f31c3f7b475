/*
 * Stores named automation profiles as Gson JSON strings in one preference string set. Each profile
 * is a snapshot of the selected app list, the service switch, the headset-only flag and Wi-Fi
 * matching rules. A new instance takes a fresh id from a stored counter and starts from the
 * current global settings. save() and delete() rewrite the whole set keyed by id, and apply()
 * pushes a profile's values back into the global settings.
 */
package com.valnedor.notification.bean;

import android.util.ArraySet;

import com.google.gson.Gson;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AutomationConf {
    private static final String TAG = "AutomationConf";
    public String automation_name;
    public Integer id;
    public boolean is_enabled = true;
    public boolean is_activated = false;
    public boolean headset_mode_enabled;
    public boolean service_enabled;
    public ArrayList<String> selected_app_list;

    public ArrayList<String> selected_wifi_list;
    public ArrayList<String> selected_wifi_list_exclude;
    public String wifi_match_type;

    /**
     * Gson also uses this no-argument constructor when deserializing. Every read in
     * getAutomationConfs therefore runs these preference reads and advances the id counter before
     * the JSON fields overwrite the values.
     */
    public AutomationConf() {
        id = AppContext.getPreferences().getInt(AppConfig.PREFERENCE_AUTOMATION_ID, 0);
        AppContext.getPreferences().edit().putInt(AppConfig.PREFERENCE_AUTOMATION_ID, id + 1).apply();

        headset_mode_enabled = AppContext.getPreferences().getBoolean(AppConfig.PREFERENCE_HEADSET_ONLY, false);
        service_enabled = AppContext.getPreferences().getBoolean(AppConfig.PREFERENCE_SERVICE_ENABLED, false);
        selected_app_list = new ArrayList<>();
        selected_app_list.addAll(AppContext.getPreferences().getStringSet(AppConfig.PREFERENCE_NOTIFICATION_APPS, new ArraySet<>()));
        selected_wifi_list = new ArrayList<>();
        selected_wifi_list_exclude = new ArrayList<>();


        automation_name = AppContext.getContext().getResources().getString(R.string.no_name);
        // Defaults to the first entry of the match-type string array, taken from the current
        // resources.
        wifi_match_type = AppContext.getContext().getResources().getStringArray(R.array.connected_wlan_match_type)[0];

    }

    /**
     * Scans the full list and keeps the last match, returning null when no stored conf has the id.
     * Each conf's Integer id is unboxed before the comparison.
     */
    public static AutomationConf getAutomationConfById(int id){
        AutomationConf result=null;
        for (AutomationConf automationConf:getAutomationConfs()
             ) {
            if (automationConf.id==id){
                result= automationConf;
            }
        }
        return result;
    }

    public static ArrayList<AutomationConf> getAutomationConfs() {
        Gson gson = new Gson();
        ArrayList<AutomationConf> automationConfs = new ArrayList<>();

        Set<String> json_list = AppContext.getPreferences().getStringSet(AppConfig.PREFERENCE_AUTOMATION_CONF_LIST, new ArraySet<>());
        for (String json : json_list) {
            automationConfs.add(gson.fromJson(json, AutomationConf.class));
        }
        // Sorts descending by id, so the most recently created conf comes first: ids 3, 7, 5 read
        // back as 7, 5, 3.
        automationConfs.sort((o1, o2) -> o2.id - o1.id);

        return automationConfs;


    }

    /**
     * Replaces the whole stored set, so any conf left out of the list is removed. Identical JSON
     * strings collapse into one entry.
     */
    public static void saveAll(ArrayList<AutomationConf> automationConfs) {
        Set<String> config_set = new ArraySet<>();
        for (AutomationConf automationConf : automationConfs) {
            config_set.add(automationConf.toJson());
        }
        AppContext.getPreferences().edit().putStringSet(AppConfig.PREFERENCE_AUTOMATION_CONF_LIST, config_set).apply();
    }

    /**
     * Writes only the app list, the service switch and the headset flag. The Wi-Fi fields and the
     * stored JSON list are untouched.
     */
    public void apply() {

        AppContext.getPreferences().edit()
                .putStringSet(AppConfig.PREFERENCE_NOTIFICATION_APPS, new HashSet<>(selected_app_list))
                .putBoolean(AppConfig.PREFERENCE_SERVICE_ENABLED,service_enabled)
                .putBoolean(AppConfig.PREFERENCE_HEADSET_ONLY,headset_mode_enabled)
                .apply();
    }

    public void delete() {
        ArrayList<AutomationConf> automationConfs = AutomationConf.getAutomationConfs();
        Set<String> config_set = new ArraySet<>();
        {
            for (AutomationConf automationConfX : automationConfs) {
                // Integer.equals compares values, whereas a reference comparison of two boxed ids
                // can fail outside the small-integer cache.
                if (!automationConfX.id.equals(this.id)) {
                    config_set.add(automationConfX.toJson());
                }
            }
            AppContext.getPreferences().edit().putStringSet(AppConfig.PREFERENCE_AUTOMATION_CONF_LIST, config_set).apply();
        }
    }


    /**
     * Works as an upsert: it drops any stored conf with this id and then adds this one, so saving
     * twice leaves a single entry.
     */
    public void save() {
        ArrayList<AutomationConf> automationConfs = AutomationConf.getAutomationConfs();
        Set<String> config_set = new ArraySet<>();
        {
            for (AutomationConf automationConfX : automationConfs) {
                if (!automationConfX.id.equals(this.id)) {
                    config_set.add(automationConfX.toJson());
                }
            }
            config_set.add(toJson());
            AppContext.getPreferences().edit().putStringSet(AppConfig.PREFERENCE_AUTOMATION_CONF_LIST, config_set).apply();
        }
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
