package callback;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
public interface ScrollCallback {
    void onScrollFinished();
}
