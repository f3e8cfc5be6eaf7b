package com.bytedance.privtest.sensitive_api.screenRecord;

import f.f.a.a_2;
import f.f.b.f_2;
import f.q;

/**
 * The default callBack, used when flag 0x20 is set. Invoking it does nothing and returns q.a.
 */
final class MediaProjectionRunner$1 extends f_2 implements a_2 {
   public static final MediaProjectionRunner$1 INSTANCE;

   MediaProjectionRunner$1() {
      super(0);
   }

   public final void invoke_2() {
   }

   @Override
   public final Object invoke() {
      this.invoke_2();
      return q.a;
   }

   static {
      MediaProjectionRunner$1 instance = new MediaProjectionRunner$1();
      INSTANCE = instance;
   }
}
