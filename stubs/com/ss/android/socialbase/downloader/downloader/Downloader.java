package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the download SDK's builder: downloads a URL (then its backup URLs, each tried
 * retryCount + 1 times) to savePath/name on a worker thread with okhttp, reporting to the listener
 * from that thread. Error codes: 1001 Wi-Fi required and absent, 1002 HTTP status, 1003 I/O.
 */
public class Downloader {
    public static final int ERROR_WIFI_REQUIRED = 1001;
    public static final int ERROR_HTTP_STATUS = 1002;
    public static final int ERROR_IO = 1003;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;
    private String url;
    private String name;
    private boolean onlyWifi;
    private String savePath;
    private int retryCount;
    private String mimeType;
    private List<String> backUpUrls = new ArrayList<>();
    private AbsDownloadListener listener;

    private Downloader(Context context) {
        this.context = context;
    }

    public static Downloader with(Context context) {
        return new Downloader(context);
    }

    public Downloader url(String url) {
        this.url = url;
        return this;
    }

    public Downloader name(String name) {
        this.name = name;
        return this;
    }

    public Downloader onlyWifi(boolean onlyWifi) {
        this.onlyWifi = onlyWifi;
        return this;
    }

    public Downloader savePath(String savePath) {
        this.savePath = savePath;
        return this;
    }

    public Downloader retryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public Downloader mimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public Downloader backUpUrls(List<String> urls) {
        this.backUpUrls = urls == null ? new ArrayList<String>() : urls;
        return this;
    }

    public Downloader subThreadListener(AbsDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public int download() {
        final DownloadInfo info = new DownloadInfo(url, savePath, name);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(info);
            }
        });
        return (url + savePath + name).hashCode();
    }

    private void execute(DownloadInfo info) {
        AbsDownloadListener l = listener != null ? listener : new AbsDownloadListener() {
        };
        l.onStart(info);
        if (onlyWifi && !isWifi()) {
            l.onFailed(info, new BaseException(ERROR_WIFI_REQUIRED, "wifi required"));
            return;
        }
        List<String> urls = new ArrayList<>();
        urls.add(url);
        urls.addAll(backUpUrls);
        BaseException last = new BaseException(ERROR_IO, "no url");
        for (String candidate : urls) {
            for (int attempt = 0; attempt <= retryCount; attempt++) {
                try {
                    fetch(candidate, info, l);
                    l.onSuccessed(info);
                    return;
                } catch (BaseException e) {
                    last = e;
                }
            }
        }
        l.onFailed(info, last);
    }

    private void fetch(String from, DownloadInfo info, AbsDownloadListener l) throws BaseException {
        File dir = new File(savePath);
        dir.mkdirs();
        File target = new File(dir, name);
        try (Response response = CLIENT.newCall(new Request.Builder().url(from).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new BaseException(ERROR_HTTP_STATUS, "HTTP " + response.code() + " for " + from);
            }
            info.setTotalBytes(body.contentLength());
            info.setCurBytes(0);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    info.setCurBytes(info.getCurBytes() + n);
                    l.onProgress(info);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            target.delete();
            throw new BaseException(ERROR_IO, e);
        }
    }

    private boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
