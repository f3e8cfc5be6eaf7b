/*
 * Companion holder for MediaProjectionRunner with no members beyond a private and a marker-taking
 * constructor.
 */
package com.bytedance.privtest.sensitive_api.screenRecord;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MediaProjectionRunner$Companion {
   private MediaProjectionRunner$Companion() {
   }

   public MediaProjectionRunner$Companion(DefaultConstructorMarker marker) {
      this();
   }
}
