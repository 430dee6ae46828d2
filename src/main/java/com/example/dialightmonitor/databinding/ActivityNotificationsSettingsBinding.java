/*
 * Binds the notification settings layout: a ScrollView root holding a save button, three snooze
 * radio buttons, a radio group, and sound and vibration switches. inflate() creates the layout and
 * passes its root to bind(). bind() looks up each required view by id and builds the binding only
 * when all seven are present; otherwise it throws a NullPointerException naming the first absent
 * id.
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

public final class ActivityNotificationsSettingsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final RadioButton snooze15;

  @NonNull
  public final RadioButton snooze30;

  @NonNull
  public final RadioButton snooze60;

  /**
   * Held alongside the three RadioButton fields. bind() looks each one up on its own, so none of
   * them is reached through the group.
   */
  @NonNull
  public final RadioGroup snoozeDurationGroup;

  @NonNull
  public final SwitchCompat soundSwitch;

  @NonNull
  public final SwitchCompat vibrationSwitch;

  private ActivityNotificationsSettingsBinding(@NonNull ScrollView rootView,
      @NonNull Button saveButton, @NonNull RadioButton snooze15, @NonNull RadioButton snooze30,
      @NonNull RadioButton snooze60, @NonNull RadioGroup snoozeDurationGroup,
      @NonNull SwitchCompat soundSwitch, @NonNull SwitchCompat vibrationSwitch) {
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.snooze15 = snooze15;
    this.snooze30 = snooze30;
    this.snooze60 = snooze60;
    this.snoozeDurationGroup = snoozeDurationGroup;
    this.soundSwitch = soundSwitch;
    this.vibrationSwitch = vibrationSwitch;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; a given parent is used only to resolve layout parameters.
    // Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_notifications_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationsSettingsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves its id for the error below.
    int id;
    // A failed lookup breaks out here, past the return, leaving id set to that view's id.
    missingId: {
      id = R.id.saveButton;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.snooze15;
      RadioButton snooze15 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (snooze15 == null) {
        break missingId;
      }

      id = R.id.snooze30;
      RadioButton snooze30 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (snooze30 == null) {
        break missingId;
      }

      id = R.id.snooze60;
      RadioButton snooze60 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
      if (snooze60 == null) {
        break missingId;
      }

      id = R.id.snoozeDurationGroup;
      RadioGroup snoozeDurationGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
      if (snoozeDurationGroup == null) {
        break missingId;
      }

      id = R.id.soundSwitch;
      SwitchCompat soundSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (soundSwitch == null) {
        break missingId;
      }

      id = R.id.vibrationSwitch;
      SwitchCompat vibrationSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (vibrationSwitch == null) {
        break missingId;
      }

      // The root is cast to ScrollView only at this point, so a root of another type throws
      // ClassCastException after all seven lookups have passed.
      return new ActivityNotificationsSettingsBinding((ScrollView) rootView, saveButton, snooze15,
          snooze30, snooze60, snoozeDurationGroup, soundSwitch, vibrationSwitch);
    }
    // Produces the full resource name for the message. Only the first missing view in the order
    // above is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
