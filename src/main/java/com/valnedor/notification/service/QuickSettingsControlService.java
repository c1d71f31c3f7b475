/*
 * Shows and toggles the "service_enabled" preference as a Quick Settings tile. onStartListening
 * loads the default SharedPreferences before it refreshes the tile, and both onClick and
 * updateTileState read that field. A click flips the flag through ServiceToggle, then refreshes
 * the tile. The tile's active or inactive state is only updated while its label still equals the
 * tile_label resource string.
 */
package com.valnedor.notification.service;

import android.content.SharedPreferences;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.valnedor.notification.R;

import androidx.preference.PreferenceManager;
import unnamed.ServiceToggle;

public class QuickSettingsControlService extends TileService {
    /**
     * Stays null until onStartListening assigns it, so onClick and updateTileState depend on
     * listening having started first.
     */
    public SharedPreferences preferences;
    public QuickSettingsControlService() {
    }

    public void updateTileState() {
        boolean isServiceRunning = preferences.getBoolean("service_enabled", false);
        int state = isServiceRunning ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE;
        getQsTile().setState(state);
        getQsTile().updateTile();
    }

    public void refreshTileLabel() {
        String defaultLabel = getResources().getString(R.string.tile_label);
        // A tile whose label differs from the resource string is left in its current state.
        if (getQsTile().getLabel().toString().equals(defaultLabel)) {
            updateTileState();
        }
    }

    @Override
    public void onClick() {
        // Reads the current flag: true leads to disabling the service, false to enabling it.
        if (preferences.getBoolean("service_enabled", false)) {
            ServiceToggle.setServiceEnabled(getApplicationContext(), false);
        } else {
            ServiceToggle.setServiceEnabled(getApplicationContext(), true);
        }
        refreshTileLabel();
    }

    @Override
    public void onStartListening() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        super.onStartListening();
        refreshTileLabel();
    }
}
