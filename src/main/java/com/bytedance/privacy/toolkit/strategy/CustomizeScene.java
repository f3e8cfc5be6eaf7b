/*
 * Gson-mapped entry of the customize_scene_list held by SettingsModel, pairing a scene id and name
 * with a list of activity names read from the matching JSON keys.
 */
package com.bytedance.privacy.toolkit.strategy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomizeScene {

	@SerializedName("activity")
	public List<String> activity;
	/**
	 * A JSON entry without scene_id leaves this at 0, since Gson sets only the keys it finds.
	 */
	@SerializedName("scene_id")
	public int sceneId;
	@SerializedName("scene_name")
	public String sceneName;

	public List<String> getActivity() {
		return activity;
	}

	public int getSceneId() {
		return sceneId;
	}

	public String getSceneName() {
		return sceneName;
	}

	public void setActivity(List<String> activity) {
		this.activity = activity;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	@Override
	public String toString() {
		return "CustomizeScene{" +
				"sceneName='" + sceneName + '\'' +
				", sceneId=" + sceneId +
				", activity=" + activity +
				'}';
	}
}
