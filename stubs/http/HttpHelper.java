package http;

import android.net.Uri;
import android.util.Pair;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.HttpResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.ServiceClientBuilder;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.HttpResponseException;
import com.ss.android.bytedcert.adapter.network.NetService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/**
 * Sends the SDK's requests through the app's NetService on the network client. A reply outside
 * 2xx throws HttpResponseException with its status; the body comes back as text.
 */
public final class HttpHelper {
    private HttpHelper() {
    }

    private static NetService service(String url) {
        return ServiceClientBuilder.createService(url, NetService.class);
    }

    private static String run(Call<String> call) throws Exception {
        HttpResponse<String> response = call.execute();
        if (!response.isSuccessful()) {
            throw new HttpResponseException(response.code(), response.raw().getReason());
        }
        return response.body();
    }

    public static String get(String url, Map<String, String> headers, Map<String, String> params, RequestConfig config) throws Exception {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        String full = builder.build().toString();
        return run(service(full).doGet(false, full, headers == null ? new HashMap<>() : headers, new ArrayList<Header>(), config));
    }

    public static String post(String url, Map<String, String> headers, Map<String, String> params, RequestConfig config) throws Exception {
        return run(service(url).doPost(false, url, toHeaders(headers), params == null ? new HashMap<>() : params, config));
    }

    public static String postBody(String url, Map<String, String> headers, String json, RequestConfig config) throws Exception {
        TypedByteArray body = new TypedByteArray("application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        return run(service(url).postBody(false, url, toHeaders(headers), body, config));
    }

    /** Text fields and files as one multipart form; timeoutMs below 0 keeps the client's own. */
    public static String postFile(int timeoutMs, String url, Map<String, String> headers, Map<String, String> params,
                                  Map<String, Pair<String, byte[]>> files) throws Exception {
        Map<String, TypedOutput> parts = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                parts.put(e.getKey(), new TypedByteArray("text/plain; charset=utf-8",
                        String.valueOf(e.getValue()).getBytes(StandardCharsets.UTF_8)));
            }
        }
        if (files != null) {
            for (Map.Entry<String, Pair<String, byte[]>> e : files.entrySet()) {
                parts.put(e.getKey(), new TypedByteArray("application/octet-stream", e.getValue().second));
            }
        }
        return run(service(url).postMultiPart(false, timeoutMs, url, headers == null ? new HashMap<>() : headers, parts,
                new ArrayList<Header>()));
    }

    private static ArrayList<Header> toHeaders(Map<String, String> headers) {
        ArrayList<Header> list = new ArrayList<>();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                list.add(new Header(e.getKey(), e.getValue()));
            }
        }
        return list;
    }
}
