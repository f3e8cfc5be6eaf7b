/*
 * Supplies a fixed set of common query parameters, built from the app id, debug flag and
 * NetworkOption given at construction. addCommonParams appends them to a URL, and putCommonParams
 * fills them into a caller's map. The other callbacks are empty or return null.
 */
package com.bytedance.flutter.vessel.dynamic.network;

import android.os.Build;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import com.bytedance.common.utility.h_2;
import com.bytedance.flutter.vessel.dynamic.DynamicOption;
import com.bytedance.frameworks.baselib.network.http.d_2;
import com.bytedance.ttnet.c.a_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * to unify the global params to dynamic server.
 */
public class DynamicNetApiHook implements d_2.b_2<a_2> {

    private String mAppId;
    private boolean mIsDebug;
    private DynamicOption.NetworkOption mNetworkOption;

    public DynamicNetApiHook(String appId, boolean isDebug, DynamicOption.NetworkOption networkOption) {
        mAppId = appId;
        mIsDebug = isDebug;
        mNetworkOption = networkOption;
    }

    @Override
    public void onTryInit() {

    }

    /**
     * Required because putCommonParams reads Build.SUPPORTED_64_BIT_ABIS, which was added in API
     * 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String addCommonParams(String url, boolean allowCommonParam) {
        StringBuilder uri = new StringBuilder(url);
        // The separator depends on whether a query string already exists. For example, "/a" gets
        // "?" and "/a?b=1" gets "&", and the common parameters follow it.
        int pos = url.indexOf('?');
        if (pos < 0) {
            uri.append("?");
        } else {
            uri.append("&");
        }
        // A LinkedHashMap keeps insertion order, so the parameters appear in the URL in the order
        // putCommonParams adds them.
        Map<String, String> params = new LinkedHashMap<String, String>();
        putCommonParams(params, allowCommonParam);
        List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new Pair<String, String>(entry.getKey(), entry.getValue()));
        }
        String paramStr = h_2.a(pairs, "UTF-8");
        uri.append(paramStr);
        return uri.toString();
    }

    @Override
    public Map<String, String> getCommonParamsByLevel(int level) {
        // Returns null for every level; no level-specific parameters are provided.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void putCommonParams(Map<String, String> params, boolean allowCommonParam) {
        // A null map is ignored, and keys already in the map are overwritten.
        if (params == null) return;
        params.put("device_platform", "android");
        params.put("aid", mAppId);
        // Uses the option's channel if it is set. Otherwise it uses "local_test" in debug builds
        // and an empty string in release builds.
        params.put("channel", mNetworkOption != null && mNetworkOption.channel != null ? mNetworkOption.channel : (mIsDebug ? "local_test" : ""));
        // This reports ABI bitness rather than an OS release: "64" if the device lists any 64-bit
        // ABI, otherwise "32".
        params.put("os_version", Build.SUPPORTED_64_BIT_ABIS.length > 0 ? "64" : "32");
        params.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        // update_version_code and version_code always carry the same value, and both are "0" when
        // no NetworkOption was given.
        params.put("update_version_code", mNetworkOption == null ? "0" : String.valueOf(mNetworkOption.appVersionNum));
        params.put("version_code", mNetworkOption == null ? "0" : String.valueOf(mNetworkOption.appVersionNum));
        // Without a NetworkOption the value is "0"; with one, it is the option's deviceId as it
        // stands, which may be null.
        params.put("device_id", mNetworkOption != null ? mNetworkOption.deviceId : "0");
    }


    @Override
    public String addRequestVertifyParams(String path, boolean allowCommonParam, Object... args) {
        return null;
    }

    @Override
    public void handleApiOk(String url, long time, a_2 request) {

    }

    @Override
    public void handleApiError(String url, Throwable throwable, long time,
                               a_2 request) {

    }
}
