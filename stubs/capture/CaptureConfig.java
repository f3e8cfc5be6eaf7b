package capture;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** Camera mode of the next photo: 1 for a hand-held ID photo, 0 otherwise. */
public final class CaptureConfig {
    public static volatile int mode;

    private CaptureConfig() {
    }
}
