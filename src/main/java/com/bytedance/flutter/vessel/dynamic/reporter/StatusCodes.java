/*
 * Defines the plugin lifecycle status codes as integer constants grouped by stage: config requests
 * use 1 to 3, downloads the 10000s, installs the 20000s and loads the 30000s. In the download and
 * install groups, the thousands digit separates start (x0000), success (x1000) and errors (x2000
 * onward, below the x2999 END constant). PluginReportManager picks payload fields by comparing
 * codes against these ranges, so a new code must stay inside its stage's band. Download codes are
 * checked against DOWNLOAD_ERROR_END with a strict less-than, so 12999 itself falls outside.
 */
package com.bytedance.flutter.vessel.dynamic.reporter;

/**
 * 此类定义了插件生命周期中的各个状态码
 */
public interface StatusCodes {

    /**
     * 配置请求过程中的状态码
     */
    interface ConfigStatusCode {
        /**
         * 开始拉取新配置
         */
        int REQUEST_CONFIG_START = 1;

        /**
         * 拉取配置成功
         */
        int REQUEST_CONFIG_SUCCESS = 2;

        /**
         * 拉取配置失败
         */
        int REQUEST_CONFIG_FAIL = 3;
    }

    /**
     * 插件下载过程中的状态码
     */
    interface DownloadStatusCode {
        /**
         * 开始下载插件
         */
        int DOWNLOAD_START = 10000;

        /**
         * 下载插件完成
         */
        int DOWNLOAD_SUCCESS = 11000;

        /**
         * 下载插件过程中出现了错误
         */
        int DOWNLOAD_ERROR = 12000;

        /**
         * 插件下载状态错误码的上限
         */
        int DOWNLOAD_ERROR_END = 12999;

        /**
         * 插件下载结束之后，Md5不匹配
         */
        int DOWNLOAD_MD5_NOT_MATCH = 12001;
    }

    /**
     * 插件安装过程中的状态码
     */
    interface InstallStatusCode {
        /**
         * 开始安装插件
         */
        int INSTALL_START = 20000;

        /**
         * 插件安装完成
         */
        int INSTALL_SUCCESS = 21000;


        /**
         * Generic install failure; the specific install errors follow as 22001 to 22017, all below
         * INSTALL_ERROR_END at 22999.
         */
        int INSTALL_ERROR = 22000;

        /**
         * Listed out of numeric order. This code and INSTALL_DEPENDENCIES_NOT_MATCH have no case
         * in PluginReportManager.getEventName, so their events are labelled unknown.
         */
        int INSTALL_APP_VERSION_NOT_MATCH = 22002;

        /**
         * 客户端版本不匹配
         */
        int INSTALL_CLIENT_VERSION_NOT_MATCH = 22001;

        /**
         * 安装之前依赖不存在/不匹配
         */
        int INSTALL_DEPENDENCIES_NOT_MATCH = 22003;

        /**
         * 拷贝文件失败
         */
        int INSTALL_COPY_FILE_FAILED = 22004;

        /**
         * 安装过程中，独立编译的App的版本小于宿主
         */
        int INSTALL_OLDER_APP_THAN_HOST = 22005;

        /**
         * 安装过程中，压缩包校验失败
         */
        int INSTALL_BUNDLE_ZIP_VERIFY_FAIL = 22006;

        /**
         * 基线不匹配
         */
        int INSTALL_BASELINE_NOT_MATCH = 22007;

        /**
         * 解压缩app包时失败
         */
        int INSTALL_BUNDLE_ZIP_DECOMPRESS_FAIL = 22008;

        /**
         * 创建目录失败
         */
        int INSTALL_BUNDLE_MKDIR_FAIL = 22009;

        /**
         * 合并ELF文件失败
         */
        int INSTALL_BUNDLE_MERGE_ELF_FAIL = 22010;

        /**
         * 合并资源失败
         */
        int INSTALL_BUNDLE_MERGE_RESOURCE_FAIL = 22011;

        /**
         * 目标目录不存在
         */
        int INSTALL_BUNDLE_TARGET_DIR_NOT_EXIST = 22012;

        /**
         * 没有找到子SO
         */
        int INSTALL_BUNDLE_SUB_SO_NOT_FOUND = 22013;

        /**
         * 子SO合并失败
         */
        int INSTALL_BUNDLE_SUB_SO_MERGE_FAIL = 22014;

        /**
         * 下载文件出错
         */
        int INSTALL_BUNDLE_DOWNLOAD_FILE_ERROR = 22015;

        /**
         * 提取文件失败
         */
        int INSTALL_BUNDLE_EXTRACT_FAIL = 22016;

        /**
         * 更新资源失败
         */
        int INSTALL_BUNDLE_UPDATE_RESOURCE_FAIL = 22017;

        /**
         * 安装状态报错，最大值
         */
        int INSTALL_ERROR_END = 22999;

    }

    /**
     * 插件加载过程中的状态码
     */
    interface LoadStatusCode {
        /**
         * 插件加载成功
         */
        int LOAD_SUCCESS = 30000;

        /**
         * 插件加载失败
         */
        int LOAD_FAILED = 31000;

        /**
         * 子bundle开始加载
         */
        int LOAD_SUB_BUNDLE_START = 30002;

        /**
         * 子bundle加载完成
         */
        int LOAD_SUB_BUNDLE_SUCCESS = 30001;

        /**
         * 子bundle加载失败
         */
        int LOAD_SUB_BUNDLE_FAILED = 31001;
    }
}
