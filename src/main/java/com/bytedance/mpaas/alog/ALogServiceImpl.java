package com.bytedance.mpaas.alog;

import java.util.List;

import w00.a_2;

public class ALogServiceImpl implements IALogService {

    @Override
    public void flushAlogDataToFile() {
        a_2.k();
        try {
            // Blocks the calling thread for one second after a_2.k(). An interrupt ends the wait
            // early and is only printed, not rethrown.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<String> getALogFiles(long startTime, long endTime) {
        // An equal or reversed range skips both calls, so only a nonempty range pays the
        // one-second wait in flushAlogDataToFile.
        if (startTime < endTime) {
            flushAlogDataToFile();
            a_2.m(startTime, endTime);
        }
        return null;
    }

    @Override
    public String getAlogDir() {
        return a_2.b.d();
    }

    @Override
    public void logD(String tag, String message) {
        a_2.h(tag, message);
    }

    @Override
    public void logE(String tag, String message) {
        a_2.i(tag, message);
    }

    @Override
    public void logI(String tag, String message) {
        a_2.r(tag, message);
    }

    @Override
    public void logV(String tag, String message) {
        a_2.C(tag, message);
    }

    @Override
    public void logW(String tag, String message) {
        a_2.D(tag, message);
    }

    @Override
    public void logE(String tag, String message, Throwable e) {
        a_2.j(tag, message, e);
    }

    @Override
    public void logW(String tag, String message, Throwable t) {
        a_2.E(tag, message, t);
    }
}
