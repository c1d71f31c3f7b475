/*
 * Remembers which voice was assigned to each chat contact, keyed by package, group and contact
 * name, and stores the entries as JSON strings under "contact_info_list". search is the entry
 * point: it loads every entry with getAll, picks or creates one through the fallbacks in its
 * Javadoc, and ends with save(). save() reloads the list, updates a matching entry through clone
 * or appends a new one, and rewrites the whole set through saveAll. Each entry carries a full
 * serialized AzureTTSVoice, so a contact keeps its voice object even when the stored catalogue
 * changes.
 */
package com.valnedor.notification.bean;

import android.util.ArraySet;

import com.google.gson.Gson;
import com.valnedor.notification.AppContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class ChatContactInfo {
    private static final String TAG = "ChatContactInfo";
    public AzureTTSVoice azureTTSVoice;
    public String packageName;
    public String groupName;
    public String contactName;
    /**
     * Milliseconds since the epoch of the last search that returned this entry; search uses it to
     * find group entries idle for more than a day.
     */
    public long preActiveTime;

    public ChatContactInfo(final AzureTTSVoice azureTTSVoice, final String packageName, final String groupName, final String contactName, final long preActiveTime) {
        this.azureTTSVoice = azureTTSVoice;
        this.packageName = packageName;
        this.groupName = groupName;
        this.contactName = contactName;
        this.preActiveTime = preActiveTime;
    }

    /**
     * The order follows the stored set, not insertion; entries with identical JSON were already
     * merged when they were saved.
     */
    public static ArrayList<ChatContactInfo> getAll() {
        final Gson gson = new Gson();
        final Set<String> stringSet = AppContext.getPreferences().getStringSet("contact_info_list", new ArraySet<>());
        final ArrayList<ChatContactInfo> chatContactInfos = new ArrayList<>();
        for (String jsonStr : stringSet) {
            chatContactInfos.add(gson.fromJson(jsonStr, ChatContactInfo.class));
        }
        return chatContactInfos;
    }

    /**
     * Rewrites the whole stored set, so callers must pass the complete, non-null list.
     */
    public static void saveAll(ArrayList<ChatContactInfo> chatContactInfos) {
        final Set<String> stringSet = new ArraySet<>();
        for (ChatContactInfo chatContactInfo : chatContactInfos) {
            stringSet.add(chatContactInfo.toJson());
        }
        AppContext.getPreferences().edit().putStringSet("contact_info_list", stringSet).apply();
    }


    /**
     * Fallback order: an exact match (package compared ignoring case); then any entry with the
     * same contact name, last one wins; then a new entry with a random locale voice not yet used
     * in this package and group; then an idle group entry taken over; then any random locale
     * voice. The result is always saved, marked active now.
     */
    public static ChatContactInfo search(String packageName, String groupName, String contactName) {
        final ArrayList<ChatContactInfo> chatContactInfos = getAll();
        final Set<String> usedVoices = new ArraySet<>();
        final Set<String> unusedVoicesOnPackage = new ArraySet<>();
        ChatContactInfo info = null;

        final ArrayList<ChatContactInfo> infoList = new ArrayList<>();
        // One pass finds the exact entry (the last match wins, since there is no break). It also
        // collects this group's entries and their voices' JSON, comparing the package
        // case-sensitively, so that a new contact avoids repeating a voice within the group.
        for (ChatContactInfo chatContactInfo : chatContactInfos) {
            if (packageName.equalsIgnoreCase(chatContactInfo.packageName)
                    && groupName.equals(chatContactInfo.groupName)
                    && contactName.equals(chatContactInfo.contactName)) {
                info = chatContactInfo;
            }

            if (packageName.equals(chatContactInfo.packageName) && groupName.equals(chatContactInfo.groupName)) {
                infoList.add(chatContactInfo);
                usedVoices.add(chatContactInfo.azureTTSVoice.toJson());
            }
        }
        if (info == null) {
            for (ChatContactInfo chatContactInfo : chatContactInfos) {
                if (contactName.equals(chatContactInfo.contactName)) {
                    info = chatContactInfo;
                }
            }
        }
        final long nowTime = new Date().getTime();
        if (info == null) {
            final ArrayList<AzureTTSVoice> allVoices = AzureTTSVoice.getAllByLocale(AzureTTSConfig.get().getLocale());
            for (AzureTTSVoice allVoice : allVoices) {
                unusedVoicesOnPackage.add(allVoice.toJson());
            }
            // The difference is taken on JSON strings, so a voice counts as used only if its
            // serialized form matches the catalogue's exactly. With 5 locale voices and 2 already
            // used in the group, 3 remain to choose from.
            unusedVoicesOnPackage.removeAll(usedVoices);
            if (unusedVoicesOnPackage.size() > 0) {
                ArrayList<String> jsonArrayList = new ArrayList<>();
                jsonArrayList.addAll(unusedVoicesOnPackage);
                final int randomIndex = (int) (Math.random() * jsonArrayList.size());
                info = new ChatContactInfo(AzureTTSVoice.fromJsonStr(jsonArrayList.get(randomIndex)), packageName, groupName, contactName, nowTime);
            }
        }

        if (info == null) {
            // Reuse a contact in this group that has been inactive for more than a day
            for (ChatContactInfo chatContactInfo : infoList) {
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the int product fits without
                // overflow and is widened for the long comparison.
                if ((nowTime - chatContactInfo.preActiveTime) > 1000 * 60 * 60 * 24) {
                    info = chatContactInfo;
                    info.contactName = contactName;
                    info.preActiveTime = nowTime;
                    break;
                }
            }
        }

        if (info == null) {
            info = new ChatContactInfo(AzureTTSVoice.getRandom(), packageName, groupName, contactName, nowTime);
        }
        // This runs on every path, including exact and name matches, so each hit resets the idle
        // timer.
        info.preActiveTime = nowTime;
        info.save();
        unusedVoicesOnPackage.clear();
        usedVoices.clear();
        chatContactInfos.clear();
        infoList.clear();
        return info;
    }

    /**
     * Copies field references, voice included, without copying objects; save() uses it to
     * overwrite a stored entry in place inside the freshly loaded list.
     */
    public void clone(ChatContactInfo chatContactInfo) {
        this.packageName = chatContactInfo.packageName;
        this.groupName = chatContactInfo.groupName;
        this.contactName = chatContactInfo.contactName;
        this.preActiveTime = chatContactInfo.preActiveTime;
        this.azureTTSVoice = chatContactInfo.azureTTSVoice;
    }

    /**
     * An entry's identity is package, contact and group, all compared case-sensitively. At most
     * one stored entry is updated because the loop stops at the first match.
     */
    public void save() {
        final ArrayList<ChatContactInfo> chatContactInfos = getAll();
        boolean hasUpdated = false;
        for (ChatContactInfo chatContactInfo : chatContactInfos) {
            if (chatContactInfo.packageName.equals(this.packageName)
                    && chatContactInfo.contactName.equals(this.contactName)
                    && chatContactInfo.groupName.equals(this.groupName)) {
                chatContactInfo.clone(this);
                hasUpdated = true;
                break;
            }
        }
        if (!hasUpdated) {
            chatContactInfos.add(this);
        }

        ChatContactInfo.saveAll(chatContactInfos);
    }

    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }
}
