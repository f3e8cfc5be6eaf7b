package com.bytedance.bdturing.verify.request;

/** Plain stand-in for the verification SDK's picture verification request (outside SDK). */
public class ImageRequest extends AbstractRequest {
    @Override
    public String getVerifyType() {
        return "image";
    }

    @Override
    public int getType() {
        return 1;
    }
}
