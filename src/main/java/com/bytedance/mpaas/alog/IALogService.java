package com.bytedance.mpaas.alog;

import com.bytedance.news.common.service.manager.IService;

import java.util.List;

/** The log service: writes through the log SDK and hands out its files. */
public interface IALogService extends IService {
    void flushAlogDataToFile();

    List<String> getALogFiles(long startTime, long endTime);

    String getAlogDir();

    void logD(String tag, String message);

    void logE(String tag, String message);

    void logI(String tag, String message);

    void logV(String tag, String message);

    void logW(String tag, String message);

    void logE(String tag, String message, Throwable e);

    void logW(String tag, String message, Throwable t);
}
