package com.bytedance.helios.sdk.rule.degrade

import com.bytedance.helios.api.config.ReturnConfig
import com.bytedance.helios.api.config.TypeInfo
import com.bytedance.helios.api.consumer.PrivacyEvent
import com.bytedance.helios.sdk.utils.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What a blocked call hands back, for each kind of return config. */
@RunWith(RobolectricTestRunner::class)
class InterceptUtilTest {
    private fun blocked(returnType: String, config: ReturnConfig?): Any? {
        val event = PrivacyEvent(101309)
        event.controlExtra.returnType = returnType
        InterceptUtil.handleInterceptResult(event, config)
        assertEquals(true, event.controlExtra.interceptResult.first)
        return event.controlExtra.interceptResult.second
    }

    @Test
    fun valueIsReadAsTypeInfoThenReturnTypeThenDefault() {
        val listOfStrings = TypeInfo("java.util.List", null, listOf(TypeInfo("java.lang.String")))
        assertEquals(listOf("a", "b"), blocked("java.util.List", ReturnConfig(listOfStrings, "[\"a\",\"b\"]")))
        assertNull(blocked("java.lang.String", ReturnConfig(TypeInfo("null"), "\"x\"")))
        assertEquals(7, blocked("int", ReturnConfig(statement = "7")))
        // as settings give it: the statement alone, read by the JSON library
        assertEquals(7, blocked("int", GsonUtils.fromJson("{\"statement\":\"7\"}", ReturnConfig::class.java)))
        assertEquals(3L, blocked("long", ReturnConfig(defaultResult = 3.0)))
        assertEquals(0, blocked("int", null))
        assertEquals(false, blocked("boolean", null))
        assertEquals(ArrayList<Any?>(), blocked("java.util.List", null))
        assertNull(blocked("void", ReturnConfig(statement = "1")))
    }

    @Test
    fun unreadableValueFallsBackToTheTypesZero() {
        assertEquals(0, blocked("int", ReturnConfig(statement = "\"not a number\"")))
        assertEquals(0, blocked("int", ReturnConfig(TypeInfo("no.such.Type"), "1")))
    }
}
