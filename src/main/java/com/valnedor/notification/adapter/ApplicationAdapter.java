/*
 * Binds installed packages to list rows showing icon, label, package name and a checkbox. The
 * checkbox is checked when the package name appears in the selected_packages list handed in by the
 * caller. Because the list is held by reference, changes the caller makes show on the next redraw.
 * Every getView also sets the host activity's result to RESULT_OK with the current list, so
 * finishing the activity after any row has been drawn returns the latest selection.
 */
package com.valnedor.notification.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;

import java.util.ArrayList;
import java.util.List;

public class ApplicationAdapter extends BaseAdapter {
    private final String TAG = "ApplicationAdapter";
    private List<PackageInfo> packageInfoList;
    private SharedPreferences sharedPreferences;
    private AppCompatActivity mContext;
    private ArrayList<String> selected_packages;
    /**
     * A single Intent is reused for every setResult call; its selected_packages extra is
     * overwritten each time.
     */
    private Intent intent;

    public ApplicationAdapter(AppCompatActivity context, List<PackageInfo> packageInfoList, ArrayList<String> selected_packages) {
        this.packageInfoList = packageInfoList;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.mContext = context;
        this.selected_packages = selected_packages;
        this.intent = new Intent();
    }

    @Override
    public int getCount() {
        return packageInfoList.size();
    }

    @Override
    public PackageInfo getItem(int position) {
        return packageInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled row is offered; its ViewHolder is kept as the
        // view's tag for later binds.
        if (convertView == null) {
            ApplicationAdapter.ViewHolder viewHolder = new ApplicationAdapter.ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.installed_app_item, parent, false);
            viewHolder.app_icon = convertView.findViewById(R.id.app_icon);
            viewHolder.app_name = convertView.findViewById(R.id.app_name);
            viewHolder.package_name = convertView.findViewById(R.id.package_name);
            viewHolder.app_checkbox = convertView.findViewById(R.id.app_checkbox);
            convertView.setTag(viewHolder);
        }
        ApplicationAdapter.ViewHolder viewHolder = (ApplicationAdapter.ViewHolder) convertView.getTag();
        // The icon and label are loaded through the PackageManager on every bind, including when a
        // recycled row is rebound.
        viewHolder.app_icon.setImageDrawable(getItem(position).applicationInfo.loadIcon(mContext.getPackageManager()));
        viewHolder.app_name.setText(getItem(position).applicationInfo.loadLabel(mContext.getPackageManager()));
        viewHolder.package_name.setText(getItem(position).packageName);
        // Both branches are needed because a recycled row keeps its previous checkbox state.
        // contains scans the list, so each bind costs time linear in the selection size.
        if (selected_packages.contains(getItem(position).packageName)) {
            viewHolder.app_checkbox.setChecked(true);
        } else {
            viewHolder.app_checkbox.setChecked(false);
        }
        // An ArrayList<String> matches the Serializable overload of putExtra, so the receiving
        // side reads it as a Serializable extra.
        intent.putExtra("selected_packages", selected_packages);
        mContext.setResult(AppCompatActivity.RESULT_OK, intent);
        return convertView;
    }

    static class ViewHolder {
        ImageView app_icon;
        TextView app_name;
        TextView package_name;
        CheckBox app_checkbox;
    }

}
