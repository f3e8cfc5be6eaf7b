package com.bytedance.privtest.sensitive_api.screenRecord;

import android.os.Binder;

/**
 * Lets a bound client in the same process reach the service instance directly.
 */
public final class MediaProjectionService$MediaProjectionServiceBinder extends Binder {
   final MediaProjectionService service;

   public final MediaProjectionService getService() {
      return this.service;
   }

   public MediaProjectionService$MediaProjectionServiceBinder(MediaProjectionService service) {
      super();
      this.service = service;
   }

}
