/*
 * Keeps per-module lists of ApiActionConfig as JSON strings in a Keva repository keyed by module
 * name, and one list in memory as defaultApiConfig. initDefaultConfig either seeds storage from a
 * supplied list or loads the stored one. When init is set, it also merges the supplied list into
 * the stored one and writes the result back. updateApiConfigs writes defaultApiConfig by default,
 * so it depends on initDefaultConfig having filled that field first. getAPIConfigs reads back a
 * stored list.
 */
package com.bytedance.privtrust.base_component.conf

import com.bytedance.keva.Keva
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ConfDataManager {
    companion object {

        const val REPO_NAME="ApiActionRepoName"

        /**
         * Opened once, when the companion is first touched, and shared by every call below.
         */
        private val keva = Keva.getRepo(REPO_NAME, 1)

        /**
         * Shared in-memory list: set by initDefaultConfig and serialized by default in
         * updateApiConfigs.
         */
        var defaultApiConfig: MutableList<ApiActionConfig>? = null

        private val gson = Gson()

        fun getAPIConfigs(moduleName: String): MutableList<ApiActionConfig>? {
            val data = keva.getString(moduleName, "")
            // The empty string is the default passed to getString, so a module with nothing stored
            // yields null instead of a parse.
            return if (data == "") {
                null
            } else {
                gson.fromJson(data, TypeToken.getParameterized(MutableList::class.java, ApiActionConfig::class.java).type)
            }
        }

        /**
         * The default argument is read at call time, so this stores whatever defaultApiConfig
         * holds at that moment.
         */
        fun updateApiConfigs(moduleName: String, list: MutableList<ApiActionConfig>? = defaultApiConfig) {
            keva.storeString(moduleName, gson.toJson(list))
        }

        fun initDefaultConfig(moduleName: String, init: Boolean, list: MutableList<ApiActionConfig>? = null) {
            val data = keva.getString(moduleName, "")
            // Storage is seeded only when nothing is stored yet and a list is given; otherwise the
            // stored data is loaded and, unless init is set, used as is.
            if (data=="" &&list!=null) {
                keva.storeString(moduleName, gson.toJson(list))
                defaultApiConfig = list
            }else{
                defaultApiConfig =
                    gson.fromJson(data, TypeToken.getParameterized(MutableList::class.java, ApiActionConfig::class.java).type)
                if(init&&list!=null) {
                    defaultApiConfig = defaultApiConfig ?: mutableListOf()
                    // Merge the given configs into the stored ones, then drop stored entries missing from the given list
                    for (newitem in list) {
                        var find = false
                        // Entries match on methodName plus className, and matched entries are
                        // updated in place, so their stored order is kept.
                        for (item in defaultApiConfig ?: mutableListOf<ApiActionConfig>()) {
                            if ((item.methodName == newitem.methodName) && (item.className == newitem.className)) {
                                item.denyRegions = newitem.denyRegions
                                item.allowRegions=newitem.allowRegions
                                item.isFrqIntercept=newitem.isFrqIntercept
                                item.isIntercept=newitem.isIntercept
                                item.isMonitor = newitem.isMonitor
                                item.id = newitem.id
                                find = true
                                break
                            }
                        }
                        if(!find){ defaultApiConfig?.add(newitem)}
                    }
                    val deleteList=mutableListOf<ApiActionConfig>()
                    for (item in defaultApiConfig!!) {
                        // Removes stored entries the given list no longer names. For example,
                        // stored [A, B] merged with given [B', C] becomes [A, B', C] above and
                        // [B', C] here.
                        if(list.find{ it.methodName == item.methodName && it.className == item.className } == null){
                            deleteList.add(item)
                        }
                    }
                    for (item in deleteList) {
                        defaultApiConfig?.remove(item)
                    }
                    // Persists the merged list through updateApiConfigs' default argument.
                    updateApiConfigs(moduleName)
                }
            }
        }
    }
}
