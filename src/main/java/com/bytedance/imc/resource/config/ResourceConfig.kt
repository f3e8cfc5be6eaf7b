/*
 * Holds the SDK's host, key, device, version and uid settings; outside this class and its nested
 * Builder they can only be read. The Builder fills one ResourceConfig instance. Its build() method
 * adds a uid provider if none was given, then checks that the app id, access key and secret key
 * are set, and returns that same instance. toBuilder() copies every field into a fresh Builder, so
 * a variant can be built without changing the original.
 */
package com.bytedance.imc.resource.config

import Da.BDAccountDelegateInner
import com.bytedance.imc.resource.impl.IMCResourceManager

class ResourceConfig{
    internal var host: String? = null
        private set
    internal var boeHost: String? = null
        private set
    private var appId: Long? = null
    internal var accessKey: String? = null
        private set
    internal var secretKey: String? = null
        private set
    internal var deviceId: String? = null
        private set
    internal var version: String? = null
        private set

    /**
     * Stays true unless Builder.debug(false) is called, so it is on by default.
     */
    internal var isDebug: Boolean = true
        private set

    internal var uidConfig: IUidConfig? = null
        private set

    fun toBuilder(): Builder {
        val builder = Builder()
        return builder.setAccessKey(accessKey)
                .setHost(host)
                .setBoeHost(boeHost)
                .setAppId(appId)
                .setUidConfig(uidConfig)
                .setSecretKey(secretKey)
                .setDeviceId(deviceId)
                .debug(isDebug)
                .setVersion(version)
    }

    class Builder() {
        private val config: ResourceConfig = ResourceConfig()

        /**
         * Called only from build() when no uid provider was set. If Class.forName throws, the
         * exception is swallowed and uidConfig stays null. Otherwise the provider resolves
         * IMCResourceManager.app and reads the uid on each access, not once at build time.
         */
        private fun tryLoadUidConfig() {
            try {
                Class.forName("Da.BDAccountDelegateInner")
                config.uidConfig = object: IUidConfig {
                    override val uid: Long
                        get() {
                            val account = BDAccountDelegateInner.instance(IMCResourceManager.app)
                            return account.getUserInfo().uid
                        }
                }
            } catch (t: Exception) {}
        }

        fun setHost(host: String?): Builder {
            config.host = host
            return this
        }

        fun setBoeHost(host: String?): Builder {
            config.boeHost = host
            return this
        }

        fun setAppId(appId: Long?): Builder {
            config.appId = appId
            return this
        }

        fun setUidConfig(uidConfig: IUidConfig?): Builder {
            config.uidConfig = uidConfig
            return this
        }

        fun setAccessKey(accessKey: String?): Builder {
            config.accessKey = accessKey
            return this
        }

        fun setSecretKey(secretKey: String?): Builder {
            config.secretKey = secretKey
            return this
        }

        fun setDeviceId(deviceId: String?): Builder {
            config.deviceId = deviceId
            return this
        }

        fun setVersion(version: String?): Builder {
            config.version = version
            return this
        }

        fun debug(debug: Boolean): Builder {
            config.isDebug = debug
            return this
        }

        /**
         * Returns the Builder's own config object, so setters called on this Builder after build()
         * also change the returned config. Checks run in order: appId, then access key, then
         * secret key. The first one missing throws IllegalStateException.
         */
        fun build(): ResourceConfig {
            if (config.uidConfig == null) {
                tryLoadUidConfig()
            }

            config.appId ?: throw IllegalStateException("未设置imc app id，请检查初始化流程")

            config.accessKey ?: throw IllegalStateException("ak未设置，请检查初始化流程")
            config.secretKey ?: throw IllegalStateException("sk未设置，请检查初始化流程")
            return config
        }
    }
}
