package settings;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The host app's id as the SDK reports it. */
public final class SdkSettings {
    private static volatile int appId;

    private SdkSettings() {
    }

    public static int getAppId() {
        return appId;
    }

    public static void setAppId(int id) {
        appId = id;
    }
}
