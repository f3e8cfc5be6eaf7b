/*
 * Gathers per-page launch timing and page-view stay time for Flutter pages and reports them
 * through VesselMonitor and the host track service. Static maps keyed by page name hold
 * timestamps, custom category/metric/extra and appear times; they are filled by notifyOnCreate,
 * recordTimestamp, updatePageInfo and addCustomData. sendPageInfo consumes them: it removes the
 * timestamp entry, derives create, route, first-frame and first-screen durations, and sends one
 * event. The maps are plain HashMaps shared through static fields with no locking.
 */
package com.bytedance.flutter.vessel.monitor.detail;

import android.text.TextUtils;

import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.flutter.vessel.host.VesselServiceRegistry;
import com.bytedance.flutter.vessel.host.api.IHostDynamicService;
import com.bytedance.flutter.vessel.host.api.monitor.IHostTrackService;
import com.bytedance.flutter.vessel.monitor.CategoryQueue;
import com.bytedance.flutter.vessel.monitor.CategoryUtil;
import com.bytedance.flutter.vessel.monitor.IPageInfo;
import com.bytedance.flutter.vessel.monitor.VesselMonitor;
import com.bytedance.flutter.vessel.route.LifecycleState;
import com.bytedance.flutter.vessel.utils.log.VesselLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLaunchMonitor {

  private static final String TAG = "page_launch_monitor";

  /**
   * Overwritten on each notifyOnResume call, so it holds the page that resumed most recently.
   */
  public static String currentTopUniquePageName;

  public static final String VESSEL_APP_LEVEL = "vessel_app";

  /**
   * Category built in notifyOnCreate for each named page, looked up again by getCategory; the
   * queue is constructed with 20.
   */
  private static CategoryQueue mRouteParamsQueue = new CategoryQueue(20);

  /**
   * Timestamps for each page as strings of milliseconds, created on first write and removed by
   * sendPageInfo.
   */
  private static Map<String, JSONObject> mPageTimestampMap = new HashMap<>();

  private static Map<String, JSONObject> mPageCustomMetric = new HashMap<>();

  private static Map<String, JSONObject> mPageCustomCategory = new HashMap<>();

  private static Map<String, JSONObject> mPageCustomExtra = new HashMap<>();

  /**
   * Appear time for each page, removed on disappear so each appear is measured at most once.
   */
  private static Map<String, Long> mPageStayTimeCache = new HashMap<>();

  private static final long MIN_STAY_TIME = 100;
  /**
   * Twelve hours in milliseconds, 43,200,000.
   */
  private static final long MAX_STAY_TIME = 1000 * 60 * 60 * 12;


  /**
   * Later calls replace earlier data for the same page; a null argument leaves the stored value
   * unchanged.
   */
  public static void addCustomData(String pageName, JSONObject category, JSONObject metric,
      JSONObject extra) {
    if (TextUtils.isEmpty(pageName)) {
      return;
    }
    if (category != null) {
      mPageCustomCategory.put(pageName, category);
    }
    if (metric != null) {
      mPageCustomMetric.put(pageName, metric);
    }
    if (extra != null) {
      mPageCustomExtra.put(pageName, extra);
    }
  }

  public static JSONObject getCategory(String pageName) {
    return mRouteParamsQueue.getCategory(pageName);
  }


  /**
   * Returns params with the JSON category stored under flt_category, creating the map when null; a
   * null pageInfo returns params untouched.
   */
  public static Map notifyOnCreate(Map params, String uniquePageName, IPageInfo pageInfo) {
    if (pageInfo == null) {
      return params;
    }
    if (params == null) {
      params = new HashMap<String, String>();
    }

    JSONObject category = new JSONObject();
    try {
      category.put("flt_plugin_version",
          String.valueOf(VesselEnvironment.getPluginVersionCode()));

      String pid = pageInfo.getPageId();
      if (!TextUtils.isEmpty(pid)) {
        category.put("flt_pid", pid);
      }

      String dillPluginName = pageInfo.getDillPluginName();
      if (!TextUtils.isEmpty(dillPluginName)) {
        IHostDynamicService service = VesselServiceRegistry.getService(IHostDynamicService.class);
        if (service != null) {
          JSONObject kernelAppInfo = service.getKernelAppInfo(dillPluginName);
          if (kernelAppInfo != null) {
            category.put("flt_dill_version", String.valueOf(kernelAppInfo.opt("pluginVersion")));
            category.put("flt_dill_plugin_name", dillPluginName);
          }
        }
      }

      // debug params
      if (VesselEnvironment.enableMockTest) {
        // Mock mode overrides the version and dill fields so test runs report fixed values.
        category.put("flt_plugin_version", "7890000");
        category.put("flt_dill_version", "78900");
        category.put("flt_dill_plugin_name", "be_vessel_example");
      }
    } catch (Throwable t) {
    }

    // Any Throwable while building the category is swallowed above, so the fields gathered so far
    // are still sent here.
    params.put("flt_category", category.toString());

    if (!TextUtils.isEmpty(uniquePageName)) {
      mRouteParamsQueue.addParams(new CategoryQueue.RouteCategory(uniquePageName, category));
    }
    return params;
  }


  public static void notifyOnDestroy(String uniquePageName, boolean timeout) {
    sendPageInfo(uniquePageName, timeout);
  }

  public static void notifyOnResume(String uniquePageName) {
    currentTopUniquePageName = uniquePageName;
  }

  public static void recordFirstFrame(String uniquePageName) {
    String timestampName = "end_draw_first_frame_native";
    recordTimestamp(uniquePageName, timestampName);
  }

  public static void recordTimestamp(String uniquePageName, String timestampName) {
    long timestamp = System.currentTimeMillis();
    if (!mPageTimestampMap.containsKey(uniquePageName)) {
      mPageTimestampMap.put(uniquePageName, new JSONObject());
    }
    JSONObject timestampObj = mPageTimestampMap.get(uniquePageName);
    try {
      // 避免首次绘制发送多次
      if ("end_draw_first_frame_native".equals(timestampName)) {
        // Only the first end_draw_first_frame_native call per page is kept, while other names
        // overwrite their earlier value.
        if (timestampObj.has(timestampName)) {
          return;
        }
      }
      timestampObj.put(timestampName, String.valueOf(timestamp));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    VesselLog.i(TAG, uniquePageName + timestampName + timestamp);
  }


  /**
   * Removes the page's timestamps first, so a second call for the same page returns early. With
   * timeout false nothing is sent and the custom category, metric and extra stay stored.
   */
  public static void sendPageInfo(String uniquePageName, boolean timeout) {
    JSONObject timestampObj = mPageTimestampMap.get(uniquePageName);
    if (timestampObj == null) {
      return;
    }

    mPageTimestampMap.remove(uniquePageName);

    if (!timeout) {
      // 被 remove 掉了
      return;
    }

    JSONObject customCategory = mPageCustomCategory.get(uniquePageName);
    if (customCategory != null) {
      mPageCustomCategory.remove(uniquePageName);
    }

    // Without start_create_container no event goes out, and the custom metric and extra are left
    // in their maps.
    long createContainerStart = timestampObj.optLong("start_create_container", 0);
    if (createContainerStart < 1) {
      return;
    }

    long createContainerEnd = timestampObj.optLong("end_create_container", 0);
    long routeStart = timestampObj.optLong("start_route_page", 0);
    long drawFirstFrameNativeEnd = timestampObj.optLong("end_draw_first_frame_native", 0);


    long startBuildFirstScreen = timestampObj.optLong("start_draw_first_frame", 0);


    long startBuildFirstFrame = timestampObj.optLong("start_build_first_frame", 0);
    long startLayoutFirstFrame = timestampObj.optLong("start_layout_first_frame", 0);
    long startPaintFirstFrame = timestampObj.optLong("start_paint_first_frame", 0);
    long startSubmitFirstFrame = timestampObj.optLong("start_submit_first_frame", 0);
    long endSubmitFirstFrame = timestampObj.optLong("end_submit_first_frame", 0);
    long endGpuDrawFirstFrame = timestampObj.optLong("end_gpu_draw_first_frame", 0);


    long startBuildFirstScreenII = timestampObj.optLong("start_build_first_screen", 0);
    long startLayoutFirstScreen = timestampObj.optLong("start_layout_first_screen", 0);
    long startPaintFirstScreen = timestampObj.optLong("start_paint_first_screen", 0);
    long startSubmitFirstScreen = timestampObj.optLong("start_submit_first_screen", 0);
    long endSubmitFirstScreen = timestampObj.optLong("end_submit_first_screen", 0);
    long endGpuDrawFirstScreen = timestampObj.optLong("end_gpu_draw_first_screen", 0);


    // When the first-frame build start is missing but both GPU end times exist, the first-screen
    // stage times stand in for the first-frame ones, both in the sent extra and in the local
    // values used below.
    if (startBuildFirstFrame == 0
        && endGpuDrawFirstFrame > 0
        && endGpuDrawFirstScreen > 0
    ) {
      try {
        timestampObj.put("start_build_first_frame", startBuildFirstScreenII);
        timestampObj.put("start_layout_first_frame", startLayoutFirstScreen);
        timestampObj.put("start_paint_first_frame", startPaintFirstScreen);
        timestampObj.put("start_submit_first_frame", startSubmitFirstScreen);
        timestampObj.put("end_submit_first_frame", endSubmitFirstScreen);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      startBuildFirstFrame = startBuildFirstScreenII;
      startLayoutFirstFrame = startLayoutFirstScreen;
      startPaintFirstFrame = startPaintFirstScreen;
      startSubmitFirstFrame = startSubmitFirstScreen;
      endSubmitFirstFrame = endSubmitFirstScreen;
    }

    JSONObject metric = mPageCustomMetric.get(uniquePageName);
    if (metric == null) {
      metric = new JSONObject();
    } else {
      mPageCustomMetric.remove(uniquePageName);
    }
    try {
      long createCostTime = 0;
      if (createContainerEnd > 0 && createContainerStart > 0) {
        createCostTime = createContainerEnd - createContainerStart;
        metric.put("create_container", createCostTime);
      }

      // route_channel runs from start_route_page to start_draw_first_frame; fp_native runs from
      // the same route start to the native first-frame draw.
      long routePageStart2DrawFirstFrameCost = 0;
      if (routeStart > 0) {
        if (startBuildFirstScreen > 0) {
          routePageStart2DrawFirstFrameCost = startBuildFirstScreen - routeStart;
          metric.put("route_channel", routePageStart2DrawFirstFrameCost);
        }
        if (drawFirstFrameNativeEnd > 0) {
          metric.put("fp_native", (drawFirstFrameNativeEnd - routeStart));
        }
      }

      long fpCost = 0;
      // fp is measured from start_draw_first_frame, not from start_build_first_frame, while the
      // stage split uses the build timestamps.
      if (startBuildFirstScreen > 0
          && endGpuDrawFirstFrame > 0
          && endSubmitFirstFrame > 0
      ) {
        metric.put("fp_build", startLayoutFirstFrame - startBuildFirstFrame);
        metric.put("fp_layout", startPaintFirstFrame - startLayoutFirstFrame);
        metric.put("fp_paint", startSubmitFirstFrame - startPaintFirstFrame);

        metric.put("fp_ui_draw", endSubmitFirstFrame - startBuildFirstFrame);
        metric.put("fp_gpu_draw", endGpuDrawFirstFrame - endSubmitFirstFrame);
        fpCost = endGpuDrawFirstFrame - startBuildFirstScreen;
        metric.put("fp", fpCost);
      }

      long fmpCost = 0;
      if (startLayoutFirstScreen > 0
          && endGpuDrawFirstScreen > 0
          && endSubmitFirstScreen > 0
      ) {
        metric.put("fmp_build", startLayoutFirstScreen - startBuildFirstScreenII);
        metric.put("fmp_layout", startPaintFirstScreen - startLayoutFirstScreen);
        metric.put("fmp_paint", startSubmitFirstScreen - startPaintFirstScreen);

        metric.put("fmp_ui_draw", endSubmitFirstScreen - startBuildFirstScreenII);
        metric.put("fmp_gpu_draw", endGpuDrawFirstScreen - endSubmitFirstScreen);
        // fmp also needs start_draw_first_frame as its origin, so the stage values can be sent
        // without fmp itself.
        if (startBuildFirstScreen > 0) {
          fmpCost = endGpuDrawFirstScreen - startBuildFirstScreen;
          metric.put("fmp", fmpCost);
        }
      }

      // Totals need both create and route costs; for example create 100→150 (50), route 300→400
      // (100) and first-frame GPU end at 700 (fp 300) give fp_total 450.
      if (createCostTime > 0
          && routePageStart2DrawFirstFrameCost > 0
      ) {
        if (fpCost > 0) {
          metric.put("fp_total",
              createCostTime + routePageStart2DrawFirstFrameCost + fpCost);
        }
        if (fmpCost > 0) {
          metric.put("fmp_total",
              createCostTime + routePageStart2DrawFirstFrameCost + fmpCost);
        }
      }

    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    JSONObject extra = mPageCustomExtra.get(uniquePageName);
    if (extra == null) {
      extra = new JSONObject();
    } else {
      mPageCustomExtra.remove(uniquePageName);
    }
    try {
      // The full timestamp object, including any fallback values, goes out under flt_extra.
      extra.put("flt_extra", timestampObj);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    VesselMonitor.getInstance()
        .monitorEvent("bd_flutter_monitor_page_launch", customCategory, metric, extra);
  }

  /**
   * appear stores the current time; disappear reports the elapsed time once, and a disappear
   * without a stored appear does nothing.
   */
  public static void sendPageStateEvent(String pageName, LifecycleState state) {
    if(state == LifecycleState.appear){
      mPageStayTimeCache.put(pageName, System.currentTimeMillis());
    }else if(state == LifecycleState.disappear){
      Long startStamp = mPageStayTimeCache.get(pageName);
      if(startStamp == null){
        return;
      }
      mPageStayTimeCache.remove(pageName);
      Long stayTime = (System.currentTimeMillis() - startStamp);
      // Both bounds are exclusive; an appear at 1000 and a disappear at 1050 give 50 ms, which is
      // dropped.
      if(stayTime > MIN_STAY_TIME && stayTime < MAX_STAY_TIME /*12 小时*/){
        Map<String, Object> params = new HashMap<>();
        JSONObject categoryJson = new JSONObject();
        params.put("flt_vessel_user_stay_time", String.valueOf(stayTime));
        // Category fields are flattened into the event params as strings alongside the stay time.
        CategoryUtil.addCategoryToExtraLog(categoryJson, pageName);
        Iterator<String> keys = categoryJson.keys();
        while (keys.hasNext()){
          try {
            String categoryKey = String.valueOf(keys.next());
            params.put(categoryKey, categoryJson.getString(categoryKey));
          }catch (JSONException e){}
        }
        VesselServiceRegistry.getService(IHostTrackService.class).sendEventV3("flt_vessel_user_pv", params);
      }
    }
  }

  /**
   * Merges pageInfo's flt_data into the page's timestamp entry as strings. When flt_data is null
   * the loop throws and the catch absorbs it, leaving the entry as it was.
   */
  public static void updatePageInfo(JSONObject category, JSONObject metric, JSONObject pageInfo) {
    String pageName = pageInfo.optString("flt_page_name");
    JSONObject data = pageInfo.optJSONObject("flt_data");

    if (!mPageTimestampMap.containsKey(pageName)) {
      mPageTimestampMap.put(pageName, new JSONObject());
    }
    JSONObject localPageTimestampObject = mPageTimestampMap.get(pageName);
    try {
      Iterator<String> keys = data.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        localPageTimestampObject.put(key, data.optString(key));
      }
    } catch (Throwable throwable) {
    }

    //page additional info
    JSONObject extra = null;
    if (pageInfo.has("flt_custom_extra")) {
      extra = pageInfo.optJSONObject("flt_custom_extra");
    }
    addCustomData(pageName, category, metric, extra);

    // Arrival of end_gpu_draw_first_screen is the trigger that sends the page event, with timeout
    // true so the data is reported.
    if (data != null && data.has("end_gpu_draw_first_screen")) {
      sendPageInfo(pageName, true);
    }

  }
}
