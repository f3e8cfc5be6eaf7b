// Stand-in for the account SDK's delegate (outside sign-in service, not served; not rebuilt):
// nobody is signed in, so the user id is 0.
package Da;

import android.content.Context;

public final class BDAccountDelegateInner {
    private static final BDAccountDelegateInner INSTANCE = new BDAccountDelegateInner();

    public static BDAccountDelegateInner instance(Context context) {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return new UserInfo();
    }

    public static final class UserInfo {
        public long getUid() {
            return 0L;
        }
    }
}
