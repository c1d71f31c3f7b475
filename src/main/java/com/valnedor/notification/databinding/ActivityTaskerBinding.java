/*
 * Binds the Tasker settings screen: a ConstraintLayout root with a save button and a service
 * switch. bind looks up the button and then the switch by ID, and a missing one ends in a
 * NullPointerException that names its resource. Both inflate methods inflate the layout
 * unattached, optionally add the root to the parent, and delegate to bind.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class ActivityTaskerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonSaveTaskerConfig;

  @NonNull
  public final ConstraintLayout coordinatorLayout;

  @NonNull
  public final SwitchCompat switchTaskerService;

  private ActivityTaskerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonSaveTaskerConfig, @NonNull ConstraintLayout coordinatorLayout,
      @NonNull SwitchCompat switchTaskerService) {
    this.rootView = rootView;
    this.buttonSaveTaskerConfig = buttonSaveTaskerConfig;
    this.coordinatorLayout = coordinatorLayout;
    this.switchTaskerService = switchTaskerService;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTaskerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTaskerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attachToParent true is handled by addView
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_tasker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTaskerBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks to the throw after this block, with id left at the failing
    // lookup's ID.
    missingId: {
      id = R.id.button_save_tasker_config;
      Button buttonSaveTaskerConfig = rootView.findViewById(id);
      if (buttonSaveTaskerConfig == null) {
        break missingId;
      }

      // coordinatorLayout is the root cast, not a lookup, and is the same object as getRoot(). It
      // leaves id unchanged, so if the switch is missing the error names the switch's ID. A root
      // that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout coordinatorLayout = (ConstraintLayout) rootView;

      id = R.id.switch_tasker_service;
      SwitchCompat switchTaskerService = rootView.findViewById(id);
      if (switchTaskerService == null) {
        break missingId;
      }

      return new ActivityTaskerBinding((ConstraintLayout) rootView, buttonSaveTaskerConfig,
          coordinatorLayout, switchTaskerService);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
