package accountturing;

import android.content.Context;

/**
 * Plain stand-in for the account (sign-in) SDK's verification hook (outside SDK): holds the app's
 * {@link BaseAccountTuring}; the account SDK asks it for a verification when its server wants one.
 */
public final class AccountTuring {
    public interface VerifyCallback {
        void onSuccess();

        void onFail();
    }

    private static BaseAccountTuring accountTuring;
    private static boolean inited;

    private AccountTuring() {
    }

    public static synchronized void setAccountTuring(BaseAccountTuring turing) {
        accountTuring = turing;
        inited = false;
    }

    /**
     * What the account SDK calls: inits the hook once, then shows its verification. No hook, a
     * force-disabled hook or a failed init fails the verification.
     */
    public static void showVerifyDialog(Context context, int type, String decisionConf, VerifyCallback callback) {
        BaseAccountTuring turing = ready(context);
        if (turing != null) {
            turing.showVerifyDialog(type, decisionConf, callback);
        } else if (callback != null) {
            callback.onFail();
        }
    }

    private static synchronized BaseAccountTuring ready(Context context) {
        if (accountTuring == null || accountTuring.forceDisable()) {
            return null;
        }
        if (!inited) {
            inited = accountTuring.init(context.getApplicationContext());
        }
        return inited ? accountTuring : null;
    }
}
