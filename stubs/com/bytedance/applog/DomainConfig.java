package com.bytedance.applog;

/* Stand-in for the vendor event-log SDK (not served): ids, common params and an event queue that flush() posts to the configured send URI. */
public class DomainConfig {
    public static final DomainConfig BOE = new DomainConfig(HostUrl.parse("https://boe.log-test.example"), false, false);

    public final HostUrl host;
    public final boolean https;
    public final boolean cn;

    public DomainConfig(HostUrl host, boolean https, boolean cn) {
        this.host = host;
        this.https = https;
        this.cn = cn;
    }
}
