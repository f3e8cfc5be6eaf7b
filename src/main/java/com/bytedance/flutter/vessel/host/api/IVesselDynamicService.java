package com.bytedance.flutter.vessel.host.api;

import android.app.Application;

import com.bytedance.flutter.vessel.VesselManager;
import com.bytedance.flutter.vessel.dynamic.BaseDynamicAdapter;
import com.bytedance.flutter.vessel.dynamic.DynamicOption;

import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.List;

/**
 * 新动态化接口服务
 */
public interface IVesselDynamicService {
    /**
     * 初始化动态化
     *
     * @param application 上下文
     */
    void init(Application application);

    /**
     * 初始化动态化
     *
     * @param application 上下文
     * @param adapter     主接口适配器
     */
    void init(Application application, BaseDynamicAdapter adapter);

    /**
     * 初始化动态化
     *
     * @param application   上下文
     * @param dynamicOption 动态化参数
     */
    void init(Application application, DynamicOption dynamicOption);

    /**
     * 初始化动态化
     *
     * @param application   上下文
     * @param adapter       主接口适配器
     * @param dynamicOption 动态化参数
     */
    void init(Application application, BaseDynamicAdapter adapter, DynamicOption dynamicOption);

    /**
     * 提供给调用方安装时出错的信息
     */
    List<String> getInstallFailReason();

    /**
     * 提供给调用方动态化过程中的logs信息
     */
    List<String> getDynamicLogs();

    /**
     * 获得内存中记录的状态
     */
    List<String> getStates();


    /**
     * 获得动态化所有信息
     */
    List<String> getAllInfo();

    /**
     * 获得动态化内跳 Injector
     */
    VesselManager.SettingsInjector getDynamicSettingsInjector();

    /**
    * 获取 Settings
    * */
    FlutterLoader.Settings getSettingIfExist();
}
