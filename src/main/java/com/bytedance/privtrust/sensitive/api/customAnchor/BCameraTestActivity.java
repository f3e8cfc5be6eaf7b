/*
 * Test screen with two buttons: start marks the camera as active through CustomAnchor, stop marks
 * it as inactive. onCreate builds the buttons with createUI and then creates the anchor; onClick
 * routes clicks by view id. Every lifecycle callback reports to ActivityTracer before calling the
 * superclass. onStop also dispatches pre-draw listeners when EnterTransitionCrashOptimizer has a
 * context.
 */
package com.bytedance.privtrust.sensitive.api.customAnchor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.RequiresApi;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

public final class BCameraTestActivity extends SensitiveAPIView {
    /**
     * Used as the view ids of the buttons made in createUI and matched again in onClick.
     */
    public static final int MARK_CAMERA_START_BUTTON_ID = 100000001;
    public static final int MARK_CAMERA_STOP_BUTTON_ID = 100000002;
    public static final BCameraTestActivity$Companion Companion = new BCameraTestActivity$Companion();
    /**
     * Derived from the Companion object's class, not from the activity class.
     */
    private static final String TAG = Companion.getClass().getSimpleName();
    /**
     * Null until onCreate assigns it, which is why onClick checks it before each use.
     */
    private CustomAnchor customAnchor;

    @Override
    public final void createCurrentAPIModuleList() {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final void onClick(View view) {
        // The base class handles the click first; the switch then handles only this screen's two
        // ids, and any other id falls to default and does nothing.
        super.onClick(view);
        switch (view.getId()) {
            case MARK_CAMERA_START_BUTTON_ID:
                CustomAnchor customAnchor = this.customAnchor;
                if (customAnchor != null) {
                    customAnchor.markCameraStart();
                    return;
                }
                return;
            case MARK_CAMERA_STOP_BUTTON_ID:
                CustomAnchor customAnchor2 = this.customAnchor;
                if (customAnchor2 != null) {
                    customAnchor2.markCameraStop();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        ActivityTracer.onActivityCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        createUI();
        // Created after createUI, so a click arriving before this line finds null and is ignored.
        this.customAnchor = new CustomAnchor(this);
    }

    @Override
    protected final void onStart() {
        ActivityTracer.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected final void onResume() {
        ActivityTracer.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected final void onPause() {
        ActivityTracer.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected final void onStop() {
        ActivityTracer.onActivityStop(this);
        super.onStop();
        // Pre-draw listeners are dispatched only when the optimizer has a context and the device
        // runs API 21 or later. Any Throwable is swallowed, so onStop always completes.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = (Activity) this;
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable th) {
                    // failures while flushing pre-draw listeners are ignored
                }
            }
        }
    }

    @Override
    protected final void onDestroy() {
        ActivityTracer.onActivityDestroy(this);
        super.onDestroy();
    }

    public final void createUI() {
        // Start goes in the left column and stop in the right, both inherited layout containers.
        createButton(mInteractVerticalLeft, MARK_CAMERA_START_BUTTON_ID, "markCameraStart");
        createButton(mInteractVerticalRight, MARK_CAMERA_STOP_BUTTON_ID, "markCameraStop");
    }
}
