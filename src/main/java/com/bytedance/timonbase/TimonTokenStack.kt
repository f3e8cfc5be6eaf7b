package com.bytedance.timonbase

/** Per-thread stack of the certificate tokens that calls run under. */
object TimonTokenStack {
    class Token(val value: String)

    private val stack = ThreadLocal<ArrayDeque<Token>>()

    private fun tokens(): ArrayDeque<Token> = stack.get() ?: ArrayDeque<Token>().also { stack.set(it) }

    @JvmStatic
    fun push(token: String) {
        tokens().addLast(Token(token))
    }

    /** Pops down to and including the newest [token]; an unknown token leaves the stack as is. */
    @JvmStatic
    fun pop(token: String) {
        val tokens = tokens()
        val index = tokens.indexOfLast { it.value == token }
        if (index >= 0) {
            while (tokens.size > index) tokens.removeLast()
        }
    }

    @JvmStatic
    fun currentToken(): Token? = stack.get()?.lastOrNull()
}
