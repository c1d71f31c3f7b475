/*
 * Binds one row of the device selector: a LinearLayout holding text views for the device's name
 * and MAC address and a headset switch. The inflate methods create the row with attachToRoot
 * false, attach it only when asked, and then call bind. bind finds the three children by ID in
 * order and throws a NullPointerException naming the first one that is absent.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class DeviceSelectorItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceMac;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final SwitchCompat switchHeadset;

  private DeviceSelectorItemBinding(@NonNull LinearLayout rootView, @NonNull TextView deviceMac,
      @NonNull TextView deviceName, @NonNull SwitchCompat switchHeadset) {
    this.rootView = rootView;
    this.deviceMac = deviceMac;
    this.deviceName = deviceName;
    this.switchHeadset = switchHeadset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSelectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes layout parameters, and attachToParent true relies on
    // addView below, so it needs a non-null parent. If this row is returned from an adapter, pass
    // attachToParent false, because AdapterView does not accept addView.
    View root = inflater.inflate(R.layout.device_selector_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSelectorItemBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // A break lands on the throw below, with id still holding the ID of the lookup that returned
    // null.
    missingId: {
      id = R.id.device_mac;
      TextView deviceMac = rootView.findViewById(id);
      if (deviceMac == null) {
        break missingId;
      }

      id = R.id.device_name;
      TextView deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.switch_headset;
      SwitchCompat switchHeadset = rootView.findViewById(id);
      if (switchHeadset == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new DeviceSelectorItemBinding((LinearLayout) rootView, deviceMac, deviceName,
          switchHeadset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
