/*
 * Routes automated-test broadcasts to AutoTestController. The start action passes the intent's
 * task id and case name extras, and the stop and clean actions call their matching methods. Any
 * other action is only logged.
 */
package com.bytedance.helios.tools.skyeye.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.helios.tools.autotest.AutoTestController;

import kotlin.jvm.internal.Intrinsics;

public final class ShootsReceiver extends BroadcastReceiver {

    private final String caseNameKey = "case_name";

    private final String taskIdKey = "task_id";

    @Override
    public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
        // Every intent is logged as a URI before dispatch, including those whose action matches
        // nothing.
        Log.d("ShootsReceiver", intent.toUri(0));
        String action = intent.getAction();
        // Intrinsics.areEqual is null-safe, so an intent without an action falls through every
        // branch.
        if (Intrinsics.areEqual("helios.intent.action.autotest.start", action)) {
            String caseName = intent.getStringExtra(caseNameKey);
            // Missing extras reach start as null.
            AutoTestController.start(intent.getStringExtra(taskIdKey), caseName);
        } else if (Intrinsics.areEqual("helios.intent.action.autotest.stop", action)) {
            AutoTestController.stop();
        } else if (Intrinsics.areEqual("helios.intent.action.autotest.clean", action)) {
            AutoTestController.clean();
        }
    }
}
