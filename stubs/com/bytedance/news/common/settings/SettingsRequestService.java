package com.bytedance.news.common.settings;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/* Stand-in for the vendor settings SDK: fetches the app settings from the configured URL, keeps them and tells the listeners. */
public class SettingsRequestService {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    /** GETs the settings; the answer's "data.settings" object (or "data", or the whole body) is returned. */
    public JSONObject request(SettingsConfig config) throws IOException, JSONException {
        HttpUrl url = HttpUrl.get(config.url).newBuilder()
                .addQueryParameter("update_version_code", String.valueOf(config.updateVersionCode))
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("settings request failed: " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return json;
            }
            JSONObject settings = data.optJSONObject("settings");
            return settings != null ? settings : data;
        }
    }
}
