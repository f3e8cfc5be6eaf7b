/*
 * Enriches the argument map of a route whose name contains "ads_landing_page" before it is opened.
 * It adds device info as a JSON string, inlines page data read from a file, expands cache
 * directories into a file map, and reports to the monitor how long this took and which inputs were
 * found. The map is changed in place, so the caller sees the added keys. The preload cache hook is
 * a static field and must be set beforehand for the fallback lookup to run.
 */
package com.bytedance.flutter.vessel.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.monitor.VesselMonitor;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class AdsLandingPagePatch {

    private static final int NOT_EXIST = 0;
    private static final int PARSE_SUCCESS = 1;
    private static final int PARSE_FAIL = 2;

    public static void appendAdsLandingPagePatch(Context context, String route, Object arguments, boolean isActivity) {
        // Only Map arguments are touched; any other type, or a null route, leaves the arguments
        // unchanged.
        if (route != null && route.contains("ads_landing_page")
                && arguments instanceof Map) {
            long beginTime;
            try {
                // A failure while gathering device info is swallowed, so the page data loading
                // below still runs.
                VesselEnvironment.ensureDeviceInfo(context);
                Map<String, String> systemInfos = VesselEnvironment.getCommonAppInfo();
                ((Map) arguments).put("vessel_system_info", new JSONObject(systemInfos).toString());
            } catch (Throwable throwable) {
            }
            try { /*埋点日志上报*/
                // The presence of data_string marks the map as already filled, so a second call
                // with the same map loads and reports nothing.
                if ((((Map) arguments).containsKey("data_path") || ((Map) arguments).containsKey("gecko_cache_dirs"))
                        && !((Map) arguments).containsKey("data_string")) {

                    beginTime = System.currentTimeMillis();
                    JSONObject categorys = new JSONObject();
                    JSONObject metrics = new JSONObject();
                    JSONObject extras = new JSONObject();

                    /*获取数据 data_path如果为空则从预加载缓存中取*/
                    String dataPath = (String) ((Map) arguments).get("data_path");
                    // With no data_path, the id is looked up in the preload cache. A missing or
                    // non-numeric id throws inside parseLong, and the outer catch absorbs it,
                    // which skips the rest of the work, including the report.
                    if (TextUtils.isEmpty(dataPath) && sPreloadCache != null) {/*直接从预加载缓存中重新取数据*/
                        String id = (String) ((Map) arguments).get("id");
                        File cachePage = (File) sPreloadCache.getCache(context, "ad_id", Long.parseLong(id));
                        if (cachePage != null && cachePage.exists()) {
                            dataPath = cachePage.getAbsolutePath();
                            ((Map) arguments).put("data_path", dataPath);
                            // Records in the metrics that the path was recovered from the preload
                            // cache rather than passed in.
                            metrics.put("page_data_path_reparse", 0);
                        }
                    }
                    //3种状态：不存在->NOT_EXIST、存在且有效->PARSE_SUCCESS、存在但无效->PARSE_FAIL
                    int existDataCache = 1;
                    // existDataCache starts at PARSE_SUCCESS (1). An empty read gives PARSE_FAIL
                    // and no path gives NOT_EXIST, so an absent data_path with no cache hit yields
                    // 0.
                    if (!TextUtils.isEmpty(dataPath)) {
                        String pageData = Utils.readFile(dataPath);
                        if (!TextUtils.isEmpty(pageData)) {
                            ((Map) arguments).put("data_string", pageData);
                        } else {
                            existDataCache = PARSE_FAIL;
                        }
                    }else{
                        existDataCache = NOT_EXIST;
                    }

                    /*获取离线文件路径*/
                    int existGeckoCache = 1;
                    String cacheDirs = (String) ((Map) arguments).get("gecko_cache_dirs");
                    // Uses the same three-state scheme for the cache directories. A non-empty file
                    // map is stored as a JSON string under gecko_cache_dirs_map, and an empty or
                    // null map gives PARSE_FAIL.
                    if (!TextUtils.isEmpty(cacheDirs)) {
                        JSONObject map = Utils.getFilesMap(cacheDirs);
                        if (map != null && map.length() > 0) {
                            ((Map) arguments).put("gecko_cache_dirs_map", map.toString());
                        } else {
                            existGeckoCache = PARSE_FAIL;
                        }
                    }else{
                        existGeckoCache = NOT_EXIST;
                    }

                    // The duration covers the cache lookup, the file read and the directory scan,
                    // measured from just after the guard check.
                    metrics.put("page_data_load_duration_native", System.currentTimeMillis() - beginTime);
                    categorys.put("isActivity", isActivity ? 1 : 0);
                    categorys.put("existDataCache", existDataCache);
                    categorys.put("existGeckoCache", existGeckoCache);
                    if (((Map) arguments).containsKey("site_id")) {
                        extras.put("site_id", ((Map) arguments).get("site_id"));
                    }
                    if (((Map) arguments).containsKey("id")) {
                        extras.put("ad_id", ((Map) arguments).get("id"));
                    }
                    VesselMonitor.getInstance().monitorEvent("ad_flutter_load_duration", categorys, metrics, extras);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Optional hook consulted only when data_path is empty; if it is left null, that fallback is
     * skipped.
     */
    public static IPreloadCache sPreloadCache;

    public interface IPreloadCache {
        /**
         * Called with the literal key "ad_id" and the parsed long id. The result is cast to File,
         * so an implementation has to return a File or null.
         */
        Object getCache(Context context, Object ad_id, Object id);
    }
}
