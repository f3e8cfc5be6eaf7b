package com.bytedance.mpaas.boe;

import static org.junit.Assert.assertEquals;

import com.bytedance.bdturing.BdTuringConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import turing.TuringService;

/** The risk info's subtype picks the inner request; the region always ends as BOE. */
@RunWith(RobolectricTestRunner.class)
public class BoeRiskInfoRequestTest {
    @Test
    public void subtypePicksTheInnerRequestAndUnknownOnesFallBackToImageInRelease() {
        TuringService.getInstance().init(new BdTuringConfig.Builder()
                .setRegionType(BdTuringConfig.RegionType.REGION_CN).build(null));

        BoeRiskInfoRequest sms = new BoeRiskInfoRequest("1234", "{\"region\":\"va\",\"subtype\":\"sms\"}");
        StringBuilder url = new StringBuilder();
        sms.buildUrl(url);
        assertEquals("&verify_data=%7B%22region%22%3A%22va%22%2C%22subtype%22%3A%22sms%22%7D"
                + "&type=2&verify_type=sms&request_aid=1234&sms_option=0", url.toString());
        assertEquals(BdTuringConfig.RegionType.REGION_BOE, TuringService.getInstance().getConfig().getRegionType());

        BoeRiskInfoRequest identity = new BoeRiskInfoRequest("{\"region\":\"sg\",\"subtype\":\"identify\"}");
        assertEquals(4, identity.getType());
        assertEquals("identity", identity.getServiceType());

        BoeRiskInfoRequest unknown = new BoeRiskInfoRequest("{\"region\":\"cn\",\"subtype\":\"puzzle\"}");
        assertEquals(1, unknown.getType());
        assertEquals("image", unknown.getVerifyType());
    }

    @Test
    public void riskInfoWithoutSubtypeFallsBackToImageInRelease() {
        BoeRiskInfoRequest request = new BoeRiskInfoRequest("{\"region\":\"cn\"}");

        assertEquals(1, request.getType());
        assertEquals("image", request.getVerifyType());
    }
}
