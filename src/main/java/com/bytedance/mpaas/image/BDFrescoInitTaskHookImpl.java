/*
 * Hook around Fresco initialisation. before installs a UriRewriter on the image config builder,
 * and after does nothing. The rewriter checks each URI against a static UriMatcher registered with
 * two path patterns on one host.
 */
package com.bytedance.mpaas.image;

import com.bytedance.fresco.UriTransformer;

import com.bytedance.fresco.ImageConfig;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.ss.android.init.tasks.BDFrescoInitTaskHook;

public class BDFrescoInitTaskHookImpl implements BDFrescoInitTaskHook {

    public static final int IMAGE_X_MATCH = 1;

    /**
     * -1 is UriMatcher.NO_MATCH, so URIs matching neither pattern return -1.
     */
    private static final UriMatcher imageXUriMatcher = new UriMatcher(-1);

    static {
        // The "*" wildcard matches exactly one path segment after the prefix.
        imageXUriMatcher.addURI("img.cdn.example", "/novel-pic/*", IMAGE_X_MATCH);
        imageXUriMatcher.addURI("img.cdn.example", "/novel-pic-r/*", IMAGE_X_MATCH);
    }

    @Override
    public void before(@NonNull ImageConfig.Builder builder) {
        builder.setUriTransformer(new UriRewriter());
    }

    @Override
    public void after() {

    }

    public class UriRewriter extends UriTransformer {

        @Override
        public Uri transform(Uri uri) {

            int match = imageXUriMatcher.match(uri);
            // Matching ".image" paths drop their query and are pointed at the image host
            if (match == IMAGE_X_MATCH && uri.getPath().endsWith(".image")){
                return uri.buildUpon()
                        .clearQuery()
                        .authority("img.cdn.example")
                        .build();
            }
            // Any other URI, including a matching path that does not end in ".image", passes
            // through unchanged.
            return uri;
        }
    }
}
