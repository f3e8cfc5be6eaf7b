package com.bytedance.share;

/** Stand-in for one of the share SDK's default adapters (the share SDK is not served). */
public class ShareNetworkConfig {
}
