/*
 * Pairs a voice name with its list of styles and finds an entry by name in a given list, such as
 * the one VoiceResources.getVoiceInformations supplies; toString renders the object as JSON.
 */
package com.valnedor.notification.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.VoiceResources;
import unnamed.VoiceStyles;

public class VoiceInformation {
    private static final String TAG = "VoiceInformation";
    public String voice;
    public ArrayList<VoiceStyles.Style> styles;

    /**
     * Returns the first entry whose voice equals the name ignoring case, or null when none does,
     * so callers must check the result before use.
     */
    public static VoiceInformation findByName(ArrayList<VoiceInformation> voiceInformations, String name) {
        if (name.contains("Xiaoxiao")) {
            String logInfo = "findByName: voiceName " + name;
        }
        for (VoiceInformation item : voiceInformations) {
            if (item.voice.contains("Xiaoxiao")) {
                String logInfo = "findByName items : " + item;
            }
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

    public static ArrayList<VoiceInformation> getAll() {
        return VoiceResources.getVoiceInformations();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
