/*
 * Screen that sets up a SensorInfo test module and runs its sensor-listing methods by name through
 * a hooked reflective call. Each lifecycle callback reports to ActivityTracer before it runs the
 * superclass step. onStop instead goes through enterTransitionOnStop, which runs the superclass
 * onStop through superOnStop and then may force a pre-draw dispatch. runMethodByName resolves the
 * method and finds the module under the method's declaring class name. It passes both to
 * invokeMethod, which lets the hook either replace the call or observe its result.
 */
package com.bytedance.privtrust.sensitive.api.sensor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;

import com.bytedance.helios.sdk.ActionInvokeHook;
import com.bytedance.helios.sdk.utils.ActivityTracer;
import com.bytedance.privtest.sensitive_api.SensitiveAPIModule;
import com.bytedance.privtest.sensitive_api.sensor.SensorInfo;
import com.bytedance.privtrust.sensitive.api.SensitiveAPIView;
import com.bytedance.sysoptimizer.EnterTransitionCrashOptimizer;

import java.lang.reflect.Method;

public final class SensorActivity extends SensitiveAPIView {
  private SensorInfo sensorInfo;

  /**
   * Runs the real onStop first. Only when the optimizer has a context and the API level is 21 or
   * higher does it dispatch onPreDraw on the decor view's tree observer. Any throwable from that
   * dispatch is swallowed, so stopping never fails because of it.
   */
  public static void enterTransitionOnStop(SensorActivity sensorActivity) {
    sensorActivity.superOnStop();
    if (EnterTransitionCrashOptimizer.getContext() != null) {
      if (Build.VERSION.SDK_INT >= 21) {
        try {
          ((Activity)sensorActivity).getWindow().getDecorView().getViewTreeObserver()
            .dispatchOnPreDraw();
        } catch (Throwable th) {
        }
      }
    }
  }

  private static Object invokeMethod(Method method, Object obj, Object[] objArr) {
    String str = "java.lang.Object";
    Boolean enabled = true;
    try {
      // If the pair returned by beforeInvoke has first set to true, the real call is skipped and
      // second is returned as the result. Otherwise the method runs and afterInvoke sees its
      // result before it is returned. Any throwable, reflective failures included, is rethrown
      // exactly as caught.
      ActionInvokeHook.markAction(110000);
      Pair pair = ActionInvokeHook.beforeInvoke(method, new Object[]
              {obj, objArr}, 110000, str, enabled, "com_bytedance_privtrust_sensitive_api_sensor_SensorActivity_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
      if (((Boolean) pair.first).booleanValue()) {
        return pair.second;
      } else {
        Object invoke = method.invoke(obj, objArr);
        ActionInvokeHook.afterInvoke(invoke, method, new Object[]
                {obj, objArr}, "com_bytedance_privtrust_sensitive_api_sensor_SensorActivity_java_lang_reflect_Method_invoke(Ljava/lang/reflect/Method;Ljava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
        return invoke;
      }
    } catch (Throwable th) {
      throw sneakyThrow(th);
    }
  }

  /**
   * Exposes the superclass onStop to the static helper, which cannot call super itself.
   */
  public final void superOnStop() {
    super.onStop();
  }


  @Override
  public final void createCurrentAPIModuleList() {
    this.sensorInfo = new SensorInfo(this);
    // Gives the module and a label to initTestModule; later, runMethodByName asks
    // getTestModuleByName for a module by the declaring class's name.
    initTestModule(this, (SensitiveAPIModule) this.sensorInfo, "sensorInfo 监控覆盖的API数：");
  }

  @Override
  protected final void onCreate(Bundle bundle) {
    ActivityTracer.onActivityCreate(this, bundle);
    super.onCreate(bundle);
  }

  @Override
  protected final void onDestroy() {
    ActivityTracer.onActivityDestroy(this);
    super.onDestroy();
  }

  @Override
  protected final void onPause() {
    ActivityTracer.onActivityPause(this);
    super.onPause();
  }

  @Override
  protected final void onResume() {
    ActivityTracer.onActivityResume(this);
    super.onResume();
  }

  @Override
  protected final void onStart() {
    ActivityTracer.onActivityStart(this);
    super.onStart();
  }

  @Override
  protected final void onStop() {
    ActivityTracer.onActivityStop(this);
    // This method has no direct super.onStop call, because enterTransitionOnStop already calls it
    // through superOnStop; adding one here would run it twice.
    enterTransitionOnStop(this);
  }

  @Override
  public final void runMethodByName(String str) {
    super.runMethodByName(str);
    Method method = getMethod(str);
    Class<?> declaringClass = method.getDeclaringClass();
    String name = declaringClass.getName();
    SensitiveAPIModule testModuleByName = getTestModuleByName(name);
    // Both supported names get the same arguments, the reflect flag and -1. Any other name gets
    // only the superclass handling from above.
    if (method.getName().equals("getSensorList")) {
      invokeMethod(method, testModuleByName, new Object[]{Boolean.valueOf(isReflect()), Integer.valueOf(-1)});
    } else if (method.getName().equals("getDefaultSensor")) {
      invokeMethod(method, testModuleByName, new Object[]{Boolean.valueOf(isReflect()), Integer.valueOf(-1)});
    }
  }

  // Rethrows any throwable without declaring checked exceptions
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
