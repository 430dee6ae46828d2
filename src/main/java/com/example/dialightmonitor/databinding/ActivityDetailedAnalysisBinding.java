/*
 * Binds the detailed-analysis layout to twenty typed child views. These include twelve TextViews,
 * a date Spinner, two PieChartView charts, an HourlyRangeChartView, a ProgressBar, a refresh
 * MaterialButton and two LinearLayout containers. The inflate overloads create the tree from
 * R.layout.activity_detailed_analysis and pass its root to bind. bind looks up each child by id in
 * a fixed order and builds the binding only when all twenty are present. The first missing id ends
 * the search and is reported by resource name in a NullPointerException; the root must be a
 * ScrollView, since bind casts it.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.dialightmonitor.HourlyRangeChartView;
import com.example.dialightmonitor.PieChartView;
import com.example.dialightmonitor.R;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

/**
 * All twenty view fields are public and final, set once by the constructor. They stay tied to this
 * one tree, so a fresh inflation needs a fresh binding.
 */
public final class ActivityDetailedAnalysisBinding {
    private final ScrollView rootView;

    public final TextView avgValue;

    /**
     * contentContainer and hourlyTableLayout are bound as plain LinearLayouts. Any views inside
     * them that are not among the bound ids have no field here.
     */
    public final LinearLayout contentContainer;

    public final TextView criticalHoursValue;

    public final TextView dateInfo;

    public final Spinner dateSpinner;

    public final TextView excellentHoursValue;

    public final TextView goodHoursValue;

    public final TextView highPercentValue;

    /**
     * hourlyCircleChart and percentageChart share the PieChartView type and differ only by id, so
     * swapping their ids in the layout would still bind without error.
     */
    public final PieChartView hourlyCircleChart;

    /**
     * The layout must declare HourlyRangeChartView or a subclass for this id, or the cast in bind
     * throws.
     */
    public final HourlyRangeChartView hourlyGraph;

    public final LinearLayout hourlyTableLayout;

    public final TextView lowPercentValue;

    public final TextView maxValue;

    public final TextView minValue;

    public final TextView normalPercentValue;

    public final PieChartView percentageChart;

    public final ProgressBar progressBar;

    public final MaterialButton refreshButton;

    public final TextView totalHoursValue;

    public final TextView warningHoursValue;

    /**
     * Private; bind is the only caller, and it passes views in the same alphabetical-by-id order
     * used for the fields.
     */
    private ActivityDetailedAnalysisBinding(ScrollView rootView, TextView avgValue,
            LinearLayout contentContainer, TextView criticalHoursValue, TextView dateInfo,
            Spinner dateSpinner, TextView excellentHoursValue, TextView goodHoursValue,
            TextView highPercentValue, PieChartView hourlyCircleChart,
            HourlyRangeChartView hourlyGraph, LinearLayout hourlyTableLayout,
            TextView lowPercentValue, TextView maxValue, TextView minValue,
            TextView normalPercentValue, PieChartView percentageChart, ProgressBar progressBar,
            MaterialButton refreshButton, TextView totalHoursValue, TextView warningHoursValue) {
        this.rootView = rootView;
        this.avgValue = avgValue;
        this.contentContainer = contentContainer;
        this.criticalHoursValue = criticalHoursValue;
        this.dateInfo = dateInfo;
        this.dateSpinner = dateSpinner;
        this.excellentHoursValue = excellentHoursValue;
        this.goodHoursValue = goodHoursValue;
        this.highPercentValue = highPercentValue;
        this.hourlyCircleChart = hourlyCircleChart;
        this.hourlyGraph = hourlyGraph;
        this.hourlyTableLayout = hourlyTableLayout;
        this.lowPercentValue = lowPercentValue;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.normalPercentValue = normalPercentValue;
        this.percentageChart = percentageChart;
        this.progressBar = progressBar;
        this.refreshButton = refreshButton;
        this.totalHoursValue = totalHoursValue;
        this.warningHoursValue = warningHoursValue;
    }

    /**
     * Returns the ScrollView passed to bind, the outermost view of this binding's tree.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): the tree is created detached and without parent
     * layout parameters.
     */
    public static ActivityDetailedAnalysisBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDetailedAnalysisBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is kept false so the call returns the layout root for bind rather than the
        // parent. The manual addView below attaches it when asked and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_detailed_analysis, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDetailedAnalysisBinding bind(View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The labelled block gives failed lookups a single exit. Each null check breaks out with
        // id left pointing at the view that was not found, while success returns from inside the
        // block.
        missingId: {
            id = R.id.avgValue;
            // findChildViewById searches the views inside rootView for this id. A view that exists
            // but has another type ends in ClassCastException, not the missing-view message.
            TextView avgValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (avgValue == null) {
                break missingId;
            }

            id = R.id.contentContainer;
            LinearLayout contentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentContainer == null) {
                break missingId;
            }

            id = R.id.criticalHoursValue;
            TextView criticalHoursValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (criticalHoursValue == null) {
                break missingId;
            }

            id = R.id.dateInfo;
            TextView dateInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (dateInfo == null) {
                break missingId;
            }

            id = R.id.dateSpinner;
            Spinner dateSpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (dateSpinner == null) {
                break missingId;
            }

            id = R.id.excellentHoursValue;
            TextView excellentHoursValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (excellentHoursValue == null) {
                break missingId;
            }

            id = R.id.goodHoursValue;
            TextView goodHoursValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (goodHoursValue == null) {
                break missingId;
            }

            id = R.id.highPercentValue;
            TextView highPercentValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (highPercentValue == null) {
                break missingId;
            }

            // If hourlyCircleChart is missing, the eight lookups before it have succeeded and id
            // is R.id.hourlyCircleChart when the block is left. The eleven views after it are
            // never searched for.
            id = R.id.hourlyCircleChart;
            PieChartView hourlyCircleChart = (PieChartView) ViewBindings.findChildViewById(rootView, id);
            if (hourlyCircleChart == null) {
                break missingId;
            }

            id = R.id.hourlyGraph;
            HourlyRangeChartView hourlyGraph = (HourlyRangeChartView) ViewBindings.findChildViewById(rootView, id);
            if (hourlyGraph == null) {
                break missingId;
            }

            id = R.id.hourlyTableLayout;
            LinearLayout hourlyTableLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (hourlyTableLayout == null) {
                break missingId;
            }

            id = R.id.lowPercentValue;
            TextView lowPercentValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lowPercentValue == null) {
                break missingId;
            }

            id = R.id.maxValue;
            TextView maxValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (maxValue == null) {
                break missingId;
            }

            id = R.id.minValue;
            TextView minValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (minValue == null) {
                break missingId;
            }

            id = R.id.normalPercentValue;
            TextView normalPercentValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (normalPercentValue == null) {
                break missingId;
            }

            id = R.id.percentageChart;
            PieChartView percentageChart = (PieChartView) ViewBindings.findChildViewById(rootView, id);
            if (percentageChart == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.refreshButton;
            // Bound as MaterialButton, so a plain Button under this id fails the cast.
            MaterialButton refreshButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (refreshButton == null) {
                break missingId;
            }

            id = R.id.totalHoursValue;
            TextView totalHoursValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (totalHoursValue == null) {
                break missingId;
            }

            id = R.id.warningHoursValue;
            TextView warningHoursValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (warningHoursValue == null) {
                break missingId;
            }

            // Reached only when all twenty lookups returned non-null. The root cast throws
            // ClassCastException if the layout's top element is not a ScrollView.
            return new ActivityDetailedAnalysisBinding((ScrollView) rootView, avgValue,
                    contentContainer, criticalHoursValue, dateInfo, dateSpinner, excellentHoursValue,
                    goodHoursValue, highPercentValue, hourlyCircleChart, hourlyGraph,
                    hourlyTableLayout, lowPercentValue, maxValue, minValue, normalPercentValue,
                    percentageChart, progressBar, refreshButton, totalHoursValue, warningHoursValue);
        }
        // Converts the saved id to its full resource name for the message. The local String reuses
        // the label's name, which Java allows because labels live in their own namespace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
