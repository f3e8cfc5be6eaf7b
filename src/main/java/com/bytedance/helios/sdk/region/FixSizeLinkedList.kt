/*
 * Bounded queue where an offer into a full queue first tells the listener, then drops the oldest
 * head, so offers never grow it past capacity.
 */
package com.bytedance.helios.sdk.region

import java.util.concurrent.ConcurrentLinkedQueue

public class FixSizeLinkedList<T>(
    private val capacity: Int,
    private val fixSizeLinkedListListener: FixSizeLinkedListListener<T>? = null,
    initialCollection: Collection<T> = emptyList()
) : ConcurrentLinkedQueue<T>(initialCollection) {

    override val size: Int
        get() = super.size

    @Synchronized
    override fun offer(o: T): Boolean {
        if (size >= capacity) {
            fixSizeLinkedListListener?.onReachCapacity(this)
        }
        // With capacity 20 and size 20, the head is polled and the new element appended, leaving
        // size 20.
        if (size + 1 > capacity) {
            super.poll()
        }
        return super.offer(o).also {
            fixSizeLinkedListListener?.onOffer(this, o, it)
        }
    }
}
