/*
 * Holds one required plugin name with a minimum and maximum Version. fromJson reads flat "name",
 * "minVersion" and "maxVersion" keys, while toJson writes a nested shape keyed by the name, so the
 * two formats differ.
 */
package com.bytedance.flutter.vessel.dynamic.pkg;

import com.bytedance.flutter.vessel.dynamic.util.Version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 依赖对象，包含了依赖的插件信息.
 */

public class Dependency {
    private static final String TAG = "vessel-" + Dependency.class.getSimpleName();

    public String  name;
    public Version minVersion;
    public Version maxVersion;

    public static Dependency fromJson(JSONObject json) throws JSONException, Version.InvalidDartVersionException {
        Dependency d = new Dependency();
        d.name = json.getString("name");
        // A missing key throws JSONException, and a malformed version string throws
        // InvalidDartVersionException.
        d.minVersion = Version.parse(json.getString("minVersion"));
        d.maxVersion = Version.parse(json.getString("maxVersion"));
        return d;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject versionObj = new JSONObject();
        JSONObject depObj = new JSONObject();
        versionObj.put("minVersion", minVersion.toString());
        versionObj.put("maxVersion", maxVersion.toString());
        // Output example: name "x" gives {"x": {"minVersion": ..., "maxVersion": ...}}. Null
        // versions fail at toString above.
        depObj.put(name, versionObj);
        return depObj;
    }
}
