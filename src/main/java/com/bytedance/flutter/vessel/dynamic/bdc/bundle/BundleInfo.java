/*
 * Models one deliverable version of a dynamic module: its version codes, the ABIs it ships, its
 * loading-unit name to id map, its downloadable bundles, its dependencies and an overall state.
 * Instances come from three factories: a placeholder for the bare host, a parse of a server update
 * list that yields one info per acceptable entry, and fromJson, which reads back what toJson
 * writes. Both parsers apply the same acceptance rules: the version codes must match the host, a
 * device ABI must be supported, and at least one bundle must parse. Each Bundle reports its state
 * changes through onBundleStateChange, and the base bundle is what mostly drives the info's state.
 * compareTo orders infos of the same package and base version by targetVersionCode.
 */
package com.bytedance.flutter.vessel.dynamic.bdc.bundle;

import android.text.TextUtils;

import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.pkg.Dependency;
import com.bytedance.flutter.vessel.dynamic.util.AndroidUtils;
import com.bytedance.flutter.vessel.dynamic.util.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bundles are built with a reference back to this info. Most fields are package-private and are
 * filled directly by the static factories rather than by the constructor.
 */
public class BundleInfo implements Comparable<BundleInfo> {
    /**
     * 升级类
     */
    public static final int BUNDLE_TYPE_UPDATE = 1;

    /**
     * 回滚类
     */
    public static final int BUNDLE_TYPE_ROLLBACK = 2;

    /**
     * 静默安装
     */
    public static final int BUNDLE_INSTALL_POLICY_SILENT = 1;

    /**
     * 提示安装
     */
    public static final int BUNDLE_INSTALL_POLICY_HINT = 2;

    /**
     * 基础分包id
     */
    public static final int BASE_BUNDLE_UNIT_ID = 1;

    /**
     * 基础分包名称
     */
    public static final String BASE_BUNDLE_NAME = "base";

    /**
     * 仅仅基础壳的时候使用的虚拟的BundleInfo id
     */
    public static final int FAKE_BUNDLE_INFO_ID = -1;

    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "vessel-" + BundleInfo.class.getSimpleName();

    /**
     * 动态模块id
     */
    int id;

    /**
     * 当前的package name
     */
    String packageName;

    /**
     * 当前的动态模块名称
     */
    String name;

    /**
     * 下发动态模块的版本号
     */
    int version;

    /**
     * 是否只能wifi下下载
     */
    boolean isWifiOnly;

    /**
     * 是否离线包
     */
    boolean isOffline;

    /**
     * 基础版本号
     */
    int baseVersionCode;

    /**
     * 目标版本号
     */
    int targetVersionCode;

    /**
     * 是否是标准的官方的版本号
     */
    boolean isStandardVersionCode;

    /**
     * 下发动态模块的下载分包
     */
    List<Bundle> bundles;

    /**
     * 该动态模块支持的ABI
     */
    List<String> archs;

    /**
     * 当前机器所支持并优选使用的最优ABI
     */
    String preferredAbi;

    /**
     * 当前模块的依赖
     */
    List<Dependency> dependencies;

    /**
     * Loading Unit name与Loading Unit Id映射
     */
    Map<String, List<Integer>> loadingUnitsMapping;

    /**
     * 动态模块的下载状态
     */
    int state;

    /**
     * base bundle Id
     */
    int baseBundleId;

    /**
     * 当前bundle的安装策略
     */
    int installPolicy = BUNDLE_INSTALL_POLICY_SILENT;

    /**
     * 空白构造函数
     */
    protected BundleInfo() {
        // A new info starts in state 0. The factories overwrite it from JSON and force it to 100
        // for the original build.
        state = 0;
    }

    public int getInstallPolicy() {
        return installPolicy;
    }

    public int getBaseVersionCode() {
        return baseVersionCode;
    }

    public int getTargetVersionCode() {
        return targetVersionCode;
    }

    public boolean isOfficialVersionCode() {
        return isStandardVersionCode;
    }

    public int getVersion() {
        return version;
    }

    public int getId() {
        return id;
    }

    public int getBaseBundleId() {
        return baseBundleId;
    }

    public List<Bundle> getBundles() {
        return bundles;
    }

    /**
     * 获取Info的状态信息
     *
     * @return Info的状态信息
     */
    public int getState() {
        // The original build is reported as 100 (installed) whatever the stored state is, because
        // it never needs a download or an install.
        if (isOriginalBundle()) {
            return 100;
        }
        return state;
    }

    public void markOffline() {
        this.isOffline = true;
    }

    public String getPreferredAbi() {
        return preferredAbi;
    }

    public String getName() {
        return this.name;
    }

    public boolean getIsWifiOnly() {
        return isWifiOnly;
    }

    /**
     * 是否是离线包
     *
     * @return 是否是离线包
     */
    public boolean getIsOffline() {
        return this.isOffline;
    }

    /**
     * 根据Loading Unit名称获取对应的Loading Unit Id列表，没有则返回空列表
     *
     * @param unitName Loading Unit名称
     * @return Loading Unit Id列表
     */
    public List<Integer> getLoadingUnitIdsByName(String unitName) {
        // Returns the stored list itself, not a copy, so callers that mutate it change this info.
        // Unknown names get a fresh empty list. Every factory in this class sets the map, so it is
        // non-null for instances made here.
        if (loadingUnitsMapping.containsKey(unitName)) {
            return loadingUnitsMapping.get(unitName);
        }
        return new ArrayList<>();
    }

    /**
     * 是否是原始包，对于原始包，无需下载和安装，默认就是安装完成的
     *
     * @return 是否是原始数据
     */
    public boolean isOriginalBundle() {
        // True only when the info neither upgrades nor downgrades. For example, with a host base
        // code of 10, base 10 and target 10 give true, while base 10 and target 12 give false.
        return baseVersionCode == targetVersionCode && baseVersionCode == Version.getBaseVersionCode(isStandardVersionCode);
    }

    /**
     * Stands in for the host when no dynamic version applies. Base and target both equal the host
     * base code, so isOriginalBundle() is true and the state is 100. VesselDynamic must already
     * have a context.
     */
    public static BundleInfo createFakeBundleInfoForBaseVersion() {
        BundleInfo bundleInfo = new BundleInfo();
        bundleInfo.id = FAKE_BUNDLE_INFO_ID;
        bundleInfo.packageName = VesselDynamic.getContext().getPackageName();
        bundleInfo.name = "Fake_Host_BundleInfo";
        bundleInfo.isWifiOnly = false;
        bundleInfo.isOffline = false;
        bundleInfo.version = 0;
        // When custom version codes are allowed, the placeholder uses the custom code line, so
        // isOriginalBundle compares against the same code that is stored here.
        bundleInfo.isStandardVersionCode = !Version.canUseCustomVersionCode();
        bundleInfo.baseVersionCode = Version.getBaseVersionCode(bundleInfo.isStandardVersionCode);
        bundleInfo.targetVersionCode = Version.getBaseVersionCode(bundleInfo.isStandardVersionCode);
        bundleInfo.bundles = new ArrayList<>();
        bundleInfo.state = 100;
        bundleInfo.dependencies = new ArrayList<>();
        bundleInfo.loadingUnitsMapping = new HashMap<>();
        bundleInfo.archs = new ArrayList<>();
        // Claims only the device's first ABI, which also becomes preferredAbi. The bundle list
        // stays empty, so getBaseBundle() returns null for this placeholder.
        bundleInfo.archs.add(AndroidUtils.getABIs()[0]);
        bundleInfo.preferredAbi = AndroidUtils.getABIs()[0];
        return bundleInfo;
    }

    /**
     * 从云端获取下来的BundleInfo信息
     *
     * @param jPackage 模块信息JSON
     * @param jUpdate  各版本信息的JSON数组
     * @return BundleInfo列表
     */
    public static List<BundleInfo> fromSaveuResponse(JSONObject jPackage, JSONArray jUpdate) {
        try {
            // Null or empty input returns null rather than an empty list. Callers therefore have
            // to tell "nothing offered" apart from "everything filtered out", which gives an empty
            // list.
            if (jPackage == null || jUpdate == null || jUpdate.length() == 0) {
                return null;
            }

            List<BundleInfo> bundleList = new ArrayList<>();
            // Builds one BundleInfo per update entry. Package-level fields (id, name, flags,
            // version, dependencies, state) are copied into each of them.
            for (int j = 0; j < jUpdate.length(); j++) {
                JSONObject jInfo = jUpdate.getJSONObject(j);
                BundleInfo mBundleInfo = new BundleInfo();

                mBundleInfo.id = jPackage.optInt("id", 0);
                mBundleInfo.packageName = jPackage.optString("packageName", "");
                mBundleInfo.name = jPackage.optString("name", "");
                mBundleInfo.isWifiOnly = jPackage.optBoolean("wifionly", false);
                mBundleInfo.isOffline = jPackage.optBoolean("offline", false);
                // getInt throws when "version" is missing. The outer catch then makes the whole
                // call return null, not only skip this entry.
                mBundleInfo.version = jPackage.getInt("version");
                mBundleInfo.baseVersionCode = jInfo.getInt("baseVersionCode");
                mBundleInfo.targetVersionCode = jInfo.getInt("targetVersionCode");
                mBundleInfo.isStandardVersionCode = jInfo.getBoolean("isStandardVersionCode");

                // 非官方的版本检查当前允不允许自定义版本号
                if (!mBundleInfo.isStandardVersionCode && !Version.canUseCustomVersionCode()) {
                    DynamicLogger.d(TAG, "This bundle is custom version but the host app is standard version");
                    continue;
                } else if (mBundleInfo.baseVersionCode != Version.getBaseVersionCode(mBundleInfo.isStandardVersionCode) ||
                        mBundleInfo.targetVersionCode < Version.getBaseVersionCode(mBundleInfo.isStandardVersionCode)) {
                    DynamicLogger.d(TAG, "This bundle's version not match");
                    continue;
                }

                mBundleInfo.loadingUnitsMapping = new HashMap<>();
                // "mapping" is optional in the server form. Each key maps to a JSON array of
                // integer loading-unit ids.
                if (jInfo.has("mapping")) {
                    JSONObject jMapping  = jInfo.getJSONObject("mapping");
                    Iterator iterator = jMapping.keys();
                    while (iterator.hasNext()) {
                        String name = (String)iterator.next();
                        mBundleInfo.loadingUnitsMapping.put(name, new ArrayList<Integer>());
                        JSONArray ids  = jMapping.getJSONArray(name);
                        for (int k = 0; k < ids.length(); k++) {
                            mBundleInfo.loadingUnitsMapping.get(name).add(ids.getInt(k));
                        }
                    }
                }

                mBundleInfo.archs = new ArrayList<>();
                // In the server form, "arch" is an object whose keys are the ABI names. toJson and
                // fromJson use a plain array instead.
                if (jInfo.has("arch")) {
                    JSONObject archs = jInfo.getJSONObject("arch");
                    Iterator archKeys = archs.keys();
                    while (archKeys.hasNext()) {
                        mBundleInfo.archs.add((String) archKeys.next());
                    }
                    if (mBundleInfo.archs.size() != 0) {
                        // Device ABI order decides the choice. If the device lists arm64-v8a then
                        // armeabi-v7a and both are offered, arm64-v8a wins. If none match, the
                        // entry is dropped.
                        for (String abi : AndroidUtils.getABIs()) {
                            if (mBundleInfo.archs.contains(abi)) {
                                mBundleInfo.preferredAbi = abi;
                                break;
                            }
                        }
                        if (TextUtils.isEmpty(mBundleInfo.preferredAbi)) {
                            DynamicLogger.d(TAG, "This bundle don't support all abis in current device");
                            continue;
                        }
                    }
                }
                // 未下发任何ABI的版本直接跳过
                if (mBundleInfo.archs.size() == 0) {
                    continue;
                }

                // 解析下发的bundles
                mBundleInfo.bundles = new ArrayList<>();
                // "bundles" is required. A missing key throws and makes the whole parse return
                // null.
                JSONArray jBundles = jInfo.getJSONArray("bundles");
                for (int i = 0; i < jBundles.length(); i++) {
                    Bundle bundle = Bundle.fromSaveuResponse(jBundles.getJSONObject(i), mBundleInfo);
                    if (bundle != null) {
                        mBundleInfo.bundles.add(bundle);
                        // baseBundleId stays 0 when no parsed bundle is a base bundle. If several
                        // are, the last one wins.
                        if (bundle.isBaseBundle()) {
                            mBundleInfo.baseBundleId = bundle.getBundleId();
                        }
                    } else {
                        DynamicLogger.e(TAG, "Bundle parsed and get null");
                    }
                }
                // An entry whose bundles all failed to parse has nothing to download, so it is
                // dropped.
                if (mBundleInfo.bundles.size() == 0) {
                    continue;
                }

                mBundleInfo.dependencies = new ArrayList<>();
                JSONObject jDependencies = jPackage.optJSONObject("dependencies");
                if (jDependencies != null) {
                    Iterator dependencyIterator = jDependencies.keys();
                    while (dependencyIterator.hasNext()) {
                        String subName = (String)dependencyIterator.next();
                        Dependency dependency = new Dependency();
                        dependency.name = subName;
                        final JSONObject jDependency = jDependencies.getJSONObject(subName);
                        if (jDependency != null) {
                            // getString throws when minVersion or maxVersion is missing, which
                            // aborts the whole parse. An unparsable version string is only
                            // printed, and that bound is left unset.
                            final String minVersionString = jDependency.getString("minVersion");
                            if (!TextUtils.isEmpty(minVersionString)) {
                                try {
                                    dependency.minVersion = Version.parse(minVersionString);
                                } catch (Version.InvalidDartVersionException e) {
                                    e.printStackTrace();
                                }
                            }

                            final String maxVersionString = jDependency.getString("maxVersion");
                            if (!TextUtils.isEmpty(maxVersionString)) {
                                try {
                                    dependency.maxVersion = Version.parse(maxVersionString);
                                } catch (Version.InvalidDartVersionException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mBundleInfo.dependencies.add(dependency);
                    }
                }

                if (jPackage.has("state")) {
                    mBundleInfo.state = jPackage.getInt("state");
                }

                // 如果是默认的原始模块,直接标记为安装完成
                if (mBundleInfo.isOriginalBundle()) {
                    mBundleInfo.state = 100;
                }
                bundleList.add(mBundleInfo);
            }
            return bundleList;
        } catch (Exception e) {
            DynamicLogger.e(TAG, "fromJson exception", e);
            return null;
        }
    }

    /**
     * 将当前的状态转为JSON
     *
     * @return json
     * @throws JSONException 异常
     */
    public JSONObject toJson() throws JSONException {
        // Key names here ("isWifiOnly", "isOffline", "arch" as an array) follow the persisted form
        // that fromJson reads. They differ from the server form.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);

        jsonObject.put("version", version);
        jsonObject.put("id", id);
        jsonObject.put("isWifiOnly", isWifiOnly);
        jsonObject.put("isOffline", isOffline);
        jsonObject.put("baseVersionCode", baseVersionCode);
        jsonObject.put("targetVersionCode", targetVersionCode);
        jsonObject.put("isStandardVersionCode", isStandardVersionCode);

        // 插件的loadingunit信息
        Object jsonMapping;
        // With a null map, a plain HashMap is stored under "mapping" instead of a JSONObject.
        if (loadingUnitsMapping != null) {
            jsonMapping = new JSONObject(loadingUnitsMapping);
        } else {
            jsonMapping = new HashMap<>();
        }
        jsonObject.put("mapping", jsonMapping);

        jsonObject.put("packageName", packageName);
        jsonObject.put("state", state);

        // 依赖列表
        JSONObject jsonDependencies = convertDependencies();
        jsonObject.put("dependencies", jsonDependencies);

        // 所有Bundles的列表
        JSONArray jsonBundles = convertBundles();
        jsonObject.put("bundles", jsonBundles);

        JSONArray jsonArchs = convertArch();
        jsonObject.put("arch", jsonArchs);

        return jsonObject;
    }

    /**
     * 从JSON转为BundleInfo内容
     *
     * @param object json
     * @return Bundle info
     */
    public static BundleInfo fromJson(JSONObject object) {
        // Mirrors fromSaveuResponse for a single object. Every rejection returns null instead of
        // skipping, and any exception, such as a missing required key, also gives null.
        if (object == null) {
            return null;
        }

        try {
            BundleInfo bundleInfo = new BundleInfo();
            bundleInfo.id = object.optInt("id", 0);
            bundleInfo.packageName = object.optString("packageName", "");
            bundleInfo.name = object.optString("name", "");
            bundleInfo.isWifiOnly = object.optBoolean("isWifiOnly", false);
            bundleInfo.isOffline = object.optBoolean("isOffline", false);
            bundleInfo.version = object.getInt("version");
            bundleInfo.baseVersionCode = object.getInt("baseVersionCode");
            bundleInfo.targetVersionCode = object.getInt("targetVersionCode");
            bundleInfo.isStandardVersionCode = object.getBoolean("isStandardVersionCode");

            // 非官方的版本检查当前允不允许自定义版本号
            if (!bundleInfo.isStandardVersionCode && !Version.canUseCustomVersionCode()) {
                DynamicLogger.d(TAG, "This bundle is custom version but the host app is standard version");
                return null;
            } else if (bundleInfo.baseVersionCode != Version.getBaseVersionCode(bundleInfo.isStandardVersionCode) ||
                bundleInfo.targetVersionCode < Version.getBaseVersionCode(bundleInfo.isStandardVersionCode)) {
                DynamicLogger.d(TAG, "This bundle's version not match");
                return null;
            }

            bundleInfo.loadingUnitsMapping = new HashMap<>();
            // Unlike in the server form, "mapping" is required here.
            JSONObject jMapping  = object.getJSONObject("mapping");
            Iterator iterator = jMapping.keys();
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                List<Integer> ids = new ArrayList<>();
                JSONArray idArray  = jMapping.getJSONArray(name);
                for (int k = 0; k < idArray.length(); k++) {
                    ids.add(idArray.getInt(k));
                }
                bundleInfo.loadingUnitsMapping.put(name, ids);
            }

            bundleInfo.archs = new ArrayList<>();
            // Reads the array written by convertArch. An empty array leaves preferredAbi empty,
            // and the info is rejected below.
            JSONArray archs = object.getJSONArray("arch");
            for (int i = 0; i < archs.length(); i++) {
                bundleInfo.archs.add(archs.getString(i));
            }
            for (String abi : AndroidUtils.getABIs()) {
                if (bundleInfo.archs.contains(abi)) {
                    bundleInfo.preferredAbi = abi;
                    break;
                }
            }
            if (TextUtils.isEmpty(bundleInfo.preferredAbi)) {
                DynamicLogger.d(TAG, "This bundle don't support all abis in current device");
                return null;
            }


            // 解析下发的bundles
            bundleInfo.bundles = new ArrayList<>();
            JSONArray jBundles = object.getJSONArray("bundles");
            for (int i = 0; i < jBundles.length(); i++) {
                Bundle bundle = Bundle.fromJson(jBundles.getJSONObject(i), bundleInfo);
                if (bundle != null) {
                    bundleInfo.bundles.add(bundle);
                    if (bundle.isBaseBundle()) {
                        bundleInfo.baseBundleId = bundle.getBundleId();
                    }
                } else {
                    DynamicLogger.e(TAG, "Bundle parsed and get null");
                }
            }
            // An info with no usable bundles is not returned, just as the server parser drops such
            // entries.
            if (bundleInfo.bundles.size() == 0) {
                return null;
            }


            bundleInfo.dependencies = new ArrayList<>();
            JSONObject jDependencies = object.optJSONObject("dependencies");
            if (jDependencies != null) {
                Iterator dependencyIterator = jDependencies.keys();
                while (dependencyIterator.hasNext()) {
                    String name = (String)dependencyIterator.next();
                    Dependency dependency = new Dependency();
                    dependency.name = name;
                    final JSONObject jDependency = jDependencies.getJSONObject(name);
                    if (jDependency != null) {
                        final String minVersionString = jDependency.getString("minVersion");
                        if (!TextUtils.isEmpty(minVersionString)) {
                            try {
                                dependency.minVersion = Version.parse(minVersionString);
                            } catch (Version.InvalidDartVersionException e) {
                                e.printStackTrace();
                            }
                        }

                        final String maxVersionString = jDependency.getString("maxVersion");
                        if (!TextUtils.isEmpty(maxVersionString)) {
                            try {
                                dependency.maxVersion = Version.parse(maxVersionString);
                            } catch (Version.InvalidDartVersionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    bundleInfo.dependencies.add(dependency);
                }
            }

            if (object.has("state")) {
                bundleInfo.state = object.getInt("state");
            }

            // 如果是默认的原始模块,直接标记为安装完成
            if (bundleInfo.isOriginalBundle()) {
                bundleInfo.state = 100;
            }
            return bundleInfo;
        } catch (Exception e) {
            DynamicLogger.e(TAG, "fromJson exception", e);
            return null;
        }
    }

    /**
     * 在BundleInfo中获取到该分包的信息
     *
     * @param partId 分包id
     * @return Bundle
     */
    public Bundle getBundleByPartId(int partId) {
        // Finds the first bundle whose id equals partId. The search runs only when the list holds
        // at least partId entries, so an empty or null list returns null.
        if (bundles != null && bundles.size() >= partId) {
            for (Bundle bundle : bundles) {
                if (bundle.getBundleId() == partId) {
                    return bundle;
                }
            }
        }
        return null;
    }

    /**
     * 在BundleInfo中获取到包含unitId的Bundle信息
     *
     * @param unitId unitId
     * @return Bundle
     */
    public Bundle getBundleByUnitId(int unitId) {
        // Returns the first bundle that reports containing the loading unit, or null when none
        // does.
        if (bundles != null && bundles.size() > 0) {
            for (Bundle bundle : bundles) {
                if (bundle.containLoadingUnit(unitId)) {
                    return bundle;
                }
            }
        }
        return null;
    }

    /**
     * 在BundleInfo中获取到基础分包的信息
     *
     * @return 基础分包
     */
    public Bundle getBaseBundle() {
        // Looks up the bundle whose id is BASE_BUNDLE_UNIT_ID (1), not the one recorded in
        // baseBundleId.
        return getBundleByPartId(BASE_BUNDLE_UNIT_ID);
    }

    /** In the form fromJson reads: {name: {minVersion, maxVersion}, ...}. */
    private JSONObject convertDependencies() throws JSONException {
        JSONObject jsonDependencies = new JSONObject();
        if (dependencies != null && dependencies.size() > 0) {
            for (Dependency dependency : dependencies) {
                jsonDependencies.put(dependency.name, dependency.toJson().get(dependency.name));
            }
        }
        return jsonDependencies;
    }

    /**
     * Each bundle serialises itself. fromJson rebuilds them through Bundle.fromJson in the same
     * order.
     */
    private JSONArray convertBundles() throws JSONException {
        JSONArray jsonBundles = new JSONArray();
        if (bundles != null && bundles.size() > 0) {
            for (Bundle bundle : bundles) {
                jsonBundles.put(bundle.toJson());
            }
        }
        return jsonBundles;
    }

    /**
     * Writes the ABIs as a flat string array, the form fromJson expects under "arch".
     */
    private JSONArray convertArch() {
        JSONArray jsonArchs = new JSONArray();
        if (archs != null && archs.size() > 0) {
            for (String str : archs) {
                jsonArchs.put(str);
            }
        }
        return jsonArchs;
    }

    /**
     * 当所属的bundle的state发生变化的时候做一些额外的操作
     *
     * @param bundle 事件触发源
     */
    public void onBundleStateChange(Bundle bundle) {
        // Only the base bundle moves the info through states 1, 2, 100 and 101. For example, a
        // base bundle reaching 2 while the info is at 1 sets the info to 3, and an info already at
        // 2 stays at 2. Sub-bundle reports in these cases are ignored.
        switch (bundle.state) {
            case 1:
                if (state != 1 && bundle.isBaseBundle()) {
                    state = 1;
                }
                break;
            case 2:
                if (state != 2 && bundle.isBaseBundle()) {
                    state = 3;
                }
                break;
            case 100:
                if (bundle.isBaseBundle()) {
                    state = 100;
                }
                break;
            case 101:
                if (bundle.isBaseBundle()) {
                    state = 101;
                }
                break;
            // 102 is the case logged as an install failure. Any bundle, base or sub, sets the info
            // to 102, but only a base bundle's failure also deletes its cached files.
            case 102:
                if (bundle.isBaseBundle()) {
                    // 删除base bundle的缓存
                    clearBundleCacheIfExist();
                } else {
                    DynamicLogger.e(TAG, "Sub bundle install failed");
                }
                state = 102;
                break;
            // 103 is the case logged as a verify failure. The handling is the same as for 102: the
            // info always takes the state, and the files are removed only for the base bundle.
            case 103:
                if (bundle.isBaseBundle()) {
                    clearBundleCacheIfExist();
                } else {
                    DynamicLogger.e(TAG, "Sub bundle verify failed");
                }
                state = 103;
                break;
            default:
                break;
        }
    }

    /**
     * Removes the base bundle's files from both the downloader and the installer, keyed by
     * baseBundleId. If no base bundle was parsed, that id is 0.
     */
    private void clearBundleCacheIfExist() {
        VesselDynamic.getBundleManager().getDownloader().deleteBundle(this, baseBundleId);
        VesselDynamic.getBundleManager().getInstaller().deleteBundle(this, baseBundleId);
    }

    /**
     * 根据名称、版本和id生成唯一的BundleInfo名称
     *
     * @return BundleInfo名称
     */
    public String generateBundleInfoName() {
        // Combines name, version and id. For example, name "home", version 3 and id 7 give
        // "bundle@home@3@7".
        return String.format("bundle@%s@%d@%d", name, version, id);
    }

    @Override
    public String toString() {
        // Shows the persisted JSON form, and falls back to an empty string if serialisation
        // throws.
        try {
            return toJson().toString();
        } catch (JSONException e) {
            DynamicLogger.e(TAG, "toString exception: ", e);
        }
        return "";
    }

    @Override
    public int compareTo(BundleInfo o) {
        // A null argument counts as smaller, so any info sorts after null.
        if (o == null) {
            return 1;
        }

        // Mixing packages, base version codes or code standards throws AssertionError instead of
        // returning an ordering, so only infos from the same host build can be sorted together.
        if (!TextUtils.equals(packageName, o.packageName)) {
            throw new AssertionError("Two bundles with different package name exist in the same app?");
        }

        if (baseVersionCode != o.baseVersionCode) {
            throw new AssertionError("Can't compare two bundleInfo with different base version");
        }

        if (isStandardVersionCode != o.isStandardVersionCode) {
            throw new AssertionError("Can't compare two bundleInfo with different version standard");
        }

        // Infos count as equal only when version, name, id and target all match. Otherwise the
        // target code decides: target 12 against 11 gives 1, and 11 against 12 gives -1.
        if (version == o.version && TextUtils.equals(name, o.name) && id == o.id && targetVersionCode == o.targetVersionCode) {
            return 0;
        }
        if (targetVersionCode >= o.targetVersionCode) {
            return 1;
        }
        return -1;
    }
}
