package contract;

import com.ss.android.bytedcert.dialog.CommonDialog;

import result.CertResult;

/* Stand-in for the ID-verification (cert) SDK core, outside and not served: called members only. */
/** What the video step's screens ask of their host activity. */
public interface VideoUploadContract {
    void increaseVideoRetry();

    void increaseUploadRetry();

    void resetRecord();

    void updateTip(String title);

    void switchFragment(String to, int from);

    void finishWithResult(CertResult result);

    void showLoading();

    void dismissLoading();

    void showDialog(String title, String des, String actionName, CommonDialog.ButtonListener listener);

    /** The user read the whole text: the recording is done. */
    void onReadingFinished();
}
