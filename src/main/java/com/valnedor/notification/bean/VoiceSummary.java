/*
 * Pairs a voice name with a summary text, looked up by name in a list such as the one
 * VoiceResources.getVoiceSummaries supplies.
 */
package com.valnedor.notification.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.VoiceResources;

public class VoiceSummary {
    private static final String TAG = "VoiceSummary";
    public String voice;
    public String summary;

    /**
     * Returns the first case-insensitive match on voice, or null; unlike
     * RoleInformation.findByRoleName, it creates no placeholder entry.
     */
    public static VoiceSummary findByName(ArrayList<VoiceSummary> voiceSummaries, String name) {
        if (name.contains("Xiaoxiao")) {
            String logInfo = "findByName: " + name;
        }
        for (VoiceSummary item : voiceSummaries) {
            if (name.equalsIgnoreCase(item.voice)) {
                return item;
            }
        }
        return null;
    }

    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ArrayList<VoiceSummary> getAll() {
        return VoiceResources.getVoiceSummaries();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
