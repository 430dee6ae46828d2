/*
 * Wraps the marker_view layout, whose LinearLayout root must contain a TextView with ID
 * markerText; inflate builds the view and hands it to bind, which looks that child up and throws
 * if it is absent.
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

public final class MarkerViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView markerText;

  private MarkerViewBinding(@NonNull LinearLayout rootView, @NonNull TextView markerText) {
    this.rootView = rootView;
    this.markerText = markerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarkerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarkerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself, which bind needs. Attaching happens below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.marker_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarkerViewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so the error can name the one that is missing.
    int id;
    missingId: {
      id = R.id.markerText;
      TextView markerText = (TextView) ViewBindings.findChildViewById(rootView, id);
      // A null result skips the return, so the exception below names markerText.
      if (markerText == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new MarkerViewBinding((LinearLayout) rootView, markerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
