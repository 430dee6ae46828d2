/*
 * Gives typed access to the widget_glucose_stats_transparent layout's texts: current value and
 * time, minimum, maximum, average, trend and direction. inflate produces the view tree and passes
 * its root to bind. bind resolves seven TextViews by ID in a fixed order and reuses the root as
 * widgetStatsContainer. A missing ID stops construction with a NullPointerException naming the
 * first one absent, so no partly filled binding is ever returned.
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

public final class WidgetGlucoseStatsTransparentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView widgetAvgValue;

  @NonNull
  public final TextView widgetCurrentTime;

  @NonNull
  public final TextView widgetCurrentValue;

  @NonNull
  public final TextView widgetDirection;

  @NonNull
  public final TextView widgetMaxValue;

  @NonNull
  public final TextView widgetMinValue;

  /**
   * Holds the same LinearLayout as rootView, because bind assigns it from the root instead of
   * looking it up.
   */
  @NonNull
  public final LinearLayout widgetStatsContainer;

  @NonNull
  public final TextView widgetTrend;

  /**
   * Private, so the only caller is bind, after every lookup has succeeded.
   */
  private WidgetGlucoseStatsTransparentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView widgetAvgValue, @NonNull TextView widgetCurrentTime,
      @NonNull TextView widgetCurrentValue, @NonNull TextView widgetDirection,
      @NonNull TextView widgetMaxValue, @NonNull TextView widgetMinValue,
      @NonNull LinearLayout widgetStatsContainer, @NonNull TextView widgetTrend) {
    this.rootView = rootView;
    this.widgetAvgValue = widgetAvgValue;
    this.widgetCurrentTime = widgetCurrentTime;
    this.widgetCurrentValue = widgetCurrentValue;
    this.widgetDirection = widgetDirection;
    this.widgetMaxValue = widgetMaxValue;
    this.widgetMinValue = widgetMinValue;
    this.widgetStatsContainer = widgetStatsContainer;
    this.widgetTrend = widgetTrend;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetGlucoseStatsTransparentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the caller must place the returned root into a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetGlucoseStatsTransparentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout's root, not the parent, which bind relies on.
    View root = inflater.inflate(R.layout.widget_glucose_stats_transparent, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetGlucoseStatsTransparentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so the error can name the one that is missing.
    int id;
    // Each null lookup breaks out of this labeled block to the throw below, leaving id set to the
    // view that could not be found.
    missingId: {
      id = R.id.widgetAvgValue;
      TextView widgetAvgValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetAvgValue == null) {
        break missingId;
      }

      id = R.id.widgetCurrentTime;
      TextView widgetCurrentTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetCurrentTime == null) {
        break missingId;
      }

      id = R.id.widgetCurrentValue;
      TextView widgetCurrentValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetCurrentValue == null) {
        break missingId;
      }

      id = R.id.widgetDirection;
      TextView widgetDirection = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetDirection == null) {
        break missingId;
      }

      id = R.id.widgetMaxValue;
      TextView widgetMaxValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetMaxValue == null) {
        break missingId;
      }

      id = R.id.widgetMinValue;
      TextView widgetMinValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetMinValue == null) {
        break missingId;
      }

      // This cast runs only after six lookups have succeeded. If the root is not a LinearLayout,
      // it throws ClassCastException instead of the missing-view message.
      LinearLayout widgetStatsContainer = (LinearLayout) rootView;

      id = R.id.widgetTrend;
      TextView widgetTrend = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (widgetTrend == null) {
        break missingId;
      }

      // Every argument here has already passed its null check, so the @NonNull fields all hold
      // views.
      return new WidgetGlucoseStatsTransparentBinding((LinearLayout) rootView, widgetAvgValue,
          widgetCurrentTime, widgetCurrentValue, widgetDirection, widgetMaxValue, widgetMinValue,
          widgetStatsContainer, widgetTrend);
    }
    // Lookups stop at the first failure. For example, if both widgetMinValue and widgetTrend are
    // missing, the message names only widgetMinValue, as package:id/widgetMinValue.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
