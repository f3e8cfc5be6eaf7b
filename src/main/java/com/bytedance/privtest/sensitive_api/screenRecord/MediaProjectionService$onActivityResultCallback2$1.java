package com.bytedance.privtest.sensitive_api.screenRecord;

import f.f.a.a_2;
import f.f.b.f_2;
import f.q;

/**
 * Identical to the first callback: invoking it stops the service's foreground handler.
 */
final class MediaProjectionService$onActivityResultCallback2$1 extends f_2 implements a_2 {
   final MediaProjectionService service;

   MediaProjectionService$onActivityResultCallback2$1(MediaProjectionService service) {
      super(0);
      this.service = service;
   }

   public final void invoke_2() {
      this.service.stopForegroundServiceHandler();
   }

   @Override
   public final Object invoke() {
      this.invoke_2();
      return q.a;
   }
}
