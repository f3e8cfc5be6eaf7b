package com.bytedance.timonbase

import com.google.gson.Gson

/** Shared instances of the SDK. */
object TMInjection {
    val gson: Gson by lazy { Gson() }
}
