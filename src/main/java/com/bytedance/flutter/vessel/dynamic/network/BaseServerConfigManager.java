/*
 * Fetches plugin configuration from a server on a worker thread and hands the parsed JSON to a
 * subclass through handleResponse, with the subclass also supplying the URL and request body. init
 * runs once per process. It captures the Application and can register a listener so that every
 * move to the foreground starts another query. Each QueryServerTask skips the query if the last
 * successful fetch was under five minutes ago (unless forced) or if there is no network. Otherwise
 * it makes up to two POST attempts and reports start, success or failure to PluginReportManager.
 */
package com.bytedance.flutter.vessel.dynamic.network;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.flutter.vessel.dynamic.VesselDynamic;
import com.bytedance.flutter.vessel.dynamic.log.DynamicLogger;
import com.bytedance.flutter.vessel.dynamic.reporter.PluginReportManager;
import com.bytedance.flutter.vessel.dynamic.state.ApplicationStateListener;
import com.bytedance.flutter.vessel.dynamic.state.ApplicationStateManager;
import com.bytedance.flutter.vessel.dynamic.util.NetworkUtils;

import org.json.JSONObject;

public abstract class BaseServerConfigManager {

    private static final String TAG = "vessel-" + BaseServerConfigManager.class.getSimpleName();

    /**
     * Passed to handleResponse to say which request produced the response: MODE_REQUEST_NEW_BUNDLE
     * for a normal query, MODE_REQUEST_ORIGINAL_BUNDLE when startDownload was called with
     * isForOriginalBundle true.
     */
    public static final int MODE_REQUEST_NEW_BUNDLE = 1;
    public static final int MODE_REQUEST_ORIGINAL_BUNDLE = 2;

    private Application mApplication;

    /**
     * Static, so it is shared by every instance. Only the first instance to call init gets
     * mApplication set, and startDownload on any other instance does nothing.
     */
    private static volatile boolean sInited = false;
    /**
     * Time of the last successful fetch, in milliseconds. It starts at 0, so the first query is
     * never throttled, and failed queries do not move it.
     */
    private static long sLastGetSettingsTime = 0L;

    public final void init() {
        init(true);
    }

    /**
     * A second call returns at once, even with a different startDownload value. When startDownload
     * is false, no foreground listener is registered and nothing is fetched until startDownload is
     * called directly.
     */
    public final void init(boolean startDownload) {
        if (sInited) {
            return;
        }
        mApplication = VesselDynamic.getAdapter().getApplication();
        sInited = true;
        if (startDownload) {
            // The state manager is initialised with the Application before the listener is added,
            // so the listener can receive intoFront callbacks.
            ApplicationStateManager.getInstance().init(mApplication);
            ApplicationStateManager.getInstance().addAppStateListener(new ServerApplicationStateListener());
            startDownload(false, false);
        }
    }

    public final void startDownload(boolean isForce, boolean isForOriginalBundle) {
        // Before init, mApplication is null, so calls here are ignored rather than queued.
        if (sInited && mApplication != null) {
            new QueryServerTask(isForce, isForOriginalBundle)
                    .executeOnExecutor(VesselDynamic.getAdapter().getWorkerExecutor());
        }
    }

    /**
     * generate request body.
     */
    protected abstract byte[] generateBody();

    /**
     * the server request url.
     */
    protected abstract String getUrl();

    /**
     * handle server response.
     */
    protected abstract void handleResponse(JSONObject response, int mode) throws Exception;

    /**
     * Only intoFront triggers a query, and it is never forced, so frequent foreground switches are
     * limited by the five-minute throttle.
     */
    class ServerApplicationStateListener implements ApplicationStateListener {

        @Override
        public void intoFront() {
            DynamicLogger.d(TAG, "IntoFront, try start download");
            startDownload(false, false);
        }

        @Override
        public void intoBackground() {

        }

        @Override
        public void startFirstActivity() {

        }
    }

    private class QueryServerTask extends AsyncTask<String, Void, Void> {

        private boolean forceQuery = false;
        private boolean forOriginalBundle = false;

        public QueryServerTask(boolean isForce, boolean isForOriginalBundle) {
            this.forceQuery = isForce;
            this.forOriginalBundle = isForOriginalBundle;
        }

        /**
         * Example: if the last success was at T and now is T + 200000 ms, a non-forced task
         * returns at once, because 200000 < 300000 (five minutes). A forced task goes on to query.
         */
        @Override
        protected Void doInBackground(String... params) {
            //not reach the timeinterval (5 minutes), not need to query now
            if (System.currentTimeMillis() - sLastGetSettingsTime
                    < 300000L
                    && !forceQuery) {
                return null;
            }
            //no network just return
            if (!NetworkUtils.isNetworkOn(VesselDynamic.getContext())) {
                return null;
            }
            // request plugin info start
            PluginReportManager.getInstance().notifyPluginEvent(
                    1, null);
            // Measured once before the loop, so the reported requestTime includes a first attempt
            // that failed.
            long startTime = System.currentTimeMillis();
            int retryCount = 0;
            // Stays null when both attempts end without an exception, for example two empty or
            // non-success responses.
            Exception ex = null;
            // Holds the errorCode of the last response that was parsed. It stays -1 if no attempt
            // got a non-empty body.
            int errorCode = -1;
            // An empty or null body, or a message other than "success", moves on to the second
            // attempt. Any exception, including a missing JSON key or one thrown by
            // handleResponse, stops the loop and goes straight to the error report.
            for (; retryCount < 2; retryCount++) {
                try {
                    DynamicLogger.d(TAG, "AutoDownload start:" + getUrl());
                    String response = VesselDynamic.getAdapter().getHttpClient().executePost(
                            33554432, getUrl(), generateBody(), "application/json; charset=utf-8");
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject responseObj = new JSONObject(response);
                        errorCode = responseObj.getInt("errorCode");
                        String errorMsg = responseObj.getString("message");
                        // Success is decided by the message text alone; errorCode is read but not
                        // checked.
                        if (errorMsg.equals("success")) {
                            DynamicLogger.d(TAG, "SaveuResponse\uff1a" + response);
                            long requestTime = System.currentTimeMillis() - startTime;
                            handleResponse(responseObj, forOriginalBundle ? MODE_REQUEST_ORIGINAL_BUNDLE : MODE_REQUEST_NEW_BUNDLE);
                            //report success
                            PluginReportManager.getInstance().notifyPluginRequestSuccessEvent(
                                    2, requestTime);
                            // Set only after handleResponse returns normally. If the handler
                            // throws, the next task queries again instead of being throttled.
                            sLastGetSettingsTime = System.currentTimeMillis();
                            return null;
                        } else {
                            DynamicLogger.e(TAG, "Request plugin config failed:" + responseObj.getString("message"));
                        }
                    }
                } catch (Exception e) {
                    ex = e;
                    DynamicLogger.e(TAG, "Request plugin config failed exception:", e);
                    // an exception stops the retries
                    break;
                }
            }
            // report failed
            PluginReportManager.getInstance().notifyPluginRequestErrorEvent(
                    3,
                    errorCode, ex);
            return null;
        }
    }
}
