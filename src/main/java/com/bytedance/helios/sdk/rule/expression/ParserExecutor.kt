package com.bytedance.helios.sdk.rule.expression

import com.bytedance.helios.api.consumer.Logger

/**
 * Parses and runs rule expressions such as `$region out ["id","vn"] && !$background` or
 * `$os_version >= 29`. Operands: `$names` (looked up in the environment; a function value is
 * called when the operand is reached), numbers, "strings", JSON arrays, true/false. Operators bind
 * by their priority (`!` 800 ... `||` 200, parentheses group), left to right among equals.
 * A blank expression holds; an expression that does not parse or run does not.
 */
object ParserExecutor {
    private const val TAG = "Helios-Expression"

    private sealed class Token {
        class Operand(val text: String, val isVariable: Boolean, val isLiteral: Boolean) : Token()
        class Operator(val op: IOperator) : Token()
    }

    fun getParseExecuteResult(expression: String?, env: Map<String, Any?>): Boolean {
        if (expression.isNullOrBlank()) return true
        return try {
            transformValueToBoolean(execute(toPostfix(tokenize(expression)), env))
        } catch (e: Exception) {
            Logger.e(TAG, "bad expression '$expression': ${e.message}")
            false
        }
    }

    fun transformValueToBoolean(value: Any?): Boolean = when (value) {
        null -> false
        is Boolean -> value
        is Number -> value.toDouble() != 0.0
        is Function0<*> -> transformValueToBoolean(value.invoke())
        else -> value.toString().trim().equals("true", ignoreCase = true)
    }

    private fun tokenize(expression: String): List<Token> {
        val tokens = ArrayList<Token>()
        var i = 0
        fun expectsOperand(): Boolean {
            val last = tokens.lastOrNull() ?: return true
            return last is Token.Operator && last.op !is RPOperator
        }
        while (i < expression.length) {
            val c = expression[i]
            when {
                c.isWhitespace() -> i++
                c == '"' -> {
                    val end = expression.indexOf('"', i + 1)
                    require(end > 0) { "unclosed string at $i" }
                    tokens.add(Token.Operand(expression.substring(i + 1, end), false, true))
                    i = end + 1
                }
                c == '[' -> {
                    var depth = 0
                    var j = i
                    var inString = false
                    while (j < expression.length) {
                        val d = expression[j]
                        if (d == '"') inString = !inString
                        if (!inString && d == '[') depth++
                        if (!inString && d == ']') depth--
                        j++
                        if (depth == 0) break
                    }
                    require(depth == 0) { "unclosed array at $i" }
                    tokens.add(Token.Operand(expression.substring(i, j), false, true))
                    i = j
                }
                c == '$' -> {
                    var j = i + 1
                    while (j < expression.length && (expression[j].isLetterOrDigit() || expression[j] in "_#.")) j++
                    tokens.add(Token.Operand(expression.substring(i, j), true, false))
                    i = j
                }
                c.isDigit() || (c == '.' && i + 1 < expression.length && expression[i + 1].isDigit()) ||
                        (c == '-' && expectsOperand() && i + 1 < expression.length && expression[i + 1].isDigit()) -> {
                    var j = i + 1
                    while (j < expression.length && (expression[j].isDigit() || expression[j] == '.')) j++
                    tokens.add(Token.Operand(expression.substring(i, j), false, true))
                    i = j
                }
                c.isLetter() -> {
                    var j = i
                    while (j < expression.length && (expression[j].isLetterOrDigit() || expression[j] == '_')) j++
                    val word = expression.substring(i, j)
                    val op = OPERATORS[word]
                    tokens.add(if (op != null) Token.Operator(op) else Token.Operand(word, false, true))
                    i = j
                }
                else -> {
                    val two = if (i + 1 < expression.length) expression.substring(i, i + 2) else ""
                    val op = OPERATORS[two]?.also { i += 2 } ?: OPERATORS[c.toString()]?.also { i++ }
                    requireNotNull(op) { "unknown symbol '$c' at $i" }
                    tokens.add(Token.Operator(op))
                }
            }
        }
        return tokens
    }

    private fun isUnary(op: IOperator) = op is NotOperator

    /** Shunting-yard: operands in order, each operator after its operands. */
    private fun toPostfix(tokens: List<Token>): List<Token> {
        val output = ArrayList<Token>()
        val stack = ArrayDeque<IOperator>()
        for (token in tokens) {
            when (token) {
                is Token.Operand -> output.add(token)
                is Token.Operator -> when {
                    token.op is LPOperator -> stack.addLast(token.op)
                    token.op is RPOperator -> {
                        while (stack.isNotEmpty() && stack.last() !is LPOperator) {
                            output.add(Token.Operator(stack.removeLast()))
                        }
                        require(stack.isNotEmpty()) { "unbalanced )" }
                        stack.removeLast()
                    }
                    isUnary(token.op) -> stack.addLast(token.op)
                    else -> {
                        while (stack.isNotEmpty() && stack.last() !is LPOperator &&
                            stack.last().priority() >= token.op.priority()
                        ) {
                            output.add(Token.Operator(stack.removeLast()))
                        }
                        stack.addLast(token.op)
                    }
                }
            }
        }
        while (stack.isNotEmpty()) {
            val op = stack.removeLast()
            require(op !is LPOperator) { "unbalanced (" }
            output.add(Token.Operator(op))
        }
        return output
    }

    private fun execute(postfix: List<Token>, env: Map<String, Any?>): Any? {
        val values = ArrayDeque<Any?>()
        for (token in postfix) {
            when (token) {
                is Token.Operand -> values.addLast(
                    if (token.isVariable) env[token.text].let { if (it is Function0<*>) it.invoke() else it }
                    else literal(token.text)
                )
                is Token.Operator -> {
                    require(values.isNotEmpty()) { "missing operand of ${token.op.symbol()}" }
                    val right = values.removeLast()
                    val left = if (isUnary(token.op)) null else {
                        require(values.isNotEmpty()) { "missing operand of ${token.op.symbol()}" }
                        values.removeLast()
                    }
                    values.addLast(token.op.execute(left, right))
                }
            }
        }
        require(values.size == 1) { "operands without operator" }
        return values.last()
    }

    private fun literal(text: String): Any = when (text) {
        "true" -> true
        "false" -> false
        else -> text
    }
}
