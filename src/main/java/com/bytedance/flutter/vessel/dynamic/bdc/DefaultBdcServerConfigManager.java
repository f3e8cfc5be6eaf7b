/*
 * Queries a plugin config server and turns the answer into bundle downloads, rollbacks or
 * original-bundle updates. generateBody lists the installed bundle's id and version.
 * handleResponse walks data.flutter: for each entry with a url it GETs a JSON array, trying
 * backup_urls in order when the main url gives nothing, and passes the parsed BundleInfo list to
 * handleBundleInfo. An entry with an empty url and offline set rolls the installed bundle back
 * when id, version and name all match. downloadFlag 1 updates original bundles and downloads the
 * best valid bundle, while 2 only updates the first original bundle it finds.
 */
package com.bytedance.flutter.vessel.dynamic.bdc;

import android.text.TextUtils;

import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.bdc.bundle.BundleInfo;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.network.BaseServerConfigManager;
import com.bytedance.flutter.vessel.dynamic.util.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBdcServerConfigManager extends BaseServerConfigManager {
    private static final String CONFIG_KEY = "data";
    private static final String TAG = "vessel-" + DefaultBdcServerConfigManager.class.getSimpleName();
    private static final String REQUEST_URL = "https://plugin-config.example/api/plugin/config/v4/";
    /**
     * volatile so a URL set from one thread is seen by queries started on another.
     */
    private static volatile String sRequestUrl = REQUEST_URL;

    /** Points the config query at another server (a local one in tests). */
    public static void setRequestUrl(String url) {
        sRequestUrl = url;
    }

    @Override
    protected String getUrl() {
        return sRequestUrl;
    }

    @Override
    protected byte[] generateBody() {
        JSONObject json = new JSONObject();
        JSONObject flutterJson = new JSONObject();
        JSONArray packagesJsonObject;
        try {
            flutterJson.put("type", "Android");
            packagesJsonObject = new JSONArray();
            final BundleInfo currentBdc = (BundleInfo) VesselDynamic.getBundleManager().getInstalledBundle();
            if (currentBdc != null) {
                JSONObject bdcJsonObject = new JSONObject();
                bdcJsonObject.put("id", currentBdc.getId());
                JSONArray bdcVersionCodesObject = new JSONArray();
                bdcVersionCodesObject.put(currentBdc.getVersion());
                bdcJsonObject.put("version", bdcVersionCodesObject);
                packagesJsonObject.put(bdcJsonObject);
            }
            flutterJson.put("package", packagesJsonObject);
            json.put("flutter", flutterJson);
            return json.toString().getBytes();
        } catch (JSONException e) {
            DynamicLogger.e(TAG, "QueryServerTask.generateBody() exception:", e);
            e.printStackTrace();
        }

        return new byte[0];
    }

    /**
     * Returns the body with "\n" after each line, or "" on any failure. A non-200 status or any
     * exception both lead to "", and callers treat "" as a failed request.
     */
    private String handleConfigRequest(String url,String bdcId){
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            URL connectURL = new URL(url);
            conn = (HttpURLConnection) connectURL.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // getInputStream is called before the status is read; for an error status
            // HttpURLConnection throws here, so such responses end in the catch block.
            inputStream = conn.getInputStream();//通过输入流获得服务端返回过来的json串数据
            int statusCode = conn.getResponseCode();
            if (inputStream != null && statusCode == 200) {
                InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String result = ""; // 返回结果字符串
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    result += line + "\n";
                }
                DynamicLogger.d(TAG, "handleConfigRequest: " + result);

                return result;

            }else {
                DynamicLogger.d(TAG, "handleConfigRequest fail: " + statusCode);
            }
        } catch (Exception e) {
            DynamicLogger.e(TAG, "handleConfigRequest exception:", e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return "";
    }


    @Override
    protected void handleResponse(JSONObject configObject, int downloadFlag) throws Exception {
        // getJSONObject and getJSONArray throw when "data" or "flutter" is missing, which ends the
        // whole call with a JSONException.
        JSONObject dataObject = configObject.getJSONObject(CONFIG_KEY);
        JSONArray flutterObjects = dataObject.getJSONArray("flutter");
        if (flutterObjects != null && flutterObjects.length() > 0){
            for (int i = 0;i < flutterObjects.length();i++) {
                JSONObject flutter = flutterObjects.getJSONObject(i);
                // getString throws when "url" is absent, so the offline branch below is reached
                // only when "url" is present but empty; "id" must be present too.
                String packageUrl = flutter.getString("url");
                if (!TextUtils.isEmpty(packageUrl)) {
                    String responseString = handleConfigRequest(packageUrl,flutter.getString("id"));

                    if (TextUtils.isEmpty(responseString)) {
                        // Only read after the main url fails; an entry without "backup_urls" then
                        // throws and stops handling of the remaining entries.
                        JSONArray urls = flutter.getJSONArray("backup_urls");
                        if (urls != null && urls.length() > 0){
                            for (int j = 0;j < urls.length();j++) {

                                String url = urls.getString(j);

                                DynamicLogger.d(TAG, "Try back url: " + url);
                                responseString = handleConfigRequest(url,flutter.getString("id"));

                                if (!TextUtils.isEmpty(responseString)) {
                                    break;
                                }
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(responseString)) {
                        // The fetched body must be a JSON array; anything else throws
                        // JSONException out of handleResponse.
                        JSONArray jo = new JSONArray(responseString);
                        List<BundleInfo> bundleInfos = BundleInfo.fromSaveuResponse(flutter,jo);
                        if (bundleInfos != null && bundleInfos.size() > 0) {
                            handleBundleInfo(bundleInfos,downloadFlag);
                        }else{
                            DynamicLogger.d(TAG,"Can't generate bundleInfo from response: " + responseString);
                        }
                    }else{
                        DynamicLogger.d(TAG,"Request config fail(" + configObject);
                        // Throwing here stops processing of any later flutter entries.
                        throw new Exception("Request config fail(" + configObject);
                    }
                }
                else if (flutter.optBoolean("offline", false)){
                    String name = flutter.optString("name", "");
                    // Missing fields default to "" or 0, so a match also needs the installed
                    // bundle's id and version to be 0 in that case.
                    int id = flutter.optInt("id", 0);
                    int version = flutter.optInt("version", 0);
                    final BundleInfo bdcInfo = (BundleInfo) VesselDynamic.getBundleManager().getInstalledBundle();

                    if(bdcInfo != null && bdcInfo.getVersion() == version && bdcInfo.getId() == id && TextUtils.equals(bdcInfo.getName(),name)){
                        VesselDynamic.getBundleManager().rollbackBundleIfNeed(bdcInfo,true);
                    }

                }
            }
        }
    }

    private boolean checkAndUpdateIfIsOriginalBundle(final BundleInfo bundleInfo) {
        if (bundleInfo.isOriginalBundle() && !bundleInfo.getIsOffline()) {
            VesselDynamic.getBundleManager().updateOriginalBundle(bundleInfo);
            return true;
        }

        return false;
    }


    /**
     * With flag 1 and two bundle infos passing checkBaseBundle with target versions 5 and 8, only
     * the one with 8 is downloaded, keyed by its base bundle id. With flag 2 the loop returns at
     * the first original bundle updated, skipping later infos and their offline rollbacks. Any
     * other flag only rolls back offline infos.
     */
    private void handleBundleInfo(List<BundleInfo> bundleInfos,int downloadFlag){
        if (bundleInfos == null || bundleInfos.size() == 0) {
            return;
        }

        BundleInfo needDownloadBundle = null;
        for(BundleInfo info:bundleInfos){
            DynamicLogger.d(TAG,"BundleInfo parsed: " + info + " " + downloadFlag);
            if(info.getIsOffline()) {
                VesselDynamic.getBundleManager().rollbackBundleIfNeed(info,false);
            }else if(downloadFlag == 1) {
                //尝试设置原生包
                if(checkAndUpdateIfIsOriginalBundle(info)){
                    continue;
                }
                if (checkBaseBundle(info)) {
                    // The comparison is strictly greater, so with equal target versions the
                    // earlier info is kept.
                    if(needDownloadBundle == null || info.getTargetVersionCode() > needDownloadBundle.getTargetVersionCode()) {
                        needDownloadBundle = info;
                    }
                }
            }else if(downloadFlag == 2){
                if(checkAndUpdateIfIsOriginalBundle(info)){
                    //特殊处理, 设置为原有bundle，直接退出
                    return;
                }
            }
        }
        if(needDownloadBundle != null){
            VesselDynamic.getBundleManager().getDownloader().downloadBundle(needDownloadBundle, needDownloadBundle.getBaseBundleId(), false);
        }

    }

    /**
     * Passes only when the host baseline equals the bundle's baseline, the target is above the
     * baseline, the bundle manager says a download is needed and there is at least one sub bundle.
     * For example, host baseline 10 with bundle baseline 10 and target 10 is rejected, while
     * target 12 goes on to the download check. Any exception counts as false.
     */
    private boolean checkBaseBundle(final BundleInfo bundleInfo) {
        try {
            final int baseVersionCode = Version.getBaseVersionCode(bundleInfo.isOfficialVersionCode());
            if (baseVersionCode != bundleInfo.getBaseVersionCode()) {
                DynamicLogger.d(TAG, "Baseline version not match,host baseline: " +
                        baseVersionCode + ", bundle baseline: " + bundleInfo.getBaseVersionCode());
                VesselDynamic.getAdapter().getErrorInfoNotifier().onErrorInfo("Baseline version not match,host baseline: " +
                        baseVersionCode + ", bundle baseline: " + bundleInfo.getBaseVersionCode());
                return false;
            }

            if (bundleInfo.getBaseVersionCode() >= bundleInfo.getTargetVersionCode()) {
                DynamicLogger.d(TAG, "Invalid bundle? Target version is less/equal to baseline: " +
                        bundleInfo.getBaseVersionCode() + ", target version: " + bundleInfo.getTargetVersionCode());
                VesselDynamic.getAdapter().getErrorInfoNotifier().onErrorInfo(
                        "Target version is less/equal to baseline: " +
                                bundleInfo.getBaseVersionCode() + ", target version: " + bundleInfo.getTargetVersionCode());
                return false;
            }

            if (!VesselDynamic.getBundleManager().isBundleNeedDownload(bundleInfo, bundleInfo.getBaseBundleId())) {
                DynamicLogger.d(TAG, "The bundle don't need to be downloaded, skip");
                return false;
            }

            if (bundleInfo.getBundles().size() == 0) {
                DynamicLogger.d(TAG, "The bundleInfo don't have any sub bundles");
                return false;
            }

            return true;
        } catch (Exception e) {
            DynamicLogger.e(TAG, "checkBundle exception:", e);
            return false;
        }
    }


}
