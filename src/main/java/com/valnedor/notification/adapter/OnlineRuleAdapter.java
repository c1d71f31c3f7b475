/*
 * Shows RuleConfiguration entries as rows with a name, a description and a strip describing which
 * apps the rule covers. When appMatchType equals the all-apps literal, the strip holds one orange
 * text label. Otherwise it holds one icon per entry in appPackages that is installed on the
 * device. Icon size and padding scale with the screen width, and row ids come from each rule's id
 * field.
 */
package com.valnedor.notification.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;
import com.valnedor.notification.bean.RuleConfiguration;

import java.util.List;

public class OnlineRuleAdapter extends BaseAdapter {
    private final static String TAG = "OnlineRuleAdapter";
    private List<RuleConfiguration> ruleConfigurations;
    private Context context;
    private SharedPreferences sharedPreferences;

    public OnlineRuleAdapter(List<RuleConfiguration> ruleConfigurations, Context context) {
        this.ruleConfigurations = ruleConfigurations;
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return ruleConfigurations.size();
    }

    @Override
    public RuleConfiguration getItem(int position) {
        return ruleConfigurations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the rule rather than the position, so it follows the rule if the
        // list is reordered.
        return ruleConfigurations.get(position).id.intValue();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // On a 1080 px wide screen, icons are capped at 1080/12 = 90 px, with 1080/80 = 13 px
        // padding (integer division drops the .5).
        int screen_width = context.getResources().getDisplayMetrics().widthPixels;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.online_rule_item, parent, false);
            viewHolder.ruleName = convertView.findViewById(R.id.textview_online_rule_name);
            viewHolder.ruleDescription = convertView.findViewById(R.id.textview_online_rule_description);
            viewHolder.online_rules_app_icon_container = convertView.findViewById(R.id.online_rules_app_icon_container);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        RuleConfiguration ruleConfiguration = ruleConfigurations.get(position);
        viewHolder.ruleName.setText(ruleConfiguration.ruleName);
        viewHolder.ruleDescription.setText(ruleConfiguration.ruleDescription);
        // A recycled row still holds the previous rule's children, so the strip is emptied before
        // refilling.
        viewHolder.online_rules_app_icon_container.removeAllViews();
        // Any appMatchType other than this exact literal takes the icon branch.
        if (ruleConfiguration.appMatchType.equals("所有APP")) {
            TextView textView = new TextView(context);
            textView.setText("所有APP");
            textView.setTextColor(Color.parseColor("#FF5722"));
            viewHolder.online_rules_app_icon_container.addView(textView);
        } else {
            // An empty appPackages list leaves the strip empty.
            for (String pkg : ruleConfiguration.appPackages) {
                try {
                    // A package that is not installed throws NameNotFoundException. The catch
                    // skips just that icon, so the remaining packages are still shown.
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkg, 0);
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageDrawable(applicationInfo.loadIcon(context.getPackageManager()));
                    // Without adjustViewBounds, setMaxHeight and setMaxWidth have no effect on an
                    // ImageView.
                    imageView.setAdjustViewBounds(true);
                    imageView.setMaxHeight(screen_width / 12);
                    imageView.setMaxWidth(screen_width / 12);
                    imageView.setPadding(screen_width / 80, screen_width / 80, screen_width / 80, screen_width / 80);
                    viewHolder.online_rules_app_icon_container.addView(imageView);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView ruleName;
        TextView ruleDescription;
        LinearLayout online_rules_app_icon_container;
    }
}
