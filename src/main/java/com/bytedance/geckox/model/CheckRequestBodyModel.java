package com.bytedance.geckox.model;

import androidx.annotation.Keep;

/** The update service's check-request body; the polling models list its target channels. */
@Keep
public class CheckRequestBodyModel {
    @Keep
    public static class TargetChannel {
    }
}
