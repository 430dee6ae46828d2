/*
 * Holds typed references to the views of the main screen's layout, so callers can reach each view
 * as a field instead of looking it up. inflate() builds the layout and hands its root to bind().
 * bind() finds every required child by id, casts it to its declared type, and passes them all to
 * the private constructor. If any required view is absent, no binding is returned and bind()
 * throws a NullPointerException naming the first missing id in lookup order. The root must be a
 * CustomScrollView, and the same object also fills the mainScrollView field.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.example.dialightmonitor.R;
import com.example.dialightmonitor.SimpleGlucoseChartView;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and non-null, and only bind() can create an instance, so a binding never
 * changes after it is built.
 */
public final class ActivityMainBinding {
  /**
   * Kept private and exposed through getRoot(). bind() casts the passed view to CustomScrollView,
   * so a layout whose root is any other type ends in a ClassCastException instead of a binding.
   */
  @NonNull
  private final com.example.dialightmonitor.CustomScrollView rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appSubtitle;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final LinearLayout appTitleContainer;

  @NonNull
  public final TextView average24hValue;

  @NonNull
  public final CardView chartCard;

  @NonNull
  public final FrameLayout chartContainer;

  @NonNull
  public final TextView chartHint;

  @NonNull
  public final TextView dataFreshness;

  @NonNull
  public final CardView detailedAnalysisCard;

  @NonNull
  public final ImageView exportIcon;

  @NonNull
  public final CardView glucoseCard;

  @NonNull
  public final SimpleGlucoseChartView glucoseChart;

  @NonNull
  public final TextView glucoseDelta;

  @NonNull
  public final TextView glucoseDirection;

  @NonNull
  public final LinearLayout glucoseIndicatorLayout;

  @NonNull
  public final TextView glucoseUnits;

  @NonNull
  public final TextView glucoseValue;

  @NonNull
  public final LinearLayout iconsContainer;

  @NonNull
  public final GridLayout infoGrid;

  @NonNull
  public final TextView lastUpdateTime;

  @NonNull
  public final ProgressBar loadingIndicator;

  /**
   * Not looked up by id: bind() assigns the root view itself here, so this field and getRoot()
   * return the same object.
   */
  @NonNull
  public final com.example.dialightmonitor.CustomScrollView mainScrollView;

  @NonNull
  public final TextView oldDataCountdownText;

  @NonNull
  public final TextView oldDataDescription;

  @NonNull
  public final CardView oldDataLayout;

  @NonNull
  public final Button oldDataOkButton;

  @NonNull
  public final Button oldDataTelegramButton;

  @NonNull
  public final TextView oldDataText;

  @NonNull
  public final TextView range24hValue;

  @NonNull
  public final ImageView refreshIcon;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView snoozeCountdownText;

  @NonNull
  public final CardView snoozeLayout;

  @NonNull
  public final TextView snoozeText;

  @NonNull
  public final CardView statsCard;

  @NonNull
  public final TextView statusValue;

  @NonNull
  public final TextView textCurrentLevel;

  private ActivityMainBinding(@NonNull com.example.dialightmonitor.CustomScrollView rootView,
      @NonNull ImageView appIcon, @NonNull TextView appSubtitle, @NonNull TextView appTitle,
      @NonNull LinearLayout appTitleContainer, @NonNull TextView average24hValue,
      @NonNull CardView chartCard, @NonNull FrameLayout chartContainer,
      @NonNull TextView chartHint, @NonNull TextView dataFreshness,
      @NonNull CardView detailedAnalysisCard, @NonNull ImageView exportIcon,
      @NonNull CardView glucoseCard, @NonNull SimpleGlucoseChartView glucoseChart,
      @NonNull TextView glucoseDelta, @NonNull TextView glucoseDirection,
      @NonNull LinearLayout glucoseIndicatorLayout, @NonNull TextView glucoseUnits,
      @NonNull TextView glucoseValue, @NonNull LinearLayout iconsContainer,
      @NonNull GridLayout infoGrid, @NonNull TextView lastUpdateTime,
      @NonNull ProgressBar loadingIndicator,
      @NonNull com.example.dialightmonitor.CustomScrollView mainScrollView,
      @NonNull TextView oldDataCountdownText, @NonNull TextView oldDataDescription,
      @NonNull CardView oldDataLayout, @NonNull Button oldDataOkButton,
      @NonNull Button oldDataTelegramButton, @NonNull TextView oldDataText,
      @NonNull TextView range24hValue, @NonNull ImageView refreshIcon,
      @NonNull ImageView settingsIcon, @NonNull TextView snoozeCountdownText,
      @NonNull CardView snoozeLayout, @NonNull TextView snoozeText,
      @NonNull CardView statsCard, @NonNull TextView statusValue,
      @NonNull TextView textCurrentLevel) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appSubtitle = appSubtitle;
    this.appTitle = appTitle;
    this.appTitleContainer = appTitleContainer;
    this.average24hValue = average24hValue;
    this.chartCard = chartCard;
    this.chartContainer = chartContainer;
    this.chartHint = chartHint;
    this.dataFreshness = dataFreshness;
    this.detailedAnalysisCard = detailedAnalysisCard;
    this.exportIcon = exportIcon;
    this.glucoseCard = glucoseCard;
    this.glucoseChart = glucoseChart;
    this.glucoseDelta = glucoseDelta;
    this.glucoseDirection = glucoseDirection;
    this.glucoseIndicatorLayout = glucoseIndicatorLayout;
    this.glucoseUnits = glucoseUnits;
    this.glucoseValue = glucoseValue;
    this.iconsContainer = iconsContainer;
    this.infoGrid = infoGrid;
    this.lastUpdateTime = lastUpdateTime;
    this.loadingIndicator = loadingIndicator;
    this.mainScrollView = mainScrollView;
    this.oldDataCountdownText = oldDataCountdownText;
    this.oldDataDescription = oldDataDescription;
    this.oldDataLayout = oldDataLayout;
    this.oldDataOkButton = oldDataOkButton;
    this.oldDataTelegramButton = oldDataTelegramButton;
    this.oldDataText = oldDataText;
    this.range24hValue = range24hValue;
    this.refreshIcon = refreshIcon;
    this.settingsIcon = settingsIcon;
    this.snoozeCountdownText = snoozeCountdownText;
    this.snoozeLayout = snoozeLayout;
    this.snoozeText = snoozeText;
    this.statsCard = statsCard;
    this.statusValue = statusValue;
    this.textCurrentLevel = textCurrentLevel;
  }

  /**
   * Returns the root given to bind(). When the binding comes from inflate(), this is the freshly
   * inflated layout, and it is attached to a parent only if attachToParent was true.
   */
  @NonNull
  public com.example.dialightmonitor.CustomScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because
   * parent.addView() is called on it directly.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when a parent is given. The parent is still passed
    // so the root's layout attributes are resolved against it, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // The view is added before bind() runs, so if bind() then throws, the root stays attached to
      // parent and no binding is returned.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Does not inflate anything, so it can also wrap a view tree inflated elsewhere, as long as the
   * root is a CustomScrollView and every required id is present.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one leaves its id for the error below.
    int id;
    // Each failed check breaks out of this labeled block, which skips the return at its end and
    // falls through to the error with id still holding the id that failed.
    missingId: {
      id = R.id.appIcon;
      // The cast assumes the layout puts this id on an ImageView. A view of another class under
      // the same id throws ClassCastException here rather than producing the missing-view error.
      ImageView appIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.appSubtitle;
      TextView appSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appSubtitle == null) {
        break missingId;
      }

      id = R.id.appTitle;
      TextView appTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.appTitleContainer;
      LinearLayout appTitleContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (appTitleContainer == null) {
        break missingId;
      }

      id = R.id.average24hValue;
      TextView average24hValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (average24hValue == null) {
        break missingId;
      }

      id = R.id.chartCard;
      CardView chartCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (chartCard == null) {
        break missingId;
      }

      id = R.id.chartContainer;
      FrameLayout chartContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (chartContainer == null) {
        break missingId;
      }

      id = R.id.chartHint;
      TextView chartHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chartHint == null) {
        break missingId;
      }

      id = R.id.dataFreshness;
      TextView dataFreshness = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dataFreshness == null) {
        break missingId;
      }

      id = R.id.detailedAnalysisCard;
      CardView detailedAnalysisCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (detailedAnalysisCard == null) {
        break missingId;
      }

      id = R.id.exportIcon;
      ImageView exportIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (exportIcon == null) {
        break missingId;
      }

      id = R.id.glucoseCard;
      CardView glucoseCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (glucoseCard == null) {
        break missingId;
      }

      id = R.id.glucoseChart;
      // The cast target is the app's own SimpleGlucoseChartView, so the layout must use that
      // class, or a subclass of it, for this id.
      SimpleGlucoseChartView glucoseChart = (SimpleGlucoseChartView) ViewBindings.findChildViewById(rootView, id);
      if (glucoseChart == null) {
        break missingId;
      }

      id = R.id.glucoseDelta;
      TextView glucoseDelta = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (glucoseDelta == null) {
        break missingId;
      }

      id = R.id.glucoseDirection;
      TextView glucoseDirection = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (glucoseDirection == null) {
        break missingId;
      }

      id = R.id.glucoseIndicatorLayout;
      LinearLayout glucoseIndicatorLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (glucoseIndicatorLayout == null) {
        break missingId;
      }

      id = R.id.glucoseUnits;
      TextView glucoseUnits = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (glucoseUnits == null) {
        break missingId;
      }

      id = R.id.glucoseValue;
      TextView glucoseValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (glucoseValue == null) {
        break missingId;
      }

      id = R.id.iconsContainer;
      LinearLayout iconsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (iconsContainer == null) {
        break missingId;
      }

      id = R.id.infoGrid;
      GridLayout infoGrid = (GridLayout) ViewBindings.findChildViewById(rootView, id);
      if (infoGrid == null) {
        break missingId;
      }

      id = R.id.lastUpdateTime;
      TextView lastUpdateTime = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lastUpdateTime == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      ProgressBar loadingIndicator = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      // Taken from the root rather than searched for. The cast throws ClassCastException if the
      // root is not a CustomScrollView, and it runs only after all the lookups above have
      // succeeded.
      com.example.dialightmonitor.CustomScrollView mainScrollView = (com.example.dialightmonitor.CustomScrollView) rootView;

      id = R.id.oldDataCountdownText;
      TextView oldDataCountdownText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (oldDataCountdownText == null) {
        break missingId;
      }

      id = R.id.oldDataDescription;
      TextView oldDataDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (oldDataDescription == null) {
        break missingId;
      }

      id = R.id.oldDataLayout;
      CardView oldDataLayout = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (oldDataLayout == null) {
        break missingId;
      }

      id = R.id.oldDataOkButton;
      Button oldDataOkButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (oldDataOkButton == null) {
        break missingId;
      }

      id = R.id.oldDataTelegramButton;
      Button oldDataTelegramButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (oldDataTelegramButton == null) {
        break missingId;
      }

      id = R.id.oldDataText;
      TextView oldDataText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (oldDataText == null) {
        break missingId;
      }

      id = R.id.range24hValue;
      TextView range24hValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (range24hValue == null) {
        break missingId;
      }

      id = R.id.refreshIcon;
      ImageView refreshIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (refreshIcon == null) {
        break missingId;
      }

      id = R.id.settingsIcon;
      ImageView settingsIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.snoozeCountdownText;
      TextView snoozeCountdownText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (snoozeCountdownText == null) {
        break missingId;
      }

      id = R.id.snoozeLayout;
      CardView snoozeLayout = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (snoozeLayout == null) {
        break missingId;
      }

      id = R.id.snoozeText;
      TextView snoozeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (snoozeText == null) {
        break missingId;
      }

      id = R.id.statsCard;
      CardView statsCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (statsCard == null) {
        break missingId;
      }

      id = R.id.statusValue;
      TextView statusValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusValue == null) {
        break missingId;
      }

      // This is the final check: if it passes, every local above is non-null and the constructor
      // call below is reached.
      id = R.id.textCurrentLevel;
      TextView textCurrentLevel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textCurrentLevel == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast again for the rootView field,
      // so rootView and mainScrollView end up as the same instance.
      return new ActivityMainBinding((com.example.dialightmonitor.CustomScrollView) rootView, appIcon,
          appSubtitle, appTitle, appTitleContainer, average24hValue, chartCard, chartContainer,
          chartHint, dataFreshness, detailedAnalysisCard, exportIcon, glucoseCard, glucoseChart,
          glucoseDelta, glucoseDirection, glucoseIndicatorLayout, glucoseUnits, glucoseValue,
          iconsContainer, infoGrid, lastUpdateTime, loadingIndicator, mainScrollView,
          oldDataCountdownText, oldDataDescription, oldDataLayout, oldDataOkButton,
          oldDataTelegramButton, oldDataText, range24hValue, refreshIcon, settingsIcon,
          snoozeCountdownText, snoozeLayout, snoozeText, statsCard, statusValue, textCurrentLevel);
    }
    // getResourceName() gives the full package:type/entry name of the id, so the message names the
    // exact view the layout lacks. When several views are absent, only the first in lookup order
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path, so no caller ever holds a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
