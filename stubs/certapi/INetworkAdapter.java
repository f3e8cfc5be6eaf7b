package certapi;

import android.util.Pair;

import java.util.Map;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** What the host gives the SDK to send its requests. */
public interface INetworkAdapter {
    int checkResponseException(Throwable throwable);

    String executeGet(String url, Map<String, String> headers, Map<String, String> params, Map<String, Object> configs) throws Exception;

    String executePost(String url, Map<String, String> headers, Map<String, String> params, Map<String, Object> configs) throws Exception;

    String executePost(String url, Map<String, String> headers, String jsonString, Map<String, Object> configs) throws Exception;

    String executePostFile(String url, Map<String, String> headers, Map<String, String> params,
                           Map<String, Pair<String, byte[]>> fileDatas) throws Exception;
}
