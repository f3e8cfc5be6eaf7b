package com.umeng.message;

/** Stand-in for the vendor push SDK's enable/disable callback. */
public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
