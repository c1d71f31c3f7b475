/*
 * Holds typed references to the views of the online_rule_item layout, whose root is a
 * ConstraintLayout holding one LinearLayout and two TextViews. Callers either inflate the layout
 * with one of the inflate overloads or pass an existing root to bind, and both paths end in bind.
 * bind looks up each child by id and builds the object only when all three children are present.
 * The fields are final and set once, so a binding always refers to the views found at bind time.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class OnlineRuleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout onlineRulesAppIconContainer;

  @NonNull
  public final TextView textviewOnlineRuleDescription;

  @NonNull
  public final TextView textviewOnlineRuleName;

  private OnlineRuleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout onlineRulesAppIconContainer,
      @NonNull TextView textviewOnlineRuleDescription, @NonNull TextView textviewOnlineRuleName) {
    this.rootView = rootView;
    this.onlineRulesAppIconContainer = onlineRulesAppIconContainer;
    this.textviewOnlineRuleDescription = textviewOnlineRuleDescription;
    this.textviewOnlineRuleName = textviewOnlineRuleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineRuleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineRuleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout parameters. Attaching
    // is left to the explicit addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.online_rule_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineRuleItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.online_rules_app_icon_container;
      LinearLayout onlineRulesAppIconContainer = rootView.findViewById(id);
      if (onlineRulesAppIconContainer == null) {
        break missingId;
      }

      id = R.id.textview_online_rule_description;
      TextView textviewOnlineRuleDescription = rootView.findViewById(id);
      if (textviewOnlineRuleDescription == null) {
        break missingId;
      }

      id = R.id.textview_online_rule_name;
      TextView textviewOnlineRuleName = rootView.findViewById(id);
      if (textviewOnlineRuleName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout,
      // even when all three children were found.
      return new OnlineRuleItemBinding((ConstraintLayout) rootView, onlineRulesAppIconContainer,
          textviewOnlineRuleDescription, textviewOnlineRuleName);
    }
    // Reached only through a break. It turns the numeric id into its resource name so that the
    // exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
