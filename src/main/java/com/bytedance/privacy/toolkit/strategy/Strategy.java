/*
 * Gson-mapped rule for one api: apiId is compared with the id a hooked call carries, and
 * interceptScene lists the scene ids in which ApiUtil marks that api as controlled. The other
 * fields, default_result, api_call_threshold, extra_info and api_rules, are held here and printed
 * by toString.
 */
package com.bytedance.privacy.toolkit.strategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Strategy {
    @SerializedName("api_id")
    private int apiId;
    /**
     * For a strategy whose apiId matches a call, ApiUtil calls contains on this list with the
     * current scene, so it must not be null there; an empty list means no scene is controlled.
     */
    @SerializedName("intercept_scene")
    private List<Integer> interceptScene;
    @SerializedName("extra_info")
    private ExtraInfo extraInfo;
    @SerializedName("default_result")
    private String defaultResult;
    @SerializedName("api_call_threshold")
    private int apiCallThreshold;
    /**
     * JSON object keys are strings, and Gson parses each one into an Integer key for this map.
     */
    @SerializedName("api_rules")
    private Map<Integer, List<Integer>> apiRule;

    public int getApiCallThreshold() {
        return apiCallThreshold;
    }

    public int getApiId() {
        return apiId;
    }

    public Map<Integer, List<Integer>> getApiRule() {
        return apiRule;
    }

    public String getDefaultResult() {
        return defaultResult;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public List<Integer> getInterceptScene() {
        return interceptScene;
    }

    public void setApiCallThreshold(int apiCallThreshold) {
        this.apiCallThreshold = apiCallThreshold;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public void setApiRule(Map<Integer, List<Integer>> apiRule) {
        this.apiRule = apiRule;
    }

    public void setDefaultResult(String defaultResult) {
        this.defaultResult = defaultResult;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setInterceptScene(List<Integer> interceptScene) {
        this.interceptScene = interceptScene;
    }

    @Override
    public String toString() {
        return "Strategy{" +
                "apiId=" + apiId +
                ", interceptScene=" + interceptScene +
                ", extraInfo=" + extraInfo +
                ", defaultResult='" + defaultResult + '\'' +
                ", apiCallThreshold=" + apiCallThreshold +
                ", apiRule=" + apiRule +
                '}';
    }
}
