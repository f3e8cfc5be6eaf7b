/*
 * Defines a named pipeline stage with pre- and post-invoke hooks on an entity, each returning a
 * Boolean that defaults to true. Two nested wrappers rename a delegate and forward only one hook,
 * answering false for the other.
 */
package com.bytedance.timon.pipeline

interface TimonSystem {
    enum class InvokeType {
        PRE_INVOKE,
        POST_INVOKE,
        ALL,
    }

    fun name(): String

    fun preInvoke(entity: TimonEntity): Boolean {
        return true
    }

    fun postInvoke(entity: TimonEntity): Boolean {
        return true
    }

    /**
     * Reports its own name rather than the delegate's, and never calls the delegate's postInvoke.
     */
    class OnlyPreInvokeSystem(
        private val name: String,
        private val delegate: TimonSystem
    ) : TimonSystem {

        override fun name(): String {
            return name
        }

        override fun preInvoke(entity: TimonEntity): Boolean =
            delegate.preInvoke(entity)

        override fun postInvoke(entity: TimonEntity): Boolean = false
    }

    class OnlyPostInvokeSystem(
        private val name: String,
        private val delegate: TimonSystem
    ) : TimonSystem {

        override fun name(): String {
            return name
        }

        override fun postInvoke(entity: TimonEntity): Boolean =
            delegate.postInvoke(entity)

        override fun preInvoke(entity: TimonEntity): Boolean = false
    }
}
