/*
 * Intercepts app-list queries, both the PackageManager calls picked out by their ids and
 * Runtime.exec of "pm list package(s)", and answers them with an ApiCallResult instead of the real
 * call. preInvoke reads the ApiCallInfo under the entity's read lock and branches on its id. It
 * first applies the caller's filter lambdas, and on the Java path also the token white or black
 * list. It then serves a list from AppListCache that has filterPackages removed. Each branch
 * returns false once it has set a result, and true when it leaves the call alone. The cache is
 * shared across calls and refilled under a lock on AppListCache whenever it is empty.
 */
package com.bytedance.timon_monitor_impl.pipeline

import com.bytedance.timon_monitor_api.pipeline.ApiSourceTokenComponent
import com.bytedance.timon_monitor_api.pipeline.SystemNameComponent
import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.bytedance.helios.api.pipeline.ApiCallInfo
import com.bytedance.helios.api.pipeline.ApiCallResult
import com.bytedance.timon.pipeline.TimonEntity
import com.bytedance.timon.pipeline.TimonSystem
import com.bytedance.timonbase.TimonIgnoreApiCall
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.read

/**
 * 获取APP列表熔断系统
 */
class AppListFuseSystem(
    private val filterPackages: List<String> = emptyList(),
    private val whiteTokens: List<String> = emptyList(),
    private val blackTokens: List<String> = emptyList(),
    private val javaApiFilter: () -> Boolean = { true },
    private val pmListFilter: () -> Boolean = { true }
) : TimonSystem {

    override fun name(): String {
        return NAME
    }

    @SuppressLint("QueryPermissionsNeeded")
    override fun preInvoke(entity: TimonEntity): Boolean {
        // The cast is unchecked, so the entity must already carry an ApiCallInfo or this throws.
        val apiCallInfo = entity.lock.read { entity.components[ApiCallInfo::class] as ApiCallInfo }
        // Java层 PackageManager 应用列表调用拦截
        if (apiCallInfo.id in packageInfoApiId || apiCallInfo.id in applicationInfoApiId) {
            // Tagged before any gate, so every Java-path outcome carries this system's name,
            // including the empty ones; the exec path tags only its cached result.
            entity.assignComponent(SystemNameComponent(NAME))
            // 未命中预期拦截策略
            if (!javaApiFilter.invoke()) {
                // 返回一个空的安装包列表
                entity.assignComponent(ApiCallResult(true, emptyList<PackageInfo>()))
                return false
            }

            // token调用白名单/黑名单判断处理
            if ((whiteTokens.isNotEmpty() || blackTokens.isNotEmpty())) {
                val sourceToken = entity.lock.read {
                    entity.components[ApiSourceTokenComponent::class] as? ApiSourceTokenComponent
                }?.token
                // A non-empty whitelist wins and the blacklist is then ignored: with white ["a"]
                // and black ["b"], token "c" or a missing token gets an empty list. With only a
                // blacklist, a missing token passes.
                if (whiteTokens.isNotEmpty()) {
                    if (sourceToken == null || sourceToken !in whiteTokens) {
                        // 返回一个空的安装包列表
                        entity.assignComponent(ApiCallResult(true, emptyList<PackageInfo>()))
                        return false
                    }
                } else if (blackTokens.isNotEmpty()) {
                    if (sourceToken != null && sourceToken in blackTokens) {
                        // 返回一个空的安装包列表
                        entity.assignComponent(ApiCallResult(true, emptyList<PackageInfo>()))
                        return false
                    }
                }
            }

            // 是否命中缓存
            synchronized(AppListCache) {
                // An empty filtered result leaves the cache empty, so the next call fetches again.
                if (AppListCache.packageInfoCache.isEmpty()) {
                    AppListCache.packageInfoCache = TimonIgnoreApiCall.getAppList(apiCallInfo.thisOrClass as PackageManager)
                            .filter { it.packageName !in filterPackages }
                }
            }
            // 插入缓存以及后续拆解需处理数据
            if (apiCallInfo.id in applicationInfoApiId) {
                // Both id groups are served from the same PackageInfo cache; application ids get
                // each entry's applicationInfo mapped out.
                entity.assignComponent(ApiCallResult(true, AppListCache.packageInfoCache.map { it.applicationInfo }))
            } else if (apiCallInfo.id in packageInfoApiId) {
                entity.assignComponent(ApiCallResult(true, AppListCache.packageInfoCache))
            }
            return false
        }

        // Runtime.exec
        if (apiCallInfo.id == EXECPMLIST) {
            // A receiver that is not a Runtime, or a call with no first parameter, is let through
            // untouched.
            val runtime = apiCallInfo.thisOrClass as? Runtime ?: return true
            val parameters = apiCallInfo.parameters?.firstOrNull() ?: return true
            // A String is trimmed and an Array is joined with single spaces, e.g.
            // ["pm","list","packages"] gives "pm list packages"; the match must then be exact, so
            // extra flags such as "-3" do not match.
            val isPmList = when (parameters) {
                is String -> {
                    parameters.trim() in cmdList
                }

                is Array<*> -> {
                    parameters.joinToString(" ") in cmdList
                }

                else -> {
                    false
                }
            }
            if (!isPmList) return true
            // Runtime.exec 未命中预期拦截策略
            if (!pmListFilter.invoke()) {
                // The fake process yields no bytes, so the caller reads an empty package list.
                entity.assignComponent(ApiCallResult(true, MockProcess(emptyList())))
                return false
            }
            synchronized(AppListCache) {
                if (AppListCache.pmListCache.isEmpty()) {
                    // Each output line loses its "package:" prefix only for the comparison, e.g.
                    // "package:a.b" is checked as "a.b", while the kept line stays whole. If exec
                    // or its stream is null, the return leaves the synchronized block and lets the
                    // call go on.
                    AppListCache.pmListCache = TimonIgnoreApiCall.exec(runtime, apiCallInfo.parameters ?: emptyArray())
                        ?.inputStream?.bufferedReader()?.lineSequence()
                        ?.toList()?.filter { it.substring("package:".length) !in filterPackages } ?: return true
                }
            }
            // The cached lines are replayed through a fake process rather than by running the
            // command again.
            entity.assignComponent(ApiCallResult(true, MockProcess(AppListCache.pmListCache)))
            entity.assignComponent(SystemNameComponent(NAME))
            return false
        }
        return true
    }

    // A Process that replays a fixed list of lines as its stdout, with empty stderr, a discarded
    // stdin and an exit code of 0 from both waitFor and exitValue.
    class MockProcess(private val list: List<String>) : Process() {
        override fun getOutputStream(): OutputStream? {
            return ByteArrayOutputStream()
        }

        override fun getInputStream(): InputStream? {
            // Each call builds a new stream from the start. Lines are joined by the platform
            // separator with none after the last, and encoded as UTF-8.
            return list.joinToString(separator = System.lineSeparator()).toByteArray().let { ByteArrayInputStream(it) }

        }

        override fun getErrorStream(): InputStream? {
            return ByteArrayInputStream(byteArrayOf())
        }

        override fun waitFor(): Int {
            return 0
        }

        override fun exitValue(): Int {
            return 0
        }

        override fun destroy() {}
    }

    companion object {
        private const val NAME = "AppListFuseSystem"
        private val packageInfoApiId = intArrayOf(101308, 101309)
        private val applicationInfoApiId = intArrayOf(101304, 101305)
        /**
         * Compared against the trimmed or space-joined command text.
         */
        private val cmdList = listOf("pm list package", "pm list packages")
        private const val EXECPMLIST = 102900
    }
}
