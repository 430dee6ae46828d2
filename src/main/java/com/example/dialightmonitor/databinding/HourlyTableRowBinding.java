/*
 * Holds typed references to the views of the hourly_table_row layout, so callers can fill in a
 * row's texts and status indicator without repeating lookups. Both inflate overloads build the
 * view tree and pass its root to bind. bind looks up ten child views by ID and stores them with
 * the LinearLayout root in an instance whose fields never change. bind can also wrap a root
 * inflated elsewhere, but only if every required ID is present; otherwise it throws and no
 * instance is made.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.dialightmonitor.R;
import com.google.android.material.textview.MaterialTextView;

import androidx.viewbinding.ViewBindings;

/**
 * The constructor is private, so bind is the only way to get an instance.
 */
public final class HourlyTableRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView assessmentText;

  @NonNull
  public final MaterialTextView changeText;

  @NonNull
  public final MaterialTextView countText;

  @NonNull
  public final MaterialTextView endText;

  @NonNull
  public final MaterialTextView hourText;

  @NonNull
  public final MaterialTextView rangeText;

  @NonNull
  public final MaterialTextView startText;

  /**
   * Declared as a plain View, so bind applies no cast to it and accepts any view class under this
   * ID.
   */
  @NonNull
  public final View statusIndicator;

  @NonNull
  public final MaterialTextView statusText;

  @NonNull
  public final MaterialTextView trendText;

  private HourlyTableRowBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView assessmentText, @NonNull MaterialTextView changeText,
      @NonNull MaterialTextView countText, @NonNull MaterialTextView endText,
      @NonNull MaterialTextView hourText, @NonNull MaterialTextView rangeText,
      @NonNull MaterialTextView startText, @NonNull View statusIndicator,
      @NonNull MaterialTextView statusText, @NonNull MaterialTextView trendText) {
    this.rootView = rootView;
    this.assessmentText = assessmentText;
    this.changeText = changeText;
    this.countText = countText;
    this.endText = endText;
    this.hourText = hourText;
    this.rangeText = rangeText;
    this.startText = startText;
    this.statusIndicator = statusIndicator;
    this.statusText = statusText;
    this.trendText = trendText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HourlyTableRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a parent, and the caller must add
    // it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HourlyTableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than the parent, which
    // is what bind needs. The parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.hourly_table_row, parent, false);
    // attachToParent true needs a non-null parent; with null, the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HourlyTableRowBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so the error can name the one that is missing.
    int id;
    // A null lookup breaks out of this labeled block, skipping the return and reaching the throw
    // with id still set to the failed view. Lookups run in this fixed order, so only the first
    // missing view is reported.
    missingId: {
      id = R.id.assessmentText;
      // If a view of another class has this ID, the cast throws ClassCastException instead of the
      // missing-view error.
      MaterialTextView assessmentText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (assessmentText == null) {
        break missingId;
      }

      id = R.id.changeText;
      MaterialTextView changeText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (changeText == null) {
        break missingId;
      }

      id = R.id.countText;
      MaterialTextView countText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.endText;
      MaterialTextView endText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (endText == null) {
        break missingId;
      }

      id = R.id.hourText;
      MaterialTextView hourText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (hourText == null) {
        break missingId;
      }

      id = R.id.rangeText;
      MaterialTextView rangeText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (rangeText == null) {
        break missingId;
      }

      id = R.id.startText;
      MaterialTextView startText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      id = R.id.statusIndicator;
      View statusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (statusIndicator == null) {
        break missingId;
      }

      id = R.id.statusText;
      MaterialTextView statusText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.trendText;
      MaterialTextView trendText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (trendText == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a LinearLayout.
      return new HourlyTableRowBinding((LinearLayout) rootView, assessmentText, changeText,
          countText, endText, hourText, rangeText, startText, statusIndicator, statusText,
          trendText);
    }
    // getResourceName returns the full name, such as package:id/countText when countText is the
    // first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
