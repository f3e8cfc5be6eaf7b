package com.bytedance.bdturing.verify.request;

/** Plain stand-in for the verification SDK's question verification request (outside SDK). */
public class QaRequest extends AbstractRequest {
    private final String aid;

    public QaRequest(String aid) {
        this.aid = aid;
    }

    @Override
    public void buildUrl(StringBuilder builder) {
        super.buildUrl(builder);
        appendParam(builder, "request_aid", aid);
    }

    @Override
    public String getVerifyType() {
        return "qa";
    }

    @Override
    public int getType() {
        return 3;
    }
}
