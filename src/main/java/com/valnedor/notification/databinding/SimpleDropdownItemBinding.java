/*
 * Wraps the simple_dropdown_item layout, a LinearLayout root that contains one TextView. Both
 * inflate paths end in bind, which finds the single child by id or throws a NullPointerException
 * with its resource name. The root must be a LinearLayout, or the cast in bind fails.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class SimpleDropdownItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textViewChipEditorAutocompleteItem;

  private SimpleDropdownItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textViewChipEditorAutocompleteItem) {
    this.rootView = rootView;
    this.textViewChipEditorAutocompleteItem = textViewChipEditorAutocompleteItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a null parent, the inflated root gets no layout parameters from a parent. Passing the
    // eventual container gives it matching ones, while attaching is still left to the addView
    // below.
    View root = inflater.inflate(R.layout.simple_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleDropdownItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the view if it is missing.
    int id;
    missingId: {
      id = R.id.text_view_chip_editor_autocomplete_item;
      TextView textViewChipEditorAutocompleteItem = rootView.findViewById(id);
      if (textViewChipEditorAutocompleteItem == null) {
        break missingId;
      }

      // The cast runs only after the child is found, so a missing child is reported before a wrong
      // root type.
      return new SimpleDropdownItemBinding((LinearLayout) rootView,
          textViewChipEditorAutocompleteItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
