package com.ss.android.fastconfig;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.bridge.js.JsBridgeContext;

import org.json.JSONObject;

/**
 * JS bridge module of the lab pages: opens the native uploader (result 100) and the recorded-video
 * player (result 101). The result goes to the fragment that shows the calling page, else to the
 * activity.
 */
public class AppEnvBridgeModule {

    /** params: lr_id, the recorded question the videos belong to. */
    public void openMediaUploading(JsBridgeContext context, JSONObject params) {
        Activity activity = context.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MediaUploadingActivity.class);
        intent.putExtra("feature_lr_id", params.optString("lr_id"));
        startForResult(context, intent, 100);
    }

    /** params: lr_id and url, the uploaded video to show. */
    public void openVideoDisplaying(JsBridgeContext context, JSONObject params) {
        Activity activity = context.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VideoDisplayActivity.class);
        intent.putExtra("situation", "situation_displaying");
        intent.putExtra("feature_lr_id", params.optString("lr_id"));
        intent.putExtra("video_url", params.optString("url"));
        startForResult(context, intent, 101);
    }

    private static void startForResult(JsBridgeContext context, Intent intent, int requestCode) {
        Activity activity = context.getActivity();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (contains(fragment.getView(), context.getWebView())) {
                    fragment.startActivityForResult(intent, requestCode);
                    return;
                }
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean contains(View root, View view) {
        if (root == null) {
            return false;
        }
        for (Object v = view; v != null; v = ((View) v).getParent()) {
            if (v == root) {
                return true;
            }
            ViewParent parent = ((View) v).getParent();
            if (!(parent instanceof View)) {
                return false;
            }
        }
        return false;
    }
}
