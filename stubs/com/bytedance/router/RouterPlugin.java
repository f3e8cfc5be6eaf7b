package com.bytedance.router;

/** Stand-in for the router SDK's plug-in type (the router SDK is not served). */
public interface RouterPlugin {
}
