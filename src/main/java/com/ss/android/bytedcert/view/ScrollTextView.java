package com.ss.android.bytedcert.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import callback.ScrollCallback;

/**
 * The text the user reads while recording. startScroll moves it up through its parent at the
 * given speed (dp per second, at least 1.5 s in all), then tells the scroll callback.
 */
public class ScrollTextView extends TextView {
    private ScrollCallback scrollCallback;
    private ObjectAnimator animator;

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    public void startScroll(int speed) {
        stopScroll();
        int parentHeight = getParent() instanceof View ? ((View) getParent()).getHeight() : 0;
        float distance = Math.max(0, getHeight() - parentHeight);
        float pxPerSecond = Math.max(1, speed) * getResources().getDisplayMetrics().density;
        long duration = Math.max(1500L, (long) (distance * 1000 / pxPerSecond));
        animator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getTranslationY(), -distance);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && scrollCallback != null) {
                    scrollCallback.onScrollFinished();
                }
            }
        });
        animator.start();
    }

    public void stopScroll() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
