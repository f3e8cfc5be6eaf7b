package com.bytedance.timonbase.service;

import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the @ServiceImpl implementations of a service interface. The index below lists the
 * classes that carry @ServiceImpl (what the build's SPI step would collect); a class that is not
 * in this build is skipped. Each implementation is made once, through its static
 * createNewServiceImplInstanceForSPI() or getInstance(), else its no-argument constructor.
 */
public final class TimonServiceLocator {
    static final List<String> SERVICE_IMPL_INDEX = new ArrayList<>(Arrays.asList(
            "com.bytedance.timon.permission_keeper.PermissionKeeperLifecycle",
            "com.bytedance.timon.permission_keeper.PermissionKeeperBusinessServiceImpl",
            "com.bytedance.timon.ruler.adapter.impl.RulerBusinessServiceImpl",
            "com.bytedance.timon_monitor_impl.MonitorLifecycleServiceImpl",
            "com.bytedance.timon_monitor_impl.MonitorBusinessServiceImpl",
            "com.bytedance.timon_monitor_impl.CacheLifecycleServiceImpl",
            "com.bytedance.bdauditsdkbase.TimonProcessKillerLifecycleService",
            "com.bd.mpaas.timon.ClipboardSuiteInitServiceImpl"
    ));

    private static final TimonServiceLocator INSTANCE = new TimonServiceLocator();

    private final Map<Class<?>, Object> instances = new ConcurrentHashMap<>();

    private TimonServiceLocator() {
    }

    public static TimonServiceLocator get() {
        return INSTANCE;
    }

    public static TimonServiceLocator getInstance() {
        return INSTANCE;
    }

    /** The first implementation of {@code service}, or null when none is in the build. */
    public <T> T getService(Class<T> service) {
        List<T> all = getServices(service);
        return all.isEmpty() ? null : all.get(0);
    }

    public <T> T get(Class<T> service) {
        return getService(service);
    }

    /** Every implementation of {@code service}, in index order. */
    public <T> List<T> getServices(Class<T> service) {
        List<T> result = new ArrayList<>();
        for (String name : SERVICE_IMPL_INDEX) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (!service.isAssignableFrom(cls) || !cls.isAnnotationPresent(ServiceImpl.class)) {
                continue;
            }
            Object impl = instances.get(cls);
            if (impl == null) {
                impl = create(cls);
                if (impl == null) {
                    continue;
                }
                Object prev = instances.putIfAbsent(cls, impl);
                if (prev != null) {
                    impl = prev;
                }
            }
            result.add(service.cast(impl));
        }
        return result;
    }

    private static Object create(Class<?> cls) {
        for (String factory : new String[]{"createNewServiceImplInstanceForSPI", "getInstance"}) {
            try {
                Method m = cls.getMethod(factory);
                if (java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                    return m.invoke(null);
                }
            } catch (ReflectiveOperationException ignored) {
                // try the next way
            }
        }
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
