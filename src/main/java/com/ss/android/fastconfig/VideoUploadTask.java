package com.ss.android.fastconfig;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one recorded video with its description to the lab's upload URL (multipart fields
 * "video" and "description"). The server answers {"url": ...}; the URL, or "" on any failure, is
 * stored under the row's index and the activity is told on the main thread. The video is copied
 * into the cache on the task's own thread.
 */
final class VideoUploadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final MediaUploadingActivity activity;
    private final int index;
    private final Uri video;
    private final String description;

    VideoUploadTask(MediaUploadingActivity activity, int index, Uri video, String description) {
        this.activity = activity;
        this.index = index;
        this.video = video;
        this.description = description;
    }

    void execute() {
        new Thread(() -> {
            String url = upload(activity.copyToCache(video));
            new Handler(Looper.getMainLooper()).post(() -> {
                activity.uploadedUrls.put(index, url);
                activity.onUploadFinished();
            });
        }, "saitama-upload-" + index).start();
    }

    private String upload(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("description", description == null ? "" : description)
                .addFormDataPart("video", file.getName(), RequestBody.create(MediaType.parse("video/*"), file))
                .build();
        Request request = new Request.Builder().url(FastConfigManager.getInstance().getUploadUrl()).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return "";
            }
            return new JSONObject(response.body().string()).optString("url");
        } catch (Exception e) {
            return "";
        }
    }
}
