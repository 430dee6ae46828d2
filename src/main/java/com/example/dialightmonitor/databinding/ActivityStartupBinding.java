/*
 * Binds the views of the activity_startup layout to typed final fields. Both inflate methods
 * create the tree and send its root to bind, which finds sixteen required views by id in a fixed
 * order and passes them to the private constructor. The screen holds three cards, each with a
 * title and a subtitle TextView, plus a logo, header texts, date and time texts and a check box. A
 * missing view ends binding with a NullPointerException naming its id.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityStartupBinding {
  /**
   * Root of the tree, handed out by getRoot and cast to ScrollView at the end of bind.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * dataButton, nightLightButton and orderButton are CardView references rather than Button, so
   * any click handling is set on the card. Each has its own Text and Subtitle TextViews.
   */
  @NonNull
  public final CardView dataButton;

  @NonNull
  public final TextView dataButtonSubtitle;

  @NonNull
  public final TextView dataButtonText;

  /**
   * dateText and timeText are plain TextViews; this class does no date or time formatting and sets
   * no text.
   */
  @NonNull
  public final TextView dateText;

  /**
   * Typed as AppCompatCheckBox, so bind fails with ClassCastException if the layout declares a
   * view of another class under this id.
   */
  @NonNull
  public final AppCompatCheckBox dontShowAgainCheckbox;

  /**
   * Typed as AppCompatImageView, with the same rule: the view found under this id must be of that
   * class.
   */
  @NonNull
  public final AppCompatImageView logoImage;

  @NonNull
  public final CardView nightLightButton;

  @NonNull
  public final TextView nightLightButtonSubtitle;

  @NonNull
  public final TextView nightLightButtonText;

  @NonNull
  public final CardView orderButton;

  @NonNull
  public final TextView orderButtonSubtitle;

  @NonNull
  public final TextView orderButtonText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView versionText;

  /**
   * Private, called only from bind once all sixteen lookups succeed, so a returned binding never
   * holds a null field.
   */
  private ActivityStartupBinding(@NonNull ScrollView rootView, @NonNull CardView dataButton,
      @NonNull TextView dataButtonSubtitle, @NonNull TextView dataButtonText,
      @NonNull TextView dateText, @NonNull AppCompatCheckBox dontShowAgainCheckbox,
      @NonNull AppCompatImageView logoImage, @NonNull CardView nightLightButton,
      @NonNull TextView nightLightButtonSubtitle, @NonNull TextView nightLightButtonText,
      @NonNull CardView orderButton, @NonNull TextView orderButtonSubtitle,
      @NonNull TextView orderButtonText, @NonNull TextView subtitleText, @NonNull TextView timeText,
      @NonNull TextView titleText, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.dataButton = dataButton;
    this.dataButtonSubtitle = dataButtonSubtitle;
    this.dataButtonText = dataButtonText;
    this.dateText = dateText;
    this.dontShowAgainCheckbox = dontShowAgainCheckbox;
    this.logoImage = logoImage;
    this.nightLightButton = nightLightButton;
    this.nightLightButtonSubtitle = nightLightButtonSubtitle;
    this.nightLightButtonText = nightLightButtonText;
    this.orderButton = orderButton;
    this.orderButtonSubtitle = orderButtonSubtitle;
    this.orderButtonText = orderButtonText;
    this.subtitleText = subtitleText;
    this.timeText = timeText;
    this.titleText = titleText;
    this.versionText = versionText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and no attach, so no parent layout
    // params are applied to the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and parent is used only for layout params; the
    // addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.activity_startup, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    missingId: {
      // Lookups run in field order, and the first null ends the block. Example: if dataButton
      // through dateText are found but dontShowAgainCheckbox is not, id holds
      // R.id.dontShowAgainCheckbox at the break, and the error names that id alone.
      id = R.id.dataButton;
      CardView dataButton = ViewBindings.findChildViewById(rootView, id);
      if (dataButton == null) {
        break missingId;
      }

      id = R.id.dataButtonSubtitle;
      TextView dataButtonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (dataButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.dataButtonText;
      TextView dataButtonText = ViewBindings.findChildViewById(rootView, id);
      if (dataButtonText == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.dontShowAgainCheckbox;
      AppCompatCheckBox dontShowAgainCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (dontShowAgainCheckbox == null) {
        break missingId;
      }

      id = R.id.logoImage;
      AppCompatImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.nightLightButton;
      CardView nightLightButton = ViewBindings.findChildViewById(rootView, id);
      if (nightLightButton == null) {
        break missingId;
      }

      id = R.id.nightLightButtonSubtitle;
      TextView nightLightButtonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (nightLightButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.nightLightButtonText;
      TextView nightLightButtonText = ViewBindings.findChildViewById(rootView, id);
      if (nightLightButtonText == null) {
        break missingId;
      }

      id = R.id.orderButton;
      CardView orderButton = ViewBindings.findChildViewById(rootView, id);
      if (orderButton == null) {
        break missingId;
      }

      id = R.id.orderButtonSubtitle;
      TextView orderButtonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (orderButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.orderButtonText;
      TextView orderButtonText = ViewBindings.findChildViewById(rootView, id);
      if (orderButtonText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The ScrollView cast runs after every lookup has passed, so a missing view is reported
      // ahead of a wrong root type.
      return new ActivityStartupBinding((ScrollView) rootView, dataButton, dataButtonSubtitle,
          dataButtonText, dateText, dontShowAgainCheckbox, logoImage, nightLightButton,
          nightLightButtonSubtitle, nightLightButtonText, orderButton, orderButtonSubtitle,
          orderButtonText, subtitleText, timeText, titleText, versionText);
    }
    // id is whatever the last lookup before the break set, and getResourceName turns it into a
    // readable package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
