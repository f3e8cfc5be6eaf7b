/*
 * Supplies app identity to the update SDK. The constructor reads this package's PackageInfo, and
 * its ApplicationInfo with metadata, once, and the version getters use those cached results. The
 * channel comes from the AppInfoProvider service, the device id from the tracker service, and the
 * app name from the app_name string resource. The A/B, aid, feedback-key, SDK-id and
 * tweaked-channel getters return fixed null or 0 values.
 */
package com.bd.mpaas.update;

import com.bytedance.mpaas.app.AppContextHolder;
import com.bytedance.writer_assistant_flutter.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.services.app.common.context.api.AppCommonContext;

import com.bytedance.mpaas.applog.IBdtrackerService;

import com.bytedance.common.utility.Logger;

import com.bytedance.news.common.service.manager.ServiceManager;

public class AppUpdateContext implements AppCommonContext {
    private static final String TAG = "AppUpdateContext";
    private ApplicationInfo applicationInfo;
    private PackageInfo packageInfo;

    public AppUpdateContext() {
        // On any lookup failure the error is logged and one or both fields stay null; the getters
        // below then fall back to null, 0 or MAX_VALUE instead of throwing.
        try {
            Context context = AppContextHolder.getApplicationContext();
            this.packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "construct error", e);
        }
    }

    @Override
    public String getAbClient() {
        return null;
    }

    @Override
    public String getAbFeature() {
        return null;
    }

    @Override
    public long getAbFlag() {
        return 0;
    }

    @Override
    public String getAbGroup() {
        return null;
    }

    @Override
    public String getAbVersion() {
        return null;
    }

    @Override
    public int getAid() {
        return 0;
    }

    @Override
    public String getAppName() {
        Context context = AppContextHolder.getContext();
        return context.getString(R.string.app_name);
    }

    @Override
    public String getChannel() {
        try {
            AppInfoProvider appInfoProvider = (AppInfoProvider) ServiceManager.getService(AppInfoProvider.class);
            if (appInfoProvider != null) {
                return appInfoProvider.getChannel();
            }
        } catch (Exception e) {
            Logger.error(TAG, "getChannel error", e);
        }
        // An empty string is returned both when no provider is registered and when the lookup or
        // the call throws.
        return "";
    }

    @Override
    public Context getContext() {
        return AppContextHolder.getContext();
    }

    @Override
    public String getDeviceId() {
        return ServiceManager.getService(IBdtrackerService.class).getDeviceId();
    }

    @Override
    public String getFeedbackAppKey() {
        return null;
    }

    /**
     * The manifest values mirror the cached package version, so both pairs always report the same
     * numbers.
     */
    @Override
    public String getManifestVersion() {
        return getVersion();
    }

    @Override
    public int getManifestVersionCode() {
        return getVersionCode();
    }

    @Override
    public String getSdkAppId() {
        return null;
    }

    @Override
    public String getStringAppName() {
        Context context = AppContextHolder.getContext();
        return context.getString(R.string.app_name);
    }

    @Override
    public String getTweakedChannel() {
        return null;
    }

    @Override
    public int getUpdateVersionCode() {
        try {
            // If applicationInfo or its metaData is null, the resulting exception maps to
            // Integer.MAX_VALUE, while a bundle that lacks the key makes getInt return 0.
            int i = this.applicationInfo.metaData.getInt("UPDATE_VERSION_CODE");
            Logger.info(TAG, "getUpdateVersionCode", i);
            return i;
        } catch (Exception unused) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public String getVersion() {
        // Null when the constructor could not read PackageInfo; getVersionCode returns 0 in the
        // same case.
        PackageInfo packageInfo = this.packageInfo;
        if (packageInfo != null) {
            return packageInfo.versionName;
        }
        return null;
    }

    @Override
    public int getVersionCode() {
        PackageInfo packageInfo = this.packageInfo;
        if (packageInfo != null) {
            return packageInfo.versionCode;
        }
        return 0;
    }
}
