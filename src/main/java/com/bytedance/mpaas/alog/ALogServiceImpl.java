/*
 * Implements IALogService by forwarding every call to the static ALog API. Log levels and their
 * throwable overloads pass straight through. File listing first runs flushAlogDataToFile, so
 * anything ALog.flush writes is on disk before the files are listed.
 */
package com.bytedance.mpaas.alog;

import java.util.List;

import com.bytedance.alog.ALog;

public class ALogServiceImpl implements IALogService {

    @Override
    public void flushAlogDataToFile() {
        ALog.flush();
        try {
            // Blocks the calling thread for a fixed one second after flush, with no check that
            // writing has finished.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getALogFiles(long startTime, long endTime) {
        // Only a strictly increasing range flushes and queries; equal or reversed bounds, such as
        // 100 to 100, return null.
        if (startTime < endTime) {
            flushAlogDataToFile();
            return ALog.getALogFiles(startTime, endTime);
        }
        return null;
    }

    @Override
    public String getAlogDir() {
        return ALog.getLogDir();
    }

    @Override
    public void logD(String tag, String message) {
        ALog.d(tag, message);
    }

    @Override
    public void logE(String tag, String message) {
        ALog.e(tag, message);
    }

    @Override
    public void logI(String tag, String message) {
        ALog.i(tag, message);
    }

    @Override
    public void logV(String tag, String message) {
        ALog.v(tag, message);
    }

    @Override
    public void logW(String tag, String message) {
        ALog.w(tag, message);
    }

    @Override
    public void logE(String tag, String message, Throwable e) {
        ALog.e(tag, message, e);
    }

    @Override
    public void logW(String tag, String message, Throwable t) {
        ALog.w(tag, message, t);
    }
}
