/*
 * Shows the results of testing one rule: each row pairs an original notification with the version
 * produced by applying that rule to it. The originals come from a list, and their transformed
 * versions come from a map keyed by the original's content followed by its time. getView first
 * hides all result views and fills in the original's time, app name, title, content and icon.
 * Then, depending on the rule's action mode and the transformed text, it either shows a blocked
 * marker or shows the transformed app name, title and content.
 */
package com.valnedor.notification.adapter;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnedor.notification.R;
import com.valnedor.notification.bean.NotificationHolder;
import com.valnedor.notification.bean.RuleConfiguration;
import com.valnedor.notification.util.DateFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class TestResultAdapter extends BaseAdapter {
    private static final String TAG = "TestResultAdapter";
    AppCompatActivity context;
    PackageManager packageManager;
    /**
     * The rule under test; only its action mode is read, to choose how each row's result is shown.
     */
    RuleConfiguration ruleConfiguration;
    ArrayList<NotificationHolder> notificationHolders;
    /**
     * Transformed notifications, keyed the same way getView builds its lookup key: original
     * content concatenated with notification time.
     */
    HashMap<String, NotificationHolder> filterResult;

    public TestResultAdapter(ArrayList<NotificationHolder> notificationHolders,
                             HashMap<String, NotificationHolder> filterResult,
                             RuleConfiguration ruleConfiguration,
                             AppCompatActivity context) {
        this.notificationHolders = notificationHolders;
        this.filterResult = filterResult;
        this.context = context;
        this.ruleConfiguration = ruleConfiguration;
        packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return notificationHolders.size();
    }

    @Override
    public NotificationHolder getItem(int position) {
        return notificationHolders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rule_match_item;
        ViewHolder viewHolder;
        if (convertView == null) {
            //首次加载
            viewHolder = new ViewHolder();
            rule_match_item = LayoutInflater.from(context).inflate(R.layout.rule_match_item, parent, false);
            viewHolder.rule_match_forbidden = rule_match_item.findViewById(R.id.rule_match_forbidden);
            viewHolder.rule_match_origin_app_name = rule_match_item.findViewById(R.id.rule_match_origin_app_name);
            viewHolder.rule_match_origin_title = rule_match_item.findViewById(R.id.rule_match_origin_title);
            viewHolder.rule_match_origin_content = rule_match_item.findViewById(R.id.rule_match_origin_content);
            viewHolder.rule_match_new_app_name = rule_match_item.findViewById(R.id.rule_match_new_app_name);
            viewHolder.rule_match_new_title = rule_match_item.findViewById(R.id.rule_match_new_title);
            viewHolder.rule_match_new_content = rule_match_item.findViewById(R.id.rule_match_new_content);
            viewHolder.rule_match_app_icon = rule_match_item.findViewById(R.id.rule_match_app_icon);
            viewHolder.rule_match_origin_notification_time = rule_match_item.findViewById(R.id.rule_match_origin_notification_time);
            rule_match_item.setTag(viewHolder);
        } else {
            //复用
            rule_match_item = convertView;
            viewHolder = (ViewHolder) rule_match_item.getTag();
        }
        NotificationHolder notificationHolder = getItem(position);
        // The key is plain string concatenation: content "Hi" at time 1700 gives "Hi1700", so two
        // originals with identical content and time share one result entry.
        String key = notificationHolder.content + notificationHolder.notificationTime;
        NotificationHolder after = filterResult.get(key);
        //处理一下样式
        viewHolder.rule_match_new_app_name.setVisibility(View.GONE);
        viewHolder.rule_match_new_title.setVisibility(View.GONE);
        viewHolder.rule_match_new_content.setVisibility(View.GONE);
        viewHolder.rule_match_forbidden.setVisibility(View.GONE);
        viewHolder.rule_match_origin_notification_time.setText(DateFormatUtil.trans(notificationHolder.notificationTime));
        viewHolder.rule_match_origin_app_name.setText(notificationHolder.appName);
        viewHolder.rule_match_origin_content.setText(notificationHolder.content);
        viewHolder.rule_match_origin_title.setText(notificationHolder.title);
        try {
            // On a missing package the icon is cleared, so a reused row shows no other app's icon.
            viewHolder.rule_match_app_icon.setImageDrawable(this.packageManager.getApplicationInfo(notificationHolder.packageName, 0).loadIcon(this.packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            viewHolder.rule_match_app_icon.setImageDrawable(null);
        }
        // The blocked marker shows for the "不播报" mode, or in "JavaScript" mode when the script's
        // result has both an empty title and empty content; every other case shows the three
        // transformed fields.
        if (ruleConfiguration.actionMode.equals("不播报")) {
            viewHolder.rule_match_forbidden.setVisibility(View.VISIBLE);
        } else if (ruleConfiguration.actionMode.equals("JavaScript") && after.content.isEmpty() && after.title.isEmpty()) {
            viewHolder.rule_match_forbidden.setVisibility(View.VISIBLE);
        } else {
            //展示三大组件
            viewHolder.rule_match_new_app_name.setVisibility(View.VISIBLE);
            viewHolder.rule_match_new_title.setVisibility(View.VISIBLE);
            viewHolder.rule_match_new_content.setVisibility(View.VISIBLE);
            // An empty transformed app name falls back to the original package name.
            if (after.appName.isEmpty()) {
                //如果APP名称为空，则填包名（针对系统）
                viewHolder.rule_match_new_app_name.setText(notificationHolder.packageName);
            } else {
                viewHolder.rule_match_new_app_name.setText(after.appName);
            }
            viewHolder.rule_match_new_title.setText(after.title);
            viewHolder.rule_match_new_content.setText(after.content);
        }
        return rule_match_item;
    }

    /**
     * Caches the row's child views, found once at inflation, for reuse when the row is recycled.
     */
    class ViewHolder {
        ImageView rule_match_forbidden;
        ImageView rule_match_app_icon;
        TextView rule_match_origin_notification_time;
        TextView rule_match_origin_app_name;
        TextView rule_match_origin_content;
        TextView rule_match_origin_title;
        TextView rule_match_new_title;
        TextView rule_match_new_content;
        TextView rule_match_new_app_name;
    }
}
