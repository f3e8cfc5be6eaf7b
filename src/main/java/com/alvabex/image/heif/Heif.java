/*
 * Exposes native HEIF routines as static methods of a class with no instances; its static
 * initializer loads ttheif_dec, then heif, then runs nativeInit, so the native side is ready
 * before any first call.
 */
package com.alvabex.image.heif;

import androidx.annotation.Keep;

import libloader.LibraryLoader;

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
      LibraryLoader.loadLibrary("ttheif_dec");
      LibraryLoader.loadLibrary("heif");
      nativeInit();
   }
}
