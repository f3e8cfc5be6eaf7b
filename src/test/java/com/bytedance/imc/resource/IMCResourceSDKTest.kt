package com.bytedance.imc.resource

import android.app.Application
import android.content.Context
import com.bytedance.imc.resource.config.ResourceConfig
import com.bytedance.imc.resource.db.IMCResourceDataBaseHelper
import com.bytedance.imc.resource.impl.repository.ResourceCallback
import com.bytedance.imc.resource.model.BannerDynamicResource
import com.bytedance.imc.resource.model.DynamicResource
import com.bytedance.imc.resource.model.Resource
import com.bytedance.imc.resource.utils.SharePreferencesHelper
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IMCResourceSDKTest {

    /** One local server for the JVM: the SDK binds its clients to the host once. */
    companion object {
        val replies = LinkedBlockingQueue<String>()
        val requests = LinkedBlockingQueue<Triple<String?, String, String>>()
        val server: HttpServer by lazy {
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/") { exchange ->
                    requests.add(Triple(exchange.requestHeaders.getFirst("Auth"), exchange.requestURI.path,
                        exchange.requestBody.readBytes().toString(Charsets.UTF_8)))
                    val reply = (replies.poll() ?: "{}").toByteArray()
                    exchange.sendResponseHeaders(200, reply.size.toLong())
                    exchange.responseBody.use { it.write(reply) }
                }
                start()
            }
        }
    }

    private class Result : ResourceCallback {
        var code: Int? = null
        var msg: String? = null
        var resources: List<Resource>? = null
        override fun onFailed(errorCode: Int, errorMsg: String) {
            code = errorCode
            msg = errorMsg
        }

        override fun onSucceed(resources: List<Resource>) {
            this.resources = resources
        }
    }

    @Before
    fun setUp() {
        val host = "http://127.0.0.1:${server.address.port}"
        IMCResourceSDK.init(
            ResourceConfig.Builder().setAppId(7L).setAccessKey("ak1").setSecretKey("sk1")
                .setHost(host).setBoeHost("$host/boe").setDeviceId("d1").setVersion("2.0").build(),
            RuntimeEnvironment.getApplication()
        )
        requests.clear()
        replies.clear()
    }

    private fun request(ids: List<String>, reply: String?): Result {
        reply?.let { replies.add(it) }
        val result = Result()
        IMCResourceSDK.requestResource(ids, result, mapOf("scene" to "home"))
        val end = System.currentTimeMillis() + 10_000
        while (result.code == null && result.resources == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return result
    }

    private fun hmac(key: String, text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    @Test
    fun requestIsSignedAndPlainAndBannerResourcesAreParsed() {
        val result = request(listOf("home_top", "home_banner"), """{"code":0,"data":{
            "home_top":{"display_type":0,"asset_list":[{"id":"a1","url":"sslocal://a","name":"A","image":"i.png","badge":"new"}]},
            "home_banner":{"is_dynamic":true,"display_type":1,"dynamic_type":1,"dynamic_cnt":5,
                "asset_list":[{"id":"b1"},{"id":"b2"}]}}}""")
        val resources = result.resources!!
        assertEquals("home_top", resources[0].resourceId)
        assertEquals("sslocal://a", resources[0].assetList[0].navigateUrl)
        assertEquals("new", resources[0].assetList[0].customMap["badge"])
        assertTrue(resources[1] is BannerDynamicResource)
        assertEquals(listOf("b1", "b2"), resources[1].assetList.map { it.assetId })

        val (auth, _, body) = requests.take()
        val json = JSONObject(body)
        assertEquals("home_top,home_banner", json.getString("id_list"))
        assertEquals("home", JSONObject(json.getString("extra")).getString("scene"))
        val parts = auth!!.split("/")
        val prefix = "ak1/${parts[1]}/1800"
        val signed = json.keys().asSequence().joinToString("&") { "$it=${json.optString(it)}" }
        assertEquals("$prefix/${hmac(hmac("sk1", prefix), signed)}", auth)
    }

    @Test
    fun changeBoeSwitchesBetweenTheTestAndReleaseHosts() {
        IMCResourceSDK.changeBoe(true)
        request(listOf("x"), """{"code":0}""")
        assertEquals("/boe/api/resource/v1/list", requests.take().second)
        IMCResourceSDK.changeBoe(false)
        request(listOf("x"), """{"code":0}""")
        assertEquals("/api/resource/v1/list", requests.take().second)
    }

    @Test
    fun emptyIdListIsRefusedWithoutARequest() {
        val result = request(emptyList(), null)
        assertEquals(100001, result.code)
        assertTrue(requests.isEmpty())
    }

    @Test
    fun serverErrorCodeAndEmptyReplyAreReported() {
        assertEquals(4003, request(listOf("x"), """{"code":4003,"msg":"bad sign"}""").code)
        assertEquals(emptyList<Resource>(), request(listOf("x"), """{"code":0}""").resources)
        assertEquals(100000, request(listOf("x"), "not json").code)
    }

    @Test
    fun dynamicResourceRotatesAfterTheClickThreshold() {
        val reply = """{"code":0,"data":{"feed_slot":{"is_dynamic":true,"display_type":0,"dynamic_type":2,
            "dynamic_cnt":2,"asset_list":[{"id":"c1"},{"id":"c2"},{"id":"c3"}]}}}"""
        assertEquals("c1", request(listOf("feed_slot"), reply).resources!![0].assetList.single().assetId)
        IMCResourceSDK.resourceAction.onResourceClick("feed_slot", "c1")
        assertEquals("c1", request(listOf("feed_slot"), reply).resources!![0].assetList.single().assetId)
        IMCResourceSDK.resourceAction.onResourceClick("feed_slot", "c1")
        IMCResourceSDK.resourceAction.onResourceClick("feed_slot", "c1")
        val rotated = request(listOf("feed_slot"), reply).resources!![0] as DynamicResource
        assertEquals("c2", rotated.assetList.single().assetId)
        assertEquals(listOf(1, 2, 0), rotated.currentAssetIndexList)
        val end = System.currentTimeMillis() + 5_000
        while (IMCResourceDataBaseHelper.searchDynamicResource("feed_slot")?.currentAssetIndexList != listOf(1, 2, 0)
            && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(listOf(1, 2, 0), IMCResourceDataBaseHelper.searchDynamicResource("feed_slot")!!.currentAssetIndexList)
    }

    @Test
    fun dynamicResourceWithAnEmptyAssetListIsReturnedEmpty() {
        val result = request(listOf("empty_slot"), """{"code":0,"data":{"empty_slot":{"is_dynamic":true,
            "display_type":0,"dynamic_type":2,"dynamic_cnt":2,"asset_list":[]}}}""")
        assertEquals(result.msg, null, result.code)
        assertEquals(emptyList<Any>(), result.resources!!.single().assetList)
    }

    @Test
    fun dynamicResourceWhoseAssetsHaveNoIdIsStoredAndReadBack() {
        val result = request(listOf("no_id_slot"), """{"code":0,"data":{"no_id_slot":{"is_dynamic":true,
            "display_type":0,"dynamic_type":2,"dynamic_cnt":2,"asset_list":[{"url":"sslocal://n"}]}}}""")
        assertEquals("sslocal://n", result.resources!!.single().assetList.single().navigateUrl)
        val end = System.currentTimeMillis() + 5_000
        while (IMCResourceDataBaseHelper.searchDynamicResource("no_id_slot") == null && System.currentTimeMillis() < end)
            Thread.sleep(50)
        val stored = IMCResourceDataBaseHelper.searchDynamicResource("no_id_slot")!!
        assertEquals(emptyList<String>(), stored.assetIdList)
        assertEquals(emptyList<Int>(), stored.currentAssetIndexList)
    }

    @Test
    fun firstStartOfADayWipesTheCounts() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences(SharePreferencesHelper.SP_NAME, Context.MODE_PRIVATE)
        prefs.edit().putInt("asset_9", 4)
            .putLong(SharePreferencesHelper.IMC_RESOURCE_CHANGE_TIME_KEY, System.currentTimeMillis() - 86_400_000L * 2)
            .commit()
        SharePreferencesHelper.initSp(context)
        assertEquals(0, SharePreferencesHelper.getInt("asset_9", 0))
        SharePreferencesHelper.saveInt("asset_9", 4)
        SharePreferencesHelper.initSp(context)
        assertEquals(4, SharePreferencesHelper.getInt("asset_9", 0))
    }

    @Test(expected = IllegalStateException::class)
    fun configWithoutSecretKeyIsRefused() {
        ResourceConfig.Builder().setAppId(1L).setAccessKey("ak").build()
    }
}
