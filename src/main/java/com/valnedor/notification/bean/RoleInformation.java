/*
 * Holds a role's name and summary, offers a case-insensitive lookup and renders the object as
 * JSON; the list itself comes from VoiceResources.getRoleInformations.
 */
package com.valnedor.notification.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.VoiceResources;

public class RoleInformation {
    public String roleName;
    public String summary;

    public RoleInformation(String roleName) {
        this.roleName = roleName;
        this.summary = "";
    }

    /**
     * Compares names ignoring case. With no match it returns a new entry with an empty summary
     * instead of null, and that entry is not added to the list.
     */
    public static RoleInformation findByRoleName(ArrayList<RoleInformation> roleInformations, String roleName) {
        for (RoleInformation item : roleInformations) {
            if (roleName.equalsIgnoreCase(item.roleName)) {
                return item;
            }
        }
        return new RoleInformation(roleName);
    }

    public String toJson() {
        final Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ArrayList<RoleInformation> getAll() {
        return VoiceResources.getRoleInformations();
    }

    @Override
    public String toString() {
        return toJson();
    }
}
