package J9;

import android.content.Context;

/** Stand-in for the push framework's channel-adapter contract (mangled name kept). */
public interface b_2 {
    boolean isPushAvailable(Context context, int pushType);

    void setAlias(Context context, String value, int pushType);

    boolean checkThirdPushConfig(String appId, Context context) throws Exception;

    void registerPush(Context context, int pushType);

    void unregisterPush(Context context, int pushType);

    void trackPush(Context context, int pushType, Object obj);

    boolean requestNotificationPermission(int pushType);

    boolean requestRemoveVoipNotification(Context context, int pushType);
}
