package http;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** Timeouts of one request in milliseconds; 0 keeps the client's own. */
public class RequestConfig {
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
}
