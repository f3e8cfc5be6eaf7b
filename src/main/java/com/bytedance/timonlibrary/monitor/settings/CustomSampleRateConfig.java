/*
 * Holds three Gson-read JSON objects of per-name sample rates (normal monitoring, monitor errors,
 * intercept errors) and merges them into one map from name to a three-slot array of doubles.
 * toLineFormat builds that map on its first call by running parseLineFormat over each object in
 * turn, and returns the same map on every later call.
 */
package com.bytedance.timonlibrary.monitor.settings;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class CustomSampleRateConfig implements Serializable {

    @SerializedName("monitor_normal")
    private final JsonObject monitorNormal;

    @SerializedName("monitor_error")
    private final JsonObject monitorError;

    @SerializedName("intercept_error")
    private final JsonObject interceptError;

    /**
     * Cache for toLineFormat, null until its first call; after that, edits to the three JSON
     * objects no longer show in the result.
     */
    @Expose(serialize = false, deserialize = false)
    private HashMap<String, double[]> linesFormat;

    /**
     * 标准构造器
     */
    public CustomSampleRateConfig(
            JsonObject monitorNormal,
            JsonObject monitorError,
            JsonObject interceptError
    ) {
        this.monitorNormal = monitorNormal;
        this.monitorError = monitorError;
        this.interceptError = interceptError;
    }

    /**
     * 空构造器
     */
    public CustomSampleRateConfig() {
        this(new JsonObject(), new JsonObject(), new JsonObject());
    }


    /**
     * Writes one entry's number into slot index of its name's array, starting a zeroed array the
     * first time the name is seen. If the value is not a number, getAsDouble throws before the
     * put, so a new name gets no entry and an existing array keeps its old slot value.
     */
    private final void parseLineFormat(int index, HashMap<String, double[]> map, Map.Entry<String, JsonElement> it) {
        try {
            double[] values = map.get(it.getKey());
            if (values == null) {
                values = new double[3];
            }
            values[index] = it.getValue().getAsDouble();
            map.put(it.getKey(), values);
        } catch (Exception e) {
            // entries that are not numbers are skipped
        }
    }

    public final JsonObject getInterceptError() {
        return interceptError;
    }

    public final JsonObject getMonitorError() {
        return monitorError;
    }

    public final JsonObject getMonitorNormal() {
        return monitorNormal;
    }


    /**
     * return {"demo/def":[1.0,1.0,0.0]}
     */
    public final HashMap<String, double[]> toLineFormat() {
        if (linesFormat != null) {
            return linesFormat;
        }
        linesFormat = new HashMap<>();
        // Slot 0 comes from monitor_normal, 1 from monitor_error and 2 from intercept_error; for
        // example normal {"demo/def":1} and error {"demo/def":1} give [1.0,1.0,0.0], the unset
        // slot staying 0.0.
        for (Map.Entry<String, JsonElement> it : monitorNormal.entrySet()) {
            parseLineFormat(0, linesFormat, it);
        }
        for (Map.Entry<String, JsonElement> it : monitorError.entrySet()) {
            parseLineFormat(1, linesFormat, it);
        }
        for (Map.Entry<String, JsonElement> it : interceptError.entrySet()) {
            parseLineFormat(2, linesFormat, it);
        }
        return linesFormat;
    }

    @Override
    public String toString() {
        return "CustomSampleRateConfig(" +
                "monitorError='" + monitorError + "'," +
                "interceptError=" + interceptError +
                ")";
    }
}
