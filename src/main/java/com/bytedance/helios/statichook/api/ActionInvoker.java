package com.bytedance.helios.statichook.api;

/**
 * Handles a hooked sensitive call before and after it runs; registered with
 * {@link HeliosApiHook#registerActionInvoker}.
 */
public interface ActionInvoker {
    Result preInvoke(int id, String className, String methodName, Object target, Object[] args,
                     String returnType, ExtraInfo extraInfo);

    void postInvoke(int id, String className, String methodName, Object target, Object[] args,
                    Object result, ExtraInfo extraInfo, boolean isError);
}
