/*
 * Wires strategy sources into StrategyCenter, choosing them by whether ParamRegistry's settings
 * report ready, then refreshes it, and refreshes again whenever SettingsManager notifies a change.
 */
package com.bytedance.timon.ruler.adapter

import com.bytedance.ruler.param.ParamRegistry
import android.content.Context
import com.bytedance.timon.ruler.adapter.provider.LocalStrategyProvider
import com.bytedance.timon.ruler.adapter.provider.SettingsAndLocalStrategyProvider
import com.bytedance.timon.ruler.adapter.provider.SettingsStrategyProvider
import com.bytedance.ruler.strategy.StrategyCenter
import com.bytedance.news.common.settings.SettingsManager

internal object StrategyCenterInitializer {

    fun init(context: Context, configFileName: String, strategiesGetter: () -> String?) {
        // When ready, one combined provider serves both the settings and the local asset file;
        // otherwise the local file and the settings getter are added as two separate providers.
        if (ParamRegistry.settings.isReady()) {
            SettingsAndLocalStrategyProvider.initContent(context, configFileName)
            StrategyCenter.also {
                it.addProvider(SettingsAndLocalStrategyProvider)
                it.refresh()
            }
        } else {
            StrategyCenter.also {
                it.addProvider(LocalStrategyProvider(context, configFileName))
                it.addProvider(SettingsStrategyProvider(strategiesGetter))
                it.refresh()
            }
        }
        // Strategies that arrive later with the settings reach the rules.
        SettingsManager.registerListener({ StrategyCenter.refresh() }, false)
    }
}
