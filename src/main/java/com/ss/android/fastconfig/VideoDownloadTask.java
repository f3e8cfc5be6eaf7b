package com.ss.android.fastconfig;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the recorded video into the activity's cache folder, showing the progress in percent,
 * then plays it through the app's file provider. Back is blocked while it runs.
 */
final class VideoDownloadTask {
    private final VideoDisplayActivity activity;
    private final String url;
    private final Handler main = new Handler(Looper.getMainLooper());

    VideoDownloadTask(VideoDisplayActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    void execute() {
        activity.downloading = true;
        activity.progressView.setVisibility(View.VISIBLE);
        activity.updateProgress(0);
        new Thread(() -> {
            File file = download();
            main.post(() -> {
                activity.downloading = false;
                activity.progressView.setVisibility(View.GONE);
                if (file == null) {
                    Toast.makeText(activity, "录屏加载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                VideoDisplayActivity.markDownloaded(activity, true);
                Uri uri = VideoDisplayActivity.getShareableUri(activity, file);
                VideoDisplayActivity.startPlayback(activity, uri);
            });
        }, "saitama-download").start();
    }

    private File download() {
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            File dir = new File(activity.cachePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String name = Uri.parse(url).getLastPathSegment();
            File file = new File(dir, name == null || name.isEmpty() ? "video.mp4" : new File(name).getName());
            long total = connection.getContentLengthLong();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    final int percent = (int) (done * 100 / total);
                    main.post(() -> activity.updateProgress(percent));
                }
            }
            out.flush();
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            VideoDisplayActivity.closeQuietly(out);
            VideoDisplayActivity.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
