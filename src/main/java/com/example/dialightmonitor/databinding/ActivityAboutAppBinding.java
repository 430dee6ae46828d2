/*
 * Binds the about screen's layout to typed fields. The inflate overloads build the view tree from
 * R.layout.activity_about_app and hand its root to bind. bind finds each required child by id and
 * passes them all to the private constructor. A binding exists only once all nine child views have
 * been found, so callers can use the public fields without null checks. The root must be a
 * ScrollView, since bind casts it to one.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds the root and nine child views. All fields are final and set once in the constructor, so a
 * binding always reflects the tree it was built from.
 */
public final class ActivityAboutAppBinding {
    /**
     * Kept private and exposed through getRoot. It is typed as ScrollView because bind casts the
     * root to that type.
     */
    private final ScrollView rootView;

    public final TextView buildDateText;

    public final Button checkUpdatesButton;

    public final TextView deviceInfoText;

    public final Button exportLogsButton;

    public final Button instructionsButton;

    public final Button resetSettingsButton;

    public final Button restartAppButton;

    public final Button supportButton;

    public final TextView versionText;

    /**
     * Private so that instances come only from bind, which has already checked that every argument
     * is non-null.
     */
    private ActivityAboutAppBinding(ScrollView rootView, TextView buildDateText,
            Button checkUpdatesButton, TextView deviceInfoText, Button exportLogsButton,
            Button instructionsButton, Button resetSettingsButton, Button restartAppButton,
            Button supportButton, TextView versionText) {
        this.rootView = rootView;
        this.buildDateText = buildDateText;
        this.checkUpdatesButton = checkUpdatesButton;
        this.deviceInfoText = deviceInfoText;
        this.exportLogsButton = exportLogsButton;
        this.instructionsButton = instructionsButton;
        this.resetSettingsButton = resetSettingsButton;
        this.restartAppButton = restartAppButton;
        this.supportButton = supportButton;
        this.versionText = versionText;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityAboutAppBinding inflate(LayoutInflater inflater) {
        // Passes a null parent and false, so the new tree is neither attached nor given parent
        // layout parameters; the caller attaches getRoot() itself.
        return inflate(inflater, null, false);
    }

    public static ActivityAboutAppBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attachToRoot false even when attachToParent is true, so inflate returns
        // the layout's own root rather than the parent, which bind needs. The root is then added
        // by hand. Parent must be non-null when attachToParent is true, or addView throws a
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_about_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityAboutAppBinding bind(View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Any failed lookup breaks out of this labelled block to the throw below; reaching the
        // return means every view was found. Lookups run in this order, so only the first missing
        // id is reported and later ones are not tried.
        missingId: {
            id = R.id.buildDateText;
            // A view found under this id but of another type throws ClassCastException here,
            // instead of the missing-view message.
            TextView buildDateText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (buildDateText == null) {
                break missingId;
            }

            id = R.id.checkUpdatesButton;
            Button checkUpdatesButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (checkUpdatesButton == null) {
                break missingId;
            }

            id = R.id.deviceInfoText;
            TextView deviceInfoText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (deviceInfoText == null) {
                break missingId;
            }

            id = R.id.exportLogsButton;
            Button exportLogsButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (exportLogsButton == null) {
                break missingId;
            }

            id = R.id.instructionsButton;
            Button instructionsButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (instructionsButton == null) {
                break missingId;
            }

            id = R.id.resetSettingsButton;
            Button resetSettingsButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (resetSettingsButton == null) {
                break missingId;
            }

            id = R.id.restartAppButton;
            Button restartAppButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (restartAppButton == null) {
                break missingId;
            }

            id = R.id.supportButton;
            Button supportButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (supportButton == null) {
                break missingId;
            }

            id = R.id.versionText;
            TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (versionText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a ScrollView.
            return new ActivityAboutAppBinding((ScrollView) rootView, buildDateText,
                    checkUpdatesButton, deviceInfoText, exportLogsButton, instructionsButton,
                    resetSettingsButton, restartAppButton, supportButton, versionText);
        }
        // For example, if buildDateText is present but checkUpdatesButton is not, id still holds
        // R.id.checkUpdatesButton here, and the message names that view by its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
