package com.bytedance.bdturing.verify.request;

/** Plain stand-in for the verification SDK's identity verification request (outside SDK); its own page. */
public class IdentityRequest extends AbstractRequest {
    @Override
    public String getVerifyType() {
        return "identity";
    }

    @Override
    public String getServiceType() {
        return "identity";
    }

    @Override
    public int getType() {
        return 4;
    }
}
