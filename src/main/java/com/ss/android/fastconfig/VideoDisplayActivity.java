/*
 * Plays a video, either from a local URI passed in by the caller or, when the 'situation' extra is
 * 'situation_displaying', through a VideoDownloadTask started on the given URL. Any other or
 * missing situation falls to the local case, which hides the delete button and finishes with a
 * toast if no URI is given. Static helpers start playback, set the downloaded flag and close
 * streams quietly. Back presses are ignored while downloading is true; after a download they
 * return the feature id and the URL to the caller.
 */
package com.ss.android.fastconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;
import com.bytedance.writer_assistant_flutter.R;

import java.io.Closeable;
import java.io.File;

public class VideoDisplayActivity extends Activity {
    View progressView;
    TextView progressTitle;
    String videoUrl = "";
    String featureLrId = "";
    String cachePath;
    boolean downloaded = false;
    /**
     * Checked in onBackPressed to block leaving; volatile so that a write from any thread is seen
     * there.
     */
    volatile boolean downloading = false;

    // content uri through the app's FileProvider on N and above, plain file uri below
    static Uri getShareableUri(Context context, File file) {
        // Null arguments throw before any lookup is made.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        // The authority is the package name plus '.saitama.provider', which has to match a
        // FileProvider declared for the app.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context.getApplicationContext(),
                context.getPackageName() + ".saitama.provider", file) : Uri.fromFile(file);
    }

    static void startPlayback(VideoDisplayActivity activity, Uri uri) {
        activity.playVideo(uri);
    }

    /**
     * Returns the value it stored, so it can be used inline.
     */
    static boolean markDownloaded(VideoDisplayActivity activity, boolean value) {
        activity.downloaded = value;
        return value;
    }

    /**
     * Null is ignored; any Throwable from close is printed and swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTracer.onActivityCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_displaying);
        // Path of the download folder under the cache dir; it is not created here.
        cachePath = getApplicationContext().getApplicationContext().getCacheDir().getAbsolutePath() + "/saitama_downloaded_video";
        progressTitle = findViewById(R.id.media_downloading_progress_title);
        progressView = findViewById(R.id.activity_media_downloading_progress);

        ImageView backButton;
        ImageView deleteButton;
        backButton = findViewById(R.id.media_displaying_back);
        backButton.setOnClickListener(new VideoBackClickListener(this));
        deleteButton = findViewById(R.id.media_displaying_delete);
        deleteButton.setOnClickListener(new VideoDeleteClickListener(this));
        findViewById(R.id.videoView);


        Intent intent = getIntent();
        String situation = intent.getStringExtra("situation");
        if (situation == null) {
            situation = "situation_uploading";
        }
        switch (situation) {
            case "situation_displaying": {
                videoUrl = intent.getStringExtra("video_url");
                featureLrId = intent.getStringExtra("feature_lr_id");
                // The download starts at once; videoUrl and featureLrId are also what
                // onBackPressed returns.
                new VideoDownloadTask(this, videoUrl)
                        .execute();
                break;
            }
            default: {
                deleteButton.setVisibility(View.GONE);
                String videoUri = intent.getStringExtra("video_uri");
                if (TextUtils.isEmpty(videoUri)) {
                    Toast.makeText(this, "视频播放失败", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    playVideo(Uri.parse(videoUri));
                }
                break;
            }
        }

    }

    /**
     * Looks the VideoView up on each call, attaches a fresh MediaController and starts playback
     * immediately.
     */
    private void playVideo(Uri uri) {
        VideoView videoView = findViewById(R.id.videoView);

        videoView.setVideoURI(uri);
        videoView.setMediaController(new MediaController(this));

        videoView.requestFocus();
        videoView.start();

    }

    @Override
    public void onBackPressed() {
        if (downloading) {
            return;
        }
        // A result is set only after a download and only when both the id and the URL are
        // non-empty; otherwise the activity closes with no result data.
        if (downloaded) {
            if (!TextUtils.isEmpty(featureLrId) && !TextUtils.isEmpty(videoUrl)) {
                Intent intent = new Intent();
                intent.putExtra("feature_lr_id", featureLrId);
                intent.putExtra("video_url", videoUrl);
                setResult(RESULT_OK, intent);
            }
        }
        super.onBackPressed();
    }

    /**
     * Example: 42 shows the loading title followed by "42%"; since it sets view text, it must run
     * on the main thread.
     */
    public final void updateProgress(int progress) {
        progressTitle.setText("录屏加载中 " + progress + "%");
    }

    @Override
    protected void onDestroy() {
        ActivityTracer.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ActivityTracer.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ActivityTracer.onActivityResume(this);
        super.onResume();
    }

    @Override
    protected void onStart() {
        ActivityTracer.onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        ActivityTracer.onActivityStop(this);
        super.onStop();
        // Same step as in the upload screen: a pre-draw pass on the decor view when
        // EnterTransitionCrashOptimizer has a context, with errors swallowed.
        if (EnterTransitionCrashOptimizer.getContext() != null) {
            Activity activity = this;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
                } catch (Throwable e) {
                }
            }
        }
    }
}
