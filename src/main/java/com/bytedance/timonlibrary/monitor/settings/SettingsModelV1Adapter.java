package com.bytedance.timonlibrary.monitor.settings;

import com.bytedance.helios.api.config.AbstractSettingsModel;
import com.bytedance.helios.api.config.AnchorInfoModel;
import com.bytedance.helios.api.config.ApiConfig;
import com.bytedance.helios.api.config.ApiStatisticsConfig;
import com.bytedance.helios.api.config.BinderConfig;
import com.bytedance.helios.api.config.CrpConfig;
import com.bytedance.helios.api.config.CustomAnchorConfig;
import com.bytedance.helios.api.config.FrequencyConfig;
import com.bytedance.helios.api.config.RuleInfo;
import com.bytedance.helios.api.config.SampleRateConfig;

import java.util.List;
import java.util.Set;

/**
 * The "monitor" config as the older settings model that the Helios SDK reads: every getter asks
 * the V2 model, and the sample rates are those converted from its V2 form.
 */
public final class SettingsModelV1Adapter extends AbstractSettingsModel {
    private final HeliosSettingsModelV2 model;

    public SettingsModelV1Adapter(HeliosSettingsModelV2 model) {
        this.model = model;
    }

    @Override
    public String getVersion() {
        return model.getVersion();
    }

    @Override
    public boolean getEnabled() {
        return model.getEnabled();
    }

    @Override
    public boolean getAlogEnabled() {
        return model.getAlogEnabled();
    }

    @Override
    public long getAlogDuration() {
        return model.getAlogDuration();
    }

    @Override
    public boolean getPermissionCheck() {
        return model.getPermissionCheck();
    }

    @Override
    public boolean getAppOpsIgnoreKnownApi() {
        return model.getAppOpsIgnoreKnownApi();
    }

    @Override
    public long getApiTimeOutDuration() {
        return model.getApiTimeOutDuration();
    }

    @Override
    public List<AnchorInfoModel> getAnchorConfigs() {
        return model.getAnchorConfigs();
    }

    @Override
    public List<String> getTestEnvChannels() {
        return model.getTestEnvChannels();
    }

    @Override
    public List<RuleInfo> getRuleInfoList() {
        return model.getRuleInfoList();
    }

    @Override
    public List<FrequencyConfig> getFrequencyConfigs() {
        return model.getFrequencyConfigs();
    }

    @Override
    public List<String> getInterestedAppOps() {
        return model.getInterestedAppOps();
    }

    @Override
    public SampleRateConfig getSampleRateConfig() {
        return model.makeSampleRate();
    }

    @Override
    public long getBackgroundFreezeDuration() {
        return model.getBackgroundFreezeDuration();
    }

    @Override
    public ApiConfig getApiConfig() {
        return model.getApiConfig();
    }

    @Override
    public CrpConfig getCrpConfig() {
        return model.getCrpConfig();
    }

    @Override
    public BinderConfig getBinderConfig() {
        return model.getBinderConfig();
    }

    @Override
    public ApiStatisticsConfig getApiStatistics() {
        return model.getApiStatistics();
    }

    @Override
    public boolean getUseBizUserRegionSwitch() {
        return model.getUseBizUserRegionSwitch();
    }

    @Override
    public CustomAnchorConfig getCustomAnchor() {
        return model.getCustomAnchor();
    }

    @Override
    public String getEngineType() {
        return model.getEngineType();
    }

    @Override
    public Set<String> getErrorWarningTypes() {
        return model.getErrorWarningTypes();
    }

    @Override
    public boolean getPermissionCheckReport() {
        return model.getPermissionCheck();
    }

    @Override
    public boolean getEnableParameterChecker() {
        return model.getEnableParameterChecker();
    }
}
