/*
 * Makes a vertical ScrollView give certain touch gestures to one registered child view group
 * instead of scrolling. Once setChildToIntercept has been called, three kinds of event are left to
 * the child: a touch that goes down inside it, a mostly horizontal move inside it, and a second
 * finger landing while both fingers are inside it. All other events go to the ScrollView's own
 * handling. The down position recorded on ACTION_DOWN is the shared state that the later move
 * check measures from.
 */
package com.example.dialightmonitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CustomScrollView extends ScrollView {
    /**
     * The region whose touches are exempted; while it is null every exemption is off and the view
     * behaves as a plain ScrollView.
     */
    private ViewGroup childToIntercept;
    /**
     * Down position in this view's own coordinates (getX/getY), unlike the screen coordinates used
     * for the bounds test.
     */
    private float initialX;
    private float initialY;

    public CustomScrollView(Context context) {
        // Mask 6 sets bits 2 and 4, so the attribute set falls back to null and the default style
        // to 0.
        this(context, null, 0, 6, null);
    }

    public CustomScrollView(Context context, AttributeSet attributeSet) {
        // Mask 4 defaults only the style attribute to 0; the given attribute set is kept.
        this(context, attributeSet, 0, 4, null);
    }

    public CustomScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Bits of mask select which arguments fall back to their defaults.
    public CustomScrollView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final boolean isHorizontalScroll(MotionEvent motionEvent) {
        // Horizontal travel must beat 1.5 times vertical travel: 30 px across and 15 px down gives
        // 30 > 22.5, so the move is horizontal; 30 across and 25 down gives 30 > 37.5, false, so
        // it counts as vertical.
        return Math.abs(motionEvent.getX() - this.initialX) > 1.5d * ((double) Math.abs(motionEvent.getY() - this.initialY));
    }

    private final boolean isPointInsideView(float x, float y, ViewGroup viewGroup) {
        int[] location = new int[2];
        viewGroup.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = viewGroup.getWidth() + left;
        int bottom = viewGroup.getHeight() + top;
        // Edges are inclusive, so a point exactly on the right or bottom edge counts as inside.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        ViewGroup viewGroup = this.childToIntercept;
        if (viewGroup != null) {
            int actionMasked = motionEvent.getActionMasked();
            if (actionMasked != MotionEvent.ACTION_DOWN) {
                if (actionMasked != MotionEvent.ACTION_MOVE) {
                    // A second finger landing with both pointers inside the child is not
                    // intercepted, so the child gets the two-finger gesture. Both pointers are
                    // taken to screen coordinates, as the child's bounds are.
                    if (actionMasked == MotionEvent.ACTION_POINTER_DOWN && motionEvent.getPointerCount() == 2 && isPointInsideView(motionEvent.getRawX(), motionEvent.getRawY(), viewGroup) && isPointInsideView(motionEvent.getX(1) + motionEvent.getRawX() - motionEvent.getX(0), motionEvent.getY(1) + motionEvent.getRawY() - motionEvent.getY(0), viewGroup)) {
                        return false;
                    }
                } else if (isPointInsideView(motionEvent.getRawX(), motionEvent.getRawY(), viewGroup) && isHorizontalScroll(motionEvent)) {
                    return false;
                }
            } else {
                this.initialX = motionEvent.getX();
                this.initialY = motionEvent.getY();
                // A down inside the child is not intercepted, so the child receives the start of
                // the gesture.
                if (isPointInsideView(motionEvent.getRawX(), motionEvent.getRawY(), viewGroup)) {
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        ViewGroup viewGroup = this.childToIntercept;
        // Same two-finger test as in onInterceptTouchEvent; pointer 1's screen position is its
        // local coordinate plus pointer 0's raw-minus-local offset, e.g. rawX 500, getX(0) 100 and
        // getX(1) 250 give 650. Returning false leaves the event unconsumed by the scroll view.
        if (viewGroup != null && motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && motionEvent.getPointerCount() == 2 && isPointInsideView(motionEvent.getRawX(), motionEvent.getRawY(), viewGroup) && isPointInsideView(motionEvent.getX(1) + motionEvent.getRawX() - motionEvent.getX(0), motionEvent.getY(1) + motionEvent.getRawY() - motionEvent.getY(0), viewGroup)) {
            return false;
        }
        return super.onTouchEvent(motionEvent);
    }

    public final void setChildToIntercept(ViewGroup viewGroup) {
        this.childToIntercept = viewGroup;
    }
}
