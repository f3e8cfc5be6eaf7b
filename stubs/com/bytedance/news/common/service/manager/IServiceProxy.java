package com.bytedance.news.common.service.manager;

import java.util.Map;

/**
 * Stand-in for the service framework's generated proxy: {@code <Interface>__ServiceProxy} names the
 * implementation class and creates it.
 */
public interface IServiceProxy<T> {
    void collectService(Map<String, String> map);

    T newInstance();
}
