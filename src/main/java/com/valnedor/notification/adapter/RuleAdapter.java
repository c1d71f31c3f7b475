/*
 * Binds a list of rule configurations to rows of a list view, one row per rule, showing its name,
 * action mode, an enable switch, an options button, and either a single all-apps label or the
 * icons of its target packages. getView fills a new row or reuses a recycled one through a
 * ViewHolder, then attaches listeners that capture the bound rule. The switch toggles the rule's
 * activation and saves it. The popup menu either copies the rule as JSON to the clipboard or,
 * after a confirmation dialog, removes the rule from the list, deletes its stored data and
 * refreshes the list. The adapter keeps the caller's list object itself, so deletions here also
 * shrink the caller's list.
 */
package com.valnedor.notification.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.valnedor.notification.R;
import com.valnedor.notification.bean.RuleConfiguration;
import com.valnedor.notification.util.MyToast;

import java.util.ArrayList;

public class RuleAdapter extends BaseAdapter {
    /**
     * Backs every row; shared by reference with the caller and shortened in place when a rule is
     * deleted.
     */
    ArrayList<RuleConfiguration> ruleConfigurations;
    FragmentActivity context;
    /**
     * Default preferences of the activity, handed to a rule's delete call.
     */
    SharedPreferences sharedPreferences;
    ClipboardManager clipboardManager;
    PackageManager pm;
    private static final String TAG = "RuleAdapter";

    public RuleAdapter(ArrayList<RuleConfiguration> ruleConfigurations, FragmentActivity fragmentActivity) {
        this.context = fragmentActivity;
        this.ruleConfigurations = ruleConfigurations;
        pm = fragmentActivity.getPackageManager();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragmentActivity);
        clipboardManager = (ClipboardManager) fragmentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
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
        // Uses the rule's numeric id converted through intValue, so the item id follows the rule
        // rather than its row position.
        return ruleConfigurations.get(position).id.intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rule_item;
        ViewHolder viewHolder;
        // A row is inflated only when no recycled one is offered; a recycled row carries its
        // holder in its tag, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            //首次加载
            viewHolder = new ViewHolder();
            rule_item = LayoutInflater.from(context).inflate(R.layout.rule_item, parent, false);
            viewHolder.rule_switch = rule_item.findViewById(R.id.switch_rule);
            viewHolder.rule_title = rule_item.findViewById(R.id.textview_rule_title);
            viewHolder.rule_action = rule_item.findViewById(R.id.textview_rule_action);
            viewHolder.rule_app_list = rule_item.findViewById(R.id.textview_rule_app_list);
            viewHolder.image_button_rule_option = rule_item.findViewById(R.id.image_button_rule_option);
            rule_item.setTag(viewHolder);
        } else {
            //复用
            rule_item = convertView;
            viewHolder = (ViewHolder) rule_item.getTag();
        }
        RuleConfiguration ruleConfiguration = ruleConfigurations.get(position);
        viewHolder.rule_switch.setChecked(ruleConfiguration.isActivate);
        viewHolder.rule_title.setText(ruleConfiguration.ruleName);
        viewHolder.rule_action.setText(ruleConfiguration.actionMode);
        // A recycled row still holds the previous rule's icons or label, so the app area is
        // emptied before it is refilled below.
        viewHolder.rule_app_list.removeAllViews();
        // The action text is colored by mode: one fixed color for "JavaScript", another for "不播报",
        // and a shared one for both replacement modes.
        switch (ruleConfiguration.actionMode) {
            case "JavaScript":
                viewHolder.rule_action.setTextColor(Color.parseColor("#4CAF50"));
                break;
            case "不播报":
                viewHolder.rule_action.setTextColor(Color.parseColor("#F44336"));
                break;
            case "普通替换":
            case "正则替换":
                viewHolder.rule_action.setTextColor(Color.parseColor("#0039CB"));
                break;
        }
        // The listener is set again on every bind so it captures the rule and position of the
        // current row, not those of the row's earlier use.
        viewHolder.image_button_rule_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(context, R.style.popupMenuStyle), viewHolder.image_button_rule_option);
                popupMenu.getMenuInflater().inflate(R.menu.rule_operation_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.rule_operation_copy:
                                // Copy serializes the rule to JSON and puts it on the clipboard as
                                // a plain-text clip.
                                String jsonData = ruleConfiguration.toJson();
                                clipboardManager.setPrimaryClip(ClipData.newPlainText("规则配置", jsonData));
                                MyToast.showToast(context, "已复制到剪贴板");
                                break;
                            case R.id.rule_operation_del:
                                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                                dialog.setTitle("确定删除吗？");
                                dialog.setMessage("删除后数据不可恢复");
                                // The negative button carries the confirm action; the positive
                                // button has no listener and only closes the dialog.
                                dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The rule is taken out of the in-memory list first, then
                                        // out of storage, and the notify call makes the list view
                                        // redraw one row shorter.
                                        ruleConfigurations.remove(position);
                                        ruleConfiguration.delete(sharedPreferences, context);
                                        notifyDataSetChanged();
                                    }
                                });
                                dialog.setPositiveButton("取消", null);
                                dialog.show();
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
                //显示菜单项
                popupMenu.show();
            }
        });

        // Icon size scales with screen width: on a 1080-pixel-wide screen each icon is at most
        // 1080/12 = 90 px square, with 1080/80 = 13 px of padding on each side, using integer
        // division.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The "所有APP" match type shows one text label instead of per-package icons.
        if (ruleConfiguration.appMatchType.equals("所有APP")) {
            TextView textView = new TextView(context);
            textView.setText("所有APP");
            textView.setTextColor(Color.parseColor("#FF5722"));
            viewHolder.rule_app_list.addView(textView);
        } else {
            for (String packageName : ruleConfiguration.appPackages) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // For a package that is not installed, the stack trace is printed and the image
                // view stays without a drawable, but it is still added to the row.
                try {
                    imageView.setImageDrawable(
                            context.getPackageManager().getApplicationInfo(packageName, 0)
                                    .loadIcon(context.getPackageManager())
                    );
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                imageView.setAdjustViewBounds(true);
                imageView.setMaxHeight(width / 12);
                imageView.setMaxWidth(width / 12);
                imageView.setPadding(width / 80, width / 80, width / 80, width / 80);
                viewHolder.rule_app_list.addView(imageView);
            }
        }
        //规则启用开关
        viewHolder.rule_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from flipping the rule's own flag rather than reading the
                // switch; the whole rule is then saved to the default preferences, the same store
                // as the field above.
                ruleConfiguration.setActivate(!ruleConfiguration.isActivate);
                ruleConfiguration.saveConfiguration(PreferenceManager.getDefaultSharedPreferences(context), context);
            }
        });

        return rule_item;


    }

    /**
     * Caches a row's child views so a recycled row is rebound without searching its layout again.
     */
    class ViewHolder {
        TextView rule_title;
        TextView rule_action;
        SwitchCompat rule_switch;
        ImageButton image_button_rule_option;
        LinearLayout rule_app_list;
    }

}
