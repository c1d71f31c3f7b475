/*
 * Binds the rules layout, a ConstraintLayout with two Buttons and a ListView, into one object with
 * final fields. inflate builds the tree from R.layout.rules and forwards it to bind. bind checks
 * the three ids in order and throws on the first one it does not find, so callers can use every
 * field without null checks.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class RulesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonAddRule;

  @NonNull
  public final Button buttonAddRuleFromClipboard;

  @NonNull
  public final ListView listRules;

  private RulesBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonAddRule,
      @NonNull Button buttonAddRuleFromClipboard, @NonNull ListView listRules) {
    this.rootView = rootView;
    this.buttonAddRule = buttonAddRule;
    this.buttonAddRuleFromClipboard = buttonAddRuleFromClipboard;
    this.listRules = listRules;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RulesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is never passed to the inflater. Attaching happens through addView
    // afterwards, so a true flag with a null parent fails at that call.
    View root = inflater.inflate(R.layout.rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RulesBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each of the three lookups stores its id before searching, so the failure path knows which
      // one broke out.
      id = R.id.button_add_rule;
      Button buttonAddRule = rootView.findViewById(id);
      if (buttonAddRule == null) {
        break missingId;
      }

      id = R.id.button_add_rule_from_clipboard;
      Button buttonAddRuleFromClipboard = rootView.findViewById(id);
      if (buttonAddRuleFromClipboard == null) {
        break missingId;
      }

      id = R.id.list_rules;
      ListView listRules = rootView.findViewById(id);
      if (listRules == null) {
        break missingId;
      }

      return new RulesBinding((ConstraintLayout) rootView, buttonAddRule, buttonAddRuleFromClipboard,
          listRules);
    }
    // Only the break statements lead here. The successful path returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
