/*
 * Gives typed access to the widget_glucose layout's value, trend, direction, time and alarm icon
 * texts and to the glucoseInfo group. inflate creates the view tree and passes its root to bind.
 * bind looks up six children by ID in a fixed order and either builds an instance or throws,
 * naming the first missing ID. The root is stored twice, as rootView and as
 * widgetGlucoseContainer, so both refer to the same LinearLayout.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

public final class WidgetGlucoseBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout glucoseInfo;

  @NonNull
  public final TextView widgetAlarmIcon;

  @NonNull
  public final TextView widgetDirection;

  /**
   * bind assigns this from the root, not from a lookup, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout widgetGlucoseContainer;

  @NonNull
  public final TextView widgetGlucoseValue;

  @NonNull
  public final TextView widgetTime;

  @NonNull
  public final TextView widgetTrend;

  private WidgetGlucoseBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout glucoseInfo,
      @NonNull TextView widgetAlarmIcon, @NonNull TextView widgetDirection,
      @NonNull LinearLayout widgetGlucoseContainer, @NonNull TextView widgetGlucoseValue,
      @NonNull TextView widgetTime, @NonNull TextView widgetTrend) {
    this.rootView = rootView;
    this.glucoseInfo = glucoseInfo;
    this.widgetAlarmIcon = widgetAlarmIcon;
    this.widgetDirection = widgetDirection;
    this.widgetGlucoseContainer = widgetGlucoseContainer;
    this.widgetGlucoseValue = widgetGlucoseValue;
    this.widgetTime = widgetTime;
    this.widgetTrend = widgetTrend;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetGlucoseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetGlucoseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root that bind expects; the parent only supplies
    // layout parameters.
    View root = inflater.inflate(R.layout.widget_glucose, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetGlucoseBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so the error can name the one that is missing.
    int id;
    // A null lookup jumps past the return to the throw, and id still holds the ID that failed.
    missingId: {
      id = R.id.glucoseInfo;
      // If a view of another class has this ID, the cast throws ClassCastException rather than the
      // missing-view error.
      LinearLayout glucoseInfo = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (glucoseInfo == null) {
        break missingId;
      }

      id = R.id.widgetAlarmIcon;
      TextView widgetAlarmIcon = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetAlarmIcon == null) {
        break missingId;
      }

      id = R.id.widgetDirection;
      TextView widgetDirection = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetDirection == null) {
        break missingId;
      }

      // No lookup or null check is needed, but the cast throws ClassCastException if the root is
      // not a LinearLayout, before the later lookups run.
      LinearLayout widgetGlucoseContainer = (LinearLayout) rootView;

      id = R.id.widgetGlucoseValue;
      TextView widgetGlucoseValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetGlucoseValue == null) {
        break missingId;
      }

      id = R.id.widgetTime;
      TextView widgetTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetTime == null) {
        break missingId;
      }

      id = R.id.widgetTrend;
      TextView widgetTrend = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetTrend == null) {
        break missingId;
      }

      return new WidgetGlucoseBinding((LinearLayout) rootView, glucoseInfo, widgetAlarmIcon,
          widgetDirection, widgetGlucoseContainer, widgetGlucoseValue, widgetTime, widgetTrend);
    }
    // For example, if widgetTime is the first absent view, the message ends with
    // package:id/widgetTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
