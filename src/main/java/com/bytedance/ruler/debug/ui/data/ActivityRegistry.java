package com.bytedance.ruler.debug.ui.data;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.ruler.debug.ui.data.StrategyActivities.DataResourceMergeStrategyActivity;
import com.bytedance.ruler.debug.ui.data.StrategyActivities.DataResourceSettingStrategyActivity;

import java.util.LinkedHashMap;

/** The strategy content screens, by the name of the provider that each one shows. */
public final class ActivityRegistry {
    private ActivityRegistry() {
    }

    public static LinkedHashMap<String, Class<? extends AppCompatActivity>> getActivities() {
        LinkedHashMap<String, Class<? extends AppCompatActivity>> activities = new LinkedHashMap<>();
        activities.put("默认策略", DataResourceDefaultStrategyActivity.class);
        activities.put("配置策略", DataResourceSettingStrategyActivity.class);
        activities.put("合并配置", DataResourceMergeStrategyActivity.class);
        return activities;
    }
}
