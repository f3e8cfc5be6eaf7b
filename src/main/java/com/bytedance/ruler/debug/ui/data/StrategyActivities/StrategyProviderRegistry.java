package com.bytedance.ruler.debug.ui.data.StrategyActivities;

import com.bytedance.ruler.strategy.StrategyCenter;
import com.bytedance.ruler.strategy.provider.StrategyProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/** The strategy center's providers by name, and the three content screens' titles for them. */
public final class StrategyProviderRegistry {
    private static final String[][] TITLES = {
            {"默认策略", "local"}, {"配置策略", "settings"}, {"合并配置", "settings_and_local"}};

    private StrategyProviderRegistry() {
    }

    public static Map<String, StrategyProvider> getProviders() {
        Map<String, StrategyProvider> providers = new LinkedHashMap<>();
        for (StrategyProvider provider : StrategyCenter.getProviders()) {
            providers.put(provider.getName(), provider);
        }
        for (String[] title : TITLES) {
            if (providers.containsKey(title[1])) {
                providers.put(title[0], providers.get(title[1]));
            }
        }
        return providers;
    }
}
