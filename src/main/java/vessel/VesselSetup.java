package vessel;

import android.app.Application;

import com.bytedance.flutter.vessel.VesselManager;
import com.bytedance.flutter.vessel.host.VesselServiceRegistry;
import com.bytedance.flutter.vessel.host.api.IVesselDynamicService;
import com.bytedance.flutter.vessel.host.api.device.IHostConnectivityService;
import com.bytedance.flutter.vessel.host.impl.DefaultConnectivityImpl;
import com.bytedance.flutter.vessel.impl.dynamic.BdcDynamicImpl;

/**
 * Registers the host services of the Flutter container and starts its dynamic bundles. Called by
 * the start-up task InitVesselTask before VesselManager.initVessel.
 */
public final class VesselSetup {
    private VesselSetup() {
    }

    public static void init(Application application) {
        VesselManager.getInstance().attachContext(application);
        VesselServiceRegistry.registerService(IHostConnectivityService.class, new DefaultConnectivityImpl(application));
        IVesselDynamicService dynamicService = new BdcDynamicImpl();
        VesselServiceRegistry.registerService(IVesselDynamicService.class, dynamicService);
        dynamicService.init(application);
    }
}
