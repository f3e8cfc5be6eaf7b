/*
 * Keeps ApiConfig entries keyed by action id and passes privacy events on to the onAction handler
 * that each subclass supplies. Configs are registered per id with addConfig. invokeAction then
 * looks up the event's config and adds a frame to the given throwable; that frame names the
 * detector class, the event name and the config's resource name. It attaches the throwable to the
 * event and only then calls onAction, so the handler sees the added frame.
 */
package com.bytedance.helios.sdk.detector;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.bytedance.helios.api.consumer.PrivacyEvent;

public abstract class ActionDetector {
    private static final String TAG = "ActionDetector";

    protected final SparseArray<ApiConfig> mApiConfigList = new SparseArray<>();

    public abstract int[] getInterestedActionIds();

    /**
     * Puts one new frame in front of the existing ones. For example, a trace of three frames
     * becomes four: the new frame sits at index 0 and the original frames move to indexes 1 to 3.
     */
    public static void addStackTraceElement(Throwable throwable, String clsName, String method, String file, int line) {
        StackTraceElement[] originElements = throwable.getStackTrace();

        StackTraceElement stackTraceElement = new StackTraceElement(clsName, method, file, line);

        StackTraceElement[] newElements = new StackTraceElement[originElements.length + 1];
        newElements[0] = stackTraceElement;
        System.arraycopy(originElements, 0, newElements, 1, originElements.length);
        throwable.setStackTrace(newElements);
    }

    /**
     * A second call with the same id replaces the earlier config for that id.
     */
    public final void addConfig(int actionId, ApiConfig apiConfig) {
        mApiConfigList.put(actionId, apiConfig);
    }

    public ApiConfig getApiConfig(int actionId) {
        return mApiConfigList.get(actionId);
    }

    public SparseArray<ApiConfig> getApiConfigList() {
        return mApiConfigList;
    }

    /**
     * 处理隐私事件
     *
     * @param event 隐私事件
     */
    public abstract void onAction(@NonNull PrivacyEvent event);

    /**
     * A config must already be registered for the event's id. If none is, getApiConfig returns
     * null and reading resourceName throws before onAction is reached.
     */
    public void invokeAction(PrivacyEvent event, Throwable throwable) {
        ApiConfig apiConfig = getApiConfig(event.getEventId());
        addStackTraceElement(throwable, getClass().getCanonicalName(), event.getEventName(), apiConfig.resourceName + ".kt", 0);
        event.setThrowable(throwable);
        onAction(event);
    }
}
