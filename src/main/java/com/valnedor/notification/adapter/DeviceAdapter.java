/*
 * Binds Bluetooth devices to rows showing name, MAC address and a switch. The switch is on when
 * the device's address is in the selected_bt_devices string set in default SharedPreferences. The
 * set is re-read from preferences on every bind, so a selection saved elsewhere shows on the next
 * redraw. This adapter never writes the set itself.
 */
package com.valnedor.notification.adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceAdapter extends BaseAdapter {
    private final String TAG = "BaseAdapter";
    private List<BluetoothDevice> bluetoothDeviceList;
    private SharedPreferences sharedPreferences;
    private Context mContext;

    public DeviceAdapter(Context context, List<BluetoothDevice> bluetoothDeviceList) {
        this.bluetoothDeviceList = bluetoothDeviceList;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return bluetoothDeviceList.size();
    }

    @Override
    public BluetoothDevice getItem(int position) {
        return bluetoothDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a device if the list changes order.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only for a new row; its ViewHolder is kept as the view's tag for
        // later binds.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_selector_item, parent, false);
            viewHolder.device_name = convertView.findViewById(R.id.device_name);
            viewHolder.device_mac = convertView.findViewById(R.id.device_mac);
            viewHolder.switch_headsets = convertView.findViewById(R.id.switch_headset);
            convertView.setTag(viewHolder);
        }


        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // getName can return null for a device with no known name, which leaves the name view
        // empty.
        viewHolder.device_name.setText(getItem(position).getName());
        viewHolder.device_mac.setText(getItem(position).getAddress());
        // When the key is absent, an empty HashSet is the default, so no switch is on. The set
        // returned by SharedPreferences is only read here, never modified.
        Set<String> selectedDevicesHash = sharedPreferences.getStringSet("selected_bt_devices", new HashSet<>());
        // Devices are matched by MAC address, not by name.
        if (selectedDevicesHash.contains(getItem(position).getAddress())) {
            viewHolder.switch_headsets.setChecked(true);
        } else {
            // Needed because a recycled row keeps the switch state of whichever device it showed
            // before.
            viewHolder.switch_headsets.setChecked(false);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView device_name;
        TextView device_mac;
        SwitchCompat switch_headsets;
    }

}
