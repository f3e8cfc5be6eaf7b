/*
 * Request body for the loop policy: a free-form custom map plus a deployment section listing group
 * names and target channels, written by Gson under snake_case keys. The outer model only holds and
 * hands out references. Callers fill the deployment's group list through its getter, since only
 * target channels has a setter.
 */
package com.bytedance.geckox.policy.loop.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import com.bytedance.geckox.model.CheckRequestBodyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * loop 策略请求 model
 **/
@Keep
public class LoopRequestModel {
    @SerializedName("custom")
    private Map<String, Object> custom;

    private LoopDeploymentModel deployment;

    public LoopRequestModel(Map<String, Object> custom, LoopDeploymentModel deployment) {
        this.custom = custom;
        this.deployment = deployment;
    }

    public Map<String, Object> getCustom() {
        return custom;
    }

    public LoopDeploymentModel getDeployment() {
        return deployment;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom;
    }

    public void setDeployment(LoopDeploymentModel deployment) {
        this.deployment = deployment;
    }

    @Keep
    public static class LoopDeploymentModel {

        @SerializedName("group_name")
        private List<String> groupName;

        @SerializedName("target_channels")
        private List<CheckRequestBodyModel.TargetChannel> targetChannels;

        /**
         * Starts both lists empty so callers can append through the getters directly, and Gson
         * writes [] instead of dropping the field as it does for null.
         */
        public LoopDeploymentModel() {
            groupName = new ArrayList<>();
            targetChannels = new ArrayList<>();
        }

        public List<String> getGroupName() {
            return groupName;
        }

        public List<CheckRequestBodyModel.TargetChannel> getTargetChannels() {
            return targetChannels;
        }

        public void setTargetChannels(List<CheckRequestBodyModel.TargetChannel> targetChannels) {
            this.targetChannels = targetChannels;
        }

        /**
         * Keeps the given lists by reference; a null argument leaves that field null, which Gson
         * omits by default.
         */
        public LoopDeploymentModel(List<String> groupName, List<CheckRequestBodyModel.TargetChannel> targetChannels) {
            this.groupName = groupName;
            this.targetChannels = targetChannels;
        }

    }
}
