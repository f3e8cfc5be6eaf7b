package com.bytedance.news.common.service.manager;

/** Stand-in for the service framework's marker interface of a looked-up service. */
public interface IService {
}
