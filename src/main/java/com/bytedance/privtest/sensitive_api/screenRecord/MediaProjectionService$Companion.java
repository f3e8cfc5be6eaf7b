package com.bytedance.privtest.sensitive_api.screenRecord;

import f.f.b.m;

/**
 * Holds no state. The public constructor only delegates to the private one.
 */
public final class MediaProjectionService$Companion {
   private MediaProjectionService$Companion() {
   }

   public MediaProjectionService$Companion(m marker) {
      this();
   }

}
