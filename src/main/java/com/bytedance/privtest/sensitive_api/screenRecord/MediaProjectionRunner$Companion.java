package com.bytedance.privtest.sensitive_api.screenRecord;

import f.f.b.m;

/**
 * Holds no state. The public constructor only forwards to the private one.
 */
public final class MediaProjectionRunner$Companion {
   private MediaProjectionRunner$Companion() {
   }

   public MediaProjectionRunner$Companion(m marker) {
      this();
   }
}
