/*
 * Shows the saved notification rules in a list and lets the user add rules, either through the
 * rule editor activity or by pasting a JSON rule copied to the clipboard. onStart looks up views
 * through the host activity, adds a blank footer once and wires both buttons. onResume then
 * reloads the rules from the default SharedPreferences into a new adapter each time the screen
 * returns, so rules saved in the editor show up. The paste handler relies on onResume having run,
 * because it appends to the list and adapter created there.
 */
package com.valnedor.notification.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valnedor.notification.R;
import com.valnedor.notification.activity.EditRuleActivity;
import com.valnedor.notification.adapter.RuleAdapter;
import com.valnedor.notification.bean.RuleConfiguration;
import com.valnedor.notification.util.MyToast;

import java.util.ArrayList;

public class RulesFragment extends Fragment {
    /*********************************************************************************************
     *                                      Widget
     ********************************************************************************************/
    private Button button_add_rule_from_clipboard;
    private ListView list_rules;
    /*********************************************************************************************
     *                                 SharedPreferences
     ********************************************************************************************/
    private SharedPreferences sharedPreferences;
    /**
     * Host activity used for views, intents and toasts; set by the second constructor, or in
     * onStart when the no-argument constructor was used.
     */
    FragmentActivity context;
    ClipboardManager clipboard;
    /**
     * Replaced on every onResume; the paste handler adds to this same list that the adapter
     * displays, so notifyDataSetChanged is enough to show the new row.
     */
    private ArrayList<RuleConfiguration> ruleConfigurations;
    RuleAdapter ruleAdapter;

    public RulesFragment(){

    }

    public RulesFragment(FragmentActivity context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (context == null) {
            context = requireActivity();
        }
        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Views are found through the activity rather than the fragment's own view, which works
        // because by onStart the inflated rules layout is part of the activity's hierarchy.
        button_add_rule_from_clipboard = context.findViewById(R.id.button_add_rule_from_clipboard);
        Button button = context.findViewById(R.id.button_add_rule);
        list_rules = context.findViewById(R.id.list_rules);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // onStart runs every time the fragment becomes visible, so this check keeps the blank
        // 300-pixel footer from being added more than once. The footer is not selectable.
        if(list_rules.getFooterViewsCount()== 0) {
            TextView textView = new TextView(context);
            textView.setHeight(300);
            list_rules.addFooterView(textView, null, false);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditRuleActivity.class);
                context.startActivity(intent);
            }
        });
        button_add_rule_from_clipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clip = clipboard.getPrimaryClip();
                // Text is null when there is no clip, the clip has no items, or its first item
                // carries no text (for example only a URI); each case gets the same
                // empty-clipboard toast.
                CharSequence text = (clip == null || clip.getItemCount() == 0) ? null : clip.getItemAt(0).getText();
                if (text == null) {
                    MyToast.showToast(context, "剪贴板内容为空");
                } else {
                    try {
                        RuleConfiguration ruleConfiguration = new Gson().fromJson(text.toString(), RuleConfiguration.class);
                        // Gson gives null for blank text or "null", which is no rule either.
                        if (ruleConfiguration == null) {
                            throw new JsonSyntaxException("no rule");
                        }
                        // A new RuleConfiguration built from the preferences is used only for the
                        // id it receives, which replaces whatever id the pasted JSON carried
                        // before the rule is saved.
                        RuleConfiguration thisTimeConfiguration = new RuleConfiguration(sharedPreferences);
                        ruleConfiguration.id = thisTimeConfiguration.id;
                        ruleConfiguration.saveConfiguration(sharedPreferences, context);
                        ruleConfigurations.add(ruleConfiguration);
                        ruleAdapter.notifyDataSetChanged();
                    } catch (JsonSyntaxException e){
                        MyToast.showToast(context, "剪贴板中JSON数据格式不正确");
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rules, container, false);
    }

    @Override
    public void onResume() {
        // Reloaded on every resume so rules added or edited in EditRuleActivity appear when the
        // user comes back.
        ruleConfigurations = RuleConfiguration.getRuleConfigurations(sharedPreferences);
        ruleAdapter = new RuleAdapter(ruleConfigurations, context);
        list_rules.setAdapter(ruleAdapter);
        list_rules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EditRuleActivity.class);
                // The rule's own id is passed under "rule_index", not the list position; no header
                // views are added, so position maps directly to the adapter item.
                intent.putExtra("rule_index", ruleAdapter.getItem(position).getId());
                context.startActivity(intent);
            }
        });
        super.onResume();
    }
}
