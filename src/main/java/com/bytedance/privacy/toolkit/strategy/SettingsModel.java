/*
 * Gson-mapped settings that ApiUtil.controlApiByStrategy reads to decide whether a called api is
 * controlled and reported. Each annotated field takes its value from the JSON key in its
 * annotation, and the nested lists become Strategy and CustomizeScene objects. The flags enabled,
 * intercept_enabled and alog_enabled gate ApiUtil's checks in that order, and a strategy only
 * matters when all the earlier flags are true.
 */
package com.bytedance.privacy.toolkit.strategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SettingsModel {

	@SerializedName("alarm_enabled")
	private boolean alarmEnabled;
	@SerializedName("alog_duration")
	private long alogDuration;
	@SerializedName("alog_enabled")
	private boolean alogEnabled;
	@SerializedName("customize_scene_list")
	private List<CustomizeScene> customizeSceneList;
	/**
	 * Carries no annotation, so Gson reads it from the key "enabled"; when false, ApiUtil skips
	 * every strategy check and reports nothing in online mode.
	 */
	private boolean enabled;
	@SerializedName("intercept_enabled")
	private boolean interceptEnabled;
	@SerializedName("proxy_enabled")
	private boolean proxyEnabled;
	@SerializedName("sample_rate")
	private double sampleRate;
	/**
	 * Filled from the JSON key base_rule_list, not from the field name; ApiUtil loops over it once
	 * enabled and intercept_enabled are both true, so it must be present in that case.
	 */
	@SerializedName("base_rule_list")
	private List<Strategy> strategyList;

	public long getAlogDuration() {
		return alogDuration;
	}

	public List<CustomizeScene> getCustomizeSceneList() {
		return customizeSceneList;
	}

	public double getSampleRate() {
		return sampleRate;
	}

	public List<Strategy> getStrategyList() {
		return strategyList;
	}

	public boolean isAlarmEnabled() {
		return alarmEnabled;
	}

	public boolean isAlogEnabled() {
		return alogEnabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isInterceptEnabled() {
		return interceptEnabled;
	}

	public boolean isProxyEnabled() {
		return proxyEnabled;
	}

	public void setAlarmEnabled(boolean alarmEnabled) {
		this.alarmEnabled = alarmEnabled;
	}

	public void setAlogDuration(long alogDuration) {
		this.alogDuration = alogDuration;
	}

	public void setAlogEnabled(boolean alogEnabled) {
		this.alogEnabled = alogEnabled;
	}

	public void setCustomizeSceneList(List<CustomizeScene> customizeSceneList) {
		this.customizeSceneList = customizeSceneList;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setInterceptEnabled(boolean interceptEnabled) {
		this.interceptEnabled = interceptEnabled;
	}

	public void setProxyEnabled(boolean proxyEnabled) {
		this.proxyEnabled = proxyEnabled;
	}

	public void setSampleRate(double sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setStrategyList(List<Strategy> strategyList) {
		this.strategyList = strategyList;
	}

	@Override
	public String toString() {
		return "SettingsModel{" +
				"enabled=" + enabled +
				", proxyEnabled=" + proxyEnabled +
				", sampleRate=" + sampleRate +
				", alogEnabled=" + alogEnabled +
				", alogDuration=" + alogDuration +
				", alarmEnabled=" + alarmEnabled +
				", interceptEnabled=" + interceptEnabled +
				", strategyList=" + strategyList +
				", customizeSceneList=" + customizeSceneList +
				'}';
	}
}
