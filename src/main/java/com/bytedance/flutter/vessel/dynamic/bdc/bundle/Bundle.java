/*
 * Models one downloadable component of a release, built from JSON in either a stored form or a
 * saveu response. It keeps one package entry per ABI, each with URLs and md5 values, and picks the
 * entry for the host BundleInfo's preferred ABI; every URL, md5 and ABI getter reads that entry. A
 * numeric state tracks download and install progress. Each update method writes the new code,
 * reports the bundle to its host BundleInfo, then notifies registered listeners. toJson writes the
 * keys that fromJson reads back, so a bundle can be saved and rebuilt.
 */
package com.bytedance.flutter.vessel.dynamic.bdc.bundle;

import android.text.TextUtils;

import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Bundle {
    private static final String TAG = "vessel-" + Bundle.class.getSimpleName();

    /**
     * Read from "order", defaulting to 1 when the key is absent; it is also the last field of
     * generateBundleName.
     */
    int id;
    /**
     * Never read from the bundle JSON: both factories ask the host BundleInfo for the ids by
     * component name, so the "loadingUnitIds" that toJson writes is ignored when the bundle is
     * rebuilt.
     */
    List<Integer> loadingUnitIds;
    String componentName;
    Map<String, AbiProduct> abiToProduct;
    /**
     * The abiToProduct entry under the host's preferred ABI. Both factories return null rather
     * than leave it unset, and every URL, md5 and ABI getter dereferences it.
     */
    AbiProduct matchedApiProduct;
    BundleInfo hostBundleInfo;
    List<BundleStateListener> mListeners;
    /**
     * Stays 0 unless the JSON carries "state" or an update method below assigns a code.
     */
    int state = 0;

    public interface BundleStateListener {
        void onStateChange(int currentState);
    }

    public static class AbiProduct {
        public String abi;
        public String bundleUrl;
        public String totalProductUrl;
        public String md5;
        public String totalProductMd5;
        public String codePatchNewMd5;
        public String codePatchOldMd5;
    }

    public Bundle() {
        mListeners = new ArrayList<>();
    }

    /**
     * Returns null for null input or when no package matches the host's preferred ABI, and throws
     * JSONException when "packages" cannot be read as an object.
     */
    static Bundle fromJson(JSONObject jsonObject, BundleInfo hostBundleInfo) throws
            JSONException {
        if (jsonObject == null || hostBundleInfo == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.hostBundleInfo = hostBundleInfo;
        bundle.id = jsonObject.optInt("order", 1);
        bundle.componentName = jsonObject.optString("name");
        // Must follow the componentName assignment, because the lookup is keyed by that name.
        bundle.loadingUnitIds = hostBundleInfo.getLoadingUnitIdsByName(bundle.componentName);
        JSONObject packages = jsonObject.getJSONObject("packages");
        bundle.abiToProduct = new HashMap<>();
        Iterator<String> jsonKeys = packages.keys();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            JSONObject abiProduct = packages.getJSONObject(key);
            if (abiProduct == null) {
                DynamicLogger.e(TAG, "Can't find target package, current arch: " + key);
                continue;
            }
            AbiProduct product = new AbiProduct();

            product.bundleUrl = abiProduct.optString("url", "");
            product.md5 = abiProduct.optString("md5", "");

            // The ABI is taken from the package key, not from any "abi" field inside the entry, so
            // the "abi" that toJson writes plays no part when the JSON is parsed again.
            product.abi = key;
            product.totalProductMd5 = abiProduct.optString("totalProductMd5", "");
            product.totalProductUrl = abiProduct.optString("totalProductUrl", "");
            product.codePatchOldMd5 = abiProduct.optString("codePatchOldMd5", "");
            product.codePatchNewMd5 = abiProduct.optString("codePatchNewMd5", "");

            bundle.abiToProduct.put(key, product);
        }
        // Example: with packages keyed "arm64-v8a" and "armeabi-v7a" and a preferred ABI of
        // "arm64-v8a", that entry is chosen; a preferred ABI of "x86" finds nothing and the method
        // returns null.
        bundle.matchedApiProduct = bundle.abiToProduct.get(hostBundleInfo.getPreferredAbi());
        if (bundle.matchedApiProduct == null) {
            DynamicLogger.e(TAG, "Can't init matchedApiProduct in json:" + jsonObject);
            return null;
        } else {
            // getInt throws JSONException if "state" is present but not numeric, which fails the
            // whole parse.
            if (jsonObject.has("state")) {
                bundle.state = jsonObject.getInt("state");
            }
            // The host is told only about bundles that are actually returned, and only after state
            // is set, so it sees the restored code.
            bundle.hostBundleInfo.onBundleStateChange(bundle);
            return bundle;
        }
    }

    /**
     * Same as fromJson, but an absent name becomes "".
     */
    static Bundle fromSaveuResponse(
            JSONObject jsonObject,
            BundleInfo hostBundleInfo) throws Exception {
        if (jsonObject == null || hostBundleInfo == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.hostBundleInfo = hostBundleInfo;
        bundle.id = jsonObject.optInt("order", 1);
        // The parse otherwise matches fromJson step for step. The one other difference is that a
        // missing package entry below is logged at debug level, not error level.
        bundle.componentName = jsonObject.optString("name", "");
        bundle.loadingUnitIds = hostBundleInfo.getLoadingUnitIdsByName(bundle.componentName);
        JSONObject packages = jsonObject.getJSONObject("packages");
        bundle.abiToProduct = new HashMap<>();
        Iterator<String> jsonKeys = packages.keys();
        while (jsonKeys.hasNext()) {
            String key = jsonKeys.next();
            JSONObject abiProduct = packages.getJSONObject(key);
            if (abiProduct == null) {
                DynamicLogger.d(TAG, "Can't find target package, current arch: " + key);
                continue;
            }
            AbiProduct product = new AbiProduct();

            product.bundleUrl = abiProduct.optString("url", "");
            product.abi = key;
            product.md5 = abiProduct.optString("md5", "");
            product.totalProductMd5 = abiProduct.optString("totalProductMd5", "");
            product.totalProductUrl = abiProduct.optString("totalProductUrl", "");
            product.codePatchOldMd5 = abiProduct.optString("codePatchOldMd5", "");
            product.codePatchNewMd5 = abiProduct.optString("codePatchNewMd5", "");

            bundle.abiToProduct.put(key, product);
        }
        bundle.matchedApiProduct = bundle.abiToProduct.get(hostBundleInfo.getPreferredAbi());
        if (null == bundle.matchedApiProduct) {
            DynamicLogger.e(TAG, "Can't init matchedApiProduct in saveu:" + jsonObject);
            return null;
        } else {
            if (jsonObject.has("state")) {
                bundle.state = jsonObject.getInt("state");
            }
            bundle.hostBundleInfo.onBundleStateChange(bundle);
            return bundle;
        }
    }

    /**
     * Swallows any failure from toJson and returns "", so toString never throws because of JSON
     * errors.
     */
    public String toJsonString() {
        String jsonString = "";
        try {
            jsonString = toJson().toString();
        } catch (Exception e) {
            DynamicLogger.e(TAG, "toJsonString exception:", e);
        }
        return jsonString;
    }

    /**
     * @return 当前Bundle以json 数据返回
     */
    @Override
    public String toString() {
        return this.toJsonString();
    }

    /**
     * @return 当前Bundle以json 数据返回
     */
    public JSONObject toJson() throws JSONException {
        // Uses the same keys as fromJson, so the output can be parsed again.
        JSONObject json = new JSONObject();
        json.put("order", this.id);
        json.put("loadingUnitIds", this.loadingUnitIds);
        json.put("name", this.componentName);
        JSONObject packageInfo = new JSONObject();
        for (String key : this.abiToProduct.keySet()) {
            JSONObject abiProduct = new JSONObject();
            AbiProduct product = this.abiToProduct.get(key);
            abiProduct.put("url", product.bundleUrl);
            abiProduct.put("abi", product.abi);
            abiProduct.put("totalProductUrl", product.totalProductUrl);
            abiProduct.put("md5", product.md5);
            abiProduct.put("totalProductMd5", product.totalProductMd5);
            abiProduct.put("codePatchNewMd5", product.codePatchNewMd5);
            abiProduct.put("codePatchOldMd5", product.codePatchOldMd5);
            packageInfo.put(key, abiProduct);
        }
        json.put("packages", packageInfo);
        // State is always written, so a later parse restores it instead of leaving the default 0.
        json.put("state", state);
        return json;
    }

    /**
     * Listeners are called on the thread that changes the state, over a copy of the list, so a
     * listener may remove itself from inside onStateChange.
     */
    public void addBundleStateListener(BundleStateListener listener) {
        mListeners.add(listener);
    }

    public void removeBundleStateListener(BundleStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 获取该bundle 所属的版本信息
     */
    public BundleInfo getBundleInfo() {
        return hostBundleInfo;
    }

    /**
     * @return 获取当前 bundle的md5值
     */
    public String getMd5() {
        // Like the getters below, this relies on matchedApiProduct, which the factories guarantee
        // to be set.
        return matchedApiProduct.md5;
    }

    public String getTotalProductMd5() {
        return matchedApiProduct.totalProductMd5;
    }

    public String getCodePatchOldMd5() {
        return matchedApiProduct.codePatchOldMd5;
    }

    public String getCodePatchNewMd5() {
        return matchedApiProduct.codePatchNewMd5;
    }

    /**
     * 获取当前 Bundle的原始名称
     *
     * @return 原始名称
     */
    public String getComponentName() {
        return this.componentName;
    }

    /**
     * 是否是base bundle
     *
     * @return true: base bundle; false，非 base bundle
     */
    public boolean isBaseBundle() {
        // TextUtils.equals accepts a null name and then returns false.
        return TextUtils.equals(this.componentName, "base");
    }

    /**
     * @return 当前跟bundle绑定的主键
     */
    public int getBundleId() {
        return this.id;
    }

    /**
     * @param loadingUnitId 依赖此base bundle 的loadingUnitId
     * @return true: 如果依赖，false,如果不依赖
     */
    public boolean containLoadingUnit(int loadingUnitId) {
        // Unit id 1 belongs only to the bundle named "base". Other ids are found by a linear
        // search; for example, with ids [3, 5], 5 gives true and 4 gives false.
        if (loadingUnitId == 1) {
            return isBaseBundle();
        } else {
            for (Integer businessLoadingUnitId : loadingUnitIds) {
                // The Integer is unboxed, so values are compared, not object identity.
                if (businessLoadingUnitId == loadingUnitId) {
                    return true;
                }
            }
            return false;
        }
    }

    public List<Integer> getLoadingUnitIds() {
        return this.loadingUnitIds;
    }

    /**
     * 获取bundle的更新状态
     *
     * @return 更新状态编码
     */
    public int getState() {
        return this.state;
    }


    public String getBundleUrl() {
        return this.matchedApiProduct.bundleUrl;
    }

    public String getTotalProductUrl() {
        return this.matchedApiProduct.totalProductUrl;
    }

    /**
     * 获取合适的 abi 类型
     *
     * @return abi 类型
     */
    public String getPreferredAbi() {
        return this.matchedApiProduct.abi;
    }

    /**
     * @return 由版本名称、版本号、组件名、abi 与 id 拼接而成的 bundle 名称
     */
    public String generateBundleName() {
        // Example: host name "app", version 3, component "feed", ABI "arm64-v8a" and id 2 give
        // "app@3@sub@feed@arm64-v8a@2".
        return String.format("%s@%d@sub@%s@%s@%d", this.hostBundleInfo.name, this.hostBundleInfo.version, this.componentName, getPreferredAbi(), this.id);
    }

    private void notifyStateChange() {
        // this.state is read on each pass, so if a listener calls an update method, any listeners
        // after it in the loop receive the newer code.
        for (BundleStateListener listener : new ArrayList<>(this.mListeners)) {
            listener.onStateChange(this.state);
        }
    }

    /**
     * 修改bundle状态为 下载成功
     */
    public void updateDownloadSucceedState() {
        // Each update method uses the same order: assign the code, tell the host BundleInfo, then
        // notify listeners, so the host already holds the new state when listeners run.
        this.state = 2;
        this.hostBundleInfo.onBundleStateChange(this);
        notifyStateChange();
    }

    /**
     * 修改bundle状态为 下载失败
     */
    public void updateDownloadFailedState() {
        this.state = 4;
        this.hostBundleInfo.onBundleStateChange(this);
        notifyStateChange();
    }

    /**
     * 修改bundle状态为 安全校验失败
     */
    public void updateVerifyFailedState() {
        this.state = 103;
        this.hostBundleInfo.onBundleStateChange(this);
        notifyStateChange();
    }

    /**
     * 修改bundle状态为 安装失败
     */
    public void updateInstallFailedState() {
        this.state = 102;
        this.hostBundleInfo.onBundleStateChange(this);
        notifyStateChange();
    }

    /**
     * 修改bundle状态为 安装成功，等待重启
     */
    public void updateInstallSuccessPendingState() {
        this.state = 101;
        this.hostBundleInfo.onBundleStateChange(this);
        notifyStateChange();
    }

    /**
     * 修改bundle状态为 安装成功
     */
    public void updateInstallSuccessState() {
        this.state = 100;
        this.hostBundleInfo.onBundleStateChange(this);
        notifyStateChange();
    }

    /**
     * 修改bundle状态为 下载中
     */
    public void updateBundleStateDownloading() {
        // Code 1 marks downloading. The success and failure codes above (2, 4, 100 to 103) are the
        // other values these methods assign.
        this.state = 1;
        this.hostBundleInfo.onBundleStateChange(this);
        notifyStateChange();
    }

}
