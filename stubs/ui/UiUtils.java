package ui;

import android.os.Handler;
import android.os.Looper;

import certapi.ILoadingDialog;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
public final class UiUtils {
    private UiUtils() {
    }

    /** Runs now when already on the handler's thread, else posts. */
    public static void post(Handler handler, Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void show(ILoadingDialog dialog) {
        if (dialog != null) {
            dialog.show();
        }
    }

    public static void dismiss(ILoadingDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
