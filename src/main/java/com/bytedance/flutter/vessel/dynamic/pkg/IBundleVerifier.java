package com.bytedance.flutter.vessel.dynamic.pkg;

/**
 * Checks that a bundle configuration is usable.
 */
public interface IBundleVerifier<E> {
    boolean verifyBundleConfig(E bundle);
}
