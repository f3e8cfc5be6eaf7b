package com.bytedance.ttnet;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public class RequestStats {
    public String remoteIp;
    public Object detail;
    public boolean download;
    public long appLevelRequestStart;
    public long beforeAllInterceptors;
    public long requestStart;
    public long responseBack;
    public long completeReadResponse;
    public long requestEnd;
    public int recycleCount;
    public int requestType;
    public long dnsTime;
    public long connectTime;
    public long sslTime;
    public long sendTime;
    public long waitingTime;
    public long receiveTime;
    public long totalTime;
    public boolean isSocketReused;
    public long totalSendBytes;
    public long totalReceivedBytes;
    public String requestLog;
    public Object reqInfo;
}
