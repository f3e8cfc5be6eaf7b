package com.bytedance.imc.resource.config

/** Supplies the signed-in user's id sent with each request. */
interface IUidConfig {
    val uid: Long
}
