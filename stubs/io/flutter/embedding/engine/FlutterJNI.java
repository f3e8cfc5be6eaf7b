package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Flutter engine's JNI bridge (the engine is not rebuilt): it records what the
 * embedding asks of the engine (deferred libraries loaded, resource path, frames scheduled).
 */
public class FlutterJNI {
    private final List<String> loadedDeferredLibraries = new ArrayList<>();
    private String bdcResourcePath;
    private int scheduledFrames;
    private boolean attached = true;

    public void loadDartDeferredLibrary(int loadingUnitId, String[] searchPaths) {
        loadedDeferredLibraries.add(loadingUnitId + ":" + Arrays.toString(searchPaths));
    }

    public void updateBdcResourcePath(String path) {
        bdcResourcePath = path;
    }

    public void scheduleFrameNow() {
        scheduledFrames++;
    }

    public boolean isAttached() {
        return attached;
    }

    public void detachFromNativeAndReleaseResources() {
        attached = false;
    }

    public List<String> getLoadedDeferredLibraries() {
        return loadedDeferredLibraries;
    }

    public String getBdcResourcePath() {
        return bdcResourcePath;
    }

    public int getScheduledFrames() {
        return scheduledFrames;
    }
}
