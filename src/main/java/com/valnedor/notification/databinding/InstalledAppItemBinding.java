/*
 * Binds the installed_app_item layout, whose root is a LinearLayout, to typed fields for its
 * checkbox, icon, app name and package name. inflate creates the layout and optionally attaches
 * it, then hands it to bind. bind looks up each child by id in order and builds the binding only
 * when all are present; otherwise it throws a NullPointerException naming the first missing id.
 * installedAppItem is the root itself.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class InstalledAppItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox appCheckbox;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  /**
   * Refers to the same LinearLayout that getRoot returns; bind takes it from the root rather than
   * looking it up by id.
   */
  @NonNull
  public final LinearLayout installedAppItem;

  @NonNull
  public final TextView packageName;

  private InstalledAppItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox appCheckbox,
      @NonNull ImageView appIcon, @NonNull TextView appName,
      @NonNull LinearLayout installedAppItem, @NonNull TextView packageName) {
    this.rootView = rootView;
    this.appCheckbox = appCheckbox;
    this.appIcon = appIcon;
    this.appName = appName;
    this.installedAppItem = installedAppItem;
    this.packageName = packageName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstalledAppItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstalledAppItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so inflate returns this item's LinearLayout and not the parent.
    // Passing attachToParent as true requires a non-null parent.
    View root = inflater.inflate(R.layout.installed_app_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstalledAppItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    missingId: {
      id = R.id.app_checkbox;
      CheckBox appCheckbox = rootView.findViewById(id);
      if (appCheckbox == null) {
        break missingId;
      }

      id = R.id.app_icon;
      ImageView appIcon = rootView.findViewById(id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = rootView.findViewById(id);
      if (appName == null) {
        break missingId;
      }

      // Cast rather than looked up, so it has no null check. A root of another type throws
      // ClassCastException here, after the three lookups above have passed.
      LinearLayout installedAppItem = (LinearLayout) rootView;

      id = R.id.package_name;
      // As with the lookups above, a view of a different class under this id throws
      // ClassCastException instead of the NullPointerException.
      TextView packageName = rootView.findViewById(id);
      if (packageName == null) {
        break missingId;
      }

      return new InstalledAppItemBinding((LinearLayout) rootView, appCheckbox, appIcon, appName,
          installedAppItem, packageName);
    }
    // Example: if the checkbox is missing, the message reads "Missing required view with ID:
    // com.valnedor.notification:id/app_checkbox".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
