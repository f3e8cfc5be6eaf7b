package com.bytedance.transbridgefluimpl.hooks;

/**
 * A hook kept per method name by Bridges.registerHooks.
 */
public interface IBridgeHook {
}
