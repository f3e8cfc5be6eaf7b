package manager;

import callback.RequestCallback;
import certapi.ICertLoadingView;
import certapi.IMonitorAdapter;
import certapi.INetworkAdapter;
import result.CertResult;
import session.SdkSession;
import session.VideoConfig;
import theme.ThemeConfig;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The SDK's entry: the host's adapters, and where each flow's result goes. */
public final class CertManager {
    private static final CertManager INSTANCE = new CertManager();
    private volatile INetworkAdapter networkAdapter;
    private volatile IMonitorAdapter monitorAdapter;
    private volatile ICertLoadingView loadingProvider;
    private volatile RequestCallback resultCallback;

    public static CertManager getInstance() {
        return INSTANCE;
    }

    public static VideoConfig getVideoParams() {
        return SdkSession.getVideoConfig();
    }

    public CertManager setNetworkAdapter(INetworkAdapter adapter) {
        this.networkAdapter = adapter;
        return this;
    }

    public INetworkAdapter getNetworkAdapter() {
        return networkAdapter;
    }

    public CertManager setMonitorAdapter(IMonitorAdapter adapter) {
        this.monitorAdapter = adapter;
        return this;
    }

    public IMonitorAdapter getMonitorAdapter() {
        return monitorAdapter;
    }

    /** The caller of a flow gets its result here. */
    public void setResultCallback(RequestCallback callback) {
        this.resultCallback = callback;
    }

    public ICertLoadingView getLoadingProvider() {
        return loadingProvider;
    }

    public ThemeConfig getThemeConfig() {
        return SdkSession.getInstance().getThemeConfig();
    }

    public void onResult(CertResult result) {
        RequestCallback callback = resultCallback;
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
