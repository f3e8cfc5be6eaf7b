package com.bytedance.flutter.vessel.monitor;

/**
 * What a Flutter page tells the launch monitor about itself.
 */
public interface IPageInfo {
    String getPageId();

    String getDillPluginName();
}
