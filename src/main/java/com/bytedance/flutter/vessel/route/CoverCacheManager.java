/*
 * Keeps cover bitmaps for pages, keyed by token, in memory for only the newest sCacheLimit pages.
 * Older pages are compressed to PNG on the RouteAppPlugin executor and written through LruHelper.
 * A page that falls back within the limit is read back and set on its ImageView on the main
 * thread. mPages keeps insertion order, which defines "newest". For example, with a limit of 1,
 * saving A and then B sends A to disk, and removing B then restores A.
 */
package com.bytedance.flutter.vessel.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;

public class CoverCacheManager {

    public static class Page {

        String token;
        ImageView coverView;
        Bitmap bitmap;

        public Page(String token, ImageView coverView, Bitmap bitmap) {
            this.token = token;
            this.coverView = coverView;
            this.bitmap = bitmap;
        }
    }

    private static final String CACHE_DIR = "flutter_cover_bitmap";

    private static CoverCacheManager sInstance;

    /**
     * Package-visible; changing it takes effect at the next saveToCache or removeCache.
     */
    static int sCacheLimit = 1;
    private Handler mHandler;

    private final LinkedHashMap<String, Page> mPages = new LinkedHashMap<>();

    private LruHelper mLruHelper;

    private CoverCacheManager(Context context) {
        mHandler = new Handler(Looper.getMainLooper());
        mLruHelper = LruHelper.getIns(context);
    }

    /**
     * The instance always keeps the application context, whichever context the first caller passes
     * in.
     */
    public static CoverCacheManager instance(Context context) {
        if (sInstance == null) {
            synchronized (CoverCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CoverCacheManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private void updateCoverView() {
        // Pages beyond the limit are written to disk; the most recent ones are restored in memory
        int needRemoveCount = mPages.size() - sCacheLimit;
        int index = 0;
        for (final Page page : mPages.values()) {
            // The non-null check keeps an already evicted page from being written again.
            if (index < needRemoveCount && page.bitmap != null) {
                final Bitmap bitmap = page.bitmap;
                // The field and the view are cleared at once on the calling thread, while the
                // captured bitmap is compressed later in the background.
                page.bitmap = null;
                page.coverView.setImageBitmap(null);

                RouteAppPlugin.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        try {
                            mLruHelper.writeToCache(CACHE_DIR, page.token, baos.toByteArray());
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });

            } else if (index >= needRemoveCount && page.bitmap == null) {
                RouteAppPlugin.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A failed read or decode is swallowed, or yields null, and the page
                            // then stays without a bitmap.
                            final Bitmap decodeStream = BitmapFactory.decodeStream(mLruHelper.readCache(CACHE_DIR, page.token));
                            if (decodeStream != null) {
                                // Posted to the main looper because an ImageView may only be
                                // changed on the main thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        page.bitmap = decodeStream;
                                        page.coverView.setImageBitmap(page.bitmap);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
            }
            index++;
        }
    }

    public void removeCache(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Rebalancing runs only when the token was present; the removed page's view and disk copy
        // are left as they are.
        Page page = mPages.remove(token);
        if (page != null) {
            updateCoverView();
        }
    }

    public void saveToCache(String token, ImageView coverView, Bitmap bitmap) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // A token saved again replaces its Page but keeps its original position, because
        // LinkedHashMap keeps the first insertion order for an existing key.
        mPages.put(token, new Page(token, coverView, bitmap));
        updateCoverView();
    }
}
