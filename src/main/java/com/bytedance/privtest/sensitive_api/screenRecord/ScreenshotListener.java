/*
 * Reacts to a frame arriving in the runner's ImageReader by saving one screenshot, then releasing
 * every capture resource.
 */
package com.bytedance.privtest.sensitive_api.screenRecord;

import android.media.ImageReader;

final class ScreenshotListener implements ImageReader.OnImageAvailableListener {
   final MediaProjectionRunner runner;

   ScreenshotListener(MediaProjectionRunner runner) {
      this.runner = runner;
   }

   @Override
   public final void onImageAvailable(ImageReader reader) {
      // Must finish before release() closes the reader it reads from.
      this.runner.doScreenshot();
      this.runner.release();
   }
}
