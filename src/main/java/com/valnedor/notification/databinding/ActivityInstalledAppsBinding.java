/*
 * Holds typed references to the search field, app list and select-all checkbox of a layout whose
 * root is a LinearLayout. Both inflate methods inflate the layout and hand it to bind, and bind
 * can also be called directly on a view that is already inflated. bind finds each child by ID once
 * and throws a NullPointerException naming the first ID it cannot find, so it never returns a
 * binding with missing views.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class ActivityInstalledAppsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editTextSearchApp;

  @NonNull
  public final ListView installedApps;

  @NonNull
  public final CheckBox selectAllApp;

  private ActivityInstalledAppsBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editTextSearchApp, @NonNull ListView installedApps,
      @NonNull CheckBox selectAllApp) {
    this.rootView = rootView;
    this.editTextSearchApp = editTextSearchApp;
    this.installedApps = installedApps;
    this.selectAllApp = selectAllApp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInstalledAppsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInstalledAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater only uses parent for layout parameters.
    // Attaching happens through addView below, which means attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_installed_apps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInstalledAppsBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // A break leaves this block without reaching the return, so control falls to the throw with id
    // still holding the ID whose lookup just failed.
    missingId: {
      id = R.id.edit_text_search_app;
      EditText editTextSearchApp = rootView.findViewById(id);
      if (editTextSearchApp == null) {
        break missingId;
      }

      id = R.id.installed_apps;
      ListView installedApps = rootView.findViewById(id);
      if (installedApps == null) {
        break missingId;
      }

      id = R.id.select_all_app;
      CheckBox selectAllApp = rootView.findViewById(id);
      if (selectAllApp == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound view is not a LinearLayout.
      return new ActivityInstalledAppsBinding((LinearLayout) rootView, editTextSearchApp,
          installedApps, selectAllApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
