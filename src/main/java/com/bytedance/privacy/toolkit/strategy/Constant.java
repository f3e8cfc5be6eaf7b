/*
 * Gathers string constants: a shared-preference file name, the keys kept under it for policy,
 * teenager, scene and basic-mode values, and keys and values for version and app id fields.
 */
package com.bytedance.privacy.toolkit.strategy;

public class Constant {
    public static final String PRIVACY_SHARED_PREFERENCE = "sp_privacy_toolkit";
    public static final String SP_AGREE_PRIVACY_POLICY = "key_privacy_policy";
    public static final String SP_USE_TEENAGER_MODE = "key_teenager_mode";
    public static final String SP_SCENE = "key_scene";
    public static final String SP_USE_BASIC_MODE = "key_basic_mode";
    public static final String PRIVACY_SDK_VERSION = "privacy_sdk_version";
    public static final String UPDATE_VERSION_CODE = "update_version_code";
    public static final String AID = "APP_ID_PLACEHOLDER";  // 静态的 app_id
    public static final String HOST_AID = "host_aid";
}
