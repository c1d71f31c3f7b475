/*
 * Binds the fragment_online_rules layout, a FrameLayout root holding one ListView, to typed
 * fields. inflate inflates the layout and optionally attaches it, then bind looks up the list by
 * id and either returns a binding or throws a NullPointerException naming the missing id.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class FragmentOnlineRulesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ListView listViewOnlineRules;

  private FragmentOnlineRulesBinding(@NonNull FrameLayout rootView,
      @NonNull ListView listViewOnlineRules) {
    this.rootView = rootView;
    this.listViewOnlineRules = listViewOnlineRules;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnlineRulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnlineRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the FrameLayout itself, which bind casts;
    // the parent, if given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.fragment_online_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnlineRulesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.list_view_online_rules;
      ListView listViewOnlineRules = rootView.findViewById(id);
      if (listViewOnlineRules == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after the list lookup has
      // passed.
      return new FragmentOnlineRulesBinding((FrameLayout) rootView, listViewOnlineRules);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Example: without the list, the message ends with
    // com.valnedor.notification:id/list_view_online_rules.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
