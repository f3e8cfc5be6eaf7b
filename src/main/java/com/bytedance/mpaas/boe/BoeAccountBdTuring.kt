package com.bytedance.mpaas.boe

import K3.b_2
import K3.c_2
import K3.d
import accountsdk.AccountSdk
import accountturing.AccountTuring
import accountturing.BaseAccountTuring
import activitystack.ActivityStack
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
    /**
     * Builds the config from AppInfoProvider values and the default locale's language at this
     * moment, pinned to REGION_BOE. Later locale changes are not picked up.
     */
    override fun init(context: Context?): Boolean {
        val infoProvider = ServiceManager.getService(AppInfoProvider::class.java)
        b_2.n().o(
            BdTuringConfig.b_2()
                .F(infoProvider.aid)
                .G(infoProvider.appName)
                .H(infoProvider.versionCode)
                .Q(Locale.getDefault().language)
                .L(infoProvider.channel)
                .M(object : d {
                    // Verification events are passed straight to the account SDK's event listener.
                    override fun onEvent(event: String?, data: JSONObject?) {
                        AccountSdk.getInstance().getEventListener().onEvent(event, data)
                    }
                })
                .S(BdTuringConfig.c_2.REGION_BOE)
                .K(context)
        )
        // Always reports success.
        return true
    }

    /**
     * Verification is never force-disabled in this implementation.
     */
    override fun forceDisable(): Boolean {
        return false
    }

    override fun showVerifyDialog(type: Int, decisionConf: String, callback: AccountTuring.VerifyCallback?) {
        val mBdtracker = ServiceManager.getService(IBdtrackerService::class.java)
        val deviceId = mBdtracker.deviceId
        val installId = mBdtracker.installId
        // Refreshes ids from the tracker before every dialog. They may be empty strings, and if
        // k() returns null they are not set.
        b_2.n().k()?.setDeviceId(deviceId)?.setInstallId(installId);
        val request = BoeRiskInfoRequest(decisionConf)
        val activity = ActivityStack.getTopActivity()
        b_2.n().t(activity, request, object : c_2 {
            // Result codes and payloads are dropped. Only success or failure reaches the optional
            // callback.
            override fun onSuccess(code: Int, extra: JSONObject?) {
                callback?.onSuccess()
            }

            override fun onFail(code: Int, errMessage: JSONObject?) {
                callback?.onFail()
            }

        })
    }
}
