package com.bytedance.helios.api.config

import androidx.annotation.Keep
import java.util.concurrent.TimeUnit

/**
 * The Helios settings as the SDK reads them. Hosts subclass it (the Timon settings model overrides
 * the getters from its parsed JSON); each getter has the SDK's default and no backing field, so a
 * Gson-parsed subclass keeps its own JSON names.
 */
@Keep
abstract class AbstractSettingsModel {
    open val version: String get() = "default"
    open val enabled: Boolean get() = true
    open val alogEnabled: Boolean get() = true
    open val alogDuration: Long get() = TimeUnit.HOURS.toMillis(2)
    open val permissionCheck: Boolean get() = false
    open val appOpsIgnoreKnownApi: Boolean get() = false
    open val apiTimeOutDuration: Long get() = TimeUnit.SECONDS.toMillis(6)
    open val anchorConfigs: List<AnchorInfoModel> get() = listOf()
    open val testEnvChannels: List<String> get() = listOf()
    open val ruleInfoList: List<RuleInfo> get() = listOf()
    open val frequencyConfigs: List<FrequencyConfig> get() = listOf()
    open val interestedAppOps: List<String> get() = listOf()
    open val sampleRateConfig: SampleRateConfig get() = SampleRateConfig()
    open val backgroundFreezeDuration: Long get() = 1000L
    open val apiConfig: ApiConfig get() = ApiConfig()
    open val crpConfig: CrpConfig get() = CrpConfig()
    open val binderConfig: BinderConfig get() = BinderConfig()
    open val apiStatistics: ApiStatisticsConfig get() = ApiStatisticsConfig()
    open val useBizUserRegionSwitch: Boolean get() = true
    open val customAnchor: CustomAnchorConfig get() = CustomAnchorConfig()
    open val engineType: String get() = "rule_engine"
    open val errorWarningTypes: Set<String> get() = setOf()
    /** Report events whose permission check failed. */
    open val permissionCheckReport: Boolean get() = false
    /** Hand events to the host's parameter checker (and its skip filter). */
    open val enableParameterChecker: Boolean get() = false

    override fun toString(): String =
        "SettingsModel(version=$version, enabled=$enabled, engineType=$engineType, " +
            "ruleInfoList=$ruleInfoList, apiConfig=$apiConfig, frequencyConfigs=$frequencyConfigs)"
}

/** The SDK's name for its settings; the same type as the hosts' AbstractSettingsModel. */
typealias SettingsModel = AbstractSettingsModel
