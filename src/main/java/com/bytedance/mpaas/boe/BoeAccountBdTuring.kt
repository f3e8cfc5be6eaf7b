/*
 * Sets up the Turing verification service for the BOE region and shows its verify dialog for the
 * account SDK. init builds a BdTuringConfig from AppInfoProvider values and the default locale's
 * language, and routes Turing events to the account SDK's event listener. showVerifyDialog writes
 * the tracker's current device and install ids into the service's config, if one exists. It then
 * wraps the decision config in a BoeRiskInfoRequest and maps Turing's success or failure onto the
 * caller's callback.
 */
package com.bytedance.mpaas.boe

import turing.TuringCallback
import turing.TuringEventListener
import turing.TuringService
import accountsdk.AccountSdk
import accountturing.AccountTuring
import accountturing.BaseAccountTuring
import com.bytedance.helios.sdk.utils.ActivityTracer
import android.content.Context
import com.bytedance.bdturing.BdTuringConfig
import com.bytedance.mpaas.app.AppInfoProvider
import com.bytedance.mpaas.applog.IBdtrackerService
import com.bytedance.mpaas.boe.BoeRiskInfoRequest
import org.json.JSONObject
import com.bytedance.news.common.service.manager.ServiceManager
import java.util.Locale

/**
 * Boe场景实现
 */
class BoeAccountBdTuring : BaseAccountTuring() {
    override fun init(context: Context?): Boolean {
        // App id, name, version code and channel come from AppInfoProvider; the language is the
        // default locale's language code, e.g. "en".
        val infoProvider = ServiceManager.getService(AppInfoProvider::class.java)
        TuringService.getInstance().init(
            BdTuringConfig.Builder()
                .setAppId(infoProvider.aid)
                .setAppName(infoProvider.appName)
                .setVersionCode(infoProvider.versionCode)
                .setLanguage(Locale.getDefault().language)
                .setChannel(infoProvider.channel)
                .setEventListener(object : TuringEventListener {
                    override fun onEvent(event: String?, data: JSONObject?) {
                        AccountSdk.getInstance().getEventListener().onEvent(event, data)
                    }
                })
                .setRegionType(BdTuringConfig.RegionType.REGION_BOE)
                .build(context)
        )
        // Reports success as soon as the config has been handed to the service; it does not wait
        // for any result.
        return true
    }

    /**
     * Never reports a forced disable.
     */
    override fun forceDisable(): Boolean {
        return false
    }

    override fun showVerifyDialog(type: Int, decisionConf: String, callback: AccountTuring.VerifyCallback?) {
        val mBdtracker = ServiceManager.getService(IBdtrackerService::class.java)
        val deviceId = mBdtracker.deviceId
        val installId = mBdtracker.installId
        // Refreshes ids from the tracker before every dialog. They may be empty strings, and if
        // getConfig() returns null they are not set.
        TuringService.getInstance().getConfig()?.setDeviceId(deviceId)?.setInstallId(installId);
        val request = BoeRiskInfoRequest(decisionConf)
        // The dialog is anchored to whichever activity is on top at call time.
        val activity = ActivityTracer.getTopActivity()
        TuringService.getInstance().showVerifyDialog(activity, request, object : TuringCallback {
            // The result code and extra JSON are dropped, so the caller learns only success or
            // failure.
            override fun onSuccess(code: Int, extra: JSONObject?) {
                callback?.onSuccess()
            }

            override fun onFail(code: Int, errMessage: JSONObject?) {
                callback?.onFail()
            }

        })
    }
}
