/*
 * Gson-read monitoring settings that serve the AbstractSettingsModel getters, with defaults from
 * field initializers and the constructor for any key the JSON leaves out. The nested
 * sample_rate_config block can be turned into a SampleRateConfig by makeSampleRate, which calls
 * makeResourceSampleRateConfig and makeApiSampleRateConfig to flatten its per-name rate maps into
 * config lists. Both makeSampleRate and toModelV1 build their result once and keep it in a field,
 * so later changes to the settings do not reach it. getSampleRateConfig does not read that cache;
 * it returns a separate field set through setSampleRateConfig.
 */
package com.bytedance.timonlibrary.monitor.settings;

import androidx.annotation.Keep;

import com.bytedance.helios.api.config.AbstractSettingsModel;
import com.bytedance.helios.api.config.AnchorInfoModel;
import com.bytedance.helios.api.config.ApiConfig;
import com.bytedance.helios.api.config.ApiSampleRateConfig;
import com.bytedance.helios.api.config.ApiStatisticsConfig;
import com.bytedance.helios.api.config.BinderConfig;
import com.bytedance.helios.api.config.CrpConfig;
import com.bytedance.helios.api.config.CustomAnchorConfig;
import com.bytedance.helios.api.config.FrequencyConfig;
import com.bytedance.helios.api.config.ResourceSampleRateConfig;
import com.bytedance.helios.api.config.RuleInfo;
import com.bytedance.helios.api.config.SampleRateConfig;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@Keep
public final class HeliosSettingsModelV2 extends AbstractSettingsModel {

    @SerializedName("version")
    private final String version;

    @SerializedName("enabled")
    private final boolean enabled;

    @SerializedName("alog_enabled")
    private final boolean alogEnabled;

    /**
     * Defaults to 7,200,000 ms, two hours, when the key is absent.
     */
    @SerializedName("alog_duration")
    private final long alogDuration = TimeUnit.HOURS.toMillis(2);

    /**
     * permissionCheck and appOpsIgnoreKnownApi get no explicit default, so they stay false unless
     * the JSON sets them.
     */
    @SerializedName("permission_check")
    private boolean permissionCheck;

    @SerializedName("appops_ignore_known_api")
    private boolean appOpsIgnoreKnownApi;

    /**
     * Defaults to 6,000 ms when the key is absent.
     */
    @SerializedName("api_time_out_duration")
    private final long apiTimeOutDuration = TimeUnit.SECONDS.toMillis(6);

    /**
     * These list fields default to Kotlin's shared empty list, which cannot be added to;
     * ruleInfoList instead starts as a mutable ArrayList.
     */
    @SerializedName("anchor_configs")
    private final List<AnchorInfoModel> anchorConfigs = (List) EmptyList.INSTANCE;

    @SerializedName("test_env_channels")
    private final List<String> testEnvChannels = (List) EmptyList.INSTANCE;

    @SerializedName("rule_info_list")
    private final List<RuleInfo> ruleInfoList = new ArrayList<>();

    @SerializedName("frequency_configs")
    private final List<FrequencyConfig> frequencyConfigs = (List) EmptyList.INSTANCE;

    @SerializedName("interested_appops")
    private final List<String> interestedAppOps = (List) EmptyList.INSTANCE;

    /**
     * Defaults to a fresh SampleRateConfigV2, so makeSampleRate has rate maps to read when the key
     * is absent.
     */
    @SerializedName("sample_rate_config")
    private final SampleRateConfigV2 sampleRateConfigV2
            = new SampleRateConfigV2();

    /**
     * Cache filled by makeSampleRate; null until its first call.
     */
    @Expose(serialize = false, deserialize = false)
    private SampleRateConfig tempSampleRateConfig;

    /**
     * Returned by getSampleRateConfig and replaced only through setSampleRateConfig;
     * makeSampleRate never writes it.
     */
    private SampleRateConfig sampleRateConfig
            = new SampleRateConfig();

    @SerializedName("background_freeze_duration")
    private final long backgroundFreezeDuration;

    @SerializedName("api_config")
    private final ApiConfig apiConfig = new ApiConfig();

    @SerializedName("crp_config")
    private final CrpConfig crpConfig = new CrpConfig();

    @SerializedName("binder_config")
    private final BinderConfig binderConfig = new BinderConfig();

    @SerializedName("api_statistics")
    private final ApiStatisticsConfig apiStatistics = new ApiStatisticsConfig();

    @SerializedName("use_biz_user_region_switch")
    private final boolean useBizUserRegionSwitch;

    @SerializedName("CustomAnchor")
    private final CustomAnchorConfig customAnchor = new CustomAnchorConfig();

    @SerializedName("engine_type")
    private final String engineType;

    /**
     * Defaults to four warning type names when the key is absent.
     */
    @SerializedName("error_warning_types")
    private final Set<String> errorWarningTypes
            = SetsKt.setOf("pair_not_close", "pair_delay_close", "CustomAnchor", "no_permission");

    /**
     * Cache for toModelV1, null until its first call.
     */
    @Expose(serialize = false, deserialize = false)
    private AbstractSettingsModel tempSampleModelV1;

    public HeliosSettingsModelV2() {
        // assigned here so the getters read the fields Gson fills instead of inlined constants
        version = "default";
        enabled = true;
        alogEnabled = true;
        backgroundFreezeDuration = 1000L;
        useBizUserRegionSwitch = true;
        engineType = "rule_engine";
    }


    @Override
    public boolean getAlogEnabled() {
        return alogEnabled;
    }

    @Override
    public long getAlogDuration() {
        return alogDuration;
    }

    @Override
    public long getApiTimeOutDuration() {
        return apiTimeOutDuration;
    }

    @Override
    public List<AnchorInfoModel> getAnchorConfigs() {
        return anchorConfigs;
    }

    @Override
    public List<String> getTestEnvChannels() {
        return testEnvChannels;
    }

    @Override
    public List<RuleInfo> getRuleInfoList() {
        return ruleInfoList;
    }

    @Override
    public List<FrequencyConfig> getFrequencyConfigs() {
        return frequencyConfigs;
    }

    @Override
    public SampleRateConfig getSampleRateConfig() {
        return sampleRateConfig;
    }

    public void setSampleRateConfig(SampleRateConfig sampleRateConfig) {
        this.sampleRateConfig = sampleRateConfig;
    }

    /**
     * Turns the high-priority rate map into one ApiSampleRateConfig per name that parses as an
     * int, passing the three slots in order. For example "102" with [0.5,1.0,0.0] becomes a config
     * for the single id 102 with rates 0.5, 1.0 and 0.0.
     */
    private List<ApiSampleRateConfig> makeApiSampleRateConfig() {
        List<ApiSampleRateConfig> output = new ArrayList<>();
        HashMap<String, double[]> hash = sampleRateConfigV2.getApiHighPriorityConfigs().toLineFormat();
        for (Map.Entry<String, double[]> it : hash.entrySet()) {
            // toIntOrNull yields null for text such as "camera", for numbers beyond int range and
            // for an empty key, so those entries add nothing.
            Integer ignore = StringsKt.toIntOrNull(it.getKey());
            if (ignore != null) {
                output.add(new ApiSampleRateConfig(CollectionsKt.listOf(ignore), it.getValue()[0], it.getValue()[1], it.getValue()[2]));
            }
        }
        return output;
    }

    /**
     * Turns the medium-priority resource rate map into one ResourceSampleRateConfig per non-empty
     * name, carrying its three slots in order.
     */
    private List<ResourceSampleRateConfig> makeResourceSampleRateConfig() {
        List<ResourceSampleRateConfig> output = new ArrayList<>();
        HashMap<String, double[]> hash = sampleRateConfigV2.getResourceMediumPriorityConfigs().toLineFormat();
        for (Map.Entry<String, double[]> it : hash.entrySet()) {
            // Only a zero-length name is skipped; a name of spaces still passes.
            if (it.getKey().length() != 0) {
                output.add(new ResourceSampleRateConfig(it.getKey(), it.getValue()[0], it.getValue()[1], it.getValue()[2]));
            }
        }
        return output;
    }

    /**
     * Builds the flattened SampleRateConfig from sampleRateConfigV2 on the first call and returns
     * that same object afterwards. The argument order must match the SampleRateConfig constructor,
     * and the two lists are built from the rate maps only on that first call.
     */
    SampleRateConfig makeSampleRate() {
        if (this.tempSampleRateConfig == null) {
            this.tempSampleRateConfig = new SampleRateConfig(
                    sampleRateConfigV2.getEnableMonitor(),
                    sampleRateConfigV2.getAppOpsConfig(),
                    sampleRateConfigV2.getAutoStartConfig(),
                    sampleRateConfigV2.getExceptionConfig(),
                    sampleRateConfigV2.getExceptionAlogConfig(),
                    sampleRateConfigV2.getLocalAPMConfig(),
                    sampleRateConfigV2.getDefaultLowPriorityConfig(),
                    makeResourceSampleRateConfig(),
                    makeApiSampleRateConfig()
            );
        }
        return tempSampleRateConfig;
    }

    @Override
    public long getBackgroundFreezeDuration() {
        return backgroundFreezeDuration;
    }

    @Override
    public boolean getPermissionCheck() {
        return permissionCheck;
    }

    @Override
    public boolean getAppOpsIgnoreKnownApi() {
        return appOpsIgnoreKnownApi;
    }

    @Override
    public List<String> getInterestedAppOps() {
        return interestedAppOps;
    }

    @Override
    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    @Override
    public CrpConfig getCrpConfig() {
        return crpConfig;
    }

    @Override
    public BinderConfig getBinderConfig() {
        return binderConfig;
    }

    @Override
    public ApiStatisticsConfig getApiStatistics() {
        return apiStatistics;
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public boolean getUseBizUserRegionSwitch() {
        return useBizUserRegionSwitch;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public CustomAnchorConfig getCustomAnchor() {
        return customAnchor;
    }

    @Override
    public String getEngineType() {
        return engineType;
    }

    @Override
    public Set<String> getErrorWarningTypes() {
        return errorWarningTypes;
    }

    public SampleRateConfigV2 getSampleRateConfigV2() {
        return sampleRateConfigV2;
    }

    /**
     * 转换成老版本配置
     */
    public AbstractSettingsModel toModelV1() {
        // Wraps this model in a SettingsModelV1Adapter on the first call and returns that same
        // adapter on every later one.
        if (this.tempSampleModelV1 == null) {
            this.tempSampleModelV1 = new SettingsModelV1Adapter(this);
        }
        return tempSampleModelV1;
    }


}
