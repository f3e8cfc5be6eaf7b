package com.bytedance.timon.clipboard.suite

import com.bytedance.timonbase.config.TMConfigService
import com.bytedance.timonsdk.TimonSettings
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimonClipboardSuiteTest {
    private val config = JsonParser.parseString(
        """{"unit_disable": 0, "bpea-paste": {"unit_disable": 1}}"""
    ).asJsonObject

    @After
    fun reset() {
        TimonClipboardSuite.registerClipboardToggleReferee { false }
        TimonSettings.setEnableCondition { true }
        TMConfigService.configFetcher = null
    }

    @Test
    fun aCertWhoseUnitIsDisabledMayNotReadWhileTheSuiteIsOn() {
        TimonClipboardSuite.registerDefaultConfigProvider { config }
        TimonClipboardSuite.registerClipboardToggleReferee { true }

        assertFalse(TimonClipboardSuite.isReadAllowed("bpea-paste"))
        assertTrue(TimonClipboardSuite.isReadAllowed("bpea-other"))
        assertTrue(TimonClipboardSuite.isReadAllowed(null))
    }

    @Test
    fun theSettingsConfigWinsOverTheDefault() {
        TimonClipboardSuite.registerDefaultConfigProvider { config }
        TimonClipboardSuite.registerClipboardToggleReferee { true }
        TMConfigService.configFetcher = { JsonParser.parseString("""{"unit_disable": 1}""").asJsonObject }

        assertFalse(TimonClipboardSuite.isReadAllowed("bpea-other"))
    }

    @Test
    fun withTheSuiteOffOrTimonDisabledEveryReadIsAllowed() {
        TimonClipboardSuite.registerDefaultConfigProvider { config }
        assertTrue(TimonClipboardSuite.isReadAllowed("bpea-paste"))

        TimonClipboardSuite.registerClipboardToggleReferee { true }
        TimonSettings.setEnableCondition { false }
        assertTrue(TimonClipboardSuite.isReadAllowed("bpea-paste"))
    }
}
