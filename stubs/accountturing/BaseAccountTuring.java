package accountturing;

import android.content.Context;

/**
 * Plain stand-in for the account (sign-in) SDK's verification hook type (outside SDK): the app
 * implements it and hands it to {@link AccountTuring}.
 */
public abstract class BaseAccountTuring {
    /** Sets the verification up; false means verifications fail. */
    public abstract boolean init(Context context);

    /** True turns verification off: every verification fails. */
    public abstract boolean forceDisable();

    /** Shows the verification the account server asked for; the answer goes to the callback. */
    public abstract void showVerifyDialog(int type, String decisionConf, AccountTuring.VerifyCallback callback);
}
