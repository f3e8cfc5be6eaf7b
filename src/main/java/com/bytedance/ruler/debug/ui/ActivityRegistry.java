package com.bytedance.ruler.debug.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.ruler.debug.ui.apiinvoke.APITestActivity;
import com.bytedance.ruler.debug.ui.data.StrategyDataActivity;
import com.bytedance.ruler.debug.ui.hybrid.HybridTestActivity;
import com.bytedance.ruler.debug.ui.mock.MockActivity;
import com.bytedance.ruler.debug.ui.params.ConstActivity;
import com.bytedance.ruler.debug.ui.params.ParamActivity;
import com.bytedance.ruler.debug.ui.strategy.StrategyTestActivity;

import java.util.LinkedHashMap;

/** The debug screens that the debug home lists, by title. */
public final class ActivityRegistry {
    private ActivityRegistry() {
    }

    public static LinkedHashMap<String, Class<? extends AppCompatActivity>> getTestActivities() {
        LinkedHashMap<String, Class<? extends AppCompatActivity>> activities = new LinkedHashMap<>();
        activities.put("常量预览", ConstActivity.class);
        activities.put("参数预览", ParamActivity.class);
        activities.put("参数Mock", MockActivity.class);
        activities.put("策略测试", StrategyTestActivity.class);
        activities.put("策略数据", StrategyDataActivity.class);
        activities.put("API调用测试", APITestActivity.class);
        activities.put("Hybrid测试", HybridTestActivity.class);
        return activities;
    }
}
