package com.valnedor.notification.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.valnedor.notification.AppContext;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.AutomationConf;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;

/**
 * Edits one AutomationConf. It loads an existing one when started with "automation_id" and creates
 * a new one otherwise. Switches and pickers write into automationConf straight away; the name is
 * copied only on save or back.
 */
public class EditAutomationActivity extends BaseActivity {
    public ArrayAdapter<CharSequence> matchTypeAdapter;
    public Spinner matchTypeSpinner;
    public MaterialButton wifiSelectButton;
    public ChipGroup wifiGroup, appGroup, excludeWifiGroup;
    public TextInputEditText nameInput;
    public MaterialButton appSelectButton;
    public SwitchMaterial serviceSwitch;
    public SwitchMaterial headsetModeSwitch;
    public MaterialButton saveButton;
    public MaterialButton deleteButton;
    public Context context;
    /**
     * JSON snapshot taken at load time. It stays null for a new automation, so back always asks
     * for confirmation in that case.
     */
    public String originalJson = null;

    public PackageManager packageManager;

    public AutomationConf automationConf;

    /**
     * A package that is not installed gets no chip but stays in the list.
     */
    public final void addAppChip(String packageName, ArrayList<String> packages, ChipGroup group) {
        Chip app_chip = new Chip(this);
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (applicationInfo != null) {
            app_chip.setText(applicationInfo.loadLabel(packageManager).toString());
            app_chip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped chip itself: a package that is not installed has no chip, so
                    // the package's list position need not be the chip's index.
                    group.removeView(v);
                    automationConf.selected_app_list.remove(packageName);
                }
            });
            app_chip.setCloseIconVisible(true);
            app_chip.setChipIcon(applicationInfo.loadIcon(packageManager));
            group.addView(app_chip);
        }


    }

    /**
     * Every SSID gets a chip, in list order, so the chip index is the SSID's list position. The
     * view is removed before the SSID so that the SSID's list position is still valid.
     */
    public final void addWifiChip(String ssid, ArrayList<String> wifis, ChipGroup group) {
        Chip chip = new Chip(this);
        chip.setText(ssid);
        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.removeViewAt(wifis.indexOf(ssid));
                wifis.remove(ssid);
            }
        });
        group.addView(chip);
    }

    public final void populateViews() {
        populateWifi();
        populateApps();
        serviceSwitch.setChecked(automationConf.service_enabled);
        // The switch shows the inverse of headset_mode_enabled, and its listener inverts the value
        // back when storing it.
        headsetModeSwitch.setChecked(!automationConf.headset_mode_enabled);
        nameInput.setText(automationConf.automation_name);
        matchTypeSpinner.setSelection(matchTypeAdapter.getPosition(automationConf.wifi_match_type));
        applyMatchType(new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.wifi_match_type))).indexOf(automationConf.wifi_match_type));
    }

    public final void populateApps() {
        appGroup.removeAllViews();
        for (String app : automationConf.selected_app_list) {
            addAppChip(app, automationConf.selected_app_list, appGroup);
        }
    }

    public final void populateWifi() {
        wifiGroup.removeAllViews();
        for (String wifi : automationConf.selected_wifi_list) {
            addWifiChip(wifi, automationConf.selected_wifi_list, wifiGroup);
        }
        excludeWifiGroup.removeAllViews();
        for (String wifi : automationConf.selected_wifi_list_exclude) {
            addWifiChip(wifi, automationConf.selected_wifi_list_exclude, excludeWifiGroup);
        }
    }

    /**
     * Position 0 shows the include list and position 1 the exclude list, each with the Wi-Fi
     * button. Any other position hides all three. The entry text from R.array.wifi_match_type is
     * stored as wifi_match_type, and later branches compare against that text.
     */
    public final void applyMatchType(int pos) {
        wifiGroup.setVisibility(View.GONE);
        excludeWifiGroup.setVisibility(View.GONE);
        wifiSelectButton.setVisibility(View.GONE);
        String[] stringArray = getResources().getStringArray(R.array.wifi_match_type);
        switch (pos) {
            case 0:
                wifiGroup.setVisibility(View.VISIBLE);
                wifiSelectButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                excludeWifiGroup.setVisibility(View.VISIBLE);
                wifiSelectButton.setVisibility(View.VISIBLE);
                break;
        }
        automationConf.wifi_match_type = stringArray[pos];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves the config unchanged.
        if (data == null) return;
        switch (requestCode) {
            // Request 0 is the Wi-Fi picker. The returned list replaces whichever list the current
            // match type uses, and for any other type it is dropped.
            case 0:
                String[] stringArray = getResources().getStringArray(R.array.wifi_match_type);
                if (stringArray[0].equals(automationConf.wifi_match_type)) {
                    automationConf.selected_wifi_list.clear();
                    automationConf.selected_wifi_list.addAll(data.getStringArrayListExtra("selected_wifi"));
                } else if (stringArray[1].equals(automationConf.wifi_match_type)) {
                    automationConf.selected_wifi_list_exclude.clear();
                    automationConf.selected_wifi_list_exclude.addAll(data.getStringArrayListExtra("selected_wifi"));
                }
                populateWifi();
                break;
            // Request 1 is the app picker. The returned packages replace the whole app selection.
            case 1:
                automationConf.selected_app_list.clear();
                automationConf.selected_app_list.addAll(data.getStringArrayListExtra("selected_packages"));
                populateApps();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packageManager = getPackageManager();
        Intent intent = getIntent();

        setTitle(getResources().getString(R.string.automation_edit));

        if (intent.hasExtra("automation_id")) {
            automationConf = AutomationConf.getAutomationConfById(getIntent().getIntExtra("automation_id", -1));
            originalJson = automationConf.toJson();
        } else {
            automationConf = new AutomationConf();
        }
        context = getApplicationContext();

        setContentView(R.layout.activity_edit_automation);
        wifiSelectButton = findViewById(R.id.wifiSelectButton);
        appSelectButton = findViewById(R.id.appSelectButton);
        nameInput = findViewById(R.id.editTextAutomationName);
        wifiGroup = findViewById(R.id.wifiGroup);
        excludeWifiGroup = findViewById(R.id.excludeWifiGroup);
        appGroup = findViewById(R.id.appGroup);
        saveButton = findViewById(R.id.button_save);
        deleteButton = findViewById(R.id.button_delete);
        serviceSwitch = findViewById(R.id.matchServiceSwitch);
        headsetModeSwitch = findViewById(R.id.switch_headset_mode);
        matchTypeSpinner = findViewById(R.id.spinner_match_type);
        matchTypeAdapter = ArrayAdapter.createFromResource(this, R.array.wifi_match_type, R.layout.spinner_item);
        matchTypeSpinner.setAdapter(matchTypeAdapter);
        matchTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectMatchType(EditAutomationActivity.this, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        wifiSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the list for the current match type so the picker opens with it
                // preselected. For any other match type an empty list is sent.
                Intent intent = new Intent(context, WifiSelectorActivity.class);
                ArrayList<String> selected = new ArrayList<>();
                String[] stringArray = getResources().getStringArray(R.array.wifi_match_type);
                if (automationConf.wifi_match_type.equals(stringArray[0])) {
                    selected = automationConf.selected_wifi_list;
                } else if (automationConf.wifi_match_type.equals(stringArray[1])) {
                    selected = automationConf.selected_wifi_list_exclude;
                }
                intent.putExtra("selected_wifi", selected);
                startActivityForResult(intent, 0);
            }
        });
        appSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InstalledAppsActivity.class);
                intent.putExtra("selected_packages", automationConf.selected_app_list);
                intent.putExtra("show_select_all", false);
                startActivityForResult(intent, 1);
            }
        });
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                automationConf.service_enabled = isChecked;
            }
        });
        headsetModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                automationConf.headset_mode_enabled = !isChecked;
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                automationConf.automation_name = nameInput.getText().toString();
                automationConf.save();
                finish();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                automationConf.delete();
                finish();
            }
        });
        // Runs after every listener is attached. Setting the switches here therefore passes
        // through their listeners, which store the same values again.
        populateViews();
    }

    public static void selectMatchType(EditAutomationActivity activity, int position) {
        activity.applyMatchType(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(this);
        menuInflater.inflate(R.menu.menu_edit_automation, menu);
        // Keeps the first menu item shown in the action bar at all times.
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The typed name is copied in first so that a name-only edit also counts as a change
            // against the snapshot.
            automationConf.automation_name = nameInput.getText().toString();
            // For a new automation or any change, back asks before leaving. Confirming finishes
            // without saving.
            if (originalJson == null || !originalJson.equals(automationConf.toJson())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示：更改尚未保存").setMessage("您确定退出？");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditAutomationActivity.this.finish();
                    }
                });
                builder.setPositiveButton("取消", null);
                builder.show();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:
                Intent intent = new Intent(AppContext.getAppContext(), MarkdownViewActivity.class);
                intent.putExtra("url", "https://files.example/public_files/raw/master/%E8%AF%BB%E5%87%BA%E9%80%9A%E7%9F%A5/%E5%85%B6%E5%AE%83%E6%96%87%E6%A1%A3/%E8%87%AA%E5%8A%A8%E5%8C%96%E5%9C%BA%E6%99%AF.md");
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
