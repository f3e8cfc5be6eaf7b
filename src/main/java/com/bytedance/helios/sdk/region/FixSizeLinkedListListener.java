/*
 * Declares the callbacks a FixSizeLinkedList reports through: one when an element is offered and
 * one when the list reaches capacity.
 */
package com.bytedance.helios.sdk.region;

public interface FixSizeLinkedListListener<T> {
    void onOffer(FixSizeLinkedList<T> list, T added, boolean discard);
    void onReachCapacity(FixSizeLinkedList<T> list);
}
