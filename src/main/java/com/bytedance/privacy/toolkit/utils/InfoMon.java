/*
 * Counts and reports hooked api calls: setCallInfo bumps a per-class, per-method counter in the
 * shared map, then doReport builds a JSON extra with class and method, captures the caller's stack
 * and hands a PrivacyApiEvent to ReportManager. The concurrent maps let several threads update
 * counts without extra locking.
 */
package com.bytedance.privacy.toolkit.utils;

import com.bytedance.privacy.toolkit.bean.PrivacyApiEvent;
import com.bytedance.privacy.toolkit.reporter.ReportManager;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoMon {
public static ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>> mapInfo =
        new ConcurrentHashMap<>();

    private static void doReport(String cls, String method, String desc,int api_id, int scene_id)
            throws JSONException {
        JSONObject extra = new JSONObject();
        extra.put("class", cls);
        extra.put("method", method);
        // Only the control label adds rules, joining api id and scene by a dash, e.g. 10030 and 2
        // give "10030-2".
        if(desc.equals("管控上报")){
            extra.put("rules",api_id+"-"+scene_id);
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuffer stackInfo = new StringBuffer();

        int index = 0;
        for(StackTraceElement stackTraceElement : stackTrace) {
            // Drops the six innermost frames, so a ten-frame trace leaves four lines.
            if(index < 6) {
                //跳过前6个堆栈
                index++;
                continue;
            }

            if(stackInfo.length() > 0) {
                stackInfo.append(System.getProperty("line.separator"));
            }
            stackInfo.append(stackTraceElement.toString());
        }
        PrivacyApiEvent info = new PrivacyApiEvent(desc,System.currentTimeMillis(),extra.toString(),
                stackInfo.toString(), scene_id);
        ReportManager.INSTANCE.report("pravicy_api_call", info);
    }


    public static void setCallInfo(String cls, String method, String desc, String modifier, int api_id, int scene_id) {
        ConcurrentHashMap<String, Integer> infoMon;
        infoMon = mapInfo.computeIfAbsent(cls, k -> new ConcurrentHashMap<>());
        // Starts a method at 1 and adds 1 on each later call, atomically per key.
        infoMon.merge(method, 1, Integer::sum);
        try {
            // The modifier argument becomes doReport's desc, so it is the label that decides the
            // rules field.
            doReport(cls, method, modifier, api_id, scene_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }






}
