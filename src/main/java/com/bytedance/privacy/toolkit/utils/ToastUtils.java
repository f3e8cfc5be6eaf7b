/*
 * Shows short toasts through one shared INSTANCE. One overload is silenced while the toolkit's
 * online strategy is on, and showToastForAny moves to the main looper when called from another
 * thread.
 */
package com.bytedance.privacy.toolkit.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bytedance.privacy.toolkit.ToolKitEnv;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUtils {
   public static final ToastUtils INSTANCE = new ToastUtils();

   private ToastUtils() {
   }

   /**
    * True only when the caller's looper is the main looper; a thread without a looper gets null
    * and so returns false.
    */
   private final boolean isMainThread() {
      return Intrinsics.areEqual(Looper.getMainLooper(), Looper.myLooper());
   }

   private final boolean isOnlineStrategy() {
      ToolKitEnv env = ToolKitEnv.get();
      Intrinsics.checkNotNullExpressionValue(env, "ToolKitEnv.get()");
      return env.getOnlineStrategy();
   }

   public final void showToast(Context ctx, int resId) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      // Shown whatever the online strategy, on the caller's own thread.
      Toast.makeText(ctx, ctx.getText(resId), 0).show();
   }

   public final void showToast(Context ctx, String msg) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      Intrinsics.checkNotNullParameter(msg, "msg");
      if (!this.isOnlineStrategy()) {
         Toast.makeText(ctx, (CharSequence)msg, 0).show();
      }

   }

   public final void showToastForAny(Context ctx, String msg) {
      Intrinsics.checkNotNullParameter(ctx, "ctx");
      Intrinsics.checkNotNullParameter(msg, "msg");
      if (this.isMainThread()) {
         Toast.makeText(ctx, (CharSequence)msg, 0).show();
      } else {
         (new Handler(Looper.getMainLooper())).post((Runnable)(new Runnable() {
            public final void run() {
               Toast.makeText(ctx, (CharSequence)msg, 0).show();
            }
         }));
      }

   }
}
