package com.bytedance.timon.pipeline

/** Put on an entity whose call a system has intercepted and answered itself. */
class InterceptedCallMarker : TimonComponent
