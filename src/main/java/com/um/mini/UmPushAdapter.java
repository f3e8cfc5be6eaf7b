/*
 * Adapts the Umeng push SDK to the host push framework, and registers or unregisters only for the
 * push id cached by getUmMiniPush. Both paths first run initUmeng, which copies optional device
 * ids and the app key, secret and channel from the host into UMConfigure before PushAgent is
 * fetched. The registration callback may enable push, passes a non-empty token to i_2.v().k, and
 * reports failures through i_2.s().y with a numeric code and a sub-code. Incoming messages go to
 * UmengMessageHandler, which is set as the intent service class.
 */
package com.um.mini;

import J9.b_2;
import J9.f_2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.push.i_2;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.mini.UmengMessageHandler;

import java.util.HashMap;

import si.a_2;

import zi.c_2;

public class UmPushAdapter implements b_2 {
    /**
     * -1 marks the id as not yet looked up, so a lookup that itself returns -1 is repeated on each
     * call.
     */
    private static int UM_MINI_PUSH = -1;
    private IUmengRegisterCallback mUmengRegisterCallback;

    public static int getUmMiniPush() {
        if (UM_MINI_PUSH == -1) {
            UM_MINI_PUSH = f_2.r(a_2.a()).e(UmPushAdapter.class.getName());
        }
        return UM_MINI_PUSH;
    }

    /**
     * Reports the channel as available for any context and push type.
     */
    public boolean isPushAvailable(Context context, int pushType) {
        return true;
    }

    public void setAlias(Context context, String value, int pushType) {
    }

    private void initUmeng(Context context) {
        // The call below fills this map; oaid and android_id reach UMConfigure only if that call
        // put them in it.
        HashMap<String, String> params = new HashMap<>();
        com.ss.android.pushmanager.setting.b_2.e().k(params);
        if (params.containsKey("oaid")) {
            UMConfigure.setOaid(params.get("oaid"));
        }
        if (params.containsKey("android_id")) {
            UMConfigure.setAndroidId(params.get("android_id"));
        }
        c_2 bdAccountDelegate = i_2.v().e();
        // These casts are unchecked, so a non-String value throws ClassCastException here.
        String appKey = (String) bdAccountDelegate.c();
        String secret = (String) bdAccountDelegate.e();
        String channel = (String) bdAccountDelegate.f();
        UMConfigure.setLogEnabled(i_2.r().b());
        UMConfigure.init(context, appKey, channel, 1, secret);
    }

    public boolean checkThirdPushConfig(String appId, Context context) throws Exception {
        return bj.a_2.c(appId, context);
    }

    public void registerPush(final Context context, final int pushId) {
        // A null context or a different id goes to the else branch and reports code 101; for
        // example, pushId 5 with a cached id of 7 gives "register channel error".
        if (context != null && pushId == getUmMiniPush()) {
            // This call is not inside a try, so an exception from initUmeng propagates out of
            // registerPush, unlike in unregisterPush.
            initUmeng(context);
            final PushAgent agent = PushAgent.getInstance(context);
            agent.setChannelEnable(false);
            agent.setPushIntentServiceClass(UmengMessageHandler.class);
            agent.register(mUmengRegisterCallback = new IUmengRegisterCallback() {
                @Override
                public void onSuccess(final String regId) {
                    // Enable runs only when i_2.v().g(context) is true; a throw from enable
                    // reports code 104 with sub-code "3", while an enable failure reports the
                    // SDK's own code s.
                    if (i_2.v().g(context)) {
                        try {
                            // 设置推送开关状态
                            agent.enable(new IUmengCallback() {
                                @Override
                                public void onSuccess() {
                                    i_2.r().i("UmengPush", "enable onSuccess ");
                                }

                                @Override
                                public void onFailure(String s, String s1) {
                                    i_2.r().i("UmengPush", "enable onFailure " + s + " " + s1);
                                    i_2.s().y(pushId, 104, s, "s = " + s + " ,s1 = " + s1);
                                }
                            });
                        } catch (Throwable th) {
                            th.printStackTrace();
                            i_2.s().y(pushId, 104, "3", Log.getStackTraceString(th));
                        }
                    }
                    // This runs whether or not enable ran; a null or empty regId is not passed on
                    // and is reported as code 102, and a throw here reports 104 with sub-code "4".
                    try {
                        i_2.r().i("UmengPush", "register onSuccess " + regId);
                        agent.onAppStart();
                        if (!TextUtils.isEmpty(regId)) {
                            i_2.v().k(context, UmPushAdapter.getUmMiniPush(), regId);
                        } else {
                            if (i_2.v().g(context)) {
                                i_2.s().y(pushId, 102, "0", "token is null");
                            }
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                        if (i_2.v().g(context)) {
                            i_2.s().y(pushId, 104, "4", Log.getStackTraceString(th));
                        }
                    }
                }

                @Override
                public void onFailure(String s, String s1) {
                    // Besides this gated report, the failure also goes to i_2.v().h with the code
                    // and a combined "code message" text.
                    if (i_2.v().g(context)) {
                        i_2.s().y(pushId, 104, s, "s = " + s + " ,s1 = " + s1);
                    }
                    try {
                        i_2.r().e("UmengPush", "register onFailure " + s + " " + s1);
                        String error = s + " " + s1;
                        i_2.v().h(UmPushAdapter.getUmMiniPush(), s, error);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            });
        } else {
            String errorMsg = context == null ? "context is null" : "register channel error";
            if (i_2.v().g(context)) {
                i_2.s().y(pushId, 101, "0", errorMsg);
            }
        }
    }

    public void unregisterPush(Context context, int pushType) {
        // Uses the same id check as registerPush, but a mismatch is ignored without a report, and
        // any throw, including one from initUmeng, is only printed.
        if (context != null && pushType == UmPushAdapter.getUmMiniPush()) {
            try {
                i_2.r().i("UmengPush", "unregisterPush");
                initUmeng(context);
                PushAgent.getInstance(context).disable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                        i_2.r().i("UmengPush", "turnOffPush onSuccess ");
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        i_2.r().e("UmengPush", "turnOffPush onFailure " + s + " " + s1);
                    }
                });
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void trackPush(Context context, int pushId, Object obj) {
    }

    public boolean requestNotificationPermission(int pushType) {
        return false;
    }

    public boolean requestRemoveVoipNotification(Context context, int pushType) {
        return false;
    }
}
