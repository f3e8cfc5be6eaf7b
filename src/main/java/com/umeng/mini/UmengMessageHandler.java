/*
 * Runs Umeng message delivery as a service subclass whose lifecycle calls are wrapped, so
 * superclass errors are printed instead of thrown. onMessage parses the body extra as a JSON
 * UMessage and logs its fields when i_2.r().b() is true. It then forwards a non-empty custom
 * field, with getUmMiniPush() and the raw body, to i_2.t().a.
 */
package com.umeng.mini;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.news.common.service.manager.ServiceManager;
import com.bytedance.push.i_2;
import com.um.mini.UmPushAdapter;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengMessageHandler extends UmengMessageService {
    @Override
    public void onCreate() {
        try {
            super.onCreate();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A superclass exception returns START_NOT_STICKY. The flag from the service lookup
        // keeps the service sticky. Otherwise the superclass result is kept.
        int result;
        try {
            result = super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {
            e.printStackTrace();
            // This returns before the ServiceManager lookup, so the sticky override applies only
            // when the superclass call succeeded.
            return START_NOT_STICKY;
        }
        boolean shouldPreventNotStickyService = ((Di.a_2.b_2) ServiceManager.getService(Di.a_2.b_2.class)).a();
        if (shouldPreventNotStickyService) {
            return START_STICKY;
        }
        return result;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            super.onStart(intent, startId);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void onMessage(Context context, Intent intent) {
        try {
            // A missing or malformed body makes the UMessage construction throw; the inner catch
            // only prints the error, so nothing is forwarded.
            String message = intent.getStringExtra("body");
            try {
                UMessage uMessage = new UMessage(new JSONObject(message));
                if (i_2.r().b() && message != null) {
                    i_2.r().d("UmengPush", "message=" + message);
                    i_2.r().d("UmengPush", "custom=" + uMessage.custom);
                    i_2.r().d("UmengPush", "title=" + uMessage.title);
                    i_2.r().d("UmengPush", "text=" + uMessage.text);
                }

                // Only the custom field is forwarded; a message whose custom is empty, such as one
                // with only title and text, stops here.
                String embeddedMessage  = uMessage.custom;
                if (!TextUtils.isEmpty(embeddedMessage)) {
                    i_2.t().a(embeddedMessage, UmPushAdapter.getUmMiniPush(), message);
                }
            }catch (Throwable th) {
                th.printStackTrace();
            }
        } catch (Throwable te) {
            te.printStackTrace();
        }
    }
}
