/*
 * Startup task that hands device and app identifiers to PrivacyControl's monitor and chooses the
 * online strategy by channel. run passes the current device id at once or, if none exists yet,
 * waits for a tracker callback to deliver one. The strategy is set before that callback may fire.
 */
package com.ss.android.init.tasks;

import android.text.TextUtils;

import com.bytedance.flutter.vessel.VesselEnvironment;
import com.bytedance.lego.init.InitTask;
import com.bytedance.mpaas.app.AppInfoProvider;
import com.bytedance.mpaas.applog.IBdtrackerService;
import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.privacy.toolkit.api.PrivacyControl;

import org.json.JSONObject;

public class PrivacyInitTask extends InitTask {

  private static final String TAG = "PrivacyInitTask";

  /**
   * Any exception, such as one from a null AppInfoProvider or from building the JSON, is
   * swallowed, and initMonitor is then never called.
   */
  final void addParamsPrivacy(String deviceId) {
    AppInfoProvider appInfoProvider = ServiceManager.getService(AppInfoProvider.class);
    try {
      JSONObject createJSONObject = new JSONObject();
      createJSONObject.put("device_id", deviceId);
      createJSONObject.put("host_aid", appInfoProvider.getAid());
      createJSONObject.put("channel", appInfoProvider.getChannel());
      createJSONObject.put("app_name", appInfoProvider.getAppName());
      createJSONObject.put("update_version_code", appInfoProvider.getUpdateVersionCode());
      PrivacyControl.getInstance(com.bytedance.mpaas.app.AppContextHolder.context).initMonitor(createJSONObject);
    } catch (Exception e) {
    }
  }

  @Override
  public void run() {
    IBdtrackerService bdtSer = ServiceManager.getService(IBdtrackerService.class);
    // A null or empty id defers monitor setup to the listener's onReceive, which uses the did it
    // is given.
    if (TextUtils.isEmpty(bdtSer.getDeviceId())) {
      bdtSer.registerDataListener(new com.bytedance.mpaas.applog.DataListener() {
        @Override
        public void onReceive(String did, String iid) {
          PrivacyInitTask.this.addParamsPrivacy(did);
        }
      });
    } else {
      addParamsPrivacy(bdtSer.getDeviceId());
    }
    // Test channels get the online strategy turned off; all other channels turn it on.
    if (VesselEnvironment.isTestChannel()) {
      PrivacyControl.getInstance(com.bytedance.mpaas.app.AppContextHolder.context).setOnlineStrategy(false);
      return;
    }
    PrivacyControl instance = PrivacyControl.getInstance(com.bytedance.mpaas.app.AppContextHolder.context);
    instance.setOnlineStrategy(true);
  }
}
