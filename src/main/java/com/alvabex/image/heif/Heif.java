package com.alvabex.image.heif;

import com.facebook.imageutils.b_2;

import annotation.Keep;

@Keep
public class Heif {
   public static final int DEFAULT_FLAGS;

   private Heif() {
   }

   public static native boolean isHeif(byte[] data, int length);

   private static native void nativeInit();

   public static native int[] parseSimpleMeta(byte[] data, int length);

   public static native HeifData toRgba(byte[] data, int length, boolean option, int first, int second, int third, int fourth, int fifth);

   static {
      DEFAULT_FLAGS = 0;
      b_2.c("ttheif_dec");
      b_2.c("heif");
      // Runs once, when the class is first initialized, so nativeInit precedes every other native
      // call here.
      nativeInit();
   }
}
