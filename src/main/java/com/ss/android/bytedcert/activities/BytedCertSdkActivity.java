/*
 * Makes starting an activity wait on a permission request. launchWithPermissions asks
 * PermissionManager for the permissions an ActivityLauncher names and reports the outcome to the
 * caller's callback. Only when the request succeeds does it ask the launcher for an Intent and
 * start it. Each launcher decides both the permissions and the target Intent.
 */
package com.ss.android.bytedcert.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.ss.android.cert.manager.permission.PermissionManager;
import com.ss.android.cert.manager.permission.PermissionRequestBuilder;

import java.util.HashMap;

import permission.PermissionState;

public abstract class BytedCertSdkActivity extends AppCompatActivity {

    public static void launch(Context context, final ActivityLauncher launcher,
                              PermissionManager.PermissionCallback callback) {
        // A request code of -1 means startActivityForResult returns no result to an Activity
        // caller.
        launchWithPermissions(context, -1, launcher, callback);
    }

    public static void launchWithPermissions(final Context context, final int requestCode, final ActivityLauncher launcher,
                                             final PermissionManager.PermissionCallback callback) {
        // A null context cannot request anything, so the callback receives (false, false, null). A
        // null launcher returns without calling back at all.
        if (context == null) {
            if (callback != null) {
                callback.onResult(false, false, null);
            }
            return;
        }
        if (launcher == null) {
            return;

        }
        PermissionManager.request(context, new PermissionRequestBuilder()
                .withPermissions(launcher.getPermissions(context)).setCallback(new PermissionManager.PermissionCallback() {
                     @Override
                     public void onResult(boolean permissionGranted,
                                          boolean success,
                                          HashMap<String, PermissionState> permissions) {
                         if (callback != null) {
                             callback.onResult(permissionGranted, success, permissions);
                         }
                         // The caller's callback runs first, whether or not the request succeeded.
                         // The activity starts only on success, and a null Intent from the
                         // launcher starts nothing.
                         if (success) {
                             Intent intent = launcher.createIntent(context, permissionGranted);
                             if (intent == null) {
                                 return;
                             }
                             if (context instanceof Activity) {
                                 ((Activity) context).startActivityForResult(intent, requestCode);
                             } else {
                                 // A non-Activity context has no task to join, so the activity
                                 // needs FLAG_ACTIVITY_NEW_TASK and cannot send back a result.
                                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                 context.startActivity(intent);
                             }
                         }
                     }
                 }));
    }

    public interface ActivityLauncher {
        HashMap<String, PermissionState> getPermissions(Context context);

        Intent createIntent(Context context, boolean granted);
    }
}
