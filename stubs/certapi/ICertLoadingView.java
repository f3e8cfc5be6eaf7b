package certapi;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** A host's own loading view; the SDK's dialog is used when the host gives none. */
public interface ICertLoadingView {
}
