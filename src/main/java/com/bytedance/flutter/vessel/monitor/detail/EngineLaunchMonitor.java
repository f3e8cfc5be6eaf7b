/*
 * Turns an array of paired engine-init timestamps into one monitor event, with a duration for each
 * metric key and the raw start/end values attached as extra data. sendEngineInitEvent needs an
 * array exactly twice as long as MonitorConstants.ENGINE_INIT_METRIC_KEYS, holding the start for
 * key i at index 2i and its end at 2i+1. tryReport, reached through TryReportTask, only logs the
 * attempt count and clears the shared sTryReporting flag.
 */
package com.bytedance.flutter.vessel.monitor.detail;

import com.bytedance.flutter.vessel.monitor.MonitorConstants;
import com.bytedance.flutter.vessel.monitor.VesselMonitor;
import com.bytedance.flutter.vessel.utils.log.VesselLog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineLaunchMonitor {

  private static final String TAG = "EngineLaunchMonitor";

  private static final AtomicBoolean sTryReporting = new AtomicBoolean(false);

  private static final int TRY_REPORT_MAX_TIMES = 2;

  private static final int UI_ANIMATOR_AFTER_END_INDEX = 23;

  private static final int UI_ANIMATOR_PRE_START_INDEX = 18;

  public static void init() {

  }


  /**
   * Each value is divided by 1000 before use; for example starts[0]=5,000,000 and
   * starts[1]=7,000,000 give 5000 and 7000, so the first key records a cost of 2000.
   */
  public static void sendEngineInitEvent(long[] starts) {

    if (MonitorConstants.ENGINE_INIT_METRIC_KEYS.length * 2 != starts.length) {
      VesselLog.i(TAG, "data size is invalid");
      return;
    }

    long calculateTime;
    long preTimeStamp;
    long afterTimeStamp;

    JSONObject metric = new JSONObject();
    JSONObject category = new JSONObject();
    JSONObject extra = new JSONObject();
    JSONObject timestampObj = new JSONObject();

    try {
      for (int i = 0; i < MonitorConstants.ENGINE_INIT_METRIC_KEYS.length; i++) {

        afterTimeStamp = (long) starts[2 * i + 1] / 1000;
        preTimeStamp = (long) starts[2 * i] / 1000;
        // A pair with a zero start or end skips only that key, and the event is still sent without
        // it.
        if (preTimeStamp == 0
            || afterTimeStamp == 0) {
          VesselLog.i(TAG, "timestamp is invalid: " + MonitorConstants.ENGINE_INIT_METRIC_KEYS[i]);
          continue;
        }
        calculateTime = afterTimeStamp - preTimeStamp;
        // One cost above 10,000 drops the whole event, even if other keys were already filled.
        if (calculateTime > 10_000) {
          VesselLog.i(TAG, "time cost is to long: " + MonitorConstants.ENGINE_INIT_METRIC_KEYS[i]);
          return;
        }
        timestampObj.put(MonitorConstants.ENGINE_INIT_METRIC_KEYS[i] + "_start",
            String.valueOf(preTimeStamp));
        timestampObj.put(MonitorConstants.ENGINE_INIT_METRIC_KEYS[i] + "_end",
            String.valueOf(afterTimeStamp));
        metric.put(MonitorConstants.ENGINE_INIT_METRIC_KEYS[i], String.valueOf(calculateTime));
      }
      extra.put("flt_extra", timestampObj);
      VesselLog.i(TAG, metric.toString());
      VesselLog.i(TAG, extra.toString());
      VesselMonitor.getInstance()
          .monitorEvent("bd_flutter_monitor_engine_create", category, metric, extra);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  static void tryReport(int tryTimes) {
    VesselLog.i(TAG, "try report times: " + tryTimes);
    sTryReporting.set(false);
  }
}
