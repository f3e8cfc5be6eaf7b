package time;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
