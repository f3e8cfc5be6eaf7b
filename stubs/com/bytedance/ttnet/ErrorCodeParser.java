package com.bytedance.ttnet;

/* Stand-in for the vendor network stack (TTNet); the requests themselves go through okhttp3 in com.bytedance.retrofit2. */
public final class ErrorCodeParser {
    private ErrorCodeParser() {
    }

    /** The HTTP status of an HttpResponseException; 1 for any other failure. */
    public static int parse(Throwable t, String[] remoteIp) {
        if (t instanceof HttpResponseException) {
            return ((HttpResponseException) t).getStatusCode();
        }
        return 1;
    }
}
