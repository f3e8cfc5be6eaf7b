package network;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import callback.RequestCallback;
import certapi.INetworkAdapter;
import constant.ErrorConstant;
import manager.CertManager;
import result.CertResult;
import task.BackgroundTask;
import urls.UrlConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The SDK's server calls, sent through the host's network adapter. */
public final class CertRequest {
    public static final String UPLOAD_VIDEO_PATH = "/bytedcert/api/v1/video/upload";

    private CertRequest() {
    }

    /**
     * Posts the video with its text fields. The server answers {"status_code": 0} on success,
     * else a code and "description". The callback runs on the main thread.
     */
    public static void uploadVideo(final RequestCallback callback, final HashMap<String, String> params,
                                   final Map<String, Pair<String, byte[]>> files) {
        new BackgroundTask(() -> {
            CertResult result;
            INetworkAdapter adapter = CertManager.getInstance().getNetworkAdapter();
            if (adapter == null) {
                result = new CertResult(ErrorConstant.ErrorCode.NETWORK_ERROR);
            } else {
                try {
                    String body = adapter.executePostFile(UrlConfig.getScheme() + UrlConfig.getHost() + UPLOAD_VIDEO_PATH,
                            new HashMap<>(), params, files);
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("status_code", ErrorConstant.ErrorCode.NETWORK_ERROR.first);
                    result = new CertResult(new Pair<>(code, json.optString("description", code == 0 ? "success" : "")));
                } catch (Throwable t) {
                    int code = adapter.checkResponseException(t);
                    result = new CertResult(new Pair<>(code != 0 ? code : ErrorConstant.ErrorCode.NETWORK_ERROR.first,
                            String.valueOf(t.getMessage())));
                }
            }
            final CertResult answer = result;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(answer));
        }).execute();
    }
}
