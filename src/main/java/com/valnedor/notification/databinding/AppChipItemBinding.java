/*
 * Binds a layout whose root is a single Material Chip, so there are no children to find. bind
 * checks for null, casts the root, and exposes it both as getRoot() and as chipAppInf.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.Chip;
import com.valnedor.notification.R;

public final class AppChipItemBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  @NonNull
  public final Chip chipAppInf;

  private AppChipItemBinding(@NonNull Chip rootView, @NonNull Chip chipAppInf) {
    this.rootView = rootView;
    this.chipAppInf = chipAppInf;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static AppChipItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppChipItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_chip_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppChipItemBinding bind(@NonNull View rootView) {
    // No findViewById call runs here, so this explicit check takes the place of the missing-ID
    // path used elsewhere; a null root fails with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This is the same Chip object as rootView; the cast throws ClassCastException if the layout's
    // root is not a Chip.
    Chip chipAppInf = (Chip) rootView;

    return new AppChipItemBinding((Chip) rootView, chipAppInf);
  }
}
