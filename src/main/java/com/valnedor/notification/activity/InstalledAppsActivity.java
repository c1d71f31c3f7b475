/*
 * Shows every installed package so the user can choose which ones are selected, editing in place
 * the "selected_packages" list passed in the starting intent. Two copies of the installed list are
 * loaded. packageInfos is what the list view shows, and it is sorted and filtered; _packageInfos
 * stays complete and serves search and select-all. The comparator puts selected packages, and
 * packages from the suggest_packages resource, first. Row taps toggle one package, the select-all
 * box adds every installed package or clears the list, and the search box narrows the shown list
 * by label. Each change ends with notifyDataSetChanged, and the adapter shares both lists.
 */
package com.valnedor.notification.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;
import com.valnedor.notification.adapter.ApplicationAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstalledAppsActivity extends AppCompatActivity {

    private final String TAG = InstalledAppsActivity.class.getSimpleName();
    /**
     * Taken from the intent and handed to the adapter, so the activity and the adapter read and
     * change the same list object.
     */
    ArrayList<String> selected_packages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selected_packages = getIntent().getStringArrayListExtra("selected_packages");
        setContentView(R.layout.activity_installed_apps);
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        // Kept apart from packageInfos, which is sorted and shrunk by the search. This list keeps
        // every package, so clearing the search can bring them all back.
        List<PackageInfo> _packageInfos = getPackageManager().getInstalledPackages(0);
        Set<String> allPackageName = new HashSet<>();
        _packageInfos.forEach(packageInfo -> {
            allPackageName.add(packageInfo.packageName);
        });
        ArrayList<String> suggest_packages = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.suggest_packages)));
        ListView listView = findViewById(R.id.installed_apps);
        CheckBox checkBox = findViewById(R.id.select_all_app);
        // The box starts checked only when every installed package name is already in the
        // selection; extra names in the selection don't affect it.
        if (selected_packages.containsAll(allPackageName)) {
            checkBox.setChecked(true);
        }
        PreferenceManager.getDefaultSharedPreferences(InstalledAppsActivity.this);
        // Sorted once, at creation; later selection changes or search results don't reorder the
        // list.
        packageInfos.sort(new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo o1, PackageInfo o2) {
                //已选择 > 未选择
                int judgeStart = 0;
                if (selected_packages.contains(o1.packageName) && selected_packages.contains(o2.packageName)) {
                    judgeStart = 0;
                } else {
                    if (selected_packages.contains(o1.packageName)) { // o1小
                        judgeStart = -1;
                    } else if (selected_packages.contains(o2.packageName)) { // o2小
                        judgeStart = 1;
                    } else {
                        judgeStart = 0;
                    }
                }

                int judgeSuggest = 0;
                if (suggest_packages.contains(o1.packageName) && suggest_packages.contains(o2.packageName)) { // 都为推荐，不排序
                    judgeSuggest = 0;
                } else {
                    if (suggest_packages.contains(o1.packageName)) { // o1小
                        judgeSuggest = -1;
                    } else if (suggest_packages.contains(o2.packageName)) { // o2小
                        judgeSuggest = 1;
                    } else { // 都非推荐，不排序
                        judgeSuggest = 0;
                    }
                }
                // The two scores are added, so selection and suggestion weigh the same. Example:
                // if o1 is selected but not suggested and o2 is suggested but not selected, the
                // result is -1 + 1 = 0, a tie. If both are selected and only o1 is suggested, the
                // result is 0 + -1 = -1, so o1 comes first.
                return judgeStart + judgeSuggest;
            }
        });


        ApplicationAdapter installedAppAdapter = new ApplicationAdapter(InstalledAppsActivity.this, packageInfos, selected_packages);
        listView.setAdapter(installedAppAdapter);
        EditText edit_search_app = findViewById(R.id.edit_text_search_app);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Adds only names missing from the selection, so no package appears twice.
                    for (String packageName : allPackageName) {
                        if (!selected_packages.contains(packageName)) {
                            selected_packages.add(packageName);
                        }
                    }
                } else {
                    // Empties the whole selection, including any names that aren't installed
                    // packages.
                    selected_packages.removeIf(packageName -> true);
                }

                installedAppAdapter.notifyDataSetChanged();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the row's package_name text view, so the toggle follows the package
                // the row displays.
                String packageName = ((TextView) view.findViewById(R.id.package_name)).getText().toString();
                if (selected_packages.contains(packageName)) {
                    selected_packages.remove(packageName);
                } else {
                    selected_packages.add(packageName);
                }
                installedAppAdapter.notifyDataSetChanged();
            }
        });
        edit_search_app.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchString = edit_search_app.getText().toString();
                // Snapshot of the names shown before filtering. A matching package is appended
                // only if it wasn't already shown.
                List<String> comparePackageList = new ArrayList<>();
                for (PackageInfo packageInfo : packageInfos) {
                    comparePackageList.add(packageInfo.packageName);
                }
                for (PackageInfo packageInfo : _packageInfos) { // 总列表
                    String _label = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString().toLowerCase();
                    // Matching is a case-insensitive substring test on the app label, and an empty
                    // query matches every label, restoring the full list. Example: query "ma"
                    // hides a package labelled "Phone" and keeps one labelled "Maps". Packages
                    // added back go to the end, outside the earlier sort order.
                    if (!_label.contains(searchString.toLowerCase())) {
                        packageInfos.removeIf(info -> {
                            return info.packageName.equals(packageInfo.packageName);
                        });
                    } else {
                        if (!comparePackageList.contains(packageInfo.packageName))
                            packageInfos.add(packageInfo);
                    }

                }

                installedAppAdapter.notifyDataSetChanged();
            }
        });

    }
}
