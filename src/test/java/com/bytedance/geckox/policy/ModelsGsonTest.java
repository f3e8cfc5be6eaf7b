package com.bytedance.geckox.policy;

import static org.junit.Assert.assertEquals;

import com.bytedance.geckox.model.CheckRequestBodyModel;
import com.bytedance.geckox.policy.loop.model.LoopInterval;
import com.bytedance.geckox.policy.loop.model.LoopRequestModel;
import com.bytedance.ug.sdk.share.api.entity.UrlList;
import com.bytedance.ug.sdk.share.impl.network.model.TokenInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelsGsonTest {
    private final Gson gson = new Gson();

    @Test
    public void requestModelsRoundTripUnderTheirWireNames() {
        List<CheckRequestBodyModel.TargetChannel> channels = new ArrayList<>();
        channels.add(new CheckRequestBodyModel.TargetChannel());
        LoopRequestModel model = new LoopRequestModel(Collections.singletonMap("k", "v"),
                new LoopRequestModel.LoopDeploymentModel(Collections.singletonList("g1"), channels));
        JsonObject json = gson.toJsonTree(model).getAsJsonObject();
        assertEquals("g1", json.getAsJsonObject("deployment").getAsJsonArray("group_name").get(0).getAsString());
        assertEquals(1, json.getAsJsonObject("deployment").getAsJsonArray("target_channels").size());
        LoopRequestModel back = gson.fromJson(json, LoopRequestModel.class);
        assertEquals("v", back.getCustom().get("k"));
        assertEquals("g1", back.getDeployment().getGroupName().get(0));

        assertEquals(7, gson.fromJson("{\"interval\":7}", LoopInterval.class).getInterval());
        assertEquals("http://x", gson.fromJson("{\"url\":\"http://x\"}", UrlList.class).url);
        TokenInfo token = gson.fromJson("{\"description\":\"d\",\"tips\":\"t\",\"title\":\"x\"}", TokenInfo.class);
        assertEquals("d", token.getDescription());
        assertEquals("t", token.getTips());
        assertEquals("x", token.getTitle());
    }
}
