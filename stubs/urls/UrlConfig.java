package urls;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** Where the SDK's server is: scheme (with "://") and host; the host app may point it elsewhere. */
public final class UrlConfig {
    private static volatile String scheme = "https://";
    private static volatile String host = "cdn.example";

    private UrlConfig() {
    }

    public static String getScheme() {
        return scheme;
    }

    public static String getHost() {
        return host;
    }

    public static void setServer(String newScheme, String newHost) {
        scheme = newScheme;
        host = newHost;
    }
}
