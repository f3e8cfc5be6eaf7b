package com.bytedance.helios.api.network

import com.bytedance.helios.api.consumer.EventHandler

/** An event handler that the host switches on for network events. */
interface NetworkEventHandler : EventHandler
