package com.bytedance.helios.api.config

/** Hands the SDK the current settings model; read again on every settings update. */
abstract class AbstractSettings {
    abstract fun getModel(): SettingsModel
}
