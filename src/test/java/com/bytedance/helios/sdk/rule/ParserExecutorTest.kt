package com.bytedance.helios.sdk.rule

import com.bytedance.helios.sdk.rule.expression.ParserExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParserExecutorTest {
    private fun eval(expression: String, env: Map<String, Any?> = mapOf()) =
        ParserExecutor.getParseExecuteResult(expression, env)

    @Test
    fun eachOperatorHoldsAndFails() {
        val env = mapOf<String, Any?>("\$t" to true, "\$f" to false)
        val cases = listOf(
            "\$t && \$t" to true, "\$t && \$f" to false,
            "\$f || \$t" to true, "\$f || \$f" to false,
            "!\$f" to true, "!\$t" to false,
            "1 + 2 > 2.5" to true, "1 + 2 > 3" to false,
            "5 - 2 >= 3" to true, "5 - 2 >= 4" to false,
            "2 * 3 < 7" to true, "2 * 3 < 6" to false,
            "9 / 3 <= 3" to true, "9 / 3 <= 2" to false,
            "7 % 4 > 2" to true, "8 % 4 > 0" to false,
            "(\$f || \$t)" to true, "(\$f)" to false
        )
        cases.forEach { (expression, expected) -> assertEquals(expression, expected, eval(expression, env)) }
    }

    @Test
    fun inAndOutCompareByText() {
        val env = mapOf<String, Any?>("\$region" to { "vn" }, "\$os_version" to 29)
        assertTrue(eval("\$region in [\"id\",\"vn\"]", env))
        assertFalse(eval("\$region in [\"id\",\"sg\"]", env))
        assertTrue(eval("\$region out [\"id\",\"sg\"]", env))
        assertFalse(eval("\$region out [\"vn\"]", env))
        assertTrue(eval("\$os_version in [\"29\"]", env))
    }

    @Test
    fun operatorsBindByPriority() {
        val env = mapOf<String, Any?>("\$t" to true, "\$f" to false)
        assertFalse(eval("1 + 2 * 3 > 7", env)) // * before +: 7 > 7 fails, (1 + 2) * 3 would hold
        assertTrue(eval("(1 + 2) * 3 > 8", env))
        assertTrue(eval("\$t || \$f && \$f", env)) // && before ||
        assertFalse(eval("(\$t || \$f) && \$f", env))
        assertFalse(eval("!\$t || \$f", env)) // ! binds to its operand only
        assertTrue(eval("10 - 4 - 3 < 4", env)) // left to right: 3, not 9
    }

    @Test
    fun blankHoldsAndBadExpressionFails() {
        assertTrue(eval(" "))
        assertFalse(eval("1 >"))
        assertFalse(eval("(1 > 0"))
        assertFalse(eval("1 > 0)"))
        assertFalse(eval("1 ? 0"))
        assertFalse(eval("\$missing > 1"))
        assertFalse(eval("\$missing"))
    }
}
