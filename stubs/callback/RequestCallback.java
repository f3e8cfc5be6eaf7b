package callback;

import result.CertResult;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
public interface RequestCallback {
    void onResult(CertResult result);
}
