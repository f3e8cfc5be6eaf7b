/*
 * Shows a triangle image that turns between 0 and 90 degrees to mark a collapsed or expanded
 * state. setState stores the new state and then either starts one of two 300 ms animators or
 * cancels both and sets the rotation directly. Both animators send every frame to
 * onAnimationUpdate, which applies the rotation.
 */
package com.bytedance.ies.jsoneditor.internal.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bytedance.writer_assistant_flutter.R;

public class TriangleView extends AppCompatImageView implements ValueAnimator.AnimatorUpdateListener {

    /**
     * The only named state; setState treats any other int as expanded and turns to 90 degrees.
     */
    private static final int STATE_COLLAPSED = 1;

    /**
     * Starts collapsed, matching the initial rotation of 0°.
     */
    private int state = STATE_COLLAPSED;

    /**
     * Built once in the constructor and reused, so starting one again replays it from its first
     * value.
     */
    private ValueAnimator toExpandedAnimator;
    private ValueAnimator toCollapsedAnimator;

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TriangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setImageResource(R.drawable.ic_triangle);
        setScaleType(ImageView.ScaleType.FIT_CENTER);

        toExpandedAnimator = ValueAnimator.ofFloat(0, 90).setDuration(300);
        toExpandedAnimator.addUpdateListener(this);
        toCollapsedAnimator = ValueAnimator.ofFloat(90, 0).setDuration(300);
        toCollapsedAnimator.addUpdateListener(this);
    }

    public final void setState(int state, boolean withAnimation) {
        // A call with the current state returns here, so a running animation is not restarted.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (withAnimation) {
            if (state == STATE_COLLAPSED) {
                toCollapsedAnimator.start();
            } else {
                toExpandedAnimator.start();
            }
        } else {
            // Both are cancelled first so that a running animator cannot overwrite the fixed
            // rotation on its next frame.
            toExpandedAnimator.cancel();
            toCollapsedAnimator.cancel();
            if (state == STATE_COLLAPSED) {
                setRotation(0);
            } else {
                setRotation(90);
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // Both animators are built with ofFloat, so the value is a Float that runs from 0 to 90 or
        // from 90 back to 0.
        float rotation = (float) animator.getAnimatedValue();
        setRotation(rotation);
    }
}
