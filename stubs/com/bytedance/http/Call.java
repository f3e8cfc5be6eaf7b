package com.bytedance.http;

import java.io.IOException;

/** Stand-in for the security SDK's HTTP call: runs once with execute(), cancel() releases it. */
public interface Call<T> {
    HttpResponse execute() throws IOException;

    void cancel();
}
