/*
 * Receives SDK result intents with action com.umeng.message.action and routes them by the integer
 * cmd extra: 1 carries a registration result, 2 an enable result and 3 a disable result, each with
 * a boolean status extra. A true status calls onSuccess on the callback held by PushAgent, and a
 * false one reads the code and msg extras and calls onFailure with them. On a successful
 * registration, the work runs in a Runnable handed to c_2.a, which compares the stored token with
 * the new one before calling the callback.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.umeng.mc.p.c_2;
import com.umeng.mc.p.d;
import com.umeng.mc.p.h_2;
import com.umeng.mc.p.k_2;

public class UmengMessageCallbackHandlerService extends k_2 {
  private static final String TAG = "MsgCb";

  public void onHandleWork(Intent intent) {
    Context context = h_2.a();
    // If h_2.a() returns null, the intent is dropped without any callback.
    if (context == null || intent == null) {
      return;
    }
    final String action = intent.getAction();
    if (action == null) {
      return;
    } else {
      // A missing cmd defaults to -1 and is rejected along with any other negative value;
      // non-negative values other than 1, 2 and 3 pass this check but reach no branch.
      final int cmd = intent.getIntExtra("cmd", -1);
      d.b(TAG, "action:", action, " cmd:", cmd);
      if (!"com.umeng.message.action".equals(action) || cmd < 0) {
        return;
      }
      if (cmd == 1) {//注册
        final String regId = intent.getStringExtra("reg_id");
        boolean status = intent.getBooleanExtra("status", false);
        // 获取注册回调接口
        final IUmengRegisterCallback registerCallback = PushAgent.getInstance(
            context).getRegisterCallback();
        // On success regId may still be null; onSuccess then receives null and the stored token is
        // left unchanged.
        if(status) {
          if(com.umeng.mc.g_2.a() && regId != null) {
            d.a("dt:", Base64.encodeToString(regId.getBytes(), Base64.DEFAULT));
          }
          //register success
          c_2.a(new Runnable() {
            public void run() {
              a_2 helper = a_2.a();
              // old is read before any update, so b_2.a().a(old) below gets the previous token;
              // for example, old "A" and regId "B" stores "B" and passes "A".
              final String old = helper.f();

              try {
                // The stored token changes when a new value differs from the old one, the first
                // registration included. An exception here does not stop the callback.
                if(regId != null && !regId.equals(old)) {
                  helper.a(false);
                  helper.c(regId);
                }
              } catch (Exception e) {
              }

              if (registerCallback != null) {
                registerCallback.onSuccess(regId);
              }
              b_2.a().a(old);
            }
          });
        } else {
          //register failed
          String registerRet = intent.getStringExtra("code");
          String registerRetMsg = intent.getStringExtra("msg");
          if(com.umeng.mc.g_2.a()) {
            d.a("register code:", registerRet, " msg:", registerRetMsg);
          }

          if(registerCallback != null) {
            registerCallback.onFailure(registerRet, registerRetMsg);
          }
        }
      } else {
        // 获取开关状态
        boolean status = false;
        // Enable (cmd 2) and disable (cmd 3) results both go to the callback from getCallback; a
        // false status without extras passes null code and msg.
        if (cmd == 2) { //open
          status = intent.getBooleanExtra("status", false);
          // 获取回调接口
          final IUmengCallback callback = PushAgent.getInstance(
              context).getCallback();
          d.b(TAG, "open status:" + status);
          String code;
          String msg;
          if (status) {
            if (callback != null) {
              //open success
              callback.onSuccess();
            }
          } else {
            //open failed
            code = intent.getStringExtra("code");
            msg = intent.getStringExtra("msg");
            if(com.umeng.mc.g_2.a()) {
              d.a("enable code:", code, " msg:", msg);
            }

            if(callback != null) {
              callback.onFailure(code, msg);
            }
          }
        } else if(cmd == 3) {  //close
          status = intent.getBooleanExtra("status", false);
          d.b(TAG, "close status:" + status);
          String closeRet= null;
          String closeRetMsg=null;
          // 获取回调接口
          final IUmengCallback callback = PushAgent.getInstance(
              context).getCallback();
          if (status) {
            if (callback != null) {
              //close success
              callback.onSuccess();
            }
          } else {
            //close failed
            closeRet = intent.getStringExtra("code");
            closeRetMsg = intent.getStringExtra("msg");
            if(com.umeng.mc.g_2.a()) {
              d.a("disable code:", closeRet, " msg:", closeRetMsg);
            }

            if (callback != null) {
              callback.onFailure(closeRet, closeRetMsg);
            }
          }
        }
      }
    }
  }
}
