/*
 * Binds the old-data settings layout: a ScrollView root containing four radio buttons, a radio
 * group, a switch, and reset and save buttons. Callers either inflate through inflate() or pass an
 * existing view tree to bind(). bind() resolves all eight required views by id and casts each to
 * its field type. When a view is absent it throws a NullPointerException carrying that id's
 * resource name.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

/**
 * Fields are final and set once by the private constructor, which only bind() calls after every
 * lookup has succeeded.
 */
public final class ActivityOldDataSettingsBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The radio button fields are listed in name order, so oldData120 comes before oldData15. bind()
   * looks them up in this same order, which decides which id is reported first when several are
   * missing.
   */
  @NonNull
  public final RadioButton oldData120;

  @NonNull
  public final RadioButton oldData15;

  @NonNull
  public final RadioButton oldData30;

  @NonNull
  public final RadioButton oldData60;

  @NonNull
  public final SwitchCompat oldDataCheckSwitch;

  @NonNull
  public final RadioGroup oldDataThresholdGroup;

  @NonNull
  public final Button resetConfirmationButton;

  @NonNull
  public final Button saveButton;

  private ActivityOldDataSettingsBinding(@NonNull ScrollView rootView,
      @NonNull RadioButton oldData120, @NonNull RadioButton oldData15, @NonNull RadioButton oldData30,
      @NonNull RadioButton oldData60, @NonNull SwitchCompat oldDataCheckSwitch,
      @NonNull RadioGroup oldDataThresholdGroup, @NonNull Button resetConfirmationButton,
      @NonNull Button saveButton) {
    this.rootView = rootView;
    this.oldData120 = oldData120;
    this.oldData15 = oldData15;
    this.oldData30 = oldData30;
    this.oldData60 = oldData60;
    this.oldDataCheckSwitch = oldDataCheckSwitch;
    this.oldDataThresholdGroup = oldDataThresholdGroup;
    this.resetConfirmationButton = resetConfirmationButton;
    this.saveButton = saveButton;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOldDataSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOldDataSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, and a non-null parent only supplies layout parameters.
    // When attachToParent is true, the root is added manually, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_old_data_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOldDataSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves its id for the error below.
    int id;
    // Any null lookup breaks out of this block, skipping the return, so id still names the view
    // that was not found.
    missingId: {
      id = R.id.oldData120;
      RadioButton oldData120 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (oldData120 == null) {
        break missingId;
      }

      id = R.id.oldData15;
      RadioButton oldData15 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (oldData15 == null) {
        break missingId;
      }

      id = R.id.oldData30;
      RadioButton oldData30 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (oldData30 == null) {
        break missingId;
      }

      id = R.id.oldData60;
      RadioButton oldData60 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (oldData60 == null) {
        break missingId;
      }

      id = R.id.oldDataCheckSwitch;
      SwitchCompat oldDataCheckSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (oldDataCheckSwitch == null) {
        break missingId;
      }

      id = R.id.oldDataThresholdGroup;
      RadioGroup oldDataThresholdGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (oldDataThresholdGroup == null) {
        break missingId;
      }

      id = R.id.resetConfirmationButton;
      Button resetConfirmationButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (resetConfirmationButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Reached only when all eight views were found. The ScrollView cast of the root happens
      // last, so a wrong root type surfaces as ClassCastException only after the lookups pass.
      return new ActivityOldDataSettingsBinding((ScrollView) rootView, oldData120, oldData15,
          oldData30, oldData60, oldDataCheckSwitch, oldDataThresholdGroup, resetConfirmationButton,
          saveButton);
    }
    // Converts the numeric id into its full resource name for the exception message. No binding is
    // returned on this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
