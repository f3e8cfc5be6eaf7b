package com.ss.android.cert.manager.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import permission.PermissionState;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/**
 * Asks for runtime permissions. Granted permissions answer at once ("from cache"); otherwise a
 * FragmentActivity asks the user through an invisible fragment. Any other context cannot ask, so
 * the answer is "not granted" and the request counts as failed.
 */
public final class PermissionManager {
    private PermissionManager() {
    }

    /** Options of a single-permission request. */
    public static class RequestOptions {
    }

    /** Two answer forms: (granted, request made, permissions) and (from cache, granted, extras, error). */
    public interface PermissionCallback {
        default void onResult(boolean permissionGranted, boolean success, HashMap<String, PermissionState> permissions) {
        }

        default void onResult(boolean isFromCache, boolean hasPermission, HashMap extra, String error) {
        }
    }

    interface Answer {
        void done(boolean granted, boolean fromCache, boolean asked);
    }

    public static void request(Context context, final PermissionRequestBuilder builder) {
        final String[] names = builder.permissions.keySet().toArray(new String[0]);
        ask(context, names, (granted, fromCache, asked) -> {
            if (builder.callback != null) {
                builder.callback.onResult(granted, asked, builder.permissions);
            }
        });
    }

    public static void requestPermission(Context context, String permission, RequestOptions options,
                                         final PermissionParams params) {
        ask(context, new String[]{permission}, (granted, fromCache, asked) -> {
            if (params.callback != null) {
                params.callback.onResult(fromCache, granted, params.extras, granted ? null : "denied");
            }
        });
    }

    static void ask(Context context, String[] names, Answer answer) {
        if (allGranted(context, names)) {
            answer.done(true, true, true);
        } else if (context instanceof FragmentActivity) {
            AskFragment fragment = new AskFragment();
            fragment.names = names;
            fragment.answer = answer;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "cert_permission").commitAllowingStateLoss();
        } else {
            answer.done(false, false, false);
        }
    }

    static boolean allGranted(Context context, String[] names) {
        for (String name : names) {
            if (context.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Invisible fragment that asks once and removes itself. */
    public static class AskFragment extends Fragment {
        String[] names;
        Answer answer;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (answer == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(names, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            boolean granted = grantResults.length == names.length;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            answer.done(granted, false, true);
        }
    }
}
