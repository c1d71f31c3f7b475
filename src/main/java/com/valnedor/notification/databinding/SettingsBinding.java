/*
 * Collects the controls of the settings layout into a single object: three Buttons, a divider
 * View, a Material Slider, five SwitchMaterial toggles and a TextView. It also holds the root
 * ConstraintLayout, which is exposed twice. inflate builds the tree and passes it to bind, and
 * bind resolves the children by id in a fixed order, building the binding only once all of them
 * are found. Unlike the other fields, layoutSettings is not looked up: it is the root itself, so
 * layoutSettings and getRoot() return the same object. A missing child produces a
 * NullPointerException that carries the child's resource name.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.valnedor.notification.R;

public final class SettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonDeviceSelector;

  @NonNull
  public final Button buttonGetNotificationPermission;

  @NonNull
  public final Button buttonInstalledApps;

  /**
   * Held as a plain View, so bind only checks that some view has this id, whatever its class.
   */
  @NonNull
  public final View divider2;

  /**
   * Same instance as rootView. It is set from the root cast in bind rather than from a
   * findViewById lookup.
   */
  @NonNull
  public final ConstraintLayout layoutSettings;

  @NonNull
  public final Slider sliderBroadcastMaxLength;

  @NonNull
  public final SwitchMaterial switch1;

  @NonNull
  public final SwitchMaterial switchBroadcastAppName;

  @NonNull
  public final SwitchMaterial switchBroadcastTitle;

  @NonNull
  public final SwitchMaterial switchBroadcastWhenScreenOn;

  @NonNull
  public final SwitchMaterial switchHeadsets;

  @NonNull
  public final TextView textViewMaxLength;

  private SettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonDeviceSelector, @NonNull Button buttonGetNotificationPermission,
      @NonNull Button buttonInstalledApps, @NonNull View divider2,
      @NonNull ConstraintLayout layoutSettings, @NonNull Slider sliderBroadcastMaxLength,
      @NonNull SwitchMaterial switch1, @NonNull SwitchMaterial switchBroadcastAppName,
      @NonNull SwitchMaterial switchBroadcastTitle,
      @NonNull SwitchMaterial switchBroadcastWhenScreenOn, @NonNull SwitchMaterial switchHeadsets,
      @NonNull TextView textViewMaxLength) {
    this.rootView = rootView;
    this.buttonDeviceSelector = buttonDeviceSelector;
    this.buttonGetNotificationPermission = buttonGetNotificationPermission;
    this.buttonInstalledApps = buttonInstalledApps;
    this.divider2 = divider2;
    this.layoutSettings = layoutSettings;
    this.sliderBroadcastMaxLength = sliderBroadcastMaxLength;
    this.switch1 = switch1;
    this.switchBroadcastAppName = switchBroadcastAppName;
    this.switchBroadcastTitle = switchBroadcastTitle;
    this.switchBroadcastWhenScreenOn = switchBroadcastWhenScreenOn;
    this.switchHeadsets = switchHeadsets;
    this.textViewMaxLength = textViewMaxLength;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forcing attachToRoot to false means the parent only shapes the layout parameters. The
    // addView below performs the attaching and needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.button_device_selector;
      Button buttonDeviceSelector = rootView.findViewById(id);
      if (buttonDeviceSelector == null) {
        break missingId;
      }

      id = R.id.button_get_notification_permission;
      Button buttonGetNotificationPermission = rootView.findViewById(id);
      if (buttonGetNotificationPermission == null) {
        break missingId;
      }

      id = R.id.button_installed_apps;
      Button buttonInstalledApps = rootView.findViewById(id);
      if (buttonInstalledApps == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      // The root serves as layoutSettings, so no lookup is done for it. This cast runs after the
      // first four lookups, so a root that is not a ConstraintLayout but has those four children
      // fails here with ClassCastException before the remaining ids are checked.
      ConstraintLayout layoutSettings = (ConstraintLayout) rootView;

      id = R.id.slider_broadcast_max_length;
      Slider sliderBroadcastMaxLength = rootView.findViewById(id);
      if (sliderBroadcastMaxLength == null) {
        break missingId;
      }

      id = R.id.switch1;
      SwitchMaterial switch1 = rootView.findViewById(id);
      if (switch1 == null) {
        break missingId;
      }

      id = R.id.switch_broadcast_app_name;
      SwitchMaterial switchBroadcastAppName = rootView.findViewById(id);
      if (switchBroadcastAppName == null) {
        break missingId;
      }

      id = R.id.switch_broadcast_title;
      SwitchMaterial switchBroadcastTitle = rootView.findViewById(id);
      if (switchBroadcastTitle == null) {
        break missingId;
      }

      id = R.id.switch_broadcast_when_screen_on;
      SwitchMaterial switchBroadcastWhenScreenOn = rootView.findViewById(id);
      if (switchBroadcastWhenScreenOn == null) {
        break missingId;
      }

      id = R.id.switch_headsets;
      SwitchMaterial switchHeadsets = rootView.findViewById(id);
      if (switchHeadsets == null) {
        break missingId;
      }

      id = R.id.textView_max_length;
      TextView textViewMaxLength = rootView.findViewById(id);
      if (textViewMaxLength == null) {
        break missingId;
      }

      // The root is cast a second time for rootView. It is the same object already stored in
      // layoutSettings.
      return new SettingsBinding((ConstraintLayout) rootView, buttonDeviceSelector,
          buttonGetNotificationPermission, buttonInstalledApps, divider2, layoutSettings,
          sliderBroadcastMaxLength, switch1, switchBroadcastAppName, switchBroadcastTitle,
          switchBroadcastWhenScreenOn, switchHeadsets, textViewMaxLength);
    }
    // For example, a layout lacking switch_headsets passes nine lookups and breaks on the tenth
    // with id set to R.id.switch_headsets, so the message reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
