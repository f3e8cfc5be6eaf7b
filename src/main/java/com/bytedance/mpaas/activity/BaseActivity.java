/*
 * Base activity that reports resume and pause to the tracking service, dispatches a pre-draw pass
 * after stopping, and forwards activity-level permission results. The service is looked up once in
 * onCreate, and subclasses can turn tracking off by overriding isTrackingEnabled.
 */
package com.bytedance.mpaas.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.mpaas.applog.IBdtrackerService;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import com.bytedance.permission.PermissionsManager;

import com.bytedance.news.common.service.manager.ServiceManager;

public abstract class BaseActivity extends AppCompatActivity {
    public IBdtrackerService bdtrackerService;
    public String activityName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null checks in onResume and onPause allow this lookup to yield no service.
        bdtrackerService = (IBdtrackerService) ServiceManager.getService(IBdtrackerService.class);
        // This is the class name relative to the package, for example ".MainActivity" when the
        // activity sits in the app's own package.
        activityName = getComponentName().getShortClassName();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bdtrackerService != null && isTrackingEnabled()) {
            // The hashCode tells apart instances of the same activity class.
            bdtrackerService.onActivityResume(activityName, hashCode());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (bdtrackerService != null && isTrackingEnabled()) {
            bdtrackerService.onActivityPaused();
        }
    }

    @Override
    public void onStop() {
        // The work goes through the static helper, which reaches super.onStop via callSuperOnStop,
        // because a static method cannot call super.
        stopAndDispatchPreDraw(this);
    }

    public static void stopAndDispatchPreDraw(BaseActivity activity) {
        activity.callSuperOnStop();
        // The pre-draw dispatch runs only when EnterTransitionCrashOptimizer holds a context, and
        // any throwable is swallowed so stopping still completes.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                activity
                        .getWindow()
                        .getDecorView()
                        .getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable throwable) {
                // nothing to do
            }
        }
    }

    public void callSuperOnStop() {
        super.onStop();
    }

    /**
     * 权限请求结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // In the encoding FragmentActivity uses, the upper 16 bits carry a fragment index; for
        // example 0x00010005 gives 1. A nonzero index means a fragment made the request, so the
        // result is left to that fragment.
        int fragmentIndex = (requestCode >> 16) & 0xffff;
        if (fragmentIndex != 0) {
            return;
        }
        PermissionsManager.getInstance().dispatch(this, permissions, grantResults);
    }

    /**
     * Tracking is on by default.
     */
    public boolean isTrackingEnabled() {
        return true;
    }

}
