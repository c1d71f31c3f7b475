/*
 * Keeps one list of online rules that the adapter reads, fills it from the preferences in
 * refreshRules, and calls refreshRules from onResume and from a broadcast receiver. The receiver
 * exists only between onResume and onPause, so every refresh it triggers happens while the view
 * and adapter built in onCreateView are alive. onCreateView must run before onResume, because
 * refreshRules needs the preferences and the adapter it creates.
 */
package com.valnedor.notification.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.valnedor.notification.activity.EditRuleActivity;
import com.valnedor.notification.adapter.OnlineRuleAdapter;
import com.valnedor.notification.bean.RuleConfiguration;
import com.valnedor.notification.databinding.FragmentOnlineRulesBinding;
import com.valnedor.notification.util.DataFileUtil;

import java.util.ArrayList;

/**
 * Online rule list. The rules last downloaded are shown at once; every time the page is shown
 * they are downloaded again, and the list is refreshed when the download-complete broadcast
 * arrives. A click opens the rule in EditRuleActivity as an online rule.
 */
public class OnlineRulesFragment extends Fragment {
    private FragmentOnlineRulesBinding binding;
    private SharedPreferences sharedPreferences;
    FragmentActivity context;
    /**
     * The adapter holds this same list, so it is refilled in place and never replaced.
     */
    private final ArrayList<RuleConfiguration> ruleConfigurations = new ArrayList<>();
    OnlineRuleAdapter onlineRuleAdapter;
    private DownloadCompleteReceiver receiver;

    /**
     * The system re-creates fragments through this constructor, which leaves context null until
     * onCreateView fills it in.
     */
    public OnlineRulesFragment() {

    }

    public OnlineRulesFragment(FragmentActivity context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (context == null) {
            context = requireActivity();
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        binding = FragmentOnlineRulesBinding.inflate(inflater, container, false);
        onlineRuleAdapter = new OnlineRuleAdapter(ruleConfigurations, context);
        binding.listViewOnlineRules.setAdapter(onlineRuleAdapter);
        binding.listViewOnlineRules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EditRuleActivity.class);
                // As on the local rule list, the rule's id goes under "rule_index".
                intent.putExtra("rule_index", onlineRuleAdapter.getItem(position).getId());
                intent.putExtra("is_online_rule", true);
                context.startActivity(intent);
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver = new DownloadCompleteReceiver();
        // The receiver is registered before getOnlineRule is called below, so a completion
        // broadcast sent afterwards is received.
        IntentFilter filter = new IntentFilter("com.valnedor.notification.service.action.ONLINE_RULE_DOWNLOAD_COMPLETE");
        // From Android 13 a runtime receiver must state whether other apps may reach it; this one
        // is not exported to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        refreshRules();
        DataFileUtil.getOnlineRule(context);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; each pause drops the receiver so the next
        // resume can register a new one.
        context.unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding lets the view be freed while the fragment itself lives on.
        binding = null;
        super.onDestroyView();
    }

    /**
     * Shows the online rules as stored now, sorted by id.
     */
    public void refreshRules() {
        ruleConfigurations.clear();
        ruleConfigurations.addAll(RuleConfiguration.getOnlineRuleConfigurations(sharedPreferences));
        onlineRuleAdapter.notifyDataSetChanged();
    }

    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receivers registered without a handler get broadcasts on the main thread, so the
            // adapter can be updated directly here.
            refreshRules();
        }
    }
}
