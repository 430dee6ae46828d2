/*
 * Binds the data-storage settings layout to typed fields: four buttons, a stats text, and a
 * RadioGroup with four retention RadioButtons. inflate builds the tree from
 * R.layout.activity_data_storage_settings and hands the root to bind. bind looks up all ten
 * children by id and stops at the first one that is absent; otherwise it passes them to the
 * private constructor. Every public field of a returned binding is therefore non-null, and the
 * root must be a ScrollView.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityDataStorageSettingsBinding {
    private final ScrollView rootView;

    public final Button clearAllDataButton;

    public final Button clearOldDataButton;

    /**
     * The group and each retention button are looked up separately by id, so the button fields can
     * be used without going through the group.
     */
    public final RadioGroup dataRetentionGroup;

    public final Button refreshStatsButton;

    /**
     * Fields and lookups are ordered alphabetically by id, which puts retention14d before
     * retention24h and retention7d last among the retention buttons.
     */
    public final RadioButton retention14d;

    public final RadioButton retention24h;

    public final RadioButton retention30d;

    public final RadioButton retention7d;

    public final Button saveButton;

    public final TextView statsText;

    /**
     * Private, so the only way to obtain an instance is bind, after all ten lookups succeed.
     */
    private ActivityDataStorageSettingsBinding(ScrollView rootView, Button clearAllDataButton,
            Button clearOldDataButton, RadioGroup dataRetentionGroup, Button refreshStatsButton,
            RadioButton retention14d, RadioButton retention24h, RadioButton retention30d,
            RadioButton retention7d, Button saveButton, TextView statsText) {
        this.rootView = rootView;
        this.clearAllDataButton = clearAllDataButton;
        this.clearOldDataButton = clearOldDataButton;
        this.dataRetentionGroup = dataRetentionGroup;
        this.refreshStatsButton = refreshStatsButton;
        this.retention14d = retention14d;
        this.retention24h = retention24h;
        this.retention30d = retention30d;
        this.retention7d = retention7d;
        this.saveButton = saveButton;
        this.statsText = statsText;
    }

    /**
     * Returns the same ScrollView that bind received.
     */
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityDataStorageSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent, because addView is called on it directly.
     */
    public static ActivityDataStorageSettingsBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the layout root itself. Passing parent
        // still lets the inflater build layout parameters for that container.
        View root = inflater.inflate(R.layout.activity_data_storage_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDataStorageSettingsBinding bind(View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Lookups run in field order, and the first null jumps past the return to the error path.
        // For example, with only retention30d missing, the six lookups before it succeed and id is
        // left as R.id.retention30d. retention7d, saveButton and statsText are then never searched
        // for.
        missingId: {
            id = R.id.clearAllDataButton;
            Button clearAllDataButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (clearAllDataButton == null) {
                break missingId;
            }

            id = R.id.clearOldDataButton;
            Button clearOldDataButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (clearOldDataButton == null) {
                break missingId;
            }

            id = R.id.dataRetentionGroup;
            RadioGroup dataRetentionGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
            if (dataRetentionGroup == null) {
                break missingId;
            }

            id = R.id.refreshStatsButton;
            Button refreshStatsButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (refreshStatsButton == null) {
                break missingId;
            }

            id = R.id.retention14d;
            RadioButton retention14d = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (retention14d == null) {
                break missingId;
            }

            id = R.id.retention24h;
            RadioButton retention24h = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (retention24h == null) {
                break missingId;
            }

            id = R.id.retention30d;
            RadioButton retention30d = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (retention30d == null) {
                break missingId;
            }

            id = R.id.retention7d;
            RadioButton retention7d = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (retention7d == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.statsText;
            TextView statsText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statsText == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout's top element is not a ScrollView.
            return new ActivityDataStorageSettingsBinding((ScrollView) rootView, clearAllDataButton,
                    clearOldDataButton, dataRetentionGroup, refreshStatsButton, retention14d,
                    retention24h, retention30d, retention7d, saveButton, statsText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
