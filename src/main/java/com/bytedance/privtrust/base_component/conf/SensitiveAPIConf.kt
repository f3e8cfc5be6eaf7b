/*
 * Collects integer ids for detected sensitive Android API calls, grouped by area (location,
 * camera, audio, sensors, wifi and cell, installed apps, device identifiers, clipboard, screen
 * capture, accounts, content resolver, and activity, service and broadcast launches), together
 * with prebuilt monitoring configs that refer to those ids. The ids are compile-time constants,
 * and the configs built from them (two FrequencyConfig vars, one ApiConfig of three rules and two
 * manual RuleInfo objects) are set up once, when the companion object first loads. The public
 * functions pass a RuleInfo to ruleChangeNotify on the environment returned by HeliosEnv.get().
 * activaDefaultManualRule forwards only rules whose registerType is "manual". The two update
 * functions first look a rule up by name and stop at once if the lookup yields null. Shared state
 * is held only in companion vars (configModel and the two frequency configs), which any caller can
 * reassign with no locking in this code.
 */
package com.bytedance.privtrust.base_component.conf

import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.api.config.AbstractSettingsModel
import com.bytedance.helios.api.config.ApiConfig
import com.bytedance.helios.api.config.ApiInfo
import com.bytedance.helios.api.config.ControlConfig
import com.bytedance.helios.api.config.FrequencyConfig
import com.bytedance.helios.api.config.ReturnConfig
import com.bytedance.helios.api.config.RuleInfo
import com.bytedance.helios.api.config.TypeInfo
import com.bytedance.helios.api.config.g_2
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds no instance state: every id, config and function is in the companion object, so callers
 * use them as SensitiveAPIConf.X without creating an instance.
 */
class SensitiveAPIConf {

    /**
     * Because the ids are const Int values, they can be used in when branches and annotation
     * arguments, and they are inlined at each call site. A changed value therefore reaches other
     * modules only when those modules are recompiled.
     */
    companion object {
        /**
         * Location ids take the 1000xx block, numbered 100000 to 100015 here. No constant in this
         * file uses 100016, and the block goes on at 100017 with the bluetooth ids.
         */
        const val GET_LAST_KNOWN_LOCATION_DETECTED: Int = 100000
        const val REQUEST_LOCATION_UPDATES_DETECTED: Int = 100001
        const val REQUEST_SINGLE_UPDATE_DETECTED: Int = 100002
        const val WEBCHROMECLIENT_ON_GEO_LOCATION_PERMISSIONS_SHOW_PROMPT_DETECTED: Int = 100003
        const val GET_CURRENT_LOCATION_DETECTED: Int = 100004
        const val ADD_GPS_STATUS_LISTENER_DETECTED: Int = 100005
        const val ADD_NMEA_LISTENER_DETECTED: Int = 100006
        const val ADD_PROXIMITY_ALERT_DETECTED: Int = 100007
        const val REGISTER_ANTENNA_INFO_LISTENER_DETECTED: Int = 100008
        const val REGISTER_GNSS_MEASUREMENTS_CALLBACK_DETECTED: Int = 100009
        const val REGISTER_GNSS_NAVIGATION_MESSAGE_CALLBACK_DETECTED: Int = 100010
        const val REGISTER_GNSS_STATUS_CALLBACK_DETECTED: Int = 100011
        const val GEOLOCATIONPERMISSIONS_CALLBACK_INVOKE_DETECTED: Int = 100012
        const val GET_PROVIDERS_DETECTED: Int = 100013
        const val GET_ADDRESS_DEVICE_DETECTED: Int = 100014
        const val GET_ADDRESS_ADAPTER_DETECTED: Int = 100015

        // bluetooth
        const val GET_BONDED_DEVICES_DETECTED: Int = 100017
        const val START_DISCOVERY_DETECTED: Int = 100018

        /**
         * These ids continue the 1000xx sequence, 100019 to 100023, after the bluetooth pair.
         */
        const val GET_LAT_LONG_DETECTED: Int = 100019
        const val GET_ATTRIBUTE_DETECTED: Int = 100020
        const val GET_ATTRIBUTE_DOUBLE_DETECTED: Int = 100021
        const val GET_ATTRIBUTE_INT_DETECTED: Int = 100022
        const val EXTRACT_METADATA_DETECTED: Int = 100023


        // camera
        const val CAMERA_OPEN_DETECTED: Int = 100100
        const val CAMERA_RELEASE_DETECTED: Int = 100101
        const val CAMERA_START_PREVIEW_DETECTED: Int = 100102
        const val CAMERA_STOP_PREVIEW_DETECTED: Int = 100103

        // camera2
        const val CAMERA2_ON_OPENED_DETECTED: Int = 100200
        const val CAMERA2_CLOSE_DETECTED: Int = 100201
        const val CAMERA2_SET_REPEATING_REQUEST_DETECTED: Int = 100202
        const val CAMERA2_SET_REPEATING_BURST_DETECTED: Int = 100203
        const val CAMERA2_STOP_REPEATING_DETECTED: Int = 100204
        const val CAMERA2_CLOSE_BEFORE_DETECTED: Int = 100205

        // camera extension
        const val CAMERA_LOCK_DETECTED: Int = 100104
        const val CAMERA_UNLOCK_DETECTED: Int = 100105
        const val CAMERA_RELEASE_BEFORE_DETECTED: Int = 100106
        const val CAMERA_MANAGER_OPEN_CAMERA: Int = 100206

        // torch
        const val SET_FLASH_MODE_DETECTED: Int = 100300
        const val SET_TORCH_MODE_DETECTED: Int = 100301
        const val SET_REPEATING_REQUEST_MODE_DETECTED: Int = 100302
        const val TORCH_MODE_OFF_DETECTED: Int = 100302
        const val TORCH_MODE_ON_DETECTED: Int = 100303
        const val SET_REPEATING_REQUEST_ON_DETECTED: Int = 100304
        const val SET_REPEATING_REQUEST_OFF_DETECTED: Int = 100305
        const val SET_REPEATING_REQUEST_SENSITIVE_DETECTED: Int = 100306
        const val FLASH_MODE_OFF_DETECTED: Int = 100300
        const val FLASH_MODE_ON_DETECTED: Int = 100301
        const val ON_TORCH_ERROR_DETECTED: Int = 100303


        // 录音
        const val MEDIARECORDER_PREPARE_DETECTED: Int = 100500
        const val MEDIARECORDER_RELEASE_DETECTED: Int = 100501
        const val MEDIARECORDER_START_DETECTED: Int = 100502
        const val MEDIARECORDER_STOP_DETECTED: Int = 100503

        // AudioRecord
        const val START_RECORDING_DETECTED: Int = 100400
        const val STOP_RECORDING_DETECTED: Int = 100401
        const val RELEASE_DETECTED: Int = 100403
        const val INIT_DETECTED: Int = 100402
        const val RELEASE_BEFORE_DETECTED: Int = 100405
        const val STOP_RECORDING_BEFORE_DETECTED: Int = 100404

        // 注册 content观察者
        const val REGISTER_CONTENT_OBSERVER: Int = 100600
        const val UNREGISTER_CONTENT_OBSERVER: Int = 100601

        // 预览相关
        const val OPEN_DETECTED: Int = 100800
        const val START_PREVIEW_DETECTED: Int = 100802
        const val STOP_PREVIEW_DETECTED: Int = 100803
        const val CLOSE_DETECTED: Int = 100801
        const val ON_CAMERA_OPENED_DETECTED: Int = 100804
        const val ON_CAMERA_CLOSED_DETECTED: Int = 100805
        const val ON_PREVIEW_SUCCESS_DETECTED: Int = 100806
        const val ON_PREVIEW_STOPPED_DETECTED: Int = 100807

        // 蜂窝网络、wifi、基站
        const val GET_CELL_LOCATION_DETECTED: Int = 100900

        const val GET_BASE_STATION_ID_DETECTED: Int = 100901
        const val GET_BASE_STATION_LATITUDE_DETECTED: Int = 100902
        const val GET_BASE_STATION_LONGITUDE_DETECTED: Int = 100903

        const val GET_SYSTEM_ID_DETECTED: Int = 100904
        const val GET_NETWORK_ID_DETECTED: Int = 100905

        const val GET_CID_DETECTED: Int = 100906
        const val GET_LAC_DETECTED: Int = 100907
        const val GET_PSC_DETECTED: Int = 100908

        // 蜂窝网络
        const val GET_ALL_CELL_INFO_DETECTED: Int = 100909
        const val REQUEST_CELL_INFO_UPDATE_DETECTED: Int = 100910

        // 注册网络变化监听器
        const val ON_CELL_LOCATION_CHANGED_DETECTED: Int = 100911
        const val ON_CELL_INFO_CHANGED_DETECTED: Int = 100912

        const val LISTEN_DETECTED: Int = 100913

        // sensor
        const val GET_SENSOR_LIST_DETECTED: Int = 100702
        const val ON_SENSOR_CHANGED_DETECTED: Int = 100704
        const val GET_DEFAULT_SENSOR_DETECTED: Int = 100703

        const val REGISTER_LISTEN_DETECTED: Int = 100700
        const val UNREGISTER_LISTENER_DETECTED: Int = 100701

        // 传感器监听
        const val REGISTER_LISTENER_DETECTED: Int = 100700

        // wifi 相关
        const val GET_SSID_DETECTED: Int = 101000
        const val GET_BSSID_DETECTED: Int = 101100
        const val GET_CONFIGURED_NETWORKS_DETECTED: Int = 101001

        // 手机应用信息
        const val GET_RECENT_TASKS_DETECTED: Int = 101300
        const val GET_RUNNING_TASKS_DETECTED: Int = 101301
        const val GET_RUNNING_SERVICES_DETECTED: Int = 101302
        const val GET_RUNNING_APP_PROCESSES_DETECTED: Int = 101303

        // 获取已安装应用软件
        const val GET_INSTALLED_APPLICATIONS_DETECTED: Int = 101304
        const val GET_INSTALLED_APPLICATIONS_AS_USER_DETECTED: Int = 101305
        const val GET_INSTALLED_ACCESSIBILITY_SERVICE_LIST_DETECTED: Int = 101306
        const val GET_ENABLED_ACCESSIBILITY_SERVICE_LIST_DETECTED: Int = 101307
        const val GET_INSTALLED_PACKAGES_AS_USER_DETECTED: Int = 101308
        const val GET_INSTALLED_PACKAGES_DETECTED: Int = 101309
        const val GET_PACKAGES_FOR_UID_DETECTED: Int = 101310
        const val QUERY_INTENT_ACTIVITIES_DETECTED: Int = 101311
        // 设备信息
        const val GET_IMEI_DETECTED: Int = 101601
        const val GET_MEID_DETECTED: Int = 101602
        /**
         * Starts as null and is a mutable companion var, so every reader must handle null. No
         * synchronization guards its writes in this code.
         */
        var configModel: AbstractSettingsModel? = null

        const val GET_ICCID_DETECTED: Int = 101500
        const val GET_SIM_SERIAL_NUMBER_DETECTED: Int = 101400
        const val GET_DEVICE_ID_DETECTED: Int = 101600
        const val GET_LINE1_NUMBER_DETECTED: Int = 102000
        const val GET_SUBSCRIBER_ID_DETECTED: Int = 101900
        // 剪贴板
        const val ADD_PRIMARY_CLIP_CHANGED_LISTENER_DETECTED: Int = 101801
        const val CLEAR_PRIMARY_CLIP_DETECTED: Int = 101800
        const val GET_PRIMARY_CLIP_DETECTED: Int = 101803
        const val HAS_PRIMARY_CLIP_DETECTED: Int = 101805
        const val GET_TEXT_DETECTED: Int = 101804
        const val GET_PRIMARY_CLIP_DESCRIPTION_DETECTED: Int = 101809
        const val REMOVE_PRIMARY_CLIP_CHANGED_LISTENER_DETECTED: Int = 101802
        const val SET_PRIMARY_CLIP_DETECTED: Int = 101807
        const val SET_TEXT_DETECTED: Int = 101808

        /**
         * The two ACTION_ constants lack the _DETECTED suffix but are used like the other ids.
         * ACTION_PERMISSION_REQUEST_PERMISSIONS (102600) is the first id counted by
         * permissionFrequencyConf and also appears in LocationTestRuleInfo.
         */
        const val ACTION_CLIPBOARD_HAS_TEXT: Int = 101806
        const val ACTION_PERMISSION_REQUEST_PERMISSIONS: Int = 102600
        // 媒体投影，截屏及录屏相关
        const val CREATE_SCREEN_CAPTURE_INTENT_DETECTED: Int = 102100
        const val GET_MEDIA_PROJECTION_DETECTED: Int = 102101
        const val STOP_MEDIA_PROJECTION_DETECTED: Int = 102102

        const val GET_RELEASE_DETECTED: Int = 102103
        const val REQUEST_DETECTED: Int = 102104
        const val TAKE_SCREEN_SHOT_DETECTED: Int = 102105
        const val GET_DRAWING_CACHE_DETECTED: Int = 102106

        // account
        const val GET_ACCOUNTS_DETECTED: Int = 102500
        const val GET_ACCOUNTS_BY_TYPE_DETECTED: Int = 102501
        const val GET_ACCOUNTS_BY_TYPE_AND_FEATURES_DETECTED: Int = 102502
        const val ADD_ACCOUNT_DETECTED: Int = 102503
        const val ADD_ACCOUNT_EXPLICITLY_DETECTED: Int = 102504

        // wifi
        const val GET_CONNECTION_INFO_DETECTED: Int = 102301
        const val START_ERROR_DETECTED: Int = 102200
        const val STOP_ERROR_DETECTED: Int = 102201
        const val RELEASE_ERROR_DETECTED: Int = 102202
        const val START_SCAN_DETECTED: Int = 102302
        const val GET_SCAN_RESULTS_DETECTED: Int = 102300
        const val GET_HOST_ADDRESS_DETECTED: Int = 102400
        const val GET_IP_ADDRESS_DETECTED: Int = 102401

        // 硬件地址
        const val GET_HARDWARE_ADDRESS_DETECTED: Int = 101701
        const val GET_MAC_ADDRESS_DETECTED: Int = 101700

        // phoneSubscriberInfo
        const val GET_VOICE_MAIL_NUMBER_DETECTED: Int = 102001
        const val GET_DEVICE_SOFTWARE_VERSION_DETECTED: Int = 102015
        const val GET_TAC_DETECTED: Int = 102016
        const val GET_ESN_DETECTED: Int = 102017

        /**
         * Bookmark access has its own 1028xx block.
         */
        const val GET_ALL_BOOK_MARKS_DETECTED: Int = 102800

        // 内容提供者
        const val ACTION_CONTENT_RESOLVER_QUERY: Int = 240004

        // contentResolver可疑api
        const val CONTENT_RESOLVER_CALL_DETECTED: Int = 240001
        const val CONTENT_RESOLVER_DELETE_DETECTED: Int = 240002
        const val CONTENT_RESOLVER_INSERT_DETECTED: Int = 240003
        const val CONTENT_RESOLVER_REFRESH_DETECTED: Int = 240005

        const val CONTENT_RESOLVER_BULK_INSERT_DETECTED: Int = 240009
        const val CONTENT_RESOLVER_CANONICALIZE_DETECTED: Int = 240007
        const val CONTENT_RESOLVER_OPEN_ASSET_FILE_DESCRIPTOR_DETECTED: Int = 240014
        const val CONTENT_RESOLVER_OPEN_ASSET_FILE_DETECTED: Int = 240011
        const val CONTENT_RESOLVER_OPEN_FILE_DETECTED: Int = 240010
        const val CONTENT_RESOLVER_OPEN_INPUT_STREAM_DETECTED: Int = 240012
        const val CONTENT_RESOLVER_OPEN_OUTPUT_STREAM_DETECTED: Int = 240013

        const val CONTENT_RESOLVER_UNCANONICALIZE_DETECTED: Int = 240008
        const val CONTENT_RESOLVER_OPEN_TYPED_ASSET_FILE_DESCRIPTOR_DETECTED: Int = 240017
        const val CONTENT_RESOLVER_OPEN_TYPED_ASSET_FILE_DETECTED: Int = 240016

        const val CONTENT_RESOLVER_UPDATE_DETECTED: Int = 240006
        const val ACTION_CONTENT_RESOLVER_APPLY_BATCH: Int = 240015

        // 设备标识及订阅信息
        const val BUILD_GET_SECURE_ANDROID_ID_DETECTED: Int = 102004
        const val BUILD_GET_SERIAL_FIELD_DETECTED: Int = 102002
        const val BUILD_GET_SYSTEM_ANDROID_ID_DETECTED: Int = 102003
        const val BUILD_GET_SERIAL_DETECTED: Int = 101200

        const val BUILD_GET_ACTIVE_SUBSCRIPTION_INFO_DETECTED: Int = 102005
        const val BUILD_GET_ACTIVE_SUBSCRIPTION_INFO_COUNT_DETECTED: Int = 102006
        const val BUILD_GET_ACTIVE_SUBSCRIPTION_INFO_FOR_SIMSLOT_INDEX_DETECTED: Int = 102007
        const val BUILD_GET_ACTIVE_SUBSCRIPTION_INFO_LIST_DETECTED: Int = 102008
        const val BUILD_GET_OPPORTUNISTIC_SUBSCRIPTIONS_DETECTED: Int = 102009
        const val BUILD_GET_SUBSCRIPTIONS_INGROUP_DETECTED: Int = 102010
        const val BUILD_IS_ACTIVE_SUBSCRIPTIONID_DETECTED: Int = 102011
        const val BUILD_GET_LINE1_NUMBER_DETECTED: Int = 102012

        const val BUILD_GET_NETWORK_TYPE_DETECTED: Int = 102013
        const val BUILD_GET_SUBSCRIPTION_ID_DETECTED: Int = 102014

        /**
         * MARK_ ids use a separate 5000xx block, in start/stop pairs for camera (500001, 500002)
         * and microphone (500003, 500004).
         */
        const val MARK_CAMERA_START_DETECTED: Int = 500001
        const val MARK_CAMERA_STOP_DETECTED: Int = 500002
        const val MARK_MICROPHONE_START_DETECTED: Int = 500003
        const val MARK_MICROPHONE_STOP_DETECTED: Int = 500004

        // 上下文-----------------------------------------
        // 启动页面和Service的区间
        const val CONTEXT_START_ACTIVITY_DETECTED: Int = 210001
        const val CONTEXT_START_ACTIVITIES_DETECTED: Int = 210002
        const val ACTIVITY_START_ACTIVITY_IF_NEEDED_DETECTED: Int = 210003
        const val ACTIVITY_START_ACTIVITY_FOR_RESULT_DETECTED: Int = 210006
        const val ACTIVITY_START_ACTIVITY_FROM_FRAGMENT_DETECTED: Int = 210008
        const val FRAGMENT_START_ACTIVITY_DETECTED: Int = 210009
        const val FRAGMENT_START_ACTIVITY_FOR_RESULT_DETECTED: Int = 210010

        // 启动服务区间
        const val CONTEXT_START_SERVICE_DETECTED: Int = 220001
        const val CONTEXT_START_FOREGROUND_SERVICE_DETECTED: Int = 220003
        const val CONTEXT_BIND_SERVICE_DETECTED: Int = 220005
        const val CONTEXT_BIND_SERVICE_AS_USER_DETECTED: Int = 220006
        const val CONTEXT_BIND_ISOLATED_SERVICE_DETECTED: Int = 220007

        // 发广播区间
        const val CONTEXT_SEND_BROADCAST_DETECTED: Int = 230001
        const val CONTEXT_SEND_BROADCAST_AS_USER_DETECTED: Int = 230002
        const val CONTEXT_SEND_ORDERED_BROADCAST_DETECTED: Int = 230003
        const val CONTEXT_SEND_ORDERED_BROADCAST_AS_USER_DETECTED: Int = 230004
        const val CONTEXT_SEND_STICKY_BROADCAST_DETECTED: Int = 230005
        const val CONTEXT_SEND_STICKY_BROADCAST_AS_USER_DETECTED: Int = 230006
        const val CONTEXT_SEND_STICKY_ORDERED_BROADCAST_DETECTED: Int = 230007
        const val CONTEXT_SEND_STICKY_ORDERED_BROADCAST_AS_USER_DETECTED: Int = 230008

        /**
         * 敏感 api 配置
         */
        var locationFrequencyConf: FrequencyConfig = FrequencyConfig(
            3,
            86400000L, // 24 小时
            5,
            "location",
            g_2(
                listOf(
                    GET_LAST_KNOWN_LOCATION_DETECTED,
                    REQUEST_LOCATION_UPDATES_DETECTED,
                    REQUEST_SINGLE_UPDATE_DETECTED
                ),
                listOf(GET_CONNECTION_INFO_DETECTED),
                listOf("location")
            )
        )
        /**
         * Has the same shape as locationFrequencyConf above and the same first three numeric
         * arguments. Only the name tag passed as the fourth argument and the g_2 lists differ. The
         * counted ids are ACTION_PERMISSION_REQUEST_PERMISSIONS and the bare value 102601, which
         * has no named constant in this file, and the third g_2 list repeats the "permission" tag.
         * Because this is a var, replacing it swaps the whole config for later readers.
         */
        var permissionFrequencyConf: FrequencyConfig = FrequencyConfig(
            3,
            86400000L, // 24 小时
            5,
            "permission",
            g_2(
                listOf(ACTION_PERMISSION_REQUEST_PERMISSIONS, 102601),
                listOf(GET_CONNECTION_INFO_DETECTED),
                listOf("permission")
            )
        )

        /**
         * Built once in a run block when the companion loads. The shared apiInfos carries only a
         * background monitor, with no permission or thread conditions. rule0 covers three ids
         * (line1, SSID and voicemail) and pairs a background monitor with a
         * "location_cross_region" block config whose statement tests $region against the listed
         * codes. rule1 and rule2 follow below. listOfNotNull drops nothing here because all three
         * rules are non-null values, and the CopyOnWriteArrayList lets other threads iterate the
         * rule list while it is being modified, because each iterator sees a snapshot.
         */
        val DouYinRule: ApiConfig = run {
            // -- (1) apiInfos为该规则下所有api的统一公共配置
            // -- apiInfos.monior_configs字段：表示若该规则下的所有api在app的后台或app处于后台时扔在调用（背景调用方案），则需要进行monitor
            val apiInfos = ApiInfo(
                monitorConfigs = listOf(
                    ControlConfig(
                        public_parameters = "\$background"
                    )
                ))

            // -- (2) rules是一个list，每一个元素都是一类api的公共配置
            // -- api_ids字段：表示单个api配置该规则，或者某些api同时配置一条规则
            // -- monitor_configs字段：表示如果该字段对应的api条件满足了该条默认配置，则需要进行monitor，反之则不需要

            // 默认配置0
            val rule0 = ApiInfo(

                apiIds = listOf(
                    SensitiveAPIConf.GET_LINE1_NUMBER_DETECTED,
                    SensitiveAPIConf.GET_SSID_DETECTED,
                    SensitiveAPIConf.GET_VOICE_MAIL_NUMBER_DETECTED
                ),

                monitorConfigs = listOf(
                    ControlConfig(
                        public_parameters = "\$background",
                        permissions = mapOf(
                            "permissions" to "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]" // 与 LOCATION 的 PermissionGroup 均有交集
                        ),
                        is_main_process = true,
                        is_main_thread = true
                    )
                ),
                blockConfigs = listOf(
                    ControlConfig(
                        monitorName = "location_cross_region",
                        statement = "\$region out [\"id\",\"vn\",\"sg\",\"th\",\"ph\",\"kh\",\"my\"]",
                        public_parameters = "\$parameter",
                        permissions = mapOf(
                            "permissions" to "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]" // 与 LOCATION 的 PermissionGroup 均有交集
                        ),
                        is_main_process = true,
                        is_main_thread = true
                    )
                ))
            // Covers fifteen ids, mostly device identifiers, clipboard reads, installed packages,
            // scan results and accounts. It uses the same monitor and block configs as rule0 and,
            // unlike rule0 and rule2, adds a returnConfig. In that returnConfig, annotationName
            // and statement are the four-character string "null", not a Kotlin null.
            val rule1 = ApiInfo(

                apiIds = listOf(
                    SensitiveAPIConf.GET_MAC_ADDRESS_DETECTED,
                    SensitiveAPIConf.GET_HARDWARE_ADDRESS_DETECTED,
                    SensitiveAPIConf.GET_DEVICE_ID_DETECTED,
                    SensitiveAPIConf.GET_IMEI_DETECTED,
                    SensitiveAPIConf.GET_SUBSCRIBER_ID_DETECTED,
                    SensitiveAPIConf.GET_SIM_SERIAL_NUMBER_DETECTED,
                    SensitiveAPIConf.GET_ICCID_DETECTED,
                    SensitiveAPIConf.GET_PRIMARY_CLIP_DETECTED,
                    SensitiveAPIConf.GET_INSTALLED_PACKAGES_DETECTED,
                    SensitiveAPIConf.GET_INSTALLED_APPLICATIONS_DETECTED,
                    SensitiveAPIConf.GET_SCAN_RESULTS_DETECTED,
                    SensitiveAPIConf.GET_PACKAGES_FOR_UID_DETECTED,
                    SensitiveAPIConf.GET_ACCOUNTS_DETECTED,
                    SensitiveAPIConf.GET_ACCOUNTS_BY_TYPE_DETECTED,
                    SensitiveAPIConf.GET_ACCOUNTS_BY_TYPE_AND_FEATURES_DETECTED,
                ),

                returnConfig = ReturnConfig(
                    typeInfo = TypeInfo(
                        annotationName = "null"
                    ),
                    statement = "null"
                ),

                monitorConfigs = listOf(
                    ControlConfig(
                        public_parameters = "\$background",
                        permissions = mapOf(
                            "permissions" to "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]" // 与 LOCATION 的 PermissionGroup 均有交集
                        ),
                        is_main_process = true,
                        is_main_thread = true
                    )
                ),
                blockConfigs = listOf(
                    ControlConfig(
                        monitorName = "location_cross_region",
                        statement = "\$region out [\"id\",\"vn\",\"sg\",\"th\",\"ph\",\"kh\",\"my\"]",
                        public_parameters = "\$parameter",
                        permissions = mapOf(
                            "permissions" to "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]" // 与 LOCATION 的 PermissionGroup 均有交集
                        ),
                        is_main_process = true,
                        is_main_thread = true
                    )
                ))
            // Covers one audio-recording id and two camera-open ids. It has monitorConfigs only,
            // so no location_cross_region block config is attached to these three ids.
            val rule2 = ApiInfo(

                apiIds = listOf(
                    // 录音及摄像头相关api
                    START_RECORDING_DETECTED,
                    CAMERA_OPEN_DETECTED,
                    CAMERA2_ON_OPENED_DETECTED,
                ),

                monitorConfigs = listOf(
                    ControlConfig(
                        public_parameters = "\$background",
                        permissions = mapOf(
                            "permissions" to "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]" // 与 LOCATION 的 PermissionGroup 均有交集
                        ),
                        is_main_process = true,
                        is_main_thread = true
                    )
                ))

            // ApiConfig = { apiInfos, rules }
            // -- apiInfos定义见上述，
            // -- rules定义见上述
            ApiConfig(apiInfos, CopyOnWriteArrayList(listOfNotNull(rule0, rule1, rule2)))
        }

        /**
         * 手动创建的规则
         */

        val MultiProcessTestRule: RuleInfo = RuleInfo(
            ruleName = "MultiProcessTestRule",
            registerType = "manual",
            apiIds = listOf(
                SensitiveAPIConf.GET_BSSID_DETECTED,
            )
        )
        /**
         * 默认配置
         */
        val LocationTestRuleInfo: RuleInfo = RuleInfo(
            ruleName = "DefaultTestRuleInfo",
            registerType = "manual",
            apiIds = listOf(
                SensitiveAPIConf.GET_CELL_LOCATION_DETECTED,
                SensitiveAPIConf.GET_ALL_CELL_INFO_DETECTED,
                SensitiveAPIConf.GET_LAST_KNOWN_LOCATION_DETECTED,
                SensitiveAPIConf.REQUEST_SINGLE_UPDATE_DETECTED,
                GEOLOCATIONPERMISSIONS_CALLBACK_INVOKE_DETECTED,

                ACTION_PERMISSION_REQUEST_PERMISSIONS
            )
        )

        /**
         * Takes a rule and flags for background, region and frequency, plus allow and deny region
         * lists that default to empty. The value returned is the same info object that was passed
         * in.
         */
        private fun updateApiInfos(info: RuleInfo, background: Boolean, region: Boolean, frequency: Boolean, allow: List<String> = listOf(), deny: List<String> = listOf()): RuleInfo{
            val newApiInfos = mutableListOf<ApiInfo>()
            // The loop body runs once per element already in newApiInfos, which is created empty
            // on the line above.
            for (item in newApiInfos){
                newApiInfos.clear()
                if(background){
                    // The statement "$background || $frequency" matches either condition. Unlike
                    // the rule configs above, it sets no permission or main-thread condition, only
                    // is_main_process.
                    val bgMonitorConfig = ControlConfig(
                        public_parameters = "\$background || \$frequency",
                        is_main_process = true
                    )
                    newApiInfos.add(
                        ApiInfo(
                            monitorConfigs = listOf(bgMonitorConfig)
                        )
                    )
                }
                // Adds a block-only ApiInfo with the same location_cross_region statement and
                // permission list that rule0 and rule1 use.
                if(region) {
                    newApiInfos.add(
                        ApiInfo(
                            blockConfigs = listOf(
                                ControlConfig(
                                    monitorName = "location_cross_region",
                                    statement = "\$region out [\"id\",\"vn\",\"sg\",\"th\",\"ph\",\"kh\",\"my\"]",
                                    public_parameters = "\$parameter",
                                    permissions = mapOf("permissions" to "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]"), // 与 LOCATION 的 PermissionGroup 均有交集
                                    is_main_process = true,
                                    is_main_thread = true
                                )
                            ),
                        )
                    )
                }

            }
            return info
        }


        // 仅激活手动注册的规则
        fun activaDefaultManualRule(ruleInfo: RuleInfo) {
            // The comparison with "manual" is exact and case-sensitive. Any other registerType
            // makes this call a silent no-op, with nothing sent to the environment.
            if (ruleInfo.registerType == "manual"){
                HeliosEnv.get().ruleChangeNotify(ruleInfo)
            }
        }

        fun getRuleByName(ruleName: String): RuleInfo? {
            return null
        }

        fun getRulesByNameList(ruleNameList: List<String>): List<RuleInfo> {
            val apiConfig = mutableListOf<RuleInfo>()
            for (name in ruleNameList) {
            }
            return apiConfig
        }

        /**
         * 更新给定规则下所有api的配置
         */
        fun updateRuleAllApiInfo(ruleName: String, background: Boolean, region: Boolean, frequency: Boolean, allowRegions: List<String> = listOf(), denyRegions: List<String> = listOf()) {
            // When the name lookup yields null, the function returns before anything is sent to
            // ruleChangeNotify.
            val info = getRuleByName(ruleName) ?: return
            val newInfo = updateApiInfos(info, background, region, frequency, allowRegions, denyRegions)
            // The value sent is updateApiInfos applied twice with the same flags: once to build
            // newInfo on the line above, and again here on newInfo.
            HeliosEnv.get().ruleChangeNotify(
                updateApiInfos(newInfo, background, region, frequency, allowRegions, denyRegions)
            )
        }

        /**
         * 更新给定规则下至多只有一个api的配置
         */
        fun updateRuleOneApiInfo(ruleName: String, toUpdateApi: Int, background: Boolean, region: Boolean, frequency: Boolean, allowRegions: List<String> = listOf(), denyRegions: List<String> = listOf()) {
            // As in updateRuleAllApiInfo, a null lookup ends the call before any config is built
            // or sent.
            val info = getRuleByName(ruleName) ?: return
            val newApiInfos = mutableListOf<ApiInfo>()
             newApiInfos.forEach {

                 it.apiIds.forEach { id ->
                     if(id.toInt() == toUpdateApi)
                     else {
                         newApiInfos.add(
                             ApiInfo(
                                 listOf(id.toInt()),
                                 frequencyConfig = it.frequencyConfig,
                                 returnConfig = it.returnConfig,
                                 monitorConfigs = it.monitorConfigs,
                                 blockConfigs = it.blockConfigs
                             )
                         )
                     }
                 }
            }
            // Holds at most two entries: a monitor-only ApiInfo when background is true and a
            // block-only ApiInfo when region is true. For example, background = true with region =
            // false gives one entry whose statement is "$background || $frequency".
            val configApiInfos = mutableListOf<ApiInfo>()
            if(background){
                val bgMonitorConfig = ControlConfig(
                    public_parameters = "\$background || \$frequency",
                    is_main_process = true
                )
                configApiInfos.add(
                    ApiInfo(
                        monitorConfigs = listOf(bgMonitorConfig)
                    )
                )
            }
            // The region block reuses the fixed region list in its statement. The allowRegions and
            // denyRegions parameters are not part of this ControlConfig.
            if(region) {
                configApiInfos.add(
                    ApiInfo(
                        blockConfigs = listOf(
                            ControlConfig(
                                monitorName = "location_cross_region",
                                statement = "\$region out [\"id\",\"vn\",\"sg\",\"th\",\"ph\",\"kh\",\"my\"]",
                                public_parameters = "\$parameter",
                                permissions = mapOf("permissions" to "[\"android.permission.ACCESS_COARSE_LOCATION\", \"android.permission.ACCESS_FINE_LOCATION\", \"android.permission.ACCESS_BACKGROUND_LOCATION\"]"), // 与 LOCATION 的 PermissionGroup 均有交集
                                is_main_process = true,
                                is_main_thread = true
                            )
                        ),
                    )
                )
            }
            newApiInfos.forEach {
                it.apiIds.forEach { id ->
                    if (id.toInt() != toUpdateApi) {
                        newApiInfos.add(
                            ApiInfo(
                                apiIds = listOf(id.toInt())
                            )
                        )
                    }
                }
            }
            // The notification is sent whatever the background and region flags are, including
            // when both are false, and it carries the rule as found by getRuleByName.
            HeliosEnv.get().ruleChangeNotify(
                info
            )
        }
    }
}
