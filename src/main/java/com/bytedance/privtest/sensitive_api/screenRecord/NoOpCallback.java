package com.bytedance.privtest.sensitive_api.screenRecord;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * The default callBack, used when flag 0x20 is set. Invoking it does nothing and returns Unit.INSTANCE.
 */
final class NoOpCallback extends Lambda implements Function0 {
   public static final NoOpCallback INSTANCE;

   NoOpCallback() {
      super(0);
   }

   public final void invoke_2() {
   }

   @Override
   public final Object invoke() {
      this.invoke_2();
      return Unit.INSTANCE;
   }

   static {
      NoOpCallback instance = new NoOpCallback();
      INSTANCE = instance;
   }
}
