package com.bytedance.bdturing.verify.request;

/**
 * Plain stand-in for the verification SDK's SMS verification request (outside SDK). Its aid and
 * its flag (this app passes false) go to the page as "request_aid" and "sms_option".
 */
public class SmsRequest extends AbstractRequest {
    private final String aid;
    private final boolean option;

    public SmsRequest(String aid, boolean option) {
        this.aid = aid;
        this.option = option;
    }

    @Override
    public void buildUrl(StringBuilder builder) {
        super.buildUrl(builder);
        appendParam(builder, "request_aid", aid);
        appendParam(builder, "sms_option", option ? "1" : "0");
    }

    @Override
    public String getVerifyType() {
        return "sms";
    }

    @Override
    public int getType() {
        return 2;
    }
}
