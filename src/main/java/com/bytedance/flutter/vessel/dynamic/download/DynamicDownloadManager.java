/*
 * A lazily created singleton that passes each DynamicDownloadModel to whichever IDynamicDownloader
 * the VesselDynamic adapter supplies. Callers therefore never depend on a concrete downloader.
 */
package com.bytedance.flutter.vessel.dynamic.download;

import androidx.annotation.NonNull;

import com.bytedance.flutter.vessel.dynamic.VesselDynamic;

public class DynamicDownloadManager {
    private static final String TAG = "vessel-" + DynamicDownloadManager.class.getSimpleName();

    private static volatile DynamicDownloadManager INSTANCE;
    /**
     * This uses double-checked locking. The volatile field lets other threads see a fully built
     * instance without taking the lock.
     */
    public static DynamicDownloadManager getInstance() {
        if (INSTANCE == null) {
            synchronized (DynamicDownloadManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DynamicDownloadManager();
                }
            }
        }
        return INSTANCE;
    }

    private DynamicDownloadManager() {
    }

    public void download(@NonNull DynamicDownloadModel downloadModel) {
        // The adapter and downloader are looked up on every call rather than cached.
        VesselDynamic.getAdapter().getDynamicDownloader().downloadBundle(downloadModel);
    }
}
