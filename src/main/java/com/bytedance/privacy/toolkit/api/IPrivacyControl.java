package com.bytedance.privacy.toolkit.api;

/** The privacy scenes a host switches: agreed policy, teenager mode, basic mode. */
public interface IPrivacyControl {
    void agreePrivacyPolicy(boolean agree);

    void useTeenagerMode(boolean open);

    void useBasicMode(boolean basic);
}
