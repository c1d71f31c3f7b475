/*
 * Lets the user choose which bonded Bluetooth devices, plus a wired earphone, count as selected.
 * The choice is stored in the "selected_bt_devices" string set of the default preferences.
 * onCreate first loads the bonded devices, feeds them to the list adapter, and sets the earphone
 * switch from the saved set. Tapping a row toggles that device's MAC address in the set, and
 * tapping the switch adds or removes a fixed earphone entry. Both handlers rebuild the set from
 * the stored copy and write it back, so the two controls edit one shared value.
 */
package com.valnedor.notification.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.ArraySet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;
import com.valnedor.notification.adapter.DeviceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceSelectorActivity extends AppCompatActivity {

    public static final String TAG = "BlueActivity";
    private BluetoothAdapter adapter;
    private List<BluetoothDevice> blueList;
    private ArrayAdapter arrayAdapter;
    private SharedPreferences sharedPreferences;
    private HashMap blueHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_selector_layout);
        // Must run before the adapter is built, because it fills blueList. When the device has no
        // Bluetooth adapter, blueList stays null.
        initBlueTooth();
        SwitchCompat switch_earphone = findViewById(R.id.switch_earphone);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DeviceSelectorActivity.this);
        DeviceAdapter deviceAdapter = new DeviceAdapter(this, blueList);
        ListView device_selector = findViewById(R.id.device_selector);
        device_selector.setAdapter(deviceAdapter);
        Set<String> bt_devices = sharedPreferences.getStringSet("selected_bt_devices", new HashSet<>());
        // The earphone is stored as a fixed text entry in the same set as the MAC addresses, so
        // its presence decides the switch state.
        switch_earphone.setChecked(bt_devices.contains("有线耳机"));
        Log.i(TAG, "onCreate: " + bt_devices.toString());
        device_selector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The MAC is read from the row's device_mac text view, so the toggle follows the
                // address the row displays.
                String mac = ((TextView) view.findViewById((R.id.device_mac))).getText().toString();
                Set<String> bt_devices = sharedPreferences.getStringSet("selected_bt_devices", new HashSet<>());
                // The set returned by getStringSet must not be modified in place, so it is copied
                // and the copy is written back. Example: with {A, B} stored, tapping B saves {A};
                // tapping C then saves {A, C}.
                Set<String> devices = new ArraySet<>();
                bt_devices.forEach(device -> {
                    devices.add(device);
                });
                if (devices.contains(mac)) {
                    devices.remove(mac);
                } else {
                    devices.add(mac);
                }
                sharedPreferences.edit().putStringSet("selected_bt_devices", devices).apply();
                // Redraws the rows so their shown state matches the saved set.
                deviceAdapter.notifyDataSetChanged();
            }
        });
        switch_earphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch has already toggled when onClick runs, so isChecked is the new state.
                boolean isChecked = switch_earphone.isChecked();
                Set<String> bt_devices = sharedPreferences.getStringSet("selected_bt_devices", new HashSet<>());
                Set<String> devices = new ArraySet<>();
                bt_devices.forEach(device -> {
                    devices.add(device);
                });
                if (isChecked) {
                    devices.add("有线耳机");
                } else {
                    devices.remove("有线耳机");
                }
                sharedPreferences.edit().putStringSet("selected_bt_devices", devices).apply();
            }
        });
    }


    private void initBlueTooth() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // enable only asks the system to turn Bluetooth on. The one-second sleep, which runs
            // on the UI thread, gives it time before the bonded devices are read.
            if (!adapter.isEnabled()) {
                adapter.enable();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            blueList = new ArrayList<>();
            // Only devices already paired with the phone are listed; no discovery is done.
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            blueList.addAll(devices);
            blueList.forEach(device -> {
                Log.i(TAG, "initBlueTooth: " + device.getAddress() + "&" + device.getName() + "& " + device.getAlias() + "&" + device.toString());
            });

        }
    }
}
