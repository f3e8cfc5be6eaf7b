/*
 * Decides, for each API call event, which uploaders report it and enriches the event before they
 * run. consume keeps only the uploaders whose isSatisfyUpload accepts the event, gives the event a
 * throwable and an exception name when a kept uploader needs a stack, and attaches Ruler
 * parameters when a kept uploader needs them. It then calls upload on each kept uploader in list
 * order; a failure in the naming or parameter step drops the event before any upload.
 */
package com.bytedance.timonlibrary.monitor.api.call;

import androidx.annotation.Keep;

import com.bytedance.ruler.param.ParamGetter;
import com.bytedance.ruler.param.ParamRegistry;
import com.bytedance.timonlibrary.logger.TimonLogger;
import com.bytedance.timonlibrary.monitor.api.call.annotation.ConsumeMethod;
import com.bytedance.timonlibrary.monitor.api.call.stack.StackHelper;
import com.bytedance.timonlibrary.monitor.api.call.upload.AdditionalApiCallUploader;
import com.bytedance.timonlibrary.monitor.api.call.upload.ApiCallUploader;
import com.bytedance.timonlibrary.monitor.api.call.upload.DefaultApiCallUploader;

import f.a.m;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ApiCallMonitorImpl extends ApiCallMonitor {

    /**
     * A parameter whose string form equals one of these entries counts as empty and is not
     * reported.
     */
    private static final List<String> emptyValues = m.b(new String[]{"[]", "{}", "-1", "null"});

    /**
     * The order here is the upload order: the default uploader always runs before the additional
     * one when both are kept.
     */
    private final List<ApiCallUploader> processors = m
            .b(new ApiCallUploader[]{new DefaultApiCallUploader(),
                    new AdditionalApiCallUploader()});

    @Override
    @ConsumeMethod
    @Keep
    protected final void consume(ApiCallEvent event) {
        // Starts true and is cleared only when no kept uploader asks for Ruler parameters.
        boolean hasParamProcessor = true;
        List<ApiCallUploader> list = this.processors;
        Collection arrayList = new ArrayList();
        for (Object next : list) {
            if (((ApiCallUploader) next).isSatisfyUpload(event)) {
                arrayList.add(next);
            }
        }
        List list2 = (List) arrayList;
        // Nothing is enriched or uploaded when no uploader accepts the event.
        if (list2.isEmpty()) {
            TimonLogger.INSTANCE.debug("ApiMonitorCall", "isSatisfyUpload false, no report");
            return;
        }
        Iterable<ApiCallUploader> iterable = list2;
        Iterator<ApiCallUploader> it = iterable.iterator();
        ApiCallUploader stackProcessor;
        // Finds the first kept uploader that needs a stack; only whether one exists matters, not
        // which one it is.
        while (true) {
            if (!it.hasNext()) {
                stackProcessor = null;
                break;
            }
            stackProcessor = it.next();
            if (stackProcessor.needStack()) {
                break;
            }
        }
        String str = "ApiCalledMonitorException";
        if (stackProcessor != null) {
            Throwable throwable = event.getThrowable();
            // An event without a throwable gets a new one created here, so its stack trace is
            // taken inside consume.
            if (throwable == null) {
                throwable = new Throwable();
            }
            event.setThrowable(throwable);
            try {
                // Lets the catch below compile; the helper declares no checked exception.
                if (false) {
                    throw (IllegalAccessException) null;
                }
                Throwable stackThrowable = event.getThrowable();
                if (stackThrowable == null) {
                    stackThrowable = new Throwable();
                }
                str = StackHelper.getExceptionName(stackThrowable, "ApiCalledMonitorException");
            } catch (IllegalAccessException e) {
                // This path returns without uploading, so none of the kept uploaders sees the
                // event.
                TimonLogger.INSTANCE.error("ApiMonitorCall", "consume: 出现重复堆栈，跳过", (Throwable) e);
                return;
            }
        }
        // When no uploader needs a stack, the name stays the default "ApiCalledMonitorException".
        event.setExceptionName(str);
        Iterator<ApiCallUploader> it2 = iterable.iterator();
        ApiCallUploader paramProcessor;
        while (true) {
            if (!it2.hasNext()) {
                paramProcessor = null;
                break;
            }
            paramProcessor = it2.next();
            if (paramProcessor.needRulerParams()) {
                break;
            }
        }
        if (paramProcessor == null) {
            hasParamProcessor = false;
        }
        if (hasParamProcessor) {
            Map<String, String> collectRulerParams;
            try {
                // Parameters are collected once per event and shared by every uploader; if the
                // registry throws, the event is logged and dropped.
                collectRulerParams = collectRulerParams();
            } catch (Exception e2) {
                TimonLogger.INSTANCE.error("ApiMonitorCall", "consume: Ruler has no prepare", (Throwable) e2);
                return;
            }
            // An empty result leaves the event's parameters as they were instead of setting an
            // empty map.
            if (!collectRulerParams.isEmpty()) {
                event.setRulerParams(collectRulerParams);
            }
        }
        for (ApiCallUploader processor : iterable) {
            processor.upload(event);
        }
    }

    /**
     * Builds a map of reportable Ruler parameters from ParamRegistry. For example, a Boolean true
     * under "is_login" becomes "rule_engine_param_is_login" with "1", a false becomes "0" and is
     * kept, while a getter returning -1, an empty list or an empty string is skipped.
     */
    private final Map<String, String> collectRulerParams() {
        Map hashMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) ParamRegistry.getParams()).entrySet()) {
            Object value = ((ParamGetter) entry.getValue()).getValue();
            // A getter returning null contributes no entry.
            if (value != null) {
                String str;
                if (value instanceof Boolean) {
                    if (((Boolean) value).booleanValue()) {
                        str = "1";
                    } else {
                        str = "0";
                    }
                } else {
                    // For values that are not Boolean the getter is called a second time and its
                    // result is converted with toString.
                    Object rawValue = ((ParamGetter) entry.getValue()).getValue();
                    if (rawValue != null) {
                        str = rawValue.toString();
                    } else {
                        str = null;
                    }
                }
                // Both ints act as flags: nonEmpty is 1 only for a non-null, non-empty string, and
                // accepted drops to 0 when the string is empty or listed in emptyValues.
                int nonEmpty = 0;
                int accepted = 1;
                if (str != null) {
                    if (str.length() > 0) {
                        nonEmpty = 1;
                    }
                } else {
                    nonEmpty = 0;
                }
                if (nonEmpty == 0 || emptyValues.contains(str)) {
                    accepted = 0;
                }
                if (accepted != 0) {
                    // The prefix separates these keys from other fields the uploaders report.
                    hashMap.put("rule_engine_param_" + ((String) entry.getKey()), str);
                }
            }
        }
        return hashMap;
    }
}
