package ms.bd.core;

/** Stand-in for the native security core's request tracker: records the last request's outcome. */
public class NetStats$Tracker {
    public String url;
    public String requestId;
    public int status;
    public boolean failed;

    public void begin(String url) {
        this.url = url;
    }

    public void onResponse(String requestId, int status) {
        this.requestId = requestId;
        this.status = status;
    }

    public void onFailure(String requestId, int status) {
        this.requestId = requestId;
        this.status = status;
        this.failed = true;
    }
}
