package helper;

import android.app.Application;

/**
 * Plain stand-in for the live-detection SDK's helper (a device-bound native SDK, outside): it only
 * tracks whether detection is running.
 */
public class LiveHelper {
    private final Application application;
    private volatile boolean running;

    public LiveHelper(Application application) {
        this.application = application;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
