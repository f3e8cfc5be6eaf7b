package com.bytedance.geckox.net;

import java.util.Map;

/** Stand-in for the resource-download SDK's network reply (outside). */
public class Response {
    public final Map<String, String> headers;
    public final String body;
    public final int code;
    public final String msg;

    public Response(Map<String, String> headers, String body, int code, String msg) {
        this.headers = headers;
        this.body = body;
        this.code = code;
        this.msg = msg;
    }
}
