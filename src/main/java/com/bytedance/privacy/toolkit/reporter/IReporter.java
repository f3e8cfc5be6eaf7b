/*
 * Contract for sinks that receive privacy API events and init durations.
 */
package com.bytedance.privacy.toolkit.reporter;

import com.bytedance.privacy.toolkit.bean.IEvent;

import org.json.JSONException;

public interface IReporter {
    void doReport(IEvent event) throws JSONException;
    void doReportInitEvnt(long time);
}
