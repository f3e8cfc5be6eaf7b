/*
 * Turns a risk-info JSON string into a verification request. The constructor reads the JSON's
 * "subtype" to choose an inner request (image, SMS, QA or identity) and reads its "region" to
 * update the shared TuringService config. The overridden getters return the inner request's verify
 * type, service type and type. buildUrl first appends the raw string, URL-encoded, as the
 * verify_data parameter, then lets the inner request append its own parameters.
 */
package com.bytedance.mpaas.boe;

import turing.TuringLogger;
import turing.TuringService;

import androidx.annotation.NonNull;

import com.bytedance.bdturing.BdTuringConfig;
import com.bytedance.bdturing.verify.request.AbstractRequest;
import com.bytedance.bdturing.verify.request.IdentityRequest;
import com.bytedance.bdturing.verify.request.ImageRequest;
import com.bytedance.bdturing.verify.request.QaRequest;
import com.bytedance.bdturing.verify.request.SmsRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class BoeRiskInfoRequest extends AbstractRequest {

    /**
     * Set only in the constructor. It stays null in debug mode when the subtype is not recognised
     * or when parsing fails.
     */
    private AbstractRequest innerRequest = null;

    /**
     * The JSON text exactly as received; it is sent unparsed as verify_data.
     */
    private String riskInfo;

    public BoeRiskInfoRequest(String riskInfo) {
        // Passes a null aid, which SmsRequest and QaRequest then receive.
        this(null, riskInfo);
    }

    @Override
    public void buildUrl(StringBuilder builder) {
        try {
            builder.append("&");
            builder.append("verify_data");
            builder.append("=");
            // UTF-8 encoding keeps the JSON's punctuation intact inside the query string; for
            // example {"region":"cn"} becomes %7B%22region%22%3A%22cn%22%7D.
            builder.append(URLEncoder.encode(riskInfo, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            TuringLogger.logException(e);
        }
        // The inner request's parameters always follow verify_data in the URL.
        innerRequest.buildUrl(builder);
    }

    @Override
    @NonNull
    public String getVerifyType() {
        return innerRequest.getVerifyType();
    }

    @Override
    public String getServiceType() {
        return innerRequest.getServiceType();
    }

    @Override
    public int getType() {
        return innerRequest.getType();
    }

    @Override
    public int getEventLimits() {
        // Returns a fixed 0 instead of taking the inner request's value.
        return 0;
    }

    /**
     * riskInfo is stored before parsing, so it is kept even when the JSON is invalid or lacks
     * "region" or "subtype". Any such exception is logged, and outside debug mode the inner
     * request then falls back to an image request.
     */
    public BoeRiskInfoRequest(String aid, String riskInfo) {
        try {
            this.riskInfo = riskInfo;
            JSONObject riskInfoObj = new JSONObject(riskInfo);
            String region = riskInfoObj.getString("region");
            String subtype = riskInfoObj.getString("subtype");
            // "slide", "3d" and "text" all share one image request; "sms" and "qa" are the only
            // subtypes that receive the aid.
            switch (subtype) {
                case "slide":
                case "3d":
                case "text":
                    innerRequest = new ImageRequest();
                    break;
                case "sms":
                    innerRequest = new SmsRequest(aid, false);
                    break;
                case "qa":
                    innerRequest = new QaRequest(aid);
                    break;
                case "identify":
                    innerRequest = new IdentityRequest();
                    break;
                default:
                    if(!TuringLogger.isDebug()) {
                        innerRequest = new ImageRequest();
                    }
                    break;
            }
            // Maps each region code to a config region type; a code not listed here leaves the
            // region unchanged at this point.
            switch (region) {
                case "cn":
                    TuringService.getInstance().getConfig().setRegionType(BdTuringConfig.RegionType.REGION_CN);
                    break;
                case "va":
                    TuringService.getInstance().getConfig().setRegionType(BdTuringConfig.RegionType.REGION_USA_EAST);
                    break;
                case "sg":
                    TuringService.getInstance().getConfig().setRegionType(BdTuringConfig.RegionType.REGION_SINGAPOER);
                    break;
                case "boe":
                    TuringService.getInstance().getConfig().setRegionType(BdTuringConfig.RegionType.REGION_BOE);
                    break;
            }
            // Sets REGION_BOE whatever the region switch chose, so the config ends on REGION_BOE
            // whenever parsing succeeds.
            TuringService.getInstance().getConfig().setRegionType(BdTuringConfig.RegionType.REGION_BOE);
        } catch (Exception e) {
            TuringLogger.logException(e);
            // The fallback applies only if no inner request was chosen. For example, JSON without
            // "region" makes getString throw before either switch runs, so the result outside
            // debug mode is an image request.
            if (innerRequest == null && !TuringLogger.isDebug()) {
                innerRequest = new ImageRequest();
            }
        }
    }
}
