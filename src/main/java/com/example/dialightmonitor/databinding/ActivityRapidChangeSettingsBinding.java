/*
 * Binds the views of the activity_rapid_change_settings layout to typed final fields, so callers
 * reach them without their own id lookups. Both inflate methods build the view tree and hand its
 * root to bind, which finds twelve required views by id and passes them with the ScrollView root
 * to the private constructor. A missing view stops binding with a NullPointerException that names
 * its id. Instances keep no other state.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityRapidChangeSettingsBinding {
  /**
   * Root of the inflated tree, private and reachable only through getRoot, typed as ScrollView
   * because bind casts the root to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RadioGroup checkDurationGroup;

  /**
   * duration20, duration30 and duration40 are found by searching the whole tree like every other
   * field; bind does not check that they sit inside checkDurationGroup.
   */
  @NonNull
  public final RadioButton duration20;

  @NonNull
  public final RadioButton duration30;

  @NonNull
  public final RadioButton duration40;

  @NonNull
  public final LinearLayout rapidChangeSettingsGroup;

  @NonNull
  public final SwitchCompat rapidChangeSwitch;

  @NonNull
  public final SwitchCompat rapidFallSwitch;

  @NonNull
  public final SwitchCompat rapidRiseSwitch;

  @NonNull
  public final Button saveButton;

  /**
   * thresholdMinus, thresholdPlus and thresholdValue are bare view references; this class attaches
   * no listeners and holds no threshold number of its own.
   */
  @NonNull
  public final Button thresholdMinus;

  @NonNull
  public final Button thresholdPlus;

  @NonNull
  public final TextView thresholdValue;

  /**
   * Private, so bind is the only way to get an instance, and each argument it passes has already
   * passed a null check.
   */
  private ActivityRapidChangeSettingsBinding(@NonNull ScrollView rootView,
      @NonNull RadioGroup checkDurationGroup, @NonNull RadioButton duration20,
      @NonNull RadioButton duration30, @NonNull RadioButton duration40,
      @NonNull LinearLayout rapidChangeSettingsGroup, @NonNull SwitchCompat rapidChangeSwitch,
      @NonNull SwitchCompat rapidFallSwitch, @NonNull SwitchCompat rapidRiseSwitch,
      @NonNull Button saveButton, @NonNull Button thresholdMinus, @NonNull Button thresholdPlus,
      @NonNull TextView thresholdValue) {
    this.rootView = rootView;
    this.checkDurationGroup = checkDurationGroup;
    this.duration20 = duration20;
    this.duration30 = duration30;
    this.duration40 = duration40;
    this.rapidChangeSettingsGroup = rapidChangeSettingsGroup;
    this.rapidChangeSwitch = rapidChangeSwitch;
    this.rapidFallSwitch = rapidFallSwitch;
    this.rapidRiseSwitch = rapidRiseSwitch;
    this.saveButton = saveButton;
    this.thresholdMinus = thresholdMinus;
    this.thresholdPlus = thresholdPlus;
    this.thresholdValue = thresholdValue;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRapidChangeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so no parent supplies layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRapidChangeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from the
    // parent without adding the view yet. The add happens below only on request, and then parent
    // must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_rapid_change_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRapidChangeSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      // Lookups run in this fixed order, so only the first missing id is reported. For example, if
      // checkDurationGroup and duration20 are found but duration30 is not, id still holds
      // R.id.duration30 at the break, and the message names it whatever the later views are.
      id = R.id.checkDurationGroup;
      RadioGroup checkDurationGroup = ViewBindings.findChildViewById(rootView, id);
      if (checkDurationGroup == null) {
        break missingId;
      }

      id = R.id.duration20;
      RadioButton duration20 = ViewBindings.findChildViewById(rootView, id);
      if (duration20 == null) {
        break missingId;
      }

      id = R.id.duration30;
      RadioButton duration30 = ViewBindings.findChildViewById(rootView, id);
      if (duration30 == null) {
        break missingId;
      }

      id = R.id.duration40;
      RadioButton duration40 = ViewBindings.findChildViewById(rootView, id);
      if (duration40 == null) {
        break missingId;
      }

      id = R.id.rapidChangeSettingsGroup;
      LinearLayout rapidChangeSettingsGroup = ViewBindings.findChildViewById(rootView, id);
      if (rapidChangeSettingsGroup == null) {
        break missingId;
      }

      id = R.id.rapidChangeSwitch;
      SwitchCompat rapidChangeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rapidChangeSwitch == null) {
        break missingId;
      }

      id = R.id.rapidFallSwitch;
      SwitchCompat rapidFallSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rapidFallSwitch == null) {
        break missingId;
      }

      id = R.id.rapidRiseSwitch;
      SwitchCompat rapidRiseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rapidRiseSwitch == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.thresholdMinus;
      Button thresholdMinus = ViewBindings.findChildViewById(rootView, id);
      if (thresholdMinus == null) {
        break missingId;
      }

      id = R.id.thresholdPlus;
      Button thresholdPlus = ViewBindings.findChildViewById(rootView, id);
      if (thresholdPlus == null) {
        break missingId;
      }

      id = R.id.thresholdValue;
      TextView thresholdValue = ViewBindings.findChildViewById(rootView, id);
      if (thresholdValue == null) {
        break missingId;
      }

      // The cast runs only after all twelve lookups succeed, so a missing view is reported before
      // a wrong root type, which throws ClassCastException here instead.
      return new ActivityRapidChangeSettingsBinding((ScrollView) rootView, checkDurationGroup,
          duration20, duration30, duration40, rapidChangeSettingsGroup, rapidChangeSwitch,
          rapidFallSwitch, rapidRiseSwitch, saveButton, thresholdMinus, thresholdPlus,
          thresholdValue);
    }
    // getResourceName turns the numeric id into a readable package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
