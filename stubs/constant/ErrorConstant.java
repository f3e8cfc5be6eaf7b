package constant;

import android.util.Pair;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
public final class ErrorConstant {
    private ErrorConstant() {
    }

    /** (code, message) of each outcome; 0 is success. */
    public static final class ErrorCode {
        public static final Pair<Integer, String> SUCCESS = new Pair<>(0, "success");
        public static final Pair<Integer, String> USER_CANCEL = new Pair<>(-1000, "user canceled");
        public static final Pair<Integer, String> MULTI_WINDOW = new Pair<>(-1001, "multi-window mode is not supported");
        public static final Pair<Integer, String> NO_CAMERA = new Pair<>(-1002, "no camera");
        public static final Pair<Integer, String> INIT_FAILED = new Pair<>(-1003, "live detection init failed");
        public static final Pair<Integer, String> INIT_PARAMS_FAILED = new Pair<>(-1004, "live detection params failed");
        public static final Pair<Integer, String> RESET_FAILED = new Pair<>(-1005, "live detection reset failed");
        public static final Pair<Integer, String> UPLOAD_RETRY_CANCELED = new Pair<>(-1006, "upload retry canceled");
        public static final Pair<Integer, String> NETWORK_ERROR = new Pair<>(-1007, "network error");

        private ErrorCode() {
        }
    }
}
