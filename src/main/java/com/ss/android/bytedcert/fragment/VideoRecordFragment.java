/*
 * Drives a read-aloud video capture screen: the live-detection SDK renders the camera into the
 * surface view, a three-second countdown driven by main-looper messages comes before the text
 * starts scrolling, and recording is switched on when scrolling starts and off when it finishes.
 * initLiveSdk must succeed and mark the session camera-ready before startPreview will start the
 * camera and rendering; releaseCamera undoes both and clears cameraStarted. Hide, stop and destroy
 * release the camera, while onResume and a later show rebuild it, and onResume offers a retry
 * dialog once a countdown has been started. Results go to the host activity, which is cast to
 * VideoUploadContract.
 */
package com.ss.android.bytedcert.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import session.SdkSession;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.bytedcert.dialog.CommonDialog;
import com.ss.android.bytedcert.fragment.base.AbsBaseFragment;
import com.ss.android.bytedcert.view.ScrollTextView;

import result.CertResult;
import utils.FileUtils;
import helper.LiveHelper;
import callback.ScrollCallback;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import contract.VideoUploadContract;
import constant.ErrorConstant;
import event.EventReporter;
import live.FaceLiveSdk;

import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so the main-looper handler below delivers countdown messages to
 * handleMsg on the UI thread.
 */
public class VideoRecordFragment extends AbsBaseFragment implements WeakHandler.IHandler {

    /**
     * 其类名
     */
    public final String TAG = VideoRecordFragment.class.getSimpleName();

    /**
     * 容器
     */
    public FrameLayout frameLayout;
    /**
     * 相机预览view
     */
    public GLSurfaceView glSurfaceView;
    /**
     * 输出的scrollview
     */
    public ScrollView scrollView;
    /**
     * 滚动文本
     */
    public ScrollTextView scrollTextView;
    /**
     * 顶部文本提示
     */
    public TextView topTipText;
    /**
     * 底部文本提示
     */
    public TextView bottomTipText;
    /**
     * 提示文本
     */
    public TextView resultText;
    /**
     * 返回按钮
     */
    public ImageView backButton;
    /**
     * 开始/重新录制按钮
     */
    public Button actionButton;
    /**
     * 倒计时文本
     */
    public TextView countdownText;
    /**
     * 顶部导航标题
     */
    public TextView titleText;
    /**
     * 根布局
     */
    public ConstraintLayout rootLayout;

    /**
     * 活体检测helper
     */
    public LiveHelper liveHelper = null;
    /**
     * 活体检测sdk
     */
    public FaceLiveSdk faceLiveSdk = null;
    /**
     * sdk session
     */
    public SdkSession config;
    /**
     * 启动类型：1 滚动到文本底部，2 自动开始倒计时
     */
    public int startType;
    /**
     * 资源
     */
    public Resources resources;
    /**
     * 传给滚动文本开始滚动的参数
     */
    public int cameraIndex;
    /**
     * 主线程handler
     */
    public WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * 倒计时msg
     */
    public final int countdownMsg = 11111;
    /**
     * 文本繁忙
     */
    public boolean textBusy;
    /**
     * 重试
     */
    public boolean retryPending;
    /**
     * camera已经开启
     */
    public boolean cameraStarted;

    /**
     * liveCallBack
     */
    public FaceLiveSdk.Callback liveCallback = new FaceLiveSdk.Callback() {
        // Posted through the main-looper handler, so the container is laid out again on the UI
        // thread whatever thread reports the new size.
        @Override
        public void onSizeChanged(int width, int height) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        frameLayout.requestLayout();
                    }
                });
            }
        }
    };

    /**
     * 重置预览view
     */
    public void resetPreview() {
        // Posted rather than run directly; showTip("") then clears and hides the result text
        // unless another tip is still inside its busy window.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollTextView.stopScroll();
                showTip("");
            }
        });
    }

    /**
     * 重新录制：停止倒计时和录制，文本回到开头
     */
    public void resetRecord() {
        // Clears the countdown, resets the SDK's detection state and moves the text back to its
        // top position, so the next attempt starts from the first line.
        stopCountdown();
        if (faceLiveSdk != null) {
            faceLiveSdk.resetDetection();
        }
        scrollTextView.setTranslationY(0);
        resetPreview();
    }

    /**
     * 更新提示
     */
    public void updateTip(String title) {
        showTip(title);
    }

    /**
     * 暂停录制（弹窗时）
     */
    public void pauseRecord() {
        // Unlike resetRecord, this keeps detection state and the text position; it only stops the
        // countdown, scrolling and recording.
        stopCountdown();
        if (faceLiveSdk != null) {
            faceLiveSdk.setRecording(false);
        }
    }

    /**
     * 停止倒计时
     */
    public final void stopCountdown() {
        // Makes the action button clickable again after startCountdown disabled it, and drops any
        // queued countdown message so the remaining ticks do not fire.
        scrollTextView.stopScroll();
        countdownText.setVisibility(View.GONE);
        actionButton.setClickable(true);
        handler.removeMessages(countdownMsg);
    }

    @Override
    public void onViewInflated(View view) {

    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragmentVideoRecord;
    }

    @Override
    public void initData() {
        config = SdkSession.getInstance();
        resources = getResources();
        // This scroll speed from the video config is the value handed to startScroll when the
        // countdown reaches zero.
        cameraIndex = SdkSession.getVideoConfig().getScrollSpeed();
        if (getArguments() != null) {
            // Without arguments startType stays 0, so startPreview neither auto-starts the
            // countdown nor scrolls the text to the bottom.
            startType = getArguments().getInt("start_type");
        }
    }

    @Override
    public void initView(View view, Bundle bundle) {
        frameLayout = (FrameLayout) view.findViewById(IdRes.previewContainer);
        glSurfaceView = (GLSurfaceView) view.findViewById(IdRes.surfaceView);
        scrollView = (ScrollView) view.findViewById(IdRes.scrollView);
        scrollTextView = (ScrollTextView) view.findViewById(IdRes.scrollText);
        topTipText = (TextView) view.findViewById(IdRes.topTip);
        bottomTipText = (TextView) view.findViewById(IdRes.bottomTip);
        resultText = (TextView) view.findViewById(IdRes.resultText);
        backButton = (ImageView) view.findViewById(IdRes.backButton);
        actionButton = (Button) view.findViewById(IdRes.actionButton);
        countdownText = (TextView) view.findViewById(IdRes.countdownText);
        rootLayout = (ConstraintLayout) view.findViewById(IdRes.rootLayout);
        titleText = (TextView) view.findViewById(IdRes.titleText);
        // 设置文本
        scrollTextView.setText(SdkSession.getVideoConfig().getReadText());
        scrollTextView.setVisibility(View.VISIBLE);
        topTipText.setVisibility(View.VISIBLE);
        bottomTipText.setVisibility(View.VISIBLE);

        // 更新主题
        updateTheme();

        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling ends the whole flow: the activity receives a USER_CANCEL result.
                reportResult(createResult(ErrorConstant.ErrorCode.USER_CANCEL));
            }
        });
        // 录制开始
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves idle mode for the new attempt; onScrollFinished restores idle 2000 ms
                // after the text has been read.
                faceLiveSdk.setIdle(false);
                scrollTextView.stopScroll();
                // A video file from an earlier attempt is deleted before the countdown begins, so
                // a new recording does not sit beside an old one.
                if (!TextUtils.isEmpty(SdkSession.getVideoConfig().videoPath)) {
                    FileUtils.deleteFile(SdkSession.getVideoConfig().videoPath);
                }
                EventReporter.report(
                        "auth_video_checking_start",
                        new JSONObject());
                startCountdown();
            }
        });
        // scrollTextView滚动完毕回调
        scrollTextView.setScrollCallback(new ScrollCallback() {
            @Override
            public void onScrollFinished() {
                // Reaching the end of the text counts as reading finished: the activity is told
                // first, then recording is switched off.
                if (getActivity() != null) {
                    ((VideoUploadContract) getActivity()).onReadingFinished();
                }
                if (faceLiveSdk != null) {
                    faceLiveSdk.setRecording(false);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (faceLiveSdk != null) {
                            faceLiveSdk.setIdle(true);
                        }
                    }
                }, 2000);
            }
        });
        // Camera setup comes last, after the views, theme and listeners exist; startPreview does
        // nothing if initLiveSdk failed and already reported.
        scrollTextView.setTranslationY(0);
        initLiveSdk();
        startPreview();
    }

    @Override
    public void handleMsg(Message message) {
        int what = message.what;
        // Each countdown message carries the seconds left in arg1: values 3, 2 and 1 show the
        // number and queue the next value one second later, 0 starts scrolling, and negatives are
        // ignored.
        if (what == countdownMsg) {
            int seconds = message.arg1;
            if (seconds >= 0) {
                if (seconds > 0) {
                    // 倒计时
                    scrollView.scrollTo(0, 0);
                    // The listener consumes every touch, so the user cannot drag the text while
                    // the countdown or the recording runs.
                    scrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    scrollTextView.setTranslationY(0);
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(String.valueOf(message.arg1));
                    // Sends arg1 - 1 after 1000 ms; starting from 3 this shows 3, 2, 1 and reaches
                    // 0 about three seconds after startCountdown.
                    Message messageCount = handler.obtainMessage();
                    messageCount.what = countdownMsg;
                    messageCount.arg1 = message.arg1 - 1;
                    handler.sendMessageDelayed(messageCount, 1000);
                } else {
                    // 倒计时结束，开始滚动文本
                    countdownText.setVisibility(View.GONE);
                    actionButton.setClickable(true);
                    // Scrolling and recording begin 500 ms after the count reaches zero, and only
                    // if the fragment is still visible.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isVisible()) {
                                scrollTextView.startScroll(cameraIndex);
                                if (faceLiveSdk != null) {
                                    faceLiveSdk.setRecording(true);
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only when hide or stop have not already done so, since releaseCamera clears
        // cameraStarted.
        if (cameraStarted) {
            releaseCamera();
        }
    }

    /**
     * fragment hide或show回调
     *
     * @param hidden 为true则是hide，为false则为show
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.e(TAG, "hide " + hidden);
        // cameraStarted is cleared by releaseCamera, so hide, stop and destroy never release
        // twice, and onResume or a later show knows to rebuild.
        if (hidden && cameraStarted) {
            //如果fragment hide，那么释放camera和surface
            releaseCamera();
        } else if (!hidden && !cameraStarted) {
            initLiveSdk();
            startPreview();
        }
    }

    @Override
    public void onResume() {
        // Restarts the helper stopped by releaseCamera before the base class resumes.
        if (liveHelper != null) {
            liveHelper.start();
        }
        super.onResume();
        actionButton.setVisibility(View.VISIBLE);
        if (!cameraStarted) {
            //如果camera未开启，那么重新初始化camera和surface
            initLiveSdk();
            startPreview();
            // retryPending is set by startCountdown, so after the camera was released in the
            // middle of an attempt (for example by onStop) the user must choose between recording
            // again and ending the flow.
            if (retryPending && getActivity() != null) {
                //如果先前已开始过录制，则向用户展示重试对话框
                ((VideoUploadContract) getActivity()).showDialog(
                        getString(StringRes.dialogTitle),
                        getString(StringRes.dialogMessage),
                        getString(StringRes.recordButtonText),
                        new CommonDialog.ButtonListener() {
                            @Override
                            public void onConfirm() {
                                startCountdown();
                            }

                            @Override
                            public void onCancel() {
                                // Declining the retry ends the flow with error code -1009 and the
                                // dialog title as its message.
                                CertResult result =
                                        new CertResult(
                                                new Pair<Integer, String>(
                                                        -1009, getString(StringRes.dialogTitle)));
                                reportResult(result);
                            }
                        });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown is stopped before the camera is released, so no queued tick or button
        // state outlives the preview.
        stopCountdown();
        if (cameraStarted) {
            //如果fragment退出，那么释放camera和surface
            releaseCamera();
        }
    }

    /**
     * 回调输出结果
     *
     * @param result
     */
    public final void reportResult(CertResult result) {
        if (getActivity() != null) {
            ((VideoUploadContract) getActivity()).finishWithResult(result);
        }
    }

    /**
     * 生成错误结果
     */
    public final CertResult createResult(Pair<Integer, String> error) {
        // Wraps an error code and message pair, as defined in ErrorConstant.ErrorCode, into a
        // result; callers may overwrite errorCode with the SDK's own return code.
        return new CertResult(error);
    }

    /**
     * 更新主题
     */
    public final void updateTheme() {
        // Dark mode uses a dark background with light back icon and title; otherwise a white
        // background with the dark colour for icon and title.
        if (SdkSession.getInstance().getThemeConfig().isDarkMode()) {
            rootLayout.setBackgroundColor(Color.parseColor("#161823"));
            backButton.setColorFilter(Color.parseColor("#E5FFFFFF"));
            titleText.setTextColor(Color.parseColor("#E5FFFFFF"));
        } else {
            rootLayout.setBackgroundColor(Color.WHITE);
            backButton.setColorFilter(Color.parseColor("#161823"));
            titleText.setTextColor(Color.parseColor("#161823"));
        }
    }

    /**
     * 释放camera
     */
    public final void releaseCamera() {
        Logger.e(TAG, "release Camera");
        if (liveHelper != null) {
            liveHelper.stop();
        }
        if (faceLiveSdk != null) {
            // The SDK object is kept after release, so the next initLiveSdk calls reinit on it
            // instead of constructing a new one.
            faceLiveSdk.stopPreview();
            faceLiveSdk.release();
        }
        // These session flags are the reverse of what startPreview and initLiveSdk set: recognizer
        // state 0, stopped, and camera not ready.
        SdkSession.setRecognizerState(0);
        SdkSession.setStopped(true);
        SdkSession.setCameraReady(false);
        cameraStarted = false;
    }

    /**
     * 展示提示
     *
     * @param text
     */
    public void showTip(final String text) {
        // Skips null text and text equal to what is already shown; while textBusy is set, new tips
        // are dropped, not queued.
        if (!textBusy && text != null) {
            if (!text.equals(resultText.getText().toString())) {
                textBusy = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(text)) {
                            resultText.setText("");
                            resultText.setVisibility(View.GONE);
                        } else {
                            resultText.setText(text);
                            resultText.setVisibility(View.VISIBLE);
                        }
                        // textBusy is cleared 500 ms after the text changes, so at most one tip
                        // change is accepted per half second; a second tip sent 100 ms later is
                        // lost.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                textBusy = false;
                            }
                        }, 500);
                    }
                });
            }
        }
    }

    /**
     * 初始化活体检测sdk
     */
    public final void initLiveSdk() {
        // Without a host activity nothing is set up, camera-ready stays unset, and startPreview
        // then returns early.
        if (getActivity() == null) {
            return;
        }
        if (liveHelper == null) {
            liveHelper = new LiveHelper(getActivity().getApplication());
        }
        Bundle extras = getActivity().getIntent().getExtras();
        // The first call builds the SDK with this fragment's callback and surface view and the
        // activity's intent extras; later calls, after a release, reinitialise the same instance.
        if (faceLiveSdk == null) {
            faceLiveSdk = new FaceLiveSdk(getContext(), liveCallback, glSurfaceView, extras, true);
        } else {
            faceLiveSdk.reinit();
        }
        // 检查初始化结果
        int retCode = faceLiveSdk.initErrorCode;
        // Each of the three stages (init, params, reset) reports its own error code to the
        // activity and returns before camera-ready is set, which keeps startPreview from opening
        // the camera.
        if (retCode != 0) {
            Logger.e("FaceLiveSDKActivity", "init failed");
            CertResult result = createResult(ErrorConstant.ErrorCode.INIT_FAILED);
            result.errorCode = retCode;
            reportResult(result);
            return;
        }

        // 初始化参数
        Logger.d("debug1 FaceLiveSDKActivity", "SetParam");

        // Null is passed as the parameter set.
        retCode = faceLiveSdk.setParams(null);
        if (retCode != 0) {
            Logger.d("FaceLiveSDKActivity", "init params failed");
            CertResult result = createResult(ErrorConstant.ErrorCode.INIT_PARAMS_FAILED);
            result.errorCode = retCode;
            reportResult(result);
            return;
        }

        Logger.d("debug1 FaceLiveSDKActivity", "SetConfig");
        retCode = faceLiveSdk.reset();
        if (retCode != 0) {
            Logger.d("FaceLiveSDKActivity", "reset failed");
            CertResult result = createResult(ErrorConstant.ErrorCode.RESET_FAILED);
            reportResult(result);
            return;
        }
        // Only a full success marks the camera ready and starts the helper, which startPreview
        // checks before opening the camera.
        SdkSession.setCameraReady(true);
        liveHelper.start();
    }

    /**
     * 开启倒计时
     */
    public void startCountdown() {
        // A countdown already queued makes repeated taps or the auto-start a no-op instead of
        // running a second count.
        if (handler.hasMessages(countdownMsg)) {
            return;
        }
        if (getActivity() != null) {
            ((VideoUploadContract) getActivity()).increaseVideoRetry();
        }
        Message message = handler.obtainMessage();
        message.what = countdownMsg;
        // The first message carries 3 and is sent without delay, so "3" appears at once and
        // handleMsg counts down from there.
        message.arg1 = 3;
        actionButton.setClickable(false);
        actionButton.setText("重新拍摄");
        handler.sendMessage(message);
        if (faceLiveSdk != null) {
            //记录已开始过录制，恢复时据此展示重试对话框
            retryPending = true;
            faceLiveSdk.setRecording(false);
            faceLiveSdk.resetDetection();
        }
    }

    /**
     * 开始预览
     */
    public void startPreview() {
        // Runs only after initLiveSdk got the camera ready; a failed init has already reported.
        if (faceLiveSdk == null || !SdkSession.isCameraReady()) {
            return;
        }
        // Puts the session in mode 1 and starts camera and rendering; together with the stopped
        // and recognizer flags below this is what releaseCamera reverses.
        config.setMode(1);
        faceLiveSdk.startCamera();
        faceLiveSdk.startRender();
        SdkSession.setStopped(false);
        SdkSession.setRecognizerState(1);
        cameraStarted = true;
        // region 根据不同startType设置不同文案
        if (startType == 2) {
            actionButton.setText(getString(StringRes.recordButtonText));
            actionButton.setClickable(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCountdown();
                }
            }, 500);
        } else if (startType == 1) {
            // Start type 1 waits for the user to press the button; the text is recoloured and the
            // scroll view is jumped to its end once layout has run.
            actionButton.setText(getString(StringRes.recordButtonText));

            scrollTextView.setTextColor(getResources().getColor(ColorRes.scrollTextColor));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        // endregion
    }
}
