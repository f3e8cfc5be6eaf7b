/*
 * Sends HTTP GET, POST and download requests through the TTNet service factory and returns each
 * outcome as a two-element array of status text and response bytes. All three public entry points
 * go through executeRequest. It builds a header list from Bridge-supplied names and values plus
 * the app id and an optional extra header, then runs the call synchronously. Timing and status go
 * to a NetStats$Tracker, and the streamed body is copied either to a file or into memory. Any
 * Throwable is caught, reported to the tracker and turned into a result with a null payload.
 */
package com.bytedance.mobsec.matrix.net;

import com.bytedance.frameworks.baselib.network.http.util.IoUtils;
import com.bytedance.http.Call;
import com.bytedance.http.HttpResponse;
import com.bytedance.http.body.ByteArrayBody;
import com.bytedance.http.body.InputBody;
import com.bytedance.http.client.Header;
import com.bytedance.ttnet.util.ServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ms.bd.core.Bridge;
import ms.bd.core.NetStats$Tracker;

public final class TTNetHttpClient extends BaseHttpClient {

    // Returns the value of the first header whose name matches, ignoring case.
    private static String findHeaderValue(List<Header> headers) {
        if (headers != null && headers.size() > 0) {
            for (Header h : headers) {
                if (h != null && ((String) Bridge.call(16777217, 0, 0L, "", new byte[]{})).equalsIgnoreCase(h.getName())) {
                    return h.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns {status, payload}, where status is the HTTP code as text, or "-1" if no response
     * arrived. payload holds the body bytes for in-memory requests, and is null for downloads to
     * savePath or after any failure. body is used only when isPost is true.
     */
    private Object[] executeRequest(String url, byte[] body, String appId, String reqBytes, String savePath, boolean isPost) {
        NetStats$Tracker helper = new NetStats$Tracker();
        HttpResponse resp = null;
        // Stays -1 until execute returns, so a failure while building or sending the request is
        // reported and returned as "-1".
        int errorCode = -1;
        Call<InputBody> call = null;
        Object feedback = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            List<Header> headers = new ArrayList<>();
            // The first header's value is a Bridge string with appId appended; doDownload passes
            // null for appId, so Java string concatenation appends the text "null".
            headers.add(new Header((String) Bridge.call(16777217, 0, 0L, "", new byte[]{}), (String) Bridge.call(16777217, 0, 0L, "", new byte[]{}) + appId));
            headers.add(new Header((String) Bridge.call(16777217, 0, 0L, "", new byte[]{}), (String) Bridge.call(16777217, 0, 0L, "", new byte[]{})));
            headers.add(new Header((String) Bridge.call(16777217, 0, 0L, "", new byte[]{}), (String) Bridge.call(16777217, 0, 0L, "", new byte[]{})));
            headers.add(new Header((String) Bridge.call(16777217, 0, 0L, "", new byte[]{}), (String) Bridge.call(16777217, 0, 0L, "", new byte[]{})));
            // The extra header is added only when reqBytes has non-whitespace content; null, empty
            // or blank values leave it out.
            if (reqBytes != null && reqBytes.trim().length() > 0) {
                headers.add(new Header((String) Bridge.call(16777217, 0, 0L, "", new byte[]{}), reqBytes));
            }
            // A fresh service instance is created for each request, keyed by its URL.
            TTNetHttpClient$TTNetInterface clientInterface = ServiceFactory.forUrl(url).create(TTNetHttpClient$TTNetInterface.class);
            if (isPost) {
                call = clientInterface.post(url, headers, new ByteArrayBody((String) Bridge.call(16777217, 0, 0L, "", new byte[]{}), body));
            }else {
                call = clientInterface.get(url, headers);
            }
            // The tracker gets begin before execute and onResponse once the status is known. If
            // reading the body fails after that, onFailure is also called for the same request.
            helper.begin(url);
            resp = call.execute();
            errorCode = resp.getStatus();
            helper.onResponse(findHeaderValue(resp.getHeaders()), errorCode);

            // With a savePath the body streams to that file, which FileOutputStream creates or
            // overwrites; otherwise it is collected in memory.
            if (savePath != null) {
                out = new FileOutputStream(savePath);
            } else {
                out = new ByteArrayOutputStream();
            }
            in = ((InputBody) resp.getBody()).getInputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = -1;
            // Copies in chunks of at most 1024 bytes until read signals end of stream with -1.
            while ((bytesRead = in.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
            // Only the in-memory case yields a payload; for a download this stays null and the
            // data is left in the file.
            if (out instanceof ByteArrayOutputStream) {
                feedback = ((ByteArrayOutputStream) out).toByteArray();
            }
        } catch (Throwable e) {
            // Failure: report with the response headers if a response arrived, then release everything.
            try {
                Bridge.call(16777217, 0, 0L, "", new byte[]{});
                // resp is non-null only if execute returned, so a failure while reading the body
                // still passes that response's header value and real status.
                helper.onFailure(resp != null ? findHeaderValue(resp.getHeaders()) : null, errorCode);
            } finally {
                // Cleanup sits in finally so both streams are closed and the call is cancelled
                // even if the tracker report throws.
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
                if (call != null) {
                    call.cancel();
                }
            }
            // The status text is the real HTTP code if a response arrived before the failure, and
            // "-1" otherwise.
            return new Object[]{String.valueOf(errorCode), null};
        }
        // call is non-null here because both branches assign it before execute; cancel is also
        // called on success, after both streams are closed.
        IoUtils.closeQuietly(in);
        IoUtils.closeQuietly(out);
        call.cancel();
        return new Object[]{String.valueOf(errorCode), feedback};
    }

    @Override
    public final Object[] doGet(String url, String appId, String reqBytes) {
        // Plain GET into memory with no request body.
        return executeRequest(url, null, appId, reqBytes, null, false);
    }

    @Override
    public final Object[] doPost(String url, byte[] body, String appId, String reqBytes) {
        // POST of body, with the response collected in memory.
        return executeRequest(url, body, appId, reqBytes, null, true);
    }

    @Override
    public final Object[] doDownload(String url, String savePath, String reqBytes) {
        // GET streamed to savePath with no app id, so the returned payload is always null.
        return executeRequest(url, null, null, reqBytes, savePath, false);
    }
}
