/*
 * Holds one recorded privacy API call whose equality ignores its timestamp, so identical calls
 * made at different times compare and hash alike.
 */
package com.bytedance.privacy.toolkit.bean

data class PrivacyApiEvent(
    val actionType: String,
    val timestamp: Long,
    val content: String,
    val backtrace: String,
    val scene: Int) : IEvent {

    // The timestamp is not part of equality, nor of hashCode.
    override fun equals(other: Any?): Boolean {
        if (other !is PrivacyApiEvent) {
            return false
        }
        return actionType == other.actionType && content == other.content &&
                backtrace == other.backtrace && scene == other.scene
    }

    /**
     * Hashes exactly the four fields equals compares, so equal events share a hash code.
     */
    override fun hashCode(): Int = listOf(actionType, content, backtrace, scene).hashCode()
}
