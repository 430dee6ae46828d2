/*
 * Binds the background-alerts settings layout to typed fields: three action buttons, a save
 * button, an on/off SwitchCompat and a status text. The inflate overloads create the tree from
 * R.layout.activity_background_alerts_settings and pass its root to bind. bind resolves each of
 * the six children by id in a fixed order, then builds the binding through the private
 * constructor. A binding is returned only when every child was found; otherwise bind throws a
 * NullPointerException naming the first missing id.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityBackgroundAlertsSettingsBinding {
    private final ScrollView rootView;

    public final Button autoStartButton;

    /**
     * Typed as the AppCompat SwitchCompat, so the layout must use that class or a subclass for
     * this id, or the cast in bind fails.
     */
    public final SwitchCompat backgroundSwitch;

    public final Button batteryOptimizationButton;

    public final Button restartServiceButton;

    public final Button saveButton;

    public final TextView serviceStatusText;

    private ActivityBackgroundAlertsSettingsBinding(ScrollView rootView, Button autoStartButton,
            SwitchCompat backgroundSwitch, Button batteryOptimizationButton,
            Button restartServiceButton, Button saveButton, TextView serviceStatusText) {
        this.rootView = rootView;
        this.autoStartButton = autoStartButton;
        this.backgroundSwitch = backgroundSwitch;
        this.batteryOptimizationButton = batteryOptimizationButton;
        this.restartServiceButton = restartServiceButton;
        this.saveButton = saveButton;
        this.serviceStatusText = serviceStatusText;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityBackgroundAlertsSettingsBinding inflate(LayoutInflater inflater) {
        // Shorthand for inflating without a parent; the returned root is detached and has no
        // layout parameters from a container.
        return inflate(inflater, null, false);
    }

    public static ActivityBackgroundAlertsSettingsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes the return value the layout's root, which bind
        // needs. The optional addView afterwards does the attaching and needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_background_alerts_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityBackgroundAlertsSettingsBinding bind(View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Each failed check leaves this block early with id still set to the view just sought. The
        // code after the block turns that id into a resource name.
        missingId: {
            id = R.id.autoStartButton;
            Button autoStartButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (autoStartButton == null) {
                break missingId;
            }

            id = R.id.backgroundSwitch;
            // A view with this id that is not a SwitchCompat causes a ClassCastException rather
            // than the missing-view error.
            SwitchCompat backgroundSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
            if (backgroundSwitch == null) {
                break missingId;
            }

            id = R.id.batteryOptimizationButton;
            Button batteryOptimizationButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (batteryOptimizationButton == null) {
                break missingId;
            }

            id = R.id.restartServiceButton;
            Button restartServiceButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (restartServiceButton == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.serviceStatusText;
            TextView serviceStatusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (serviceStatusText == null) {
                break missingId;
            }

            return new ActivityBackgroundAlertsSettingsBinding((ScrollView) rootView, autoStartButton,
                    backgroundSwitch, batteryOptimizationButton, restartServiceButton, saveButton,
                    serviceStatusText);
        }
        // Only reached through a break, so id always names a view that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
