/*
 * Lets the user choose SSIDs from a list, search it by substring, toggle entries by tapping them,
 * and add custom names through a dialog. The chosen set goes back to the caller whenever the
 * screen finishes. The adapter holds wifiInfos, the visible list, which is always cleared and
 * refilled in place. allWifiInfos is the unfiltered source for searches. selectedSsids is shared
 * by reference with the adapter, starts from the "selected_wifi" extra, and is changed directly by
 * taps and additions.
 */
package com.valnedor.notification.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.ArraySet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.valnedor.notification.R;
import com.valnedor.notification.bean.WifiInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import unnamed.WifiListAdapter;
import androidx.preference.PreferenceManager;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * WiFiSelectorActivity 类用于显示和管理可用的WiFi列表。
 */
public class WifiSelectorActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public WifiListAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it must be mutated in place; reassigning it
     * would leave the adapter showing the old list.
     */
    public List<WifiInfo> wifiInfos;
    /**
     * Taken from a second getWifiInfos call and only read as the source for filtering, apart from
     * custom additions.
     */
    public List<WifiInfo> allWifiInfos;
    public SharedPreferences preferences2;
    public MaterialToolbar toolbar;
    public EditText searchInput;
    public Set<String> selectedSsids;
    /**
     * Holds the dialog text until confirm or cancel clears it.
     */
    public String pendingSsid = null;

    public static void updateFilter(WifiSelectorActivity wifiSelectorActivity) {
        wifiSelectorActivity.filterWifiList();
    }

    /**
     * Returns 1 when only e1 is selected, so selected networks sort after unselected ones. With A
     * selected and B not, [A, B] becomes [B, A]. List.sort is stable, so ties keep their order.
     */
    private int compareBySelection(WifiInfo e1, WifiInfo e2) {
        if (selectedSsids.contains(e1.ssid) && !selectedSsids.contains(e2.ssid)) {
            return 1;
        } else if (!selectedSsids.contains(e1.ssid) && selectedSsids.contains(e2.ssid)) {
            return -1;
        }
        return 0;
    }

    public final void filterWifiList() {
        String filter = searchInput.getText().toString();
        List<WifiInfo> filteredList = new ArrayList<>();
        for (WifiInfo wifi : allWifiInfos) {
            // A case-sensitive substring match; an empty search field matches every network.
            if (wifi.ssid.contains(filter)) {
                filteredList.add(wifi);
            }
        }

        filteredList.sort(this::compareBySelection);

        // Removal is reported with the old size before clearing, then insertion with the new size,
        // because the adapter reads this same list.
        adapter.notifyItemRangeRemoved(0, wifiInfos.size());
        wifiInfos.clear();
        wifiInfos.addAll(filteredList);

        adapter.notifyItemRangeInserted(0, filteredList.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        setTitle(getResources().getString(R.string.select_wifi));
        setContentView(R.layout.activity_wifi_selector);
        recyclerView = findViewById(R.id.wifi_list);
        toolbar = findViewById(R.id.wifi_top_menu);
        searchInput = findViewById(R.id.search_wifi);
        preferences2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        selectedSsids = new ArraySet<>();
        // getStringArrayListExtra returns null when the extra is missing, and addAll(null) throws,
        // so callers must always supply "selected_wifi".
        selectedSsids.addAll(getIntent().getStringArrayListExtra("selected_wifi"));

        wifiInfos = WifiInfo.getWifiInfos();
        allWifiInfos = WifiInfo.getWifiInfos();

        adapter = new WifiListAdapter(this, wifiInfos, selectedSsids);
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        // Each item fades in over 50 ms, and each next item starts 0.3 of that duration later.
        fadeIn.setDuration(50);
        LayoutAnimationController controller = new LayoutAnimationController(fadeIn, 0.3f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLayoutAnimation(controller);
        // 设置列表项点击事件
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the filtered, visible list, so the toggle applies to the row
                // that was tapped.
                String ssid = wifiInfos.get(position).ssid;
                if (selectedSsids.contains(ssid)) {
                    selectedSsids.remove(ssid);
                } else {
                    selectedSsids.add(ssid);
                }
                adapter.notifyItemChanged(position);
            }
        });

        recyclerView.setAdapter(adapter);

        ConstraintLayout rootView = findViewById(R.id.select_layout);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFilter(WifiSelectorActivity.this);
            }
        });

        // Touching the background hides the soft keyboard; the touch is consumed only when hiding
        // actually happened.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    // 尝试关闭软键盘
                    return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });

        adapter.notifyDataSetChanged();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            private Unit cancelPendingWifi(MaterialDialog dialog) {
                pendingSsid = null;
                dialog.hide();
                return null;
            }

            private Unit addCustomWifi(MaterialDialog dialog) {
                // Null or empty input is ignored, leaving both lists untouched.
                if (pendingSsid != null && !pendingSsid.equals("")) {
                    // A custom network gets signal level -1 and the current time.
                    WifiInfo newWifi = new WifiInfo(pendingSsid, -1, new Date().getTime());
                    wifiInfos.add(newWifi);
                    allWifiInfos.add(newWifi);
                    // A custom network is added to the visible list even when it does not match
                    // the current search, and it starts out selected.
                    selectedSsids.add(newWifi.ssid);
                    // Removal is reported with the count before the append, then insertion with
                    // the new count after both lists are re-sorted, which redraws the whole list.
                    adapter.notifyItemRangeRemoved(0, adapter.getItemCount() - 1);
                    // Sorting is by signal, strongest first, which replaces the selection order
                    // that filterWifiList set. With levels 3 and -1, the entry at 3 comes first.
                    wifiInfos.sort((o1, o2) -> o2.signalLevel - o1.signalLevel);
                    allWifiInfos.sort((o1, o2) -> o2.signalLevel - o1.signalLevel);
                    adapter.notifyItemRangeInserted(0, adapter.getItemCount());
                    pendingSsid = null;
                }
                return null;
            }

            private Unit setPendingSsid(MaterialDialog dialog, CharSequence input) {
                pendingSsid = input.toString();
                return null;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.add_wifi) {
                    MaterialDialog dialog = new MaterialDialog(WifiSelectorActivity.this, MaterialDialog.getDEFAULT_BEHAVIOR());
                    // Because waitForPositiveButton is true, this callback runs on confirm. It is
                    // registered before positiveButton, so the text is stored before addCustomWifi
                    // reads it. allowEmpty false keeps confirm disabled while the field is empty.
                    DialogInputExtKt.input(dialog, getResources().getString(R.string.name_your_wifi), null, null, null,
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, null, true, false, this::onDialogInput);
                    dialog.positiveButton(R.string.confirm, null, this::onDialogPositive);
                    // Dismissing by back or outside touch skips the negative callback. pendingSsid
                    // then keeps its value until the next input overwrites it.
                    dialog.setCancelable(true);
                    dialog.negativeButton(R.string.rule_preset_cancel, null, this::onDialogNegative);
                    dialog.show();
                    return true;
                }
                return false;
            }

            // These bridges return Unit to fit the Kotlin function types the dialog library
            // expects.
            public Unit onDialogInput(MaterialDialog dialog, CharSequence input) {
                setPendingSsid(dialog, input);
                return null;
            }

            public Unit onDialogPositive(MaterialDialog dialog) {
                addCustomWifi(dialog);
                return null;
            }

            public Unit onDialogNegative(MaterialDialog dialog) {
                cancelPendingWifi(dialog);
                return null;
            }
        });
    }

    @Override
    public void finish() {
        // Hands the selection back to EditAutomationActivity (request 0) however the screen is left.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selected_wifi", new ArrayList<>(selectedSsids)));
        super.finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
