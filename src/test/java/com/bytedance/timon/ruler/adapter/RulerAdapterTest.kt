package com.bytedance.timon.ruler.adapter

import com.bytedance.ruler.Ruler
import com.bytedance.ruler.param.ParamRegistry
import com.bytedance.ruler.strategy.StrategyCenter
import com.bytedance.timon.ruler.adapter.impl.IRulerBusinessService
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonbase.service.TimonServiceLocator
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulerAdapterTest {

    @Test
    fun theRulerServiceRegistersTheAppStateParamsAndValidatesTheSettingsStrategies() {
        TMEnv.application = RuntimeEnvironment.getApplication()
        TMConfigService.configFetcher = { key ->
            if (key == "ruler") JsonParser.parseString("""{"guard": {"basic_block": {"cel": "is_basic_mode && app_status == 'foreground'"}}}""").asJsonObject else null
        }
        val service = TimonServiceLocator.get().getService(IRulerBusinessService::class.java)!!
        StrategyCenter.refresh()

        assertTrue(ParamRegistry.getParams().keys.containsAll(listOf("has_agreed_privacy", "is_basic_mode", "app_status",
            "cold_launch_duration", "hot_launch_duration", "is_teen_mode", "enter_background_duration",
            "is_silent_mode", "silent_mode_duration")))
        TMEnv.basicModeEnable = false
        assertEquals(false, Ruler.eval("is_basic_mode", null))
        assertTrue(service.validate(emptyMap<String, Any>()).hitRules.isEmpty())
        TMEnv.basicModeEnable = true
        try {
            assertEquals(listOf("basic_block"), service.validate(emptyMap<String, Any>()).hitRules)
            assertEquals(32, service.strategySignature.length)
        } finally {
            TMEnv.basicModeEnable = false
        }
    }

    @Test
    fun theCelExpressionsOfAStrategyAreParsedOnceIntoInstructionLists() {
        val strategy = JsonParser.parseString("""{"a": {"cel": "x == 1", "il": []}, "b": [{"cel": "y > 2"}]}""").asJsonObject
        parseInstructionList(strategy)

        assertEquals(0, strategy.getAsJsonObject("a").getAsJsonArray("il").size())
        assertTrue(strategy.getAsJsonArray("b")[0].asJsonObject.getAsJsonArray("il").size() > 0)
    }
}
