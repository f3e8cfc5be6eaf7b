/*
 * Request body for the V4 policy, laid out like the loop request except that each group entry is
 * an object carrying name and from rather than a plain string. Gson writes custom under its
 * annotated key and deployment under its field name. The deployment holds the group refs and
 * target channels, and its no-arg constructor starts both lists empty so callers can append to
 * them through the getters.
 */
package com.bytedance.geckox.policy.v4.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import com.bytedance.geckox.model.CheckRequestBodyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * V4 策略请求模型。
 *
 * <p>与 {@code LoopRequestModel} 结构相同，但 deployment 中的 group_name 为
 * List&lt;{@link GroupRef}&gt;，每项包含 name 和 from。</p>
 */
@Keep
public class V4RequestModel {
    @SerializedName("custom")
    private Map<String, Object> custom;

    /**
     * Unannotated, so the JSON key is the field name "deployment".
     */
    private V4DeploymentModel deployment;

    public V4RequestModel(Map<String, Object> custom, V4DeploymentModel deployment) {
        this.custom = custom;
        this.deployment = deployment;
    }

    public Map<String, Object> getCustom() {
        return custom;
    }

    public V4DeploymentModel getDeployment() {
        return deployment;
    }

    public void setCustom(Map<String, Object> custom) {
        this.custom = custom;
    }

    public void setDeployment(V4DeploymentModel deployment) {
        this.deployment = deployment;
    }

    // =========================================================================
    // 内部类
    // =========================================================================

    /**
     * 请求中的 group 项，包含组名及其来源。
     */
    public static class GroupRef {
        /**
         * GroupRef has no getters or setters, so name and from are set only by its constructors or
         * by Gson and are read back only through serialization.
         */
        @SerializedName("name")
        private String name;

        @SerializedName("from")
        private String from;

        /**
         * Lets Gson create entries when deserializing; both fields stay null until filled.
         */
        public GroupRef() {}

        public GroupRef(String name, String from) {
            this.name = name;
            this.from = from;
        }

    }

    @Keep
    public static class V4DeploymentModel {

        @SerializedName("group_name")
        private List<GroupRef> groupName;

        @SerializedName("target_channels")
        private List<CheckRequestBodyModel.TargetChannel> targetChannels;

        /**
         * getGroupName and getTargetChannels return these live lists, so anything appended through
         * them becomes part of the serialized request.
         */
        public V4DeploymentModel() {
            groupName = new ArrayList<>();
            targetChannels = new ArrayList<>();
        }

        public List<GroupRef> getGroupName() {
            return groupName;
        }

        public List<CheckRequestBodyModel.TargetChannel> getTargetChannels() {
            return targetChannels;
        }

        public void setTargetChannels(List<CheckRequestBodyModel.TargetChannel> targetChannels) {
            this.targetChannels = targetChannels;
        }

        /**
         * Stores the lists as passed; later changes by the caller to those lists show up in the
         * request.
         */
        public V4DeploymentModel(List<GroupRef> groupName, List<CheckRequestBodyModel.TargetChannel> targetChannels) {
            this.groupName       = groupName;
            this.targetChannels  = targetChannels;
        }

    }
}
