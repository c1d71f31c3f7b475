/*
 * Binds the WebDAV screen: a ConstraintLayout root with URL, username and password fields, login,
 * logout, upload and download buttons, a login-successful text, and separate login and operation
 * containers. Both inflate methods inflate the layout with attachToRoot false, optionally add it
 * to the parent, and pass it to bind. bind resolves ten children by ID one after another and uses
 * the root itself as layoutWebdav. The first child it cannot find stops the lookups and is
 * reported by name in a NullPointerException, so no binding is ever built with only some of its
 * views.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.valnedor.notification.R;

public final class ActivityWebdavBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonWebdavDownloadConf;

  @NonNull
  public final Button buttonWebdavLogin;

  @NonNull
  public final Button buttonWebdavLogout;

  @NonNull
  public final Button buttonWebdavUploadConf;

  @NonNull
  public final EditText editTextWebdavPassword;

  @NonNull
  public final EditText editTextWebdavUrl;

  @NonNull
  public final EditText editTextWebdavUsername;

  @NonNull
  public final ConstraintLayout layoutWebdav;

  @NonNull
  public final ConstraintLayout layoutWebdavLoginContainer;

  @NonNull
  public final ConstraintLayout layoutWebdavOperationContainer;

  @NonNull
  public final TextView textviewLoginSuccessful;

  /**
   * Stores references only, with no lookups or checks; its one caller, bind, resolves every
   * argument before calling it.
   */
  private ActivityWebdavBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonWebdavDownloadConf, @NonNull Button buttonWebdavLogin,
      @NonNull Button buttonWebdavLogout, @NonNull Button buttonWebdavUploadConf,
      @NonNull EditText editTextWebdavPassword, @NonNull EditText editTextWebdavUrl,
      @NonNull EditText editTextWebdavUsername, @NonNull ConstraintLayout layoutWebdav,
      @NonNull ConstraintLayout layoutWebdavLoginContainer,
      @NonNull ConstraintLayout layoutWebdavOperationContainer,
      @NonNull TextView textviewLoginSuccessful) {
    this.rootView = rootView;
    this.buttonWebdavDownloadConf = buttonWebdavDownloadConf;
    this.buttonWebdavLogin = buttonWebdavLogin;
    this.buttonWebdavLogout = buttonWebdavLogout;
    this.buttonWebdavUploadConf = buttonWebdavUploadConf;
    this.editTextWebdavPassword = editTextWebdavPassword;
    this.editTextWebdavUrl = editTextWebdavUrl;
    this.editTextWebdavUsername = editTextWebdavUsername;
    this.layoutWebdav = layoutWebdav;
    this.layoutWebdavLoginContainer = layoutWebdavLoginContainer;
    this.layoutWebdavOperationContainer = layoutWebdavOperationContainer;
    this.textviewLoginSuccessful = textviewLoginSuccessful;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebdavBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the caller gets a detached view and has to add
    // getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebdavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the inflater can use parent for
    // layout parameters while addView below does the attaching. A true flag therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_webdav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebdavBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return, while id still holds
    // that lookup's ID. Example: if the login button is absent, id is R.id.button_webdav_login
    // when control reaches the throw, and the eight lookups after it never run.
    missingId: {
      id = R.id.button_webdav_download_conf;
      Button buttonWebdavDownloadConf = rootView.findViewById(id);
      if (buttonWebdavDownloadConf == null) {
        break missingId;
      }

      id = R.id.button_webdav_login;
      Button buttonWebdavLogin = rootView.findViewById(id);
      if (buttonWebdavLogin == null) {
        break missingId;
      }

      id = R.id.button_webdav_logout;
      Button buttonWebdavLogout = rootView.findViewById(id);
      if (buttonWebdavLogout == null) {
        break missingId;
      }

      id = R.id.button_webdav_upload_conf;
      Button buttonWebdavUploadConf = rootView.findViewById(id);
      if (buttonWebdavUploadConf == null) {
        break missingId;
      }

      id = R.id.edit_text_webdav_password;
      EditText editTextWebdavPassword = rootView.findViewById(id);
      if (editTextWebdavPassword == null) {
        break missingId;
      }

      id = R.id.edit_text_webdav_url;
      EditText editTextWebdavUrl = rootView.findViewById(id);
      if (editTextWebdavUrl == null) {
        break missingId;
      }

      id = R.id.edit_text_webdav_username;
      EditText editTextWebdavUsername = rootView.findViewById(id);
      if (editTextWebdavUsername == null) {
        break missingId;
      }

      // layoutWebdav is the root itself, not a lookup, so it cannot be missing and is the same
      // object as getRoot(). The cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      ConstraintLayout layoutWebdav = (ConstraintLayout) rootView;

      id = R.id.layout_webdav_login_container;
      ConstraintLayout layoutWebdavLoginContainer = rootView.findViewById(id);
      if (layoutWebdavLoginContainer == null) {
        break missingId;
      }

      id = R.id.layout_webdav_operation_container;
      ConstraintLayout layoutWebdavOperationContainer = rootView.findViewById(id);
      if (layoutWebdavOperationContainer == null) {
        break missingId;
      }

      id = R.id.textview_login_successful;
      TextView textviewLoginSuccessful = rootView.findViewById(id);
      if (textviewLoginSuccessful == null) {
        break missingId;
      }

      return new ActivityWebdavBinding((ConstraintLayout) rootView, buttonWebdavDownloadConf,
          buttonWebdavLogin, buttonWebdavLogout, buttonWebdavUploadConf, editTextWebdavPassword,
          editTextWebdavUrl, editTextWebdavUsername, layoutWebdav, layoutWebdavLoginContainer,
          layoutWebdavOperationContainer, textviewLoginSuccessful);
    }
    // getResourceName turns the integer ID into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
