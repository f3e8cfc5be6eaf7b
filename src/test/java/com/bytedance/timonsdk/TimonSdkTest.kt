package com.bytedance.timonsdk

import com.bytedance.timon.permission_keeper.PermissionKeeperLifecycle
import com.bytedance.timonbase.TMEnv
import com.bytedance.timonbase.config.TMConfigService
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TimonSdkTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        TMEnv.initialed = false
        TimonSdk.services.clear()
        TimonSdk.setEnabledProvider { true }
    }

    private fun init(keeperConfig: String) {
        TimonSdk.registerSubSettingFetcher("permission_keeper") { JsonParser.parseString(keeperConfig).asJsonObject }
        TimonSdk.init("local_test", 1234, { "device" }, app, null)
    }

    @Test
    fun initStartsTheEnabledServicesInPriorityOrderAndServesTheFetchers() {
        init("""{"enable": true, "scene_enable": false}""")

        assertSame(app, TMEnv.application)
        assertTrue(TMEnv.initialed)
        assertEquals(true, TMConfigService.getConfigJson("permission_keeper")?.get("enable")?.asBoolean)
        val services = TimonSdk.services
        assertTrue(services.first() is PermissionKeeperLifecycle)
        val priorities = services.map { it.priority().ordinal }
        assertEquals(priorities.sorted(), priorities)
    }

    @Test
    fun aServiceWhoseConfigSaysDisabledIsNotStarted() {
        init("""{"enable": false}""")

        assertFalse(TimonSdk.services.any { it is PermissionKeeperLifecycle })
    }

    @Test
    fun aDisabledSdkStartsNothing() {
        TimonSdk.setEnabledProvider { false }
        try {
            init("{}")
            assertFalse(TMEnv.initialed)
            assertTrue(TimonSdk.services.isEmpty())
        } finally {
            TimonSdk.setEnabledProvider { true }
        }
    }

    @Test
    fun aFetcherThatThrowsReadsAsNoConfig() {
        TimonSdk.registerSubSettingFetcher("broken") { throw IllegalStateException("no settings") }
        TimonSdk.init("local_test", 1234, { null }, app, null)
        assertEquals(null, TMConfigService.getConfigJson("broken"))
    }
}
