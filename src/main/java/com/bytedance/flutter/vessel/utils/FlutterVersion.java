/*
 * Exposes Flutter version fields read from the packaged
 * flutter_assets/flutter_version_detail.json. Every static getter goes through the one
 * VersionInfoCache singleton. That singleton reads and parses the asset on first use under a lock
 * and keeps the result for the rest of the process. VesselManager must already hold a context at
 * that first call.
 */
package com.bytedance.flutter.vessel.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.bytedance.flutter.vessel.VesselManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterVersion {
    private static final String TAG = "FlutterVersion";

    public static final String getEngineRevision() {
        return VersionInfoCache.getInstance().getFlutterVersion().engineRevision;
    }

    public static final String getDartSdkVersion() {
        return VersionInfoCache.getInstance().getFlutterVersion().dartSdkVersion;

    }

    public static final String getFrameworkRevision() {
        return VersionInfoCache.getInstance().getFlutterVersion().frameworkRevision;
    }

    public static final String getFrameworkCommitDate() {
        return VersionInfoCache.getInstance().getFlutterVersion().frameworkCommitDate;
    }

    public static final String getFrameworkVersion() {
        return VersionInfoCache.getInstance().getFlutterVersion().frameworkVersion;
    }

    public static final String getFlutterChannel() {
        return VersionInfoCache.getInstance().getFlutterVersion().channel;
    }

    public static final String getFlutterVersionInfoString() {
        return VersionInfoCache.getInstance().getFlutterVersion().toString();
    }

    /**
     * The engine tag is the channel string, not a separate field.
     */
    public static final String getFlutterEngineTag() {
        return FlutterVersion.getFlutterChannel();
    }


    public static class VersionInfo {
        String frameworkVersion;
        String channel;
        String frameworkRevision;
        String frameworkCommitDate;
        String engineRevision;
        String dartSdkVersion;

        private VersionInfo() {
        }

        /**
         * Missing keys become "" through optString. Null or empty input, or JSON that cannot be
         * parsed, returns an object whose fields all stay null, and toString then prints them as
         * null.
         */
        public static VersionInfo fromJson(String json) {
            VersionInfo info = new VersionInfo();
            if (json == null || json.isEmpty()) {
                return info;
            }

            try {
                JSONObject object = new JSONObject(json);
                info.frameworkVersion = object.optString("frameworkVersion");
                info.channel = object.optString("channel");
                info.frameworkRevision = object.optString("frameworkRevision");
                info.frameworkCommitDate = object.optString("frameworkCommitDate");
                info.engineRevision = object.optString("engineRevision");
                info.dartSdkVersion = object.optString("dartSdkVersion");

                return info;
            } catch (JSONException e) {
                Log.e(FlutterVersion.TAG, "cannot parse json", e);

                return info;
            }
        }

        @Override
        public String toString() {
            return "VersionInfo{" +
                    "frameworkVersion='" + frameworkVersion + '\'' +
                    ", channel='" + channel + '\'' +
                    ", frameworkRevision='" + frameworkRevision + '\'' +
                    ", frameworkCommitDate='" + frameworkCommitDate + '\'' +
                    ", engineRevision='" + engineRevision + '\'' +
                    ", dartSdkVersion='" + dartSdkVersion + '\'' +
                    '}';
        }
    }

    public static class VersionInfoCache {
        private static final VersionInfoCache info = new VersionInfoCache();

        private VersionInfoCache() {
        }

        private VersionInfo cachedInfo;

        /**
         * Synchronized so that concurrent first calls parse only once. An IllegalStateException
         * from a missing context leaves the cache empty, so a later call retries. A read failure
         * instead caches an all-null VersionInfo for good.
         */
        public synchronized VersionInfo getFlutterVersion() {
            if (cachedInfo == null) {
                cachedInfo = VersionInfo.fromJson(getAssetsContent());
            }
            return cachedInfo;
        }

        /**
         * Lines are joined without separators, which keeps the JSON valid because line breaks
         * there can only be whitespace.
         */
        private static String getAssetsContent() {
            VesselManager manager = VesselManager.getInstance();
            Context context = manager.getContext();
            if (context == null) {
                // Thrown instead of returning "", so a missing context is never cached as empty
                // version info.
                throw new IllegalStateException("Ensure VesselManager.getInstance().getContext() not null before getFlutterVersion()");
            }
            AssetManager assetManager = context.getAssets();
            try {
                StringBuilder json = new StringBuilder();

                InputStream is = assetManager.open("flutter_assets/flutter_version_detail.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line);
                }
                reader.close();
                is.close();

                return json.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Private, so only the getters of the enclosing FlutterVersion reach the cache.
         */
        private static VersionInfoCache getInstance() {
            return info;
        }
    }
}
