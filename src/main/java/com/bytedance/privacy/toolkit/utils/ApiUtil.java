/*
 * Decides whether a hooked api call is recorded: id 0 returns at once, debug mode reports every
 * other call as behaviour, and online mode reports only when the settings exist, are enabled with
 * interception on, the first strategy with the same id lists the current scene, and alog is
 * enabled. A summary line built along the way is logged at the end.
 */
package com.bytedance.privacy.toolkit.utils;

import com.bytedance.privacy.toolkit.ToolKitEnv;
import com.bytedance.privacy.toolkit.scene.SceneContext;
import com.bytedance.privacy.toolkit.strategy.SettingsModel;
import com.bytedance.privacy.toolkit.strategy.Strategy;

import java.util.List;

public class ApiUtil {

  /**
   * 通过接口策略,判断是否拦截接口
   *  拦截逻辑
   *
   * @param cls    类名
   * @param method 方法名
   * @param args   参数
   * @param api_id api_id
   */
  public static void controlApiByStrategy(String cls, String method, Object[] args, int api_id) {
    LogPrint.i("api_called >> " + cls + ":" + method + " " + api_id);
    // Id 0 is what the hook classes pass for method names they do not map, so such calls are
    // logged above but never counted or reported.
    if (api_id == 0) {
      return;
    }
    String modifier =  ToolKitEnv.get().getOnlineStrategy()?"online mode":"debug mode";
    StringBuilder sb = new StringBuilder(modifier)
            .append(">>")
            .append(method).append(" ").append(api_id).append(" strategy:{");
    SettingsModel model = ToolKitEnv.get().getSettings();
    int currentScene = SceneContext.getScene();
    LogPrint.d("currentScene:" + currentScene);
    if(ToolKitEnv.get().getOnlineStrategy()) {
      if(model!=null) {
        if (model.isEnabled()) {
          List<Strategy> strategyList = model.getStrategyList();
          if(model.isInterceptEnabled()){
            // 只看第一个 api_id 匹配的策略
            for(Strategy strategy: strategyList) {
              if(api_id == strategy.getApiId()) {
                if (strategy.getInterceptScene().contains(currentScene)) {
                  sb.append("开启管控");
                  //判断是否需要alog 上报
                  if (model.isAlogEnabled()) {
                    sb.append(" 开启上报");
                    InfoMon.setCallInfo(cls, method, "", "管控上报",api_id, currentScene);
                  }
                }
                break;
              }
            }
          }
        }
      }else{
        LogPrint.i("settings is null");
      }
    }else{
      sb.append(" 开启上报");
      InfoMon.setCallInfo(cls, method, "", "行为上报",api_id, currentScene);
    }
    sb.append("}");
    LogPrint.i(sb.toString());
  }



}
