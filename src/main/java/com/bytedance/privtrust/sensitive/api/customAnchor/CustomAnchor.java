/*
 * Reports camera and microphone start and stop to HeliosEnv, with one annotated method per event.
 * The camera methods share one id string and the microphone methods share another; the boolean
 * argument is true for start and false for stop. Each annotation records an apiID from 500001 to
 * 500004 and the name of the HeliosEnv method involved.
 */
package com.bytedance.privtrust.sensitive.api.customAnchor;

import android.content.Context;

import com.bytedance.helios.api.HeliosEnv;
import com.bytedance.privtest.sensitive_api.SensitiveAPIAnnotation;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;

public final class CustomAnchor extends SensitiveAPIModule {

    public CustomAnchor(Context context) {
        super(context);
    }

    @SensitiveAPIAnnotation(apiID = 500001, invokType = 1, methodVal = "markCameraStart", moduleVal = "com.bytedance.helios.api.HeliosEnv")
    public final void markCameraStart() {
        // The start and stop calls pass the same id "100100", so only the boolean separates the
        // two events.
        HeliosEnv.get().markCameraStatus("100100", "description", true);
    }

    @SensitiveAPIAnnotation(apiID = 500002, invokType = 1, methodVal = "markCameraStop", moduleVal = "com.bytedance.helios.api.HeliosEnv")
    public final void markCameraStop() {
        HeliosEnv.get().markCameraStatus("100100", "description", false);
    }

    @SensitiveAPIAnnotation(apiID = 500003, invokType = 1, methodVal = "markMicrophoneStart", moduleVal = "com.bytedance.helios.api.HeliosEnv")
    public final void markMicrophoneStart() {
        // The microphone start and stop calls both use "100400", with true for start.
        HeliosEnv.get().markMicrophoneStatus("100400", "description", true);
    }

    @SensitiveAPIAnnotation(apiID = 500004, invokType = 1, methodVal = "markMicrophoneStop", moduleVal = "com.bytedance.helios.api.HeliosEnv")
    public final void markMicrophoneStop() {
        HeliosEnv.get().markMicrophoneStatus("100400", "description", false);
    }
}
