package result;

import android.util.Pair;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** The outcome of a verification step: code 0 is success. */
public class CertResult {
    public boolean success;
    public int errorCode;
    public String errorMsg;

    public CertResult(Pair<Integer, String> status) {
        this.errorCode = status.first;
        this.errorMsg = status.second;
        this.success = status.first == 0;
    }
}
