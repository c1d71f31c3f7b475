/*
 * Gives typed access to the nine child views of the rule_match_item layout, whose root is a
 * LinearLayout: two ImageViews and seven TextViews divided into origin and new values. inflate
 * creates the view tree and hands it to bind, and bind can also wrap a tree that was inflated
 * elsewhere. bind looks up the nine ids one after another and returns a binding only if every
 * lookup succeeds. Otherwise it throws a NullPointerException naming the first absent id. The
 * binding keeps no state beyond the final view references it captures.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class RuleMatchItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ruleMatchAppIcon;

  @NonNull
  public final ImageView ruleMatchForbidden;

  @NonNull
  public final TextView ruleMatchNewAppName;

  @NonNull
  public final TextView ruleMatchNewContent;

  @NonNull
  public final TextView ruleMatchNewTitle;

  @NonNull
  public final TextView ruleMatchOriginAppName;

  @NonNull
  public final TextView ruleMatchOriginContent;

  @NonNull
  public final TextView ruleMatchOriginNotificationTime;

  @NonNull
  public final TextView ruleMatchOriginTitle;

  /**
   * The constructor is private, so instances come only from bind, which guarantees that every
   * argument is non-null.
   */
  private RuleMatchItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ruleMatchAppIcon,
      @NonNull ImageView ruleMatchForbidden, @NonNull TextView ruleMatchNewAppName,
      @NonNull TextView ruleMatchNewContent, @NonNull TextView ruleMatchNewTitle,
      @NonNull TextView ruleMatchOriginAppName, @NonNull TextView ruleMatchOriginContent,
      @NonNull TextView ruleMatchOriginNotificationTime, @NonNull TextView ruleMatchOriginTitle) {
    this.rootView = rootView;
    this.ruleMatchAppIcon = ruleMatchAppIcon;
    this.ruleMatchForbidden = ruleMatchForbidden;
    this.ruleMatchNewAppName = ruleMatchNewAppName;
    this.ruleMatchNewContent = ruleMatchNewContent;
    this.ruleMatchNewTitle = ruleMatchNewTitle;
    this.ruleMatchOriginAppName = ruleMatchOriginAppName;
    this.ruleMatchOriginContent = ruleMatchOriginContent;
    this.ruleMatchOriginNotificationTime = ruleMatchOriginNotificationTime;
    this.ruleMatchOriginTitle = ruleMatchOriginTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RuleMatchItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RuleMatchItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while forcing attachToRoot to false lets the inflater create layout
    // parameters for that parent type. When the parent is null, the root gets none from it.
    View root = inflater.inflate(R.layout.rule_match_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RuleMatchItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in declaration order. If both rule_match_app_icon and rule_match_new_title are
      // absent, the message names only rule_match_app_icon.
      id = R.id.rule_match_app_icon;
      ImageView ruleMatchAppIcon = rootView.findViewById(id);
      if (ruleMatchAppIcon == null) {
        break missingId;
      }

      id = R.id.rule_match_forbidden;
      ImageView ruleMatchForbidden = rootView.findViewById(id);
      if (ruleMatchForbidden == null) {
        break missingId;
      }

      id = R.id.rule_match_new_app_name;
      TextView ruleMatchNewAppName = rootView.findViewById(id);
      if (ruleMatchNewAppName == null) {
        break missingId;
      }

      id = R.id.rule_match_new_content;
      TextView ruleMatchNewContent = rootView.findViewById(id);
      if (ruleMatchNewContent == null) {
        break missingId;
      }

      id = R.id.rule_match_new_title;
      TextView ruleMatchNewTitle = rootView.findViewById(id);
      if (ruleMatchNewTitle == null) {
        break missingId;
      }

      id = R.id.rule_match_origin_app_name;
      TextView ruleMatchOriginAppName = rootView.findViewById(id);
      if (ruleMatchOriginAppName == null) {
        break missingId;
      }

      id = R.id.rule_match_origin_content;
      TextView ruleMatchOriginContent = rootView.findViewById(id);
      if (ruleMatchOriginContent == null) {
        break missingId;
      }

      id = R.id.rule_match_origin_notification_time;
      TextView ruleMatchOriginNotificationTime = rootView.findViewById(id);
      if (ruleMatchOriginNotificationTime == null) {
        break missingId;
      }

      id = R.id.rule_match_origin_title;
      TextView ruleMatchOriginTitle = rootView.findViewById(id);
      if (ruleMatchOriginTitle == null) {
        break missingId;
      }

      // The root cast happens last, so a root of another type passes all nine lookups before it
      // fails with ClassCastException.
      return new RuleMatchItemBinding((LinearLayout) rootView, ruleMatchAppIcon, ruleMatchForbidden,
          ruleMatchNewAppName, ruleMatchNewContent, ruleMatchNewTitle, ruleMatchOriginAppName,
          ruleMatchOriginContent, ruleMatchOriginNotificationTime, ruleMatchOriginTitle);
    }
    // id still holds the value assigned just before the failed lookup, so the resource name
    // matches the view that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
