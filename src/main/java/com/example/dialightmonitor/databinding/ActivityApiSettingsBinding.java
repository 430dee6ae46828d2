/*
 * Binds the API settings layout to typed fields: one key field, two threshold fields and a save
 * button. inflate builds the tree from R.layout.activity_api_settings and calls bind. bind looks
 * up the four children by id and fails with a named NullPointerException on the first one missing,
 * so a returned binding never holds a null view.
 */
package com.example.dialightmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.example.dialightmonitor.R;

import androidx.viewbinding.ViewBindings;

public final class ActivityApiSettingsBinding {
    private final ScrollView rootView;

    /**
     * This and the other view fields are filled only after bind has confirmed each is present, so
     * callers need no null checks.
     */
    public final EditText apiKeyInput;

    public final EditText highThresholdInput;

    public final EditText lowThresholdInput;

    public final Button saveButton;

    private ActivityApiSettingsBinding(ScrollView rootView, EditText apiKeyInput,
            EditText highThresholdInput, EditText lowThresholdInput, Button saveButton) {
        this.rootView = rootView;
        this.apiKeyInput = apiKeyInput;
        this.highThresholdInput = highThresholdInput;
        this.lowThresholdInput = lowThresholdInput;
        this.saveButton = saveButton;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityApiSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null. With the single-argument overload,
     * parent is null and the caller attaches the root itself.
     */
    public static ActivityApiSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_api_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityApiSettingsBinding bind(View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // Lookup order decides which id is reported. If both threshold inputs are missing, id
        // holds R.id.highThresholdInput when the block is left, since that lookup runs first.
        missingId: {
            id = R.id.apiKeyInput;
            EditText apiKeyInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (apiKeyInput == null) {
                break missingId;
            }

            id = R.id.highThresholdInput;
            EditText highThresholdInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (highThresholdInput == null) {
                break missingId;
            }

            id = R.id.lowThresholdInput;
            EditText lowThresholdInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (lowThresholdInput == null) {
                break missingId;
            }

            id = R.id.saveButton;
            Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            // Casting the root assumes the layout's top element is a ScrollView; anything else
            // throws ClassCastException.
            return new ActivityApiSettingsBinding((ScrollView) rootView, apiKeyInput,
                    highThresholdInput, lowThresholdInput, saveButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
