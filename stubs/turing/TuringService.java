package turing;

import android.app.Activity;
import android.net.Uri;

import com.bytedance.bdturing.BdTuringConfig;
import com.bytedance.bdturing.BdTuringConfig.RegionType;
import com.bytedance.bdturing.verify.request.AbstractRequest;
import com.bytedance.mpaas.cert.CertCommonWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Plain stand-in for the verification SDK's entry (outside SDK; mangled K3.b_2 in the first
 * commit: n getInstance, o init, k getConfig, t showVerifyDialog). showVerifyDialog opens the
 * verify page of the config's region in CertCommonWebActivity; the page's answer
 * (CommonWebActivity, code 0 = success) reaches the callback. One verification at a time: a new
 * one fails the one still open.
 */
public final class TuringService {
    public static final int REQUEST_CODE = 0x7570;
    private static final TuringService INSTANCE = new TuringService();

    private final Map<RegionType, String> hosts = new EnumMap<>(RegionType.class);
    private volatile BdTuringConfig config;
    private TuringCallback pending;

    private TuringService() {
        hosts.put(RegionType.REGION_CN, "https://verify-cn.turing.example");
        hosts.put(RegionType.REGION_USA_EAST, "https://verify-va.turing.example");
        hosts.put(RegionType.REGION_SINGAPOER, "https://verify-sg.turing.example");
        hosts.put(RegionType.REGION_BOE, "https://verify-boe.turing-test.example");
    }

    public static TuringService getInstance() {
        return INSTANCE;
    }

    public void init(BdTuringConfig config) {
        this.config = config;
    }

    /** Null until init. */
    public BdTuringConfig getConfig() {
        return config;
    }

    /** Points a region at another verify host (scheme, host and port, no trailing slash). */
    public synchronized void setHost(RegionType region, String host) {
        hosts.put(region, host);
    }

    public void showVerifyDialog(Activity activity, AbstractRequest request, TuringCallback callback) {
        BdTuringConfig c = config;
        if (c == null || activity == null) {
            answer(callback, -1, c == null ? "not initialised" : "no activity");
            return;
        }
        StringBuilder url;
        TuringCallback previous;
        synchronized (this) {
            url = new StringBuilder(hosts.get(c.getRegionType())).append('/').append(request.getServiceType())
                    .append("?aid=").append(encode(c.getAppId()))
                    .append("&app_name=").append(encode(c.getAppName()))
                    .append("&version_code=").append(encode(c.getVersionCode()))
                    .append("&lang=").append(encode(c.getLanguage()))
                    .append("&channel=").append(encode(c.getChannel()))
                    .append("&did=").append(encode(c.getDeviceId()))
                    .append("&iid=").append(encode(c.getInstallId()));
            previous = pending;
            pending = callback;
        }
        answer(previous, -1, "replaced");
        request.buildUrl(url);
        event("turing_verify_show", "url", url.toString());
        CertCommonWebActivity.launch(activity, REQUEST_CODE, "", url.toString());
    }

    /** The page's answer, from CommonWebActivity: code 0 is success; data is the page's JSON text. */
    public void onPageResult(int code, String data) {
        TuringCallback callback;
        synchronized (this) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return;
        }
        JSONObject json;
        try {
            json = data == null ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            json = put(new JSONObject(), "data", data);
        }
        event("turing_verify_result", "code", code);
        if (code == 0) {
            callback.onSuccess(code, json);
        } else {
            callback.onFail(code, json);
        }
    }

    private static void answer(TuringCallback callback, int code, String message) {
        if (callback != null) {
            callback.onFail(code, put(new JSONObject(), "message", message));
        }
    }

    private void event(String name, String key, Object value) {
        BdTuringConfig c = config;
        if (c != null && c.getEventListener() != null) {
            c.getEventListener().onEvent(name, put(new JSONObject(), key, value));
        }
    }

    private static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            return json;
        }
    }
}
