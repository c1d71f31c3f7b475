/*
 * Binds the rule_item layout, whose ConstraintLayout root holds an ImageButton, a SwitchCompat,
 * two TextViews and a LinearLayout. Both inflate overloads funnel into bind, which resolves the
 * five children in a fixed order and fails on the first one that is absent. As a result the object
 * is never built with a missing view. The one-argument inflate passes a null parent and no
 * attaching, which gives a detached root whose layout parameters come from the layout alone.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class RuleItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton imageButtonRuleOption;

  @NonNull
  public final SwitchCompat switchRule;

  @NonNull
  public final TextView textviewRuleAction;

  /**
   * Declared and looked up as a LinearLayout, so it offers container methods and not TextView
   * ones.
   */
  @NonNull
  public final LinearLayout textviewRuleAppList;

  @NonNull
  public final TextView textviewRuleTitle;

  private RuleItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton imageButtonRuleOption, @NonNull SwitchCompat switchRule,
      @NonNull TextView textviewRuleAction, @NonNull LinearLayout textviewRuleAppList,
      @NonNull TextView textviewRuleTitle) {
    this.rootView = rootView;
    this.imageButtonRuleOption = imageButtonRuleOption;
    this.switchRule = switchRule;
    this.textviewRuleAction = textviewRuleAction;
    this.textviewRuleAppList = textviewRuleAppList;
    this.textviewRuleTitle = textviewRuleTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RuleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RuleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is handed to the inflater only to build matching layout parameters, because
    // attachToRoot is forced to false. Real attachment happens in the addView call below.
    View root = inflater.inflate(R.layout.rule_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RuleItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.image_button_rule_option;
      ImageButton imageButtonRuleOption = rootView.findViewById(id);
      if (imageButtonRuleOption == null) {
        break missingId;
      }

      id = R.id.switch_rule;
      SwitchCompat switchRule = rootView.findViewById(id);
      if (switchRule == null) {
        break missingId;
      }

      id = R.id.textview_rule_action;
      TextView textviewRuleAction = rootView.findViewById(id);
      if (textviewRuleAction == null) {
        break missingId;
      }

      id = R.id.textview_rule_app_list;
      // findViewById's generic result is assigned to a LinearLayout here. A view with this id but
      // of another class would therefore fail with ClassCastException at this point, not with the
      // missing-view exception.
      LinearLayout textviewRuleAppList = rootView.findViewById(id);
      if (textviewRuleAppList == null) {
        break missingId;
      }

      id = R.id.textview_rule_title;
      TextView textviewRuleTitle = rootView.findViewById(id);
      if (textviewRuleTitle == null) {
        break missingId;
      }

      return new RuleItemBinding((ConstraintLayout) rootView, imageButtonRuleOption, switchRule,
          textviewRuleAction, textviewRuleAppList, textviewRuleTitle);
    }
    // For example, if switch_rule is absent, id still holds R.id.switch_rule after the break, and
    // the message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
