package com.bytedance.timon.result

/** Receives the result of a request made through TimonResultFragment. */
fun interface ResultCallback<T> {
    fun invoke(data: T)
}
