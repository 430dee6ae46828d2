package com.example.dialightmonitor;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.o_2;

import r2.j_2;
import r2.u_2;

/**
 * target is cast to the type its which value expects. Pairing a which with the wrong target throws
 * ClassCastException on click.
 */
public final class MultiTargetClickListener implements View.OnClickListener {
    public final int which;
    public final Object target;

    public MultiTargetClickListener(int which, Object target) {
        this.which = which;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.which) {
            case 0:
                ApiSettingsActivity.onSaveClick((ApiSettingsActivity) this.target, view);
                return;
            case 1:
                DetailedAnalysisActivity.handleRefreshClick((DetailedAnalysisActivity) this.target, view);
                return;
            case 2:
                NotificationsSettingsActivity.onSaveClick((NotificationsSettingsActivity) this.target, view);
                return;
            case 3:
                SettingsMenuActivity.supportCardClick((SettingsMenuActivity) this.target, view);
                return;
            case 4:
                ((o_2) this.target).C();
                throw null;
            case 5:
                r2.d_2 d = (r2.d_2) this.target;
                // Case 5 clears the field's text and then calls d.p(). Nothing happens when d.i is
                // null.
                EditText editText = d.i;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    d.p();
                    return;
                }
                return;
            case 6:
                ((j_2) this.target).t();
                return;
            default:
                u_2 u = (u_2) this.target;
                TextView textView = u.f;
                if (textView != null) {
                    // The caret position is read before the transformation changes and restored
                    // after it. A negative position is not restored.
                    int curPos = textView.getSelectionEnd();
                    boolean isHidden = false;
                    TextView textView2 = u.f;
                    // Toggles masking: a password transformation is removed, and any other state
                    // gets one.
                    if (textView2 != null && (textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        isHidden = true;
                    }
                    if (isHidden) {
                        textView.setTransformationMethod(null);
                    } else {
                        textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (curPos >= 0) {
                        u.f.setSelection(curPos);
                    }
                    u.p();
                    return;
                }
                return;
        }
    }
}
