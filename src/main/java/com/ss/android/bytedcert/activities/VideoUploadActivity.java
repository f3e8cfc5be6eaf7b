/*
 * Runs a video recording step. On a fresh start it rejects multi-window mode and devices without a
 * camera, then shows a record fragment in one container and swaps it with a playback fragment as
 * the user moves between recording and review. The contract methods let those fragments drive
 * retry counts, tips, dialogs, loading state and the final result. finishWithResult passes the
 * result to the shared CertManager, reports it as an event and finishes 200 ms later. Both
 * fragment kinds are placed and looked up under the single tag fragmentTag, and onDestroy deletes
 * the recorded video file named in the shared video params through a BackgroundTask.
 */
package com.ss.android.bytedcert.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.ss.android.bytedcert.dialog.CommonDialog;
import com.ss.android.bytedcert.fragment.VideoPlayFragment;
import com.ss.android.bytedcert.fragment.VideoRecordFragment;

import utils.FileUtils;
import utils.ScreenUtils;

import java.util.HashMap;

import res.AnimRes;
import res.IdRes;
import res.LayoutRes;

import contract.VideoUploadContract;

import org.json.JSONObject;

import theme.ThemeConfig;

import permission.PermissionState;

import widget.LoadingDialog;

import manager.CertManager;

import result.CertResult;

import constant.ErrorConstant;

import event.EventReporter;

import task.BackgroundTask;

public class VideoUploadActivity extends BytedCertSdkActivity implements VideoUploadContract, WeakHandler.IHandler {
    /**
     * Log tag used by Logger calls in showLoading and finish.
     */
    public final String tag = VideoUploadActivity.class.getSimpleName();
    public final String fragmentTag = "video_fragment_tag";
    public CertManager controller;
    /**
     * Read once from the singleton when the activity is constructed; onCreate uses it only for the
     * status and navigation bar colors.
     */
    public ThemeConfig uiConfig = CertManager.getInstance().getThemeConfig();
    /**
     * Runs on the main looper; handleMsg is empty, so the handler is used only to post the delayed
     * finish.
     */
    public WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Both retry counters start at -1, so the first increase yields 0, and reportResult clamps
     * with Math.max so a counter that was never increased reports 0; three calls to
     * increaseVideoRetry report 2.
     */
    public int videoRetryCount = -1;
    public int uploadRetryCount = -1;
    /**
     * Set in onCreate just before the first record fragment is shown; reportResult measures
     * total_duration from it.
     */
    public long startTime;
    /**
     * Created lazily on the first showLoading and reused afterwards.
     */
    public LoadingDialog loadingDialog;
    /**
     * Created lazily on the UI thread in showDialog and reused for every later dialog.
     */
    public CommonDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.setStatusBarColor(this, uiConfig.getStatusBarColor());
        ScreenUtils.setNavigationBarColor(this, uiConfig.getNavigationBarColor());
        setContentView(LayoutRes.activityVideoUpload);

        // On restore, only the controller is initialized; the app restarts from its launch intent
        // after one second and this process is killed.
        if (savedInstanceState != null) {
            // Restored after process death: relaunch the app from its launcher entry instead
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mStartActivity = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(mStartActivity);
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            }, 1000);
            // The controller is still assigned on the restore path, so contract callbacks that
            // arrive before the restart do not find it null.
            initController();
            return;
        }
        initController();

        // isInMultiWindowMode exists only from API 24, hence the version guard; in split screen
        // the result is MULTI_WINDOW and no fragment is ever shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                controller.onResult(createResult(ErrorConstant.ErrorCode.MULTI_WINDOW));
                finish();
                return;
            }
        }

        if (!hasCamera()) {
            controller.onResult(createResult(ErrorConstant.ErrorCode.NO_CAMERA));
            finish();
            return;
        }

        // Timing starts only after both checks pass, just before recording begins.
        startTime = System.currentTimeMillis();
        showRecordFragment();
    }

    /**
     * Exposes the base onStop so the static flushPreDraw can call it; onStop routes through
     * flushPreDraw instead of calling super directly.
     */
    public void callSuperOnStop() {
        super.onStop();
    }

    /**
     * Runs the base onStop first, then, only when EnterTransitionCrashOptimizer has a context,
     * forces a pre-draw pass on the decor view; any Throwable from that pass is swallowed so
     * onStop cannot crash here.
     */
    public static void flushPreDraw(VideoUploadActivity activity) {
        activity.callSuperOnStop();
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            try {
                activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * The returned launcher ignores autoFinish, and it declares camera and storage-write
     * permissions keyed by their permission strings.
     */
    public static BytedCertSdkActivity.ActivityLauncher createActivityDelegate() {
        return new BytedCertSdkActivity.ActivityLauncher() {
            @Override
            public Intent createIntent(Context context, boolean autoFinish) {
                return new Intent(context, VideoUploadActivity.class);
            }

            @Override
            public HashMap<String, PermissionState> getPermissions(Context context) {
                HashMap<String, PermissionState> permissions = new HashMap<>();
                PermissionState cameraPermission = PermissionState.camera(context);
                PermissionState writePermission = PermissionState.writeStorage(context);
                permissions.put(cameraPermission.permission, cameraPermission);
                permissions.put(writePermission.permission, writePermission);
                return permissions;
            }
        };
    }

    public final void initController() {
        controller = CertManager.getInstance();
    }

    /**
     * start_type 0 marks the first entry into recording; onBackPressed passes 1 when returning
     * from playback.
     */
    public final void showRecordFragment() {
        switchFragment("fragment_record", 0);
    }

    @Override
    public void increaseVideoRetry() {
        videoRetryCount++;
    }

    @Override
    public void increaseUploadRetry() {
        uploadRetryCount++;
    }

    @Override
    public void resetRecord() {
        // Forwards only when the current fragment is the record fragment; during playback the call
        // does nothing.
        Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (f instanceof VideoRecordFragment) {
            ((VideoRecordFragment) f).resetRecord();
        }
    }

    @Override
    public void onReadingFinished() {
        // The text is read to the end: the take is recorded, so it goes to review.
        switchFragment("fragment_play", 0);
    }

    @Override
    public void updateTip(String title) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (f instanceof VideoRecordFragment) {
            ((VideoRecordFragment) f).updateTip(title);
        }
    }

    /**
     * The from value is used only by the record branch, as start_type; any other target string
     * does nothing. An existing fragment under the tag is replaced, otherwise the new one is
     * added.
     */
    @Override
    public void switchFragment(String to, int from) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if ("fragment_record".equals(to)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new VideoRecordFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("start_type", from);
            fragment.setArguments(bundle);
            transaction.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
            if (f != null) {
                // This second call overrides the first, so a replacement uses replaceEnterAnim
                // while the first add keeps enterAnim.
                transaction.setCustomAnimations(AnimRes.replaceEnterAnim, AnimRes.exitAnim);
                transaction.replace(IdRes.fragmentContainer, fragment, fragmentTag);
            } else {
                transaction.add(IdRes.fragmentContainer, fragment, fragmentTag);
            }
            // commit is asynchronous, so a lookup by tag made straight after this may still return
            // the previous fragment.
            transaction.commit();
        } else if ("fragment_play".equals(to)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = new VideoPlayFragment();
            transaction.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
            if (f != null) {
                transaction.replace(IdRes.fragmentContainer, fragment, fragmentTag);
            } else {
                transaction.add(IdRes.fragmentContainer, fragment, fragmentTag);
            }
            transaction.commit();
        }
    }

    @Override
    public void finishWithResult(CertResult result) {
        // Order matters: the controller gets the result, the event is reported, and only then is
        // finish posted 200 ms later on the main looper.
        controller.onResult(result);
        reportResult(result);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    public final CertResult createResult(Pair<Integer, String> result) {
        return new CertResult(result);
    }

    @Override
    public void showLoading() {
        Logger.e(tag, "show loading ...");
        // The loading dialog is built once and only shown on the UI thread.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this, false);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    @Override
    public void dismissLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers dismissLoading being called before showLoading ever
                // created the dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void showDialog(final String title, final String des, final String actionName, final CommonDialog.ButtonListener listener) {
        VideoUploadActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new CommonDialog(VideoUploadActivity.this);
                }
                // While a dialog is showing, later requests are dropped, so the first dialog's
                // text and listener stay in place.
                if (dialog.isShowing()) {
                    return;
                }
                Fragment videoRecordFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);

                boolean isRecordFragment = videoRecordFragment instanceof VideoRecordFragment;
                Logger.e("videoShowDialog", "fragment, " + isRecordFragment);

                // Recording is paused while the dialog is up; a playback fragment is left
                // untouched.
                if (isRecordFragment) {
                    ((VideoRecordFragment) videoRecordFragment).pauseRecord();
                }
                dialog.setTitleText(title);
                dialog.setDescription(des);
                dialog.setActionText(actionName);
                // Not cancelable, so only the button listener can close it.
                dialog.setCancelable(false);
                dialog.setButtonListener(listener);
                dialog.show();
            }
        });
    }

    public final boolean hasCamera() {
        return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onBackPressed() {
        // This looks up by container id rather than tag. Back from playback returns to recording
        // with start_type 1; back from recording, or with no fragment, ends the flow as
        // USER_CANCEL.
        Fragment f = getSupportFragmentManager().findFragmentById(IdRes.fragmentContainer);
        if (f instanceof VideoPlayFragment) {
            switchFragment("fragment_record", 1);
        } else {
            finishWithResult(new CertResult(ErrorConstant.ErrorCode.USER_CANCEL));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        flushPreDraw(VideoUploadActivity.this);
    }

    /**
     * No messages are handled; the handler only runs posted Runnables.
     */
    @Override
    public void handleMsg(Message message) {

    }

    /**
     * If a JSON put throws, the exception is printed and no event is sent at all.
     */
    public final void reportResult(CertResult result) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("result", result.success ? "success" : "fail");
            extra.put("error_code", result.errorCode);
            extra.put("fail_reason", result.errorMsg);
            // Integer division truncates to whole seconds, so 95,400 ms reports "95".
            extra.put("total_duration", String.valueOf((System.currentTimeMillis() - startTime) / 1000));
            extra.put("upload_retry_times", Math.max(uploadRetryCount, 0));
            extra.put("video_retry_times", Math.max(videoRetryCount, 0));
            EventReporter.report("auth_video_checking_result", extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        Logger.e(tag, "onFinish");
    }

    public final void cleanUpInBackground() {
        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isEmpty also covers a null path, so the delete runs only when a path
                // was recorded.
                if (!TextUtils.isEmpty(CertManager.getVideoParams().videoPath)) {
                    FileUtils.deleteFile(CertManager.getVideoParams().videoPath);
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and is handed to a BackgroundTask, so the file deletion
        // happens outside the lifecycle callback.
        cleanUpInBackground();
    }
}
