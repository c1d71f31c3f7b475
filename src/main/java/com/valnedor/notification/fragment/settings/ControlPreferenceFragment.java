/*
 * Preference screen holding the broadcast_call switch and the battery_level and broadcast_hour
 * multi-selects. Two summary providers turn the saved multi-select values into readable text.
 * Turning on the switch requests three permissions with request code 101. onResume and
 * onRequestPermissionsResult keep the switch in line with whether all three are granted. The prefs
 * field is set in onCreatePreferences, and the battery summary provider reads from it.
 */
package com.valnedor.notification.fragment.settings;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.ArraySet;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.valnedor.notification.R;

import java.util.ArrayList;
import java.util.Set;

import unnamed.BasePreferenceFragment;
import unnamed.PermissionUtils;
import androidx.preference.PreferenceManager;

public class ControlPreferenceFragment extends BasePreferenceFragment {
    public SharedPreferences prefs;//公共配置
    public SwitchPreferenceCompat broadcastCallSwitch;
    public MultiSelectListPreference batteryLevelPref;
    public MultiSelectListPreference broadcastHourPref;

    //    定义多选Preference的summary获取规则
    public Preference.SummaryProvider batteryLevelSummaryProvider =
            new Preference.SummaryProvider() {
                @Override
                public CharSequence provideSummary(Preference preference) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    // Reads the saved set from prefs rather than from the preference itself, and
                    // gives each item a percent sign.
                    for (String item : prefs.getStringSet("battery_level", new ArraySet<>())) {
                        arrayList.add(item + "%");
                    }
                    // Sorts by the number before the percent sign, so every saved item must be an
                    // integer string; for example {20, 5, 100} becomes 5%, 20%, 100% joined by
                    // tabs.
                    arrayList.sort((o1, o2) -> Integer.valueOf(o1.split("%")[0]) - Integer.valueOf(o2.split("%")[0]));
                    return String.join("\t", arrayList);
                }
            };

    public Preference.SummaryProvider broadcastHourSummaryProvider =
            new Preference.SummaryProvider() {
                @Override
                public CharSequence provideSummary(Preference preference) {
                    // Saved values are indexes into the entries array, stored as strings; a value
                    // that is not a number is logged and skipped.
                    Set<String> selectValues = broadcastHourPref.getValues();
                    CharSequence[] entries = broadcastHourPref.getEntries();//获取选项文本
                    ArrayList<Integer> selectEntryLst = new ArrayList<>();
                    for (String value : selectValues) {
                        try {
                            selectEntryLst.add(Integer.valueOf(value));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //对lst排序
                    selectEntryLst.sort((integer, t1) -> integer - t1);
                    //拼接字符串
                    String summary = "";
                    Integer prepreIndex = null;
                    Integer preIndex = null;
                    // Runs of consecutive indexes collapse into start~end. prepreIndex holds the
                    // start of the current run and preIndex the previous index. For example
                    // 1,2,3,5,7,8 gives E1~E3,E5,E7~E8, where En is entries[n].
                    for (Integer entryIndex : selectEntryLst) {
                        if (prepreIndex == null) {
                            summary += "," + entries[entryIndex];
                            prepreIndex = entryIndex;
                        }

                        // A gap closes the current run; its end is written only if the run has
                        // more than one member, and then a new run starts.
                        if (preIndex != null && entryIndex - preIndex > 1) {
                            if (preIndex != prepreIndex) {
                                summary += "~" + entries[preIndex];
                            }
                            summary += "," + entries[entryIndex];
                            prepreIndex = entryIndex;
                        }
                        preIndex = entryIndex;
                    }
                    // Closes the last run the same way; with nothing selected both indexes are
                    // null and the summary stays empty.
                    if (preIndex != null && !preIndex.equals(prepreIndex)) {
                        summary += "~" + entries[preIndex];
                    }
                    if (!summary.isEmpty()) {
                        // Drops the comma in front of the first item.
                        summary = summary.substring(1);
                    }
                    return summary;
                }
            };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        //对应的xml文件
        setPreferencesFromResource(R.xml.preference_control, rootKey);
        //获取公共配置
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        broadcastCallSwitch = findPreference("broadcast_call");
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        //绑定电量预览
        batteryLevelPref = findPreference("battery_level");
        batteryLevelPref.setSummaryProvider(batteryLevelSummaryProvider);
        //播报时段
        broadcastHourPref = findPreference("broadcast_hour");
        broadcastHourPref.setSummaryProvider(broadcastHourSummaryProvider);
        broadcastCallSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the switch show on before the permission answer arrives;
                // onResume and onRequestPermissionsResult later set it to the real permission
                // state.
                if (newValue.equals(true)) {
                    requestCallPermissions();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch follows the permissions rather than the saved value, so revoking one in
        // system settings shows it off on return.
        broadcastCallSwitch.setChecked(hasCallPermissions());
        //无权限提示
        if (!hasCallPermissions()) {
            broadcastCallSwitch.setSummary(getResources().getString(R.string.broadcast_call_no_permission));
        } else {
            broadcastCallSwitch.setSummary("");
        }
    }

    public void requestCallPermissions() {
        // onRequestPermissionsResult matches on this code 101.
        requestPermissions(new String[]{
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
        }, 101);
    }

    /**
     * True only when all three permissions are granted; the first missing one returns false.
     */
    public boolean hasCallPermissions() {
        if (!PermissionUtils.isGranted(Manifest.permission.READ_CALL_LOG)) {
            return false;
        }
        if (!PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE)) {
            return false;
        }
        if (!PermissionUtils.isGranted(Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            //检查是否被禁止询问请求权限
            boolean isForbidden = false;
            int i = 0;
            // grantResults is read in step with permissions through i. A denial with no rationale
            // to show means the system will not ask again, so the app details screen opens
            // instead, at most once per result.
            for (String permission : permissions) {
                if (!requireActivity().shouldShowRequestPermissionRationale(permission)) {
                    if (!isForbidden && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", requireContext().getPackageName(), null));
                        startActivity(intent);
                        isForbidden = true;
                    }
                }
                i++;
            }
            // When the settings screen was opened, the saved value and the switch are left for
            // onResume to set on return.
            if (!isForbidden) {
                // Stores the real permission state under the switch's key so the saved value
                // matches what was granted.
                prefs.edit().putBoolean("broadcast_call", hasCallPermissions()).apply();
                broadcastCallSwitch.setChecked(hasCallPermissions());
            }
        }
    }
}
