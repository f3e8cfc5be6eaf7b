package session;

import android.text.TextUtils;

import model.TicketConfig;

import org.json.JSONObject;

import theme.ThemeConfig;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** State of the running verification: theme, timing, web page, video and ticket. */
public final class SdkSession {
    private static final SdkSession INSTANCE = new SdkSession();
    private static final VideoConfig VIDEO = new VideoConfig();
    private static volatile int recognizerState;
    private static volatile boolean stopped = true;
    private static volatile boolean cameraReady;

    public long startTime;
    public long endTime;
    public long duration;

    private ThemeConfig themeConfig = new ThemeConfig(false);
    private String overrideUrl;
    private boolean inWebPage;
    private JSONObject lastResult;
    private String lastUrl;
    private int mode;
    private TicketConfig ticketConfig;

    public static SdkSession getInstance() {
        return INSTANCE;
    }

    public static VideoConfig getVideoConfig() {
        return VIDEO;
    }

    /** The recorded video's info: the same object as the video config. */
    public static VideoConfig getRecordInfo() {
        return VIDEO;
    }

    public static void setRecognizerState(int state) {
        recognizerState = state;
    }

    public static void setStopped(boolean value) {
        stopped = value;
    }

    public static void setCameraReady(boolean value) {
        cameraReady = value;
    }

    public static boolean isCameraReady() {
        return cameraReady;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public void setThemeConfig(ThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
    }

    public boolean hasOverrideUrl() {
        return !TextUtils.isEmpty(overrideUrl);
    }

    public String getOverrideUrl() {
        return overrideUrl;
    }

    public void setOverrideUrl(String overrideUrl) {
        this.overrideUrl = overrideUrl;
    }

    /** A web page of the flow closed. */
    public void onFinish() {
        inWebPage = false;
    }

    public void setInWebPage(boolean inWebPage) {
        this.inWebPage = inWebPage;
    }

    public void setLastResult(JSONObject lastResult) {
        this.lastResult = lastResult;
    }

    public void setLastUrl(String lastUrl) {
        this.lastUrl = lastUrl;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public TicketConfig getTicketConfig() {
        return ticketConfig;
    }

    public void setTicketConfig(TicketConfig ticketConfig) {
        this.ticketConfig = ticketConfig;
    }
}
