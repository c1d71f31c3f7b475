/*
 * Binds the device selector screen: a ConstraintLayout root with a Bluetooth devices title, a
 * ListView of devices, an earphone title and an earphone switch. bind looks up the four children
 * by ID in a fixed order and reuses the root as linearLayout. The first absent child stops the
 * lookups and surfaces as a NullPointerException carrying its resource name. Both inflate
 * overloads inflate without attaching, optionally add the view to the parent, and end in bind, so
 * every route yields either a complete binding or an exception.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class DeviceSelectorLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bluetoothDevicesTitle;

  @NonNull
  public final ListView deviceSelector;

  @NonNull
  public final TextView earphoneTitle;

  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final SwitchCompat switchEarphone;

  private DeviceSelectorLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bluetoothDevicesTitle, @NonNull ListView deviceSelector,
      @NonNull TextView earphoneTitle, @NonNull ConstraintLayout linearLayout,
      @NonNull SwitchCompat switchEarphone) {
    this.rootView = rootView;
    this.bluetoothDevicesTitle = bluetoothDevicesTitle;
    this.deviceSelector = deviceSelector;
    this.earphoneTitle = earphoneTitle;
    this.linearLayout = linearLayout;
    this.switchEarphone = switchEarphone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSelectorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceSelectorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, and any attaching happens through addView below, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.device_selector_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSelectorLayoutBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // Breaking out skips the return, and id then names the lookup that failed: for example
    // R.id.earphone_title if the device list was found but the earphone title was not.
    missingId: {
      id = R.id.bluetooth_devices_title;
      TextView bluetoothDevicesTitle = rootView.findViewById(id);
      if (bluetoothDevicesTitle == null) {
        break missingId;
      }

      id = R.id.device_selector;
      ListView deviceSelector = rootView.findViewById(id);
      if (deviceSelector == null) {
        break missingId;
      }

      id = R.id.earphone_title;
      TextView earphoneTitle = rootView.findViewById(id);
      if (earphoneTitle == null) {
        break missingId;
      }

      // linearLayout is the root cast to ConstraintLayout and is the same object as getRoot(). It
      // leaves id untouched, so a missing switch is still reported under R.id.switch_earphone. A
      // root of another type throws ClassCastException here.
      ConstraintLayout linearLayout = (ConstraintLayout) rootView;

      id = R.id.switch_earphone;
      SwitchCompat switchEarphone = rootView.findViewById(id);
      if (switchEarphone == null) {
        break missingId;
      }

      return new DeviceSelectorLayoutBinding((ConstraintLayout) rootView, bluetoothDevicesTitle,
          deviceSelector, earphoneTitle, linearLayout, switchEarphone);
    }
    // getResourceName converts the ID to a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
