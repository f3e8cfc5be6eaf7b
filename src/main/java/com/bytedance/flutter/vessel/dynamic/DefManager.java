/*
 * Registry that maps each DynamicMode to the classes used for five roles in bundle handling:
 * server config manager, bundle manager, installer, verifier and downloader. Inject methods record
 * one class per mode and replace any earlier entry. Generate methods create a fresh instance of
 * the recorded class by reflection on each call. The maps are static, so registrations are shared
 * process-wide and must happen before the matching generate call. tryInjectDefaultDef fills in
 * defaults for DeferredComponent only.
 */
package com.bytedance.flutter.vessel.dynamic;

import com.bytedance.flutter.vessel.dynamic.bdc.DefaultBdcBundleDownloader;
import com.bytedance.flutter.vessel.dynamic.bdc.DefaultBdcBundleInstaller;
import com.bytedance.flutter.vessel.dynamic.bdc.DefaultBdcBundleManager;
import com.bytedance.flutter.vessel.dynamic.bdc.DefaultBdcBundleVerifier;
import com.bytedance.flutter.vessel.dynamic.bdc.DefaultBdcServerConfigManager;
import com.bytedance.flutter.vessel.dynamic.network.BaseServerConfigManager;
import com.bytedance.flutter.vessel.dynamic.pkg.BaseBundleManager;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleDownloader;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleInstaller;
import com.bytedance.flutter.vessel.dynamic.pkg.IBundleVerifier;

import java.util.HashMap;
import java.util.Map;

public class DefManager {
    /**
     * Each map holds at most one class per mode. A registered class needs an accessible
     * no-argument constructor for newInstance to succeed.
     */
    private static Map<DynamicMode, Class<? extends BaseServerConfigManager>> sServerConfigInstanceDef = new HashMap<>();
    private static Map<DynamicMode, Class<? extends BaseBundleManager>> sBundleInstanceDef = new HashMap<>();
    private static Map<DynamicMode, Class<? extends IBundleInstaller>> sBundleInstallerDef = new HashMap<>();
    private static Map<DynamicMode, Class<? extends IBundleVerifier>> sBundleVerifierDef = new HashMap<>();
    private static Map<DynamicMode, Class<? extends IBundleDownloader>> sBundleDownloaderDef = new HashMap<>();

    public static BaseServerConfigManager generateServerConfigManager(DynamicMode mode) throws InstantiationException, IllegalAccessException {
        // An unregistered mode fails fast with IllegalStateException instead of returning null.
        // DynamicArt, for example, has no default, so this throws for it unless a class was
        // injected first.
        if (!sServerConfigInstanceDef.containsKey(mode)) {
            throw new IllegalStateException("Missing IServerConfigManager def for mode: " + mode);
        }
        try {
            // Class.newInstance runs the no-argument constructor. An abstract class or a missing
            // constructor gives InstantiationException, and an inaccessible one gives
            // IllegalAccessException; both reach the caller.
            return sServerConfigInstanceDef.get(mode).newInstance();
        } catch (InstantiationException e) {
            throw e;
        }
    }

    public static void injectServerConfigDef(DynamicMode mode, Class<? extends BaseServerConfigManager> def) {
        // HashMap.put overwrites, so the last injection for a mode wins.
        sServerConfigInstanceDef.put(mode, def);
    }

    public static BaseBundleManager generateBundleManager(DynamicMode mode) throws InstantiationException, IllegalAccessException {
        // Same lookup-then-reflect pattern as generateServerConfigManager, applied to the bundle
        // manager map.
        if (!sBundleInstanceDef.containsKey(mode)) {
            throw new IllegalStateException("Missing IBundleManager def for mode: " + mode);
        }
        try {
            return sBundleInstanceDef.get(mode).newInstance();
        } catch (InstantiationException e) {
            throw e;
        }
    }

    public static void injectBundleManagerDef(DynamicMode mode, Class<? extends BaseBundleManager> def) {
        sBundleInstanceDef.put(mode, def);
    }

    public static IBundleInstaller generateBundleInstaller(DynamicMode mode) throws InstantiationException, IllegalAccessException {
        if (!sBundleInstallerDef.containsKey(mode)) {
            throw new IllegalStateException("Missing IBundleInstaller def for mode: " + mode);
        }
        try {
            return sBundleInstallerDef.get(mode).newInstance();
        } catch (InstantiationException e) {
            throw e;
        }
    }

    public static IBundleDownloader generateBundleDownloader(DynamicMode mode) throws InstantiationException, IllegalAccessException {
        if (!sBundleDownloaderDef.containsKey(mode)) {
            throw new IllegalStateException("Missing IBundleDownloader def for mode: " + mode);
        }
        try {
            return sBundleDownloaderDef.get(mode).newInstance();
        } catch (InstantiationException e) {
            throw e;
        }
    }

    public static void injectBundleInstallerDef(DynamicMode mode, Class<? extends IBundleInstaller> def) {
        sBundleInstallerDef.put(mode, def);
    }

    public static void injectBundleDownloaderDef(DynamicMode mode, Class<? extends IBundleDownloader> def) {
        sBundleDownloaderDef.put(mode, def);
    }

    public static IBundleVerifier generateBundleVerifier(DynamicMode mode) throws InstantiationException, IllegalAccessException {
        // Like the other generators, this relies on tryInjectDefaultDef or an explicit inject
        // having registered a verifier for the given mode.
        if (!sBundleVerifierDef.containsKey(mode)) {
            throw new IllegalStateException("Missing IBundleVerifier def for mode: " + mode);
        }
        try {
            return sBundleVerifierDef.get(mode).newInstance();
        } catch (InstantiationException e) {
            throw e;
        }
    }

    public static void injectBundleVerifierDef(DynamicMode mode, Class<? extends IBundleVerifier> def) {
        sBundleVerifierDef.put(mode, def);
    }

    /**
     * Each default is added only where no class is registered yet, so classes injected before this
     * call are kept, while a class injected after it replaces the default. Only DeferredComponent
     * gets defaults, which is the mode DynamicOptionBuilder.getBdcBuilder selects.
     */
    public static void tryInjectDefaultDef() {
        if (!sServerConfigInstanceDef.containsKey(DynamicMode.DeferredComponent)) {
            injectServerConfigDef(DynamicMode.DeferredComponent, DefaultBdcServerConfigManager.class);
        }

        if (!sBundleInstanceDef.containsKey(DynamicMode.DeferredComponent)) {
            injectBundleManagerDef(DynamicMode.DeferredComponent, DefaultBdcBundleManager.class);
        }

        if (!sBundleVerifierDef.containsKey(DynamicMode.DeferredComponent)) {
            injectBundleVerifierDef(DynamicMode.DeferredComponent, DefaultBdcBundleVerifier.class);
        }

        if (!sBundleInstallerDef.containsKey(DynamicMode.DeferredComponent)) {
            injectBundleInstallerDef(DynamicMode.DeferredComponent, DefaultBdcBundleInstaller.class);
        }

        if (!sBundleDownloaderDef.containsKey(DynamicMode.DeferredComponent)) {
            injectBundleDownloaderDef(DynamicMode.DeferredComponent, DefaultBdcBundleDownloader.class);
        }
    }
}
