/*
 * Shows the recorded video for the person to review, lets them play, pause and scrub it, and then
 * either uploads it or goes back to recording. initView takes the video path from the session's
 * record info, shows a first-frame thumbnail and wires the VideoView listeners. onPrepared stores
 * the MediaPlayer and the duration that the seek bar and the progress loop depend on. A
 * main-thread WeakHandler runs a progress message that reposts itself every second while isPlaying
 * is true; completion, pausing and onPause cancel it. Submit uploads the file's bytes through
 * UploadCallback, which on failure offers a retry dialog that resends the same payload or deletes
 * the video and finishes with a cancel error.
 */
package com.ss.android.bytedcert.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import callback.RequestCallback;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.bytedcert.cvlibrary.FaceVerify;
import com.ss.android.bytedcert.cvlibrary.StillLiveness;
import com.ss.android.bytedcert.dialog.CommonDialog;
import com.ss.android.bytedcert.fragment.base.AbsBaseFragment;

import session.SdkSession;

import constant.ErrorConstant;

import contract.VideoUploadContract;

import model.TicketConfig;

import network.CertRequest;
import result.CertResult;

import res.R;

import task.BackgroundTask;

import utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 被测人确认视频页，重录（点击重录按钮，进入录制页）
 */
public class VideoPlayFragment extends AbsBaseFragment implements WeakHandler.IHandler, View.OnClickListener {
    public final String  TAG          = VideoPlayFragment.class.getSimpleName();
    public FaceVerify    faceVerify   = null;
    public StillLiveness stillLiveness= null;
    public SdkSession    settings;
    public Resources     resources;
    /**
     * Bound to the main looper, so handleMsg runs on the UI thread and can touch views directly.
     */
    public WeakHandler   handler      = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Playback position in milliseconds, in the same units as the seek bar progress.
     */
    public int           curPosition  = 0;
    /**
     * Total length in milliseconds; it stays 0 until onPrepared sets it.
     */
    public int           duration     = 0;
    /**
     * Gates the progress loop: handleMsg stops reposting once this is false.
     */
    public boolean       isPlaying    = false;
    public int           MSG_PROGRESS = 0x2B66;
    public Bitmap        firstFrameBitmap;

    public MediaMetadataRetriever retriever;
    public ImageView      btnPlay;
    public VideoView      videoView;
    public ImageView      ivFirstFrame;
    public ImageView      ivBack;
    public TextView       tvCurrentPosition;
    public TextView       tvDuration;
    public SeekBar        seekBar;
    public LinearLayout   controls;
    public Button         btnSubmit;
    public Button         btnReRecord;
    /**
     * Stays empty unless the session's record info has a non-empty video path.
     */
    public String         video_file_path = "";
    /**
     * Set only in onPrepared; until then seeks are ignored and the progress loop just waits.
     */
    public MediaPlayer    mMediaPlayer;
    public ViewGroup      surfaceParent;

    public ConstraintLayout topBar;
    public TextView         tvTitle;

    public ConstraintLayout bottomBar;
    public ImageView        iv_lip_number;
    public ImageView        iv_mouth;
    public ImageView        iv_breath;
    public TextView         tv_lip_number;
    public TextView         tv_mouth;
    public TextView         tv_breath;
    public TextView         tv_record_tips;

    @Override
    public int getLayoutId() {
        return R.layout.layout_submit_video;
    }

    @Override
    public void onViewInflated(View view) {

    }

    @Override
    public void initData() {
        settings = SdkSession.getInstance();
        resources = getResources();
    }

    @Override
    public void initView(View contentView, Bundle saveBundle) {

        videoView = contentView.findViewById(R.id.video_view);
        btnPlay = contentView.findViewById(R.id.btn_play);
        ivBack = contentView.findViewById(R.id.iv_back);
        ivFirstFrame = contentView.findViewById(R.id.iv_first_frame);
        tvCurrentPosition = contentView.findViewById(R.id.tv_current_position);
        tvDuration = contentView.findViewById(R.id.tv_duration);
        seekBar = contentView.findViewById(R.id.seekBar);
        controls = contentView.findViewById(R.id.controls);
        btnSubmit = contentView.findViewById(R.id.btn_submit);
        btnReRecord = contentView.findViewById(R.id.btn_re_record);
        surfaceParent = contentView.findViewById(R.id.surface_parent);
        surfaceParent.setOnClickListener(this);
        topBar = contentView.findViewById(R.id.top_bar);
        tvTitle = contentView.findViewById(R.id.tv_title);

        bottomBar = contentView.findViewById(R.id.bottom_bar);
        iv_lip_number = contentView.findViewById(R.id.iv_lip_number);
        iv_mouth = contentView.findViewById(R.id.iv_mouth);
        iv_breath = contentView.findViewById(R.id.iv_breath);
        tv_lip_number = contentView.findViewById(R.id.tv_lip_number);
        tv_mouth = contentView.findViewById(R.id.tv_mouth);
        tv_breath = contentView.findViewById(R.id.tv_breath);
        tv_record_tips = contentView.findViewById(R.id.tv_record_tips);

        // 顶部栏和底部栏拦截触摸事件：防止事件穿透到下一个视图
        topBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        applyTheme();

        // The record info is read again on each call, so a re-recorded path replaces the earlier
        // one each time the view is built.
        if (!TextUtils.isEmpty(SdkSession.getRecordInfo().videoPath)) {
            video_file_path = SdkSession.getRecordInfo().videoPath;
        }

        // Extracts a still image so the review screen shows a frame before playback starts; the
        // retriever is released right after use.
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video_file_path);
        } catch (Exception e) {
            Logger.d(TAG, "setData Exception");
        }
        // Requests the frame at time 0; if the result is null, the thumbnail view is left as it
        // is.
        firstFrameBitmap = retriever.getFrameAtTime(0);
        try {
            retriever.release();
        } catch (Exception e) {
            Logger.d(TAG, "release Exception");
        }
        if (firstFrameBitmap != null) {
            ivFirstFrame.setImageBitmap(firstFrameBitmap);
            ivFirstFrame.setVisibility(View.VISIBLE);
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            /**
             * Called when the media file is ready for playback.
             *
             * @param mp the MediaPlayer that is ready for playback
             */
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Scaling to fit with cropping fills the view without letterboxing.
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                //单位是毫秒
                duration = mp.getDuration();
                // Setting the max to the duration in milliseconds lets progress values be passed
                // straight to seekTo.
                seekBar.setMax(duration);
                mMediaPlayer = mp;
                tvDuration.setText(formatTime(duration));
                videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            // 开始渲染，消除第一帧的显示
                            Logger.e(TAG, " mIvFirstFrame.setVisibility(View.GONE);");
                            // Gives the video view the thumbnail's height before hiding the
                            // thumbnail, so the layout does not jump when the image disappears.
                            if (ivFirstFrame != null && ivFirstFrame.getHeight() > 0) {
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
                                params.height = ivFirstFrame.getHeight();
                                videoView.setLayoutParams(params);
                            }
                            // 隐藏第一帧
                            ivFirstFrame.setVisibility(View.GONE);
                        }
                        return true;
                    }
                });
            }
        });
        // After playback ends, the screen returns to its start state: the loop stops, the
        // thumbnail returns, progress goes back to 0 and the play button shows again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeMessages(MSG_PROGRESS);
                if (firstFrameBitmap != null) {
                    ivFirstFrame.setImageBitmap(firstFrameBitmap);
                    ivFirstFrame.setVisibility(View.VISIBLE);
                }
                isPlaying = false;
                curPosition = 0;
                seekBar.setProgress(curPosition);
                btnPlay.setVisibility(View.VISIBLE);
            }
        });
        videoView.setVideoPath(video_file_path);

        btnPlay.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnReRecord.setOnClickListener(this);

        // Fires for both programmatic progress updates from handleMsg and user drags; the time
        // label updates in both cases.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.e(TAG, "progress " + progress);
                tvCurrentPosition.setText(formatTime(progress));
                // Only user drags seek, so the one-second progress updates do not make the player
                // seek to where it already is.
                if ((fromUser)) {
                    if (mMediaPlayer != null) {
                        // SEEK_CLOSEST is available from API 26 and gives frame-exact seeking;
                        // older devices use the plain seekTo overload.
                        if (Build.VERSION.SDK_INT >= 26) {
                            mMediaPlayer.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
                        } else {
                            mMediaPlayer.seekTo(progress);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        // Each message updates the seek bar once and posts the next one a second later, so there
        // is only one live loop as long as callers remove pending messages before stopping.
        if (msg.what == MSG_PROGRESS) {
            if (!isPlaying) {
                return;
            }
            // Playback was started before onPrepared ran, so the loop keeps polling until the
            // player exists.
            if (mMediaPlayer == null) {
                handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1 * 1000);
                return;
            }
            curPosition = mMediaPlayer.getCurrentPosition();
            // The position is updated only while the player is actually playing and has not
            // reached the duration, which keeps the bar from moving past the end.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying() && curPosition < duration) {
                ivFirstFrame.setVisibility(View.GONE);
                try {
                    curPosition = mMediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                    return;
                }
                seekBar.setProgress(curPosition);
            }
            //延迟一秒，再次执行
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 1 * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        //点击播放按钮
        if (v.getId() == R.id.btn_play) {
            //去除第一帧
            btnPlay.setVisibility(View.GONE);
            if (videoView != null) {
                videoView.start();
                isPlaying = true;
                controls.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(MSG_PROGRESS);
            }
            //点击提交按钮
        } else if (v.getId() == R.id.btn_submit) {
            // Without a ticket config, Submit does nothing: no loading indicator and no upload.
            TicketConfig config = SdkSession.getInstance().getTicketConfig();
            if (config != null) {
                // 1.显示loading
                if (getActivity() != null) {
                    ((VideoUploadContract) getActivity()).showLoading();
                }
                // 2.数据上传
                HashMap<String, String> textData = new HashMap<>();
                textData.put("scene", config.scene);
                textData.put("ticket", config.ticket);
                Map<String, Pair<String, byte[]>> files = new HashMap<>();
                // Takes the text after the last '/', for example "/a/b/v.mp4" gives "v.mp4"; a
                // path with no '/' gives lastIndexOf -1, so the whole path is used.
                String videoName = video_file_path.substring(video_file_path.lastIndexOf('/') + 1);
                // Reads the whole file into memory; the same byte array is kept by UploadCallback
                // for retries.
                byte[] videoData = FileUtils.readBytes(video_file_path);
                files.put("video_data", new Pair<String, byte[]>(videoName, videoData));
                uploadData(textData, files);
            }
            //点击重新录制按钮 | 点击返回按钮
        } else if (v.getId() == R.id.btn_re_record || v.getId() == R.id.iv_back) {
            // The recorded file is deleted before leaving, whether the user chose re-record or
            // back.
            FileUtils.deleteFile(SdkSession.getRecordInfo().videoPath);
            if (getActivity() != null) {
                // 标识，重录进入为2，返回进入为1
                int type = 1;
                if (v.getId() == R.id.btn_re_record) {
                    type = 2;
                }
                ((VideoUploadContract) getActivity()).switchFragment("fragment_record", type);
            }
            //点击视频区域，播放、暂停
        } else if (v.getId() == R.id.surface_parent) {
            // A tap on the video area toggles playback and starts or stops the progress loop to
            // match.
            if (videoView.isPlaying()) {
                videoView.pause();
                handler.removeMessages(MSG_PROGRESS);
                isPlaying = false;
                btnPlay.setVisibility(View.VISIBLE);
            } else {
                btnPlay.setVisibility(View.GONE);
                videoView.start();
                isPlaying = true;
                handler.sendEmptyMessage(MSG_PROGRESS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing cancels the loop and resets the stored position; onResume then rewinds the view
        // to the start.
        curPosition = 0;
        handler.removeMessages(MSG_PROGRESS);
        videoView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        btnPlay.setVisibility(View.VISIBLE);
        // On each return to the screen, the video rewinds to 0 and the thumbnail and play button
        // show again, as before the first play.
        videoView.seekTo(0);
        seekBar.setProgress(0);
        if (firstFrameBitmap != null) {
            ivFirstFrame.setImageBitmap(firstFrameBitmap);
            ivFirstFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns milliseconds into "mm:ss", rounding to the nearest second; zero or negative input
     * gives "00:00".
     */
    public static String formatTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        // Example: 65400 ms rounds to 65 s, which gives minute 1 and second 5, so "01:05"; 599600
        // ms rounds to 600 s, which gives "10:00".
        int second = Math.round(time / 1000f);
        int minute = second / 60;
        if (minute > 0) {
            second = second - minute * 60;
        }
        // Minutes are not capped, so 100 minutes or more prints three digits; seconds below 10 get
        // a leading zero.
        return (minute >= 10 ? minute + "" : "0" + minute) + ":" + (second >= 10 ? +second + "" : "0" + second);
    }

    public final void saveVideo() {
        // Deletes the recorded video file on a background thread, and only when the session has a
        // non-empty path.
        new BackgroundTask(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(SdkSession.getRecordInfo().videoPath)) {
                    FileUtils.deleteFile(SdkSession.getRecordInfo().videoPath);
                }
            }
        }).start();
    }

    public final void uploadData(HashMap<String, String> params, Map<String, Pair<String, byte[]>> file_params) {
        // The callback keeps the same params and files, so a retry can send the identical request
        // without reading the file again.
        CertRequest.uploadVideo(new UploadCallback(this, params, file_params), params, file_params);
    }


    public final void deliverResult(CertResult result) {
        if (getActivity() != null) {
            ((VideoUploadContract) getActivity()).finishWithResult(result);
        }
    }

    /**
     * Create result object.
     */
    public final CertResult buildResult(Pair<Integer, String> status) {
        return new CertResult(status);
    }

    public final void applyTheme() {
        // Only dark mode changes anything; otherwise the layout's own colors stay. It must run
        // after initView has found these views.
        if (SdkSession.getInstance().getThemeConfig().isDarkMode()) {
            topBar.setBackgroundColor(Color.parseColor("#161823"));
            ivBack.setColorFilter(Color.parseColor("#E5FFFFFF"));
            tvTitle.setTextColor(Color.parseColor("#E5FFFFFF"));

            bottomBar.setBackgroundColor(Color.parseColor("#161823"));
            tv_lip_number.setTextColor(Color.parseColor("#E5FFFFFF"));
            tv_mouth.setTextColor(Color.parseColor("#E5FFFFFF"));
            tv_breath.setTextColor(Color.parseColor("#E5FFFFFF"));

            iv_lip_number.setColorFilter(Color.parseColor("#E5FFFFFF"));
            iv_mouth.setColorFilter(Color.parseColor("#E5FFFFFF"));
            iv_breath.setColorFilter(Color.parseColor("#E5FFFFFF"));

            tv_record_tips.setTextColor(Color.parseColor("#80FFFFFF"));

            btnReRecord.setTextColor(Color.parseColor("#E5FFFFFF"));
            btnReRecord.setBackgroundResource(R.drawable.bytedcert_bg_down_shot_2);
        }
    }

    /**
     * A static nested class holding the fragment, the text fields and the file map; it hides the
     * loading indicator when the result arrives.
     */
    private static class UploadCallback implements RequestCallback {
        private final VideoPlayFragment    fragment;
        private final HashMap         params;
        private final Map files;

        UploadCallback(VideoPlayFragment fragment, HashMap params,
                       Map files) {
            this.fragment = fragment;
            this.params = params;
            this.files = files;
        }

        @Override
        public void onResult(CertResult result) {
            // On success, the result goes through deliverResult so the hosting activity can finish
            // with it.
            if (result.success) {
                if (fragment.getActivity() != null) {
                    ((VideoUploadContract) fragment.getActivity()).dismissLoading();
                }
                fragment.deliverResult(result);
            } else {
                // On failure, a dialog offers a retry; nothing is shown if the fragment is no
                // longer attached to an activity.
                if (fragment.getActivity() != null) {
                    ((VideoUploadContract) fragment.getActivity()).dismissLoading();
                    ((VideoUploadContract) fragment.getActivity()).showDialog(fragment.getString(R.string.bytedcert_dialog_video_upload_fail_title), fragment.getString(R.string.bytedcert_dialog_video_upload_fail_content), fragment.getString(R.string.bytedcert_dialog_video_upload_fail_retry),
                            new RetryDialogListener(this));
                }
            }
        }

        /**
         * Handles the failure dialog: confirm re-uploads the same data, cancel ends the flow.
         */
        private static class RetryDialogListener implements CommonDialog.ButtonListener {
            private final UploadCallback callback;

            RetryDialogListener(UploadCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onConfirm() {
                // The activity shows loading again and raises its retry count before the new
                // upload starts.
                if (callback.fragment.getActivity() != null) {
                    ((VideoUploadContract) callback.fragment.getActivity()).showLoading();
                    ((VideoUploadContract) callback.fragment.getActivity()).increaseUploadRetry();
                }
                // Each retry creates a new UploadCallback with the same payload, so repeated
                // failures bring the dialog back each time.
                callback.fragment.uploadData(callback.params, callback.files);
            }

            @Override
            public void onCancel() {
                // On cancel, the video file is deleted and the activity finishes with the
                // UPLOAD_RETRY_CANCELED error result.
                callback.fragment.saveVideo();
                if (callback.fragment.getActivity() != null) {
                    ((VideoUploadContract) callback.fragment.getActivity()).finishWithResult(callback.fragment.buildResult(ErrorConstant.ErrorCode.UPLOAD_RETRY_CANCELED));
                }
            }
        }
    }
}
